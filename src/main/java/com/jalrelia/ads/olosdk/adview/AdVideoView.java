/*
 * Plays a video ad in a VideoView centred in this layout, at full width and, once a URL is set,
 * half the screen height. Playback starts as soon as the content view is created. Listeners hear
 * of the show when the player reports a video size, and of completion when playback ends.
 */
package com.jalrelia.ads.olosdk.adview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

public class AdVideoView extends AdView implements VideoView.onPlayListener {

    private String videoUrl;
    private VideoView videoView;


    public AdVideoView(Context context) {
        super(context);
    }


    /**
     * Also sets the height, replacing any height set earlier; for example, a 1920-pixel-tall
     * screen gives 960.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        final int defaultVideoHeight = getResources().getDisplayMetrics().heightPixels / 2;
        setAdHeight(defaultVideoHeight);
    }

    /**
     * The argument is ignored; the width is always MATCH_PARENT.
     */
    @Override
    public void setAdWidth(int adWidth) {
        super.setAdWidth(LayoutParams.MATCH_PARENT);
    }

    @Override
    public String getBackgroundColor() {
        return "#000000";
    }

    @Override
    protected boolean checkShowing() {
        return TextUtils.isEmpty(videoUrl);
    }

    @NonNull
    @Override
    protected View createAdContentView() {
        videoView = new VideoView(getContext(), videoUrl);
        LayoutParams layoutParams = new LayoutParams(getAdWidth(), getAdHeight());
        layoutParams.addRule(CENTER_IN_PARENT);
        videoView.setLayoutParams(layoutParams);
        videoView.requestFocus();
        videoView.setKeepScreenOn(true);
        videoView.setOnPlayListener(this);
        videoView.play();
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListenerOnAdClick();
            }
        });
        return videoView;
    }

    /**
     * videoView exists only after createAdContentView has run, and that requires a non-empty URL.
     */
    @Override
    public void onPause() {
        videoView.pause();
    }

    @Override
    public void onResume() {
        videoView.resume();
    }

    /**
     * Sends only close, not the completion event that the base close also sends; completion comes
     * from onEndPlayer.
     */
    @Override
    protected void onAdClose() {
        notifyListenerOnAdClose();
    }

    @Override
    public void onPlayer(int width, int height) {
        notifyListenerOnAdShow();
    }

    @Override
    public void onEndPlayer() {
        notifyListenerOnAdComplete();
    }


}
