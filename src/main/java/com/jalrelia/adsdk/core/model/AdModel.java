/*
 * Data classes for an ad fetch answer: code and msg, then data holding the creative (ads), the
 * click action (event) and the tracking url lists for impression, click, download, download
 * complete, install and open. All fields are public, and their names must match the JSON keys for
 * Gson to fill them.
 */
package com.jalrelia.adsdk.core.model;

import java.util.List;

/**
 * Answer of /ad/fetch, parsed with Gson.
 */
public class AdModel {
    public int code;
    public String msg;
    public DataBean data;

    /**
     * Returns null when data is missing, for example in an answer that carries only code and msg.
     */
    public DataBean.AdsBean getAdInfo() {
        return data == null ? null : data.ads;
    }

    /**
     * The whole data block, where the event and the report url lists live.
     */
    public DataBean getEventDataBean() {
        return data;
    }

    public static class DataBean {
        public AdsBean ads;
        public EventBean event;
        /**
         * Each url list stays null when the answer leaves it out.
         */
        public List<String> impression;
        public List<String> click;
        public List<String> download;
        public List<String> downloadComplete;
        public List<String> install;
        public List<String> open;

        public List<String> getDownloadReportUrls() {
            return download;
        }

        public List<String> getDownloadCompleteReportUrls() {
            return downloadComplete;
        }

        public static class AdsBean {
            public int adType;
            public String media;
            public String width;
            public String height;
            public List<String> nativeImgs;
        }

        /**
         * eventKey 1: open eventValue as a web page; 2: download the APK at eventValue.
         */
        public static class EventBean {
            public int eventKey;
            public String eventValue;
        }
    }
}
