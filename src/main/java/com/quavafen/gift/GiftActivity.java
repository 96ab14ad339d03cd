/*
 * Shows a full-screen, swipeable set of gift banners, one GiftFragment per CommonBannerInfo.
 * onCreate binds the views and calls loadGiftData, which either takes a ready list from the
 * launching intent or asks GiftDataRequester to fetch one with this activity as listener.
 * onGiftsLoaded hides the progress bar and builds the pager at the requested start index.
 * onLoadFailed hides the bar and closes the screen. Opening and closing both use the same fade
 * transition.
 */
package com.quavafen.gift;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.util.display.StatusBarUtils;
import com.quavafen.fragment.GiftFragment;
import com.quavafen.quavafen.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GiftActivity extends BaseActivity implements GiftDataRequester.GiftDataListener {

    /**
     * Intent extras read by loadGiftData: the gift type for a fetch, the initial page index, and a
     * prebuilt serializable list that makes a fetch unnecessary.
     */
    public static final String EXTRA_GIFT_TYPE = "gift_type";
    public static final String EXTRA_START_INDEX = "start_index";
    public static final String EXTRA_DATA_LIST = "data_list";

    private ProgressBar progressBar;
    private ImageView closeButton;
    private ViewPager viewPager;
    private int startIndex;
    private LinearLayout bannerContainer;

    /**
     * Disk-only caching, a default drawable for failed or empty URIs, and corners rounded by 4 dp
     * with a 500 ms fade-in applied on top of the rounding.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(true)
            .showImageOnFail(R.drawable.gift_default_image)
            .showImageForEmptyUri(R.drawable.gift_default_image)
            .displayer(new RoundedBitmapDisplayer(DensityUtils.dip2px(4f)) {
                @Override
                public void display(Bitmap loadedBitmap, ImageAware imageAware, LoadedFrom loadedForm) {
                    super.display(loadedBitmap, imageAware, loadedForm);
                    FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), 500);
                }
            })
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusBar(this);
        // Fade transition on entry; finish applies the same pair on exit.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        setContentView(R.layout.carlife_gift_container_layout);
        viewPager = (ViewPager) findViewById(R.id.gift_container);
        bannerContainer = (LinearLayout) findViewById(R.id.root_gift_vp);
        progressBar = (ProgressBar) findViewById(R.id.gift_progressbar);
        closeButton = (ImageView) findViewById(R.id.gift_close_bt);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadGiftData();
    }

    private void loadGiftData() {

        Intent intent = getIntent();
        if (intent != null) {
            // Read before either branch so showGifts can use it however the data arrives; defaults
            // to the first page.
            startIndex = intent.getIntExtra(EXTRA_START_INDEX, 0);
            Serializable data = intent.getSerializableExtra(EXTRA_DATA_LIST);
            if (data != null) {
                // The caller must store an ArrayList of CommonBannerInfo under EXTRA_DATA_LIST;
                // that list is shown at once without a request.
                ArrayList<CommonBannerInfo> infolist = (ArrayList<CommonBannerInfo>) data;
                onGiftsLoaded(infolist);

            } else {
                // The type defaults to 3 when the extra is missing; the result comes back through
                // onGiftsLoaded or onLoadFailed.
                int extra = intent.getIntExtra(EXTRA_GIFT_TYPE, 3);

                GiftDataRequester requester = new GiftDataRequester();
                requester.requestGifts(extra, this);

                // For type 4 the close button is given a 42 dp right margin.
                if (extra == 4) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) closeButton
                            .getLayoutParams();
                    lp.rightMargin = DensityUtils.dip2px(42f);
                    closeButton.setLayoutParams(lp);
                }
            }
        }

    }

    private void showGifts(ArrayList<CommonBannerInfo> dataInfos) {
        viewPager.setVisibility(View.VISIBLE);

        List<Fragment> fragmentList = new ArrayList<Fragment>();
        for (int i = 0; i < dataInfos.size(); i++) {
            Fragment fragment = GiftFragment.newInstance(dataInfos.get(i), i);
            fragmentList.add(fragment);
        }

        GiftPagerAdapter adapter = new GiftPagerAdapter(
                getSupportFragmentManager(), fragmentList);
        // Allowing as many offscreen pages as there are gifts keeps every fragment alive rather
        // than recreating them on swipe.
        viewPager.setOffscreenPageLimit(dataInfos.size());

        viewPager.setPageMargin(DensityUtils.dip2px(getResources().getDimension(R.dimen.padding_gift)));

        viewPager.setAdapter(adapter);
        // ViewPager clamps an index past the end to the last page.
        viewPager.setCurrentItem(startIndex);

        // Touches on the surrounding container are forwarded to the pager, so swipes outside the
        // page area still turn pages.
        bannerContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
    }

    @Override
    public void onGiftsLoaded(ArrayList<CommonBannerInfo> infolist) {
        progressBar.setVisibility(View.GONE);
        showGifts(infolist);
    }

    @Override
    public void onLoadFailed() {
        // The progress bar change is posted to the UI thread because this callback may arrive on
        // another thread; finish follows immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });

        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so that closing fades too.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * One page per gift fragment, in list order.
     */
    private static class GiftPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        GiftPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }
}
