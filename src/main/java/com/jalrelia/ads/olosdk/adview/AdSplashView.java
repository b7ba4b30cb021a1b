/*
 * Shows a full-screen splash ad. showAd loads the image at screen size; on success the bitmap
 * becomes the background, the whole view reports clicks, a skip button with a countdown is added
 * and listeners hear of the show. The countdown ticks once a second and closes the ad when it runs
 * out. Tapping skip closes the ad early without a completion event. The pending tick is removed on
 * skip, on expiry and when the view leaves its window.
 */
package com.jalrelia.ads.olosdk.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelia.adsdk.core.network.ImageLoader;
import com.jalrelia.adsdk.core.viewcompat.SelectorFactory;

public class AdSplashView extends AdView implements ImageLoader.OnDisplayListener, View.OnClickListener {

    final String jumpTextFmt = "跳过( %ds )";
    private TextView tvJump;
    /**
     * Seconds shown on the skip button. DelayTask decrements it and nothing resets it, so each
     * view counts down only once.
     */
    int jumpDelayTime = 3;
    private DelayTask delayTask;

    public AdSplashView(Context context) {
        super(context);
        setAdHeight(SCREEN_HEIGHT);
        setAdWidth(SCREEN_WIDTH);
    }

    @Override
    public void setAdHeight(int adHeight) {
        super.setAdHeight(adHeight < 1 ? SCREEN_HEIGHT : adHeight);
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @NonNull
    @Override
    protected View createAdContentView() {
        return null;
    }

    @Override
    public void setAdWidth(int adWidth) {
        super.setAdWidth(adWidth < 1 ? SCREEN_WIDTH : adWidth);
    }

    /**
     * Places the skip button top-right with 10 dp padding, a 10 dp right margin and a 20 dp top
     * margin, then schedules the first countdown tick one second later.
     */
    private void createJumpView() {
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        tvJump = new TextView(getContext());
        setJumpText(jumpDelayTime);
        tvJump.setTextSize(12);
        tvJump.setTextColor(Color.WHITE);
        tvJump.setPadding(margin, margin, margin, margin);
        tvJump.setBackgroundDrawable(SelectorFactory.newShapeSelector()
                .setDefaultStrokeColor(Color.GRAY)
                .setStrokeWidth(1)
                .setDefaultBgColor(Color.parseColor("#aa333333"))
                .setCornerRadius(20)
                .create());
        tvJump.setOnClickListener(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = margin;
        layoutParams.topMargin = margin * 2;
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        addView(tvJump, layoutParams);

        delayTask = new DelayTask();
        tvJump.postDelayed(delayTask, 1000);
    }

    private void setJumpText(int time) {
        tvJump.setText(String.format(jumpTextFmt, time));
    }


    /**
     * Replaces the base showAd, so no close icon or touch-coordinate tracking is added; the views
     * are built in onDisplay once the image arrives.
     */
    @Override
    public void showAd() {
        ImageLoader.get(getContext()).display(getAdImage(), getAdWidth(), getAdHeight(), this);
    }

    @Override
    public void onDisplay(Bitmap bitmap) {
        createJumpView();
        setBackgroundDrawable(new BitmapDrawable(bitmap));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListenerOnAdClick();
            }
        });
        notifyListenerOnAdShow();
    }

    @Override
    public void onLoadError(Exception e) {
        notifyListenerOnAdError(e);
    }

    /**
     * Handles taps on the skip button only; taps elsewhere on the view go to the listener set in
     * onDisplay, which reports a click.
     */
    @Override
    public void onClick(View view) {
        removeDelayTask();
        notifyListenerOnAdClose();
    }

    /**
     * tvJump is non-null whenever delayTask is, because both are created together in
     * createJumpView.
     */
    private void removeDelayTask() {
        if (delayTask != null) {
            tvJump.removeCallbacks(delayTask);
            delayTask = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeDelayTask();
    }

    /**
     * Starting from 3, the label reads 3, then 2, 1 and 0 at one-second steps. The tick after 0
     * brings the value to -1, which sends completion, cancels further ticks and sends close, about
     * four seconds after the image appeared.
     */
    private class DelayTask implements Runnable {

        @Override
        public void run() {
            jumpDelayTime--;
            if (jumpDelayTime == -1) {
                notifyListenerOnAdComplete();
                removeDelayTask();
                notifyListenerOnAdClose();
            } else {
                setJumpText(jumpDelayTime);
                tvJump.postDelayed(this, 1000);
            }
        }


    }
}
