package com.jalrelia.sdk.datamgr.net;

/**
 * A report url plus the values for its placeholders; getUrl fills them in.
 */
public class UrlParams {
    private String url;
    private int downX, downY, upX, upY, width, height;
    private double lat = Double.NaN;
    private double lon = Double.NaN;

    public static Builder newBuilder() {
        return new Builder();
    }

    private UrlParams copy() {
        UrlParams p = new UrlParams();
        p.url = url;
        p.downX = downX;
        p.downY = downY;
        p.upX = upX;
        p.upY = upY;
        p.width = width;
        p.height = height;
        p.lat = lat;
        p.lon = lon;
        return p;
    }

    /**
     * A copy of these values for the given url.
     */
    public UrlParams withUrl(String url) {
        UrlParams p = copy();
        p.url = url;
        return p;
    }

    public String getUrl() {
        if (url == null) return null;
        return url.replace("__DOWN_X__", String.valueOf(downX))
                .replace("__DOWN_Y__", String.valueOf(downY))
                .replace("__UP_X__", String.valueOf(upX))
                .replace("__UP_Y__", String.valueOf(upY))
                .replace("__WIDTH__", String.valueOf(width))
                .replace("__HEIGHT__", String.valueOf(height))
                .replace("__LAT__", Double.isNaN(lat) ? "" : String.valueOf(lat))
                .replace("__LON__", Double.isNaN(lon) ? "" : String.valueOf(lon));
    }

    public static final class Builder {
        private final UrlParams p = new UrlParams();

        private Builder() {
        }

        public Builder withDownX(int v) {
            p.downX = v;
            return this;
        }

        public Builder withDownY(int v) {
            p.downY = v;
            return this;
        }

        public Builder withUpX(int v) {
            p.upX = v;
            return this;
        }

        public Builder withUpY(int v) {
            p.upY = v;
            return this;
        }

        public Builder withWidth(int v) {
            p.width = v;
            return this;
        }

        public Builder withHeight(int v) {
            p.height = v;
            return this;
        }

        public Builder withLat(double v) {
            p.lat = v;
            return this;
        }

        public Builder withLon(double v) {
            p.lon = v;
            return this;
        }

        public UrlParams build() {
            return p.copy();
        }
    }
}
