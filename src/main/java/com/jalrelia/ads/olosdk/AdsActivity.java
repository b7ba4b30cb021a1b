/*
 * Hosts one ad view in its own window: the ad type arrives as an intent extra, the matching AdView
 * is taken from AdViewFactory and centred in a FrameLayout painted with the view's background
 * color. Resume and pause are forwarded to the view. The activity listens to the view, so close,
 * completion or error each remove the factory's entry for that type and finish the activity.
 * showAd is the entry point that starts it.
 */
package com.jalrelia.ads.olosdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalrelia.ads.olosdk.adview.AdView;
import com.jalrelia.ads.olosdk.adview.AdViewFactory;

public class AdsActivity extends Activity implements AdView.OnAdShowListener {
    static final String EXTRA_AD_TYPE = "adType";
    private AdView adView;
    private ViewGroup contentView;
    private int adType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // -1 is the value used when the extra is absent.
        adType = getIntent().getIntExtra(EXTRA_AD_TYPE, -1);
        adView = AdViewFactory.getAdView(adType);
        if (adView.isFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Must follow the assignment of adView, because createContentView reads the view's
        // background color.
        contentView = createContentView();
        setContentView(contentView);

        // The frame is sized by the view's own width and height, and CENTER gravity puts it in the
        // middle of the window when it is smaller.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(adView.getAdWidth(), adView.getAdHeight());
        lp.gravity = Gravity.CENTER;
        adView.setLayoutParams(lp);
        contentView.addView(adView, lp);
        adView.setOnAdShowListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.onPause();
    }

    // Back is swallowed so the ad can only be left through its own close, completion or error.
    @Override
    public void onBackPressed() {
    }

    public static void showAd(Context context, int adType) {
        Intent intent = new Intent(context, AdsActivity.class);
        intent.putExtra(AdsActivity.EXTRA_AD_TYPE, adType);
        // Android requires NEW_TASK when startActivity is called from a context that is not an
        // Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    ViewGroup createContentView() {
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.setForegroundGravity(Gravity.CENTER);
        // Color.parseColor throws IllegalArgumentException if the string is not a color it
        // recognises, such as #RRGGBB.
        frameLayout.setBackgroundColor(Color.parseColor(adView.getBackgroundColor()));
        return frameLayout;
    }

    @Override
    public void onAdShow() {

    }

    @Override
    public void onAdClose() {
        // The same two steps run on completion and on error.
        AdViewFactory.removeAdView(adType);
        finish();
    }

    @Override
    public void onAdClick() {

    }

    @Override
    public void onAdComplete() {
        AdViewFactory.removeAdView(adType);
        finish();
    }

    @Override
    public void onAdError(Exception e) {
        AdViewFactory.removeAdView(adType);
        finish();
    }
}
