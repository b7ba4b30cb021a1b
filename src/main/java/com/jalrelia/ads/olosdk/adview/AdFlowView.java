/*
 * Shows several images as swipeable pages in a DotViewPager that is sized like an interstitial, at
 * two thirds of the screen. setFlowImages must run before showAd, because it stores the list and
 * builds the adapter; with no images, showAd adds nothing. Listeners hear of the show as soon as
 * the pager is built, before any page image has loaded, and each page's load error or click is
 * passed on to them.
 */
package com.jalrelia.ads.olosdk.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrelia.ads.olosdk.widget.DotViewPager;
import com.jalrelia.adsdk.core.network.ImageLoader;

import java.util.List;

public class AdFlowView extends AdInterstitialView {

    private PagerAdapter adapter;
    private List<String> images;

    public AdFlowView(Context context) {
        super(context);
    }

    /**
     * A null list throws here. The page count is fixed from the list size at this moment, so later
     * changes to the list's length are not reflected.
     */
    public void setFlowImages(List<String> images) {
        this.images = images;
        this.adapter = new DotViewPagerAdapter(images.size());

    }

    /**
     * True means there is nothing to show, which makes the base showAd skip building any views.
     */
    @Override
    protected boolean checkShowing() {
        return images == null || images.isEmpty();
    }

    @NonNull
    @Override
    protected View createAdContentView() {
        DotViewPager dotViewPager = new DotViewPager(getContext());
        dotViewPager.setLayoutParams(new ViewGroup.LayoutParams(getAdWidth(), getAdHeight()));
        dotViewPager.setAdapter(adapter);
        notifyListenerOnAdShow();
        return dotViewPager;
    }

    /**
     * Pages are built on demand. Each page's ImageView is itself the key object, so
     * isViewFromObject is an identity check and destroyItem only detaches it.
     */
    class DotViewPagerAdapter extends PagerAdapter {

        private int count = 0;

        public DotViewPagerAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return this.count;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Each page loads its own image, so a flow with several failing pages reports one
            // error per failed page.
            ImageLoader.get(getContext()).display(images.get(position), getAdWidth(), getAdHeight(), new ImageLoader.OnDisplayListener() {
                @Override
                public void onDisplay(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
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


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


}
