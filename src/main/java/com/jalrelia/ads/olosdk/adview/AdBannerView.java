/*
 * Shows an image banner. The bitmap loads asynchronously at the ad's size, and only when it
 * arrives is the view added to the given parent and listeners told that it is showing. A load
 * error is reported instead, and the view then never enters the parent. Closing removes the view
 * and empties the parent.
 */
package com.jalrelia.ads.olosdk.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrelia.adsdk.core.network.ImageLoader;

public class AdBannerView extends AdView {


    /**
     * Default height in dp, converted to pixels once per instance in the constructor; for example,
     * 80 dp at density 2.0 gives 160 px.
     */
    public static int BANNER_HEIGHT = 80;
    private final ViewGroup parent;

    private int defaultHeight;

    public AdBannerView(Context context, ViewGroup parent) {
        super(context);
        this.parent = parent;
        defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BANNER_HEIGHT, context.getResources().getDisplayMetrics());
    }

    /**
     * Values below 1, such as the 0 produced for a missing size, fall back to the converted
     * default height.
     */
    @Override
    public void setAdHeight(int adHeight) {
        super.setAdHeight(adHeight < 1 ? defaultHeight : adHeight);
    }

    /**
     * Values below 1 become MATCH_PARENT, which getAdShowWidth reports as the screen width.
     */
    @Override
    public void setAdWidth(int adWidth) {
        super.setAdWidth(adWidth < 1 ? ViewGroup.LayoutParams.MATCH_PARENT : adWidth);
    }

    /**
     * After the base close notifications, removes this view and then every other child of the
     * parent as well.
     */
    @Override
    protected void onAdClose() {
        super.onAdClose();
        if (parent != null) {
            parent.removeView(this);
            parent.removeAllViews();
        }
    }


    /**
     * Does nothing when there is no parent, which is always the case for interstitial views.
     */
    protected void addAdViewInParent() {
        if (parent != null) {
            parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getAdHeight()));
        }
    }

    /**
     * The image is requested at the ad size and stretched with FIT_XY to fill the view.
     */
    @NonNull
    @Override
    protected View createAdContentView() {
        final ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getAdHeight()));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.get(getContext()).display(getAdImage(), getAdWidth(), getAdHeight(), new ImageLoader.OnDisplayListener() {
            @Override
            public void onDisplay(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                addAdViewInParent();
                notifyListenerOnAdShow();
            }

            @Override
            public void onLoadError(Exception e) {
                notifyListenerOnAdError(e);
            }
        });
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListenerOnAdClick();
            }
        });
        return imageView;
    }
}
