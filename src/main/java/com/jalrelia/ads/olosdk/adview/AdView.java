/*
 * Base layout for the ad views. It holds the ad's size, image URL, close-icon resource and last
 * touch points, and it fans show, click, close, completion and error events out to every
 * registered listener. showAd asks the subclass for a content view, centres it, tracks touches on
 * it and adds a close icon above it, unless checkShowing reports nothing to show. Screen size
 * lives in static fields that all instances share and that each constructor refreshes.
 */
package com.jalrelia.ads.olosdk.adview;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AdView extends RelativeLayout {

    /**
     * Pixel screen size, overwritten by every AdView constructor and read by subclasses for
     * default and full-screen sizes.
     */
    protected static int SCREEN_WIDTH;
    protected static int SCREEN_HEIGHT;
    private int adWidth;
    private int delImageResId;
    private int downX;
    private int downY;
    private int upX;
    private int upY;
    private int adHeight;
    private String imageUrl;
    /**
     * Listeners are appended without any duplicate check, so a listener added twice receives each
     * event twice.
     */
    private List<OnAdShowListener> onAdShowListeners = new ArrayList<>();

    public AdView(Context context) {
        super(context);
        DisplayMetrics metric = getResources().getDisplayMetrics();
        SCREEN_WIDTH = metric.widthPixels;
        SCREEN_HEIGHT = metric.heightPixels;
        setBackgroundColor(Color.TRANSPARENT);
    }

    public interface OnAdShowListener {
        void onAdShow();
        void onAdComplete();
        void onAdError(Exception error);
        void onAdClose();
        void onAdClick();
    }

    public void setOnAdShowListener(OnAdShowListener onAdShowListener) {
        onAdShowListeners.add(onAdShowListener);
    }

    /**
     * Maps MATCH_PARENT to the screen size; for example, width -1 on a 1080-pixel-wide screen
     * reports 1080. Other values, including WRAP_CONTENT, pass through unchanged.
     */
    public int getAdShowWidth() {
        return getAdWidth() == LayoutParams.MATCH_PARENT ? SCREEN_WIDTH : getAdWidth();
    }


    public int getAdShowHeight() {
        return getAdHeight() == LayoutParams.MATCH_PARENT ? SCREEN_HEIGHT : getAdHeight();
    }

    public int getDownX() {
        return downX;
    }

    public void setDownX(int downX) {
        this.downX = downX;
    }

    public int getDownY() {
        return downY;
    }

    public void setDownY(int downY) {
        this.downY = downY;
    }

    public int getUpX() {
        return upX;
    }

    public void setUpX(int upX) {
        this.upX = upX;
    }

    public int getUpY() {
        return upY;
    }

    public void setUpY(int upY) {
        this.upY = upY;
    }

    public void setAdImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    protected String getAdImage() {
        return imageUrl;
    }

    public void setDelImageResId(int delImageResId) {
        this.delImageResId = delImageResId;
    }

    /**
     * Close icon pinned top-right with 4 dp margins. Its image resource is 0 unless
     * setDelImageResId ran first, and a click calls onAdClose, which subclasses may override.
     */
    protected View createDelView() {
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(delImageResId);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = margin;
        layoutParams.rightMargin = margin;
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClose();
            }
        });
        return imageView;
    }

    /**
     * The default close sends close first and completion second.
     */
    protected void onAdClose() {
        notifyListenerOnAdClose();
        notifyListenerOnAdComplete();
    }

    /**
     * True means there is nothing to show; the default checks only the image URL.
     */
    protected boolean checkShowing() {
        return TextUtils.isEmpty(imageUrl);
    }

    protected void notifyListenerOnAdShow() {
        for (int i = 0; i < onAdShowListeners.size(); i++) {
            onAdShowListeners.get(i).onAdShow();
        }
    }

    protected void notifyListenerOnAdClose() {
        for (int i = 0; i < onAdShowListeners.size(); i++) {
            onAdShowListeners.get(i).onAdClose();
        }
    }

    protected void notifyListenerOnAdClick() {
        for (int i = 0; i < onAdShowListeners.size(); i++) {
            onAdShowListeners.get(i).onAdClick();
        }
    }

    protected void notifyListenerOnAdComplete() {
        for (int i = 0; i < onAdShowListeners.size(); i++) {
            onAdShowListeners.get(i).onAdComplete();
        }
    }

    protected void notifyListenerOnAdError(Exception error) {
        for (int i = 0; i < onAdShowListeners.size(); i++) {
            onAdShowListeners.get(i).onAdError(error);
        }
    }

    public int getAdWidth() {
        return adWidth;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }


    public int getAdHeight() {
        return adHeight;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    /**
     * Records the press and release points relative to the touched view; buildParams in the video
     * ad sends these points with its request.
     */
    public class OnClickEventListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setDownX((int) event.getX());
                setDownY((int) event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                setUpX((int) event.getX());
                setUpY((int) event.getY());
            }
            return false; //不能True，消费事件
        }
    }

    /**
     * Only the splash view returns true among these views.
     */
    public boolean isFullscreen() {
        return false;
    }


    /**
     * Hooks for a host to forward pause and resume; they do nothing unless overridden, as the
     * video view does.
     */
    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * The content view must already carry layout params, because their width and height are copied
     * into new centred params; a view without them throws NullPointerException. The close icon is
     * added second so that it draws above the content.
     */
    public void showAd() {
        if (!checkShowing()) {
            View child = createAdContentView();
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            LayoutParams layoutParams = new LayoutParams(lp.width, lp.height);
            layoutParams.addRule(CENTER_IN_PARENT);
            child.setOnTouchListener(new OnClickEventListener());
            addView(child, layoutParams);
            child = createDelView();
            lp = child.getLayoutParams();
            addView(child, lp);
        }
    }

    @NonNull
    protected abstract View createAdContentView();

    /**
     * Colour string offered to whatever hosts the view; this class itself only sets a transparent
     * background.
     */
    public String getBackgroundColor() {
        return "#331f1f1f";
    }

}
