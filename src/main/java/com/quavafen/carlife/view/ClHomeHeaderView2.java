/*
 * Builds the home-page list header from a fixed layout. bindData pushes server data into each
 * section: the headline ticker, a looping image banner pager, an HTML ad WebView, two fixed rows
 * of big icons, a four-icon row, paged small agent-service icons and an optional banner ad. A
 * Timer posts headline swaps to the UI thread every four seconds. A package-install receiver
 * rebuilds the banners when a promoted app is installed. Badges are matched to icons later through
 * the tags set during binding, and the owner must call destroy to unregister the receiver, cancel
 * the timer and release the pagers and WebView.
 */
package com.quavafen.carlife.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.quavafen.ad.AdStatistics;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.carlife.CarLifeActionRouter;
import com.quavafen.carlife.badge.BadgeInfo;
import com.quavafen.carlife.bean.ActionItem;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.state.PageState;
import com.quavafen.carlife.util.AnimationUtil;
import com.quavafen.carlife.util.SettingsPrefs;
import com.quavafen.gift.CommonBannerInfo;
import com.quavafen.gift.GiftDataInfo;
import com.quavafen.gift.HeadlinesBannerInfo;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.reactnative.model.ReactPageInfo;
import com.quavafen.reactnative.view.ReactNativeView;
import com.quavafen.quavafen.R;
import com.quavafen.stats.StatsReporter;
import com.quavafen.theme.ThemeManager;
import com.quavafen.utils.ImageUrlUtils;
import com.quavafen.utils.LogUtils;
import com.quavafen.utils.RateLimiter;
import com.quavafen.view.component.AutoScrollLoopViewPager;
import com.quavafen.view.component.BigIconView;
import com.quavafen.view.component.FourListBigIconView;
import com.quavafen.view.component.IndicatorView;
import com.quavafen.view.component.LoopViewPager;
import com.quavafen.view.component.ServiceItemContainer;
import com.quavafen.view.component.SmallIconView;
import com.quavafen.view.component.ViewListPagerAdapter;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ClHomeHeaderView2 extends LinearLayout {
	/**
	 * Class.toString is used rather than getSimpleName, so the tag is "class " followed by the
	 * fully qualified name.
	 */
	static final String TAG = ClHomeHeaderView2.class.toString();
    
    /**
     * The first big-icon row holds bigIconsPerRow + 1 icons, which is five, so items from index 5
     * onward go to the second row.
     */
    private static final int bigIconsPerRow = 4;
    
    private Activity activity;
    /**
     * Captured from the banner indicator at the end of every updateBanners call, so it counts
     * distinct banners rather than pager pages; getBannerCount returns it.
     */
    private int bannerCount = 0;
	
	private LinearLayout firstBigIconLayout;
    private LinearLayout secondBigIconLayout;
	private LinearLayout fourBigIconLayout;
	private ViewGroup agentLayout;
	private LoopViewPager agentViewPager;
	private ViewListPagerAdapter agentAdapter;
	private IndicatorView agentIndicator;
	private View bannerLayout;
	private AutoScrollLoopViewPager bannerPager;
	private ViewListPagerAdapter bannerAdapter;
	private TextView bannerCounter;
	private IndicatorView bannerIndicator;
	private WebView adWebView;
	private String adHtml;
	private WebAppInterface adWebAppInterface;
	private View worthBuyTitle;
	private View visualProductTitle;
	private View infoTitle;

	/**
	 * One timer thread serves every headline task. destroy cancels it and sets it to null, after
	 * which startHeadlineScroll creates a task but schedules nothing.
	 */
	private Timer timer = new Timer();
	/**
	 * Non-null once a rotation task exists. refreshHeadlines and destroy cancel it and reset it to
	 * null, so that startHeadlineScroll can create a new one.
	 */
	private TimerTask headlineTask;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions bannerDisplayOptions;
	private DisplayImageOptions headlineDisplayOptions;
	/**
	 * Icon clicks pass through isGlobalIntervalElapsed, so a tap arriving before the limiter's
	 * interval has elapsed is dropped.
	 */
	private RateLimiter clickGuard;
	/**
	 * Package names that show-type-2 banners resolved to, which the install receiver checks
	 * against. Entries are only ever appended, so a name can repeat; contains still matches it.
	 */
	private ArrayList<String> bannerPackageNames;
	private BroadcastReceiver packageReceiver;
	
	/**
	 * The banner list the current pages were built from. updateBanners compares the incoming list
	 * with it using equals to decide whether to rebuild.
	 */
	private ArrayList<CommonBannerInfo> banners;
	private List<ServiceItemInfo> serviceItems;
	private LinearLayout newsLayout;
	private HeadLineSwitcher newsSwitcher;
	/**
	 * Read by the rotation task, the ticker click listener and refreshHeadlines; headlineIndex
	 * points into this list.
	 */
	private ArrayList<HeadlinesBannerInfo> headlines;
	private String newsUrl;
	private LinearLayout adLayout;
	
	private String gdtAppId = "YOUR_GDT_APP_ID";
	private String gdtPosId = "YOUR_GDT_POS_ID";
	private int adMode;
	/**
	 * The index of the headline last placed by rotation. It ends on the second slot's item when
	 * one exists, and each tick advances it by up to two.
	 */
	private int headlineIndex = 0;
	/**
	 * The real banner index, folded modulo the indicator count, so the counter text can be
	 * restored when a refresh does not rebuild the pages.
	 */
	private int bannerPosition = 0;
	
	private CarlifeServiceHeadlineView carlifeHeadlineView;
    private ReactNativeView reactNativeView;
    private LinearLayout reactNativeContainer;
    
    public WebView getmAdContainer() {
        return adWebView;
    }

    public WebAppInterface getmAdWebAppInterface() {
        return adWebAppInterface;
    }

    public ClHomeHeaderView2(Context context) {
		this(context, null);
	}
	
	/**
	 * The context must be an Activity, because it is cast here and later used to build the ad
	 * banner and the React Native view; any other context throws ClassCastException.
	 */
	public ClHomeHeaderView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		initViews();
	}
	
	public LinearLayout getmScrollContainer() {
        return reactNativeContainer;
    }
	
	/**
	 * Timer ticks run on a background thread, so the work is posted to this view's UI queue before
	 * it touches the switcher. Each tick shows the next two headlines. With five headlines and
	 * headlineIndex 1, the slots get items 2 and 3 and the index ends at 3. From 3, item 4 is
	 * shown alone with a null second slot. From 4, it wraps to items 0 and 1.
	 */
	private TimerTask createHeadlineTask() {
        return new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Zero or one headline needs no rotation; refreshHeadlines shows a single
                        // item statically.
                        if (headlines == null || headlines.isEmpty() || headlines.size() == 1) {
                            return;
                        }
                        HeadlinesBannerInfo log1 = null;
                        HeadlinesBannerInfo log2 = null;
                        headlineIndex++;
                        if (headlineIndex >= headlines.size()) {
                            headlineIndex = 0;
                        }
                        log1 = headlines.get(headlineIndex);
                        if (headlineIndex + 1 < headlines.size()) {
                            headlineIndex++;
                            log2 = headlines.get(headlineIndex);
                        }
                        newsSwitcher.setHeadlines(log1, log2, 2);
                    }
                });
            }
        };
    }

	/**
	 * Runs once, from the constructor. It inflates the header into this view, looks up every child
	 * and wires the pagers, listeners, image options and install receiver, so later methods can
	 * rely on these fields being set.
	 */
	private void initViews() {
		inflate(getContext(), R.layout.carlife_home_list_header2, this);
		// Top padding leaves room for the action bar while no banner is shown. updateBanners sets
		// it to zero once banners exist and restores it when they go away.
		setPadding(0, getResources().getDimensionPixelOffset(R.dimen.actionbar_height), 0, 0);
		firstBigIconLayout = (LinearLayout) findViewById(R.id.first_five_big_icon_layout);
		secondBigIconLayout = (LinearLayout) findViewById(R.id.second_big_icon_layout);
		fourBigIconLayout = (LinearLayout) findViewById(R.id.four_big_icon_layout);
		agentLayout = (ViewGroup) findViewById(R.id.agent_layout);
		agentViewPager = (LoopViewPager) findViewById(R.id.agent_service);
		agentAdapter = new ViewListPagerAdapter();
		agentViewPager.setAdapter(agentAdapter);
		agentIndicator = (IndicatorView) findViewById(R.id.agent_indicator);
		agentIndicator.setIndicatorDrawables(R.drawable.onemulfive_icon_indicator_line, R.drawable.onemulfive_icon_indicator_line_selected);
		// The looping pager can report positions beyond the real page count, so the position is
		// folded modulo the indicator count: with 2 pages, position 3 selects dot 1. A count of
		// zero returns first, avoiding a division by zero.
		agentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(agentIndicator != null) {
					int count = agentIndicator.getCount();
					if(count == 0)
						return;
					if(position >= count) 
						position %= count;
					agentIndicator.setCurPage(position);
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
        newsLayout = (LinearLayout) findViewById(R.id.news_layout);
        ImageView newsTitle = (ImageView) findViewById(R.id.news_title);
        newsTitle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // newsUrl is whatever the latest bindData stored.
                LaunchDispatcher.dispatchJson(getContext(), newsUrl);
            }
        });
        
        newsSwitcher = (HeadLineSwitcher) findViewById(R.id.news_textSwitcher);
        newsSwitcher.setInAnimation(getContext(), R.anim.title_in);
        newsSwitcher.setOutAnimation(getContext(), R.anim.title_out);
        // Opens the headline at headlineIndex. After a rotation tick, that index refers to the
        // second slot's item when one exists. An out-of-range index, a null item or an empty
        // launch URL is ignored.
        OnClickListener newsClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (headlines == null || headlines.isEmpty() || headlineIndex < 0
                        || headlineIndex >= headlines.size()) {
                    return;
                }
                CommonBannerInfo item = headlines.get(headlineIndex);
                if (item == null) {
                    return;
                }
                String launchUrl = item.getLaunchUrl();
                if (TextUtils.isEmpty(launchUrl)) {
                    return;
                }
                LaunchDispatcher.dispatchJson(getContext().getApplicationContext(), launchUrl);
            }
        };
        newsSwitcher.setOnClickListener(newsClickListener);
		
		adWebView = (WebView) findViewById(R.id.ad_service);
		bannerLayout = (View) findViewById(R.id.banner_layout);
		bannerPager = (AutoScrollLoopViewPager) findViewById(R.id.banner_contaienr);
		bannerAdapter = new ViewListPagerAdapter();
		bannerCounter = (TextView) findViewById(R.id.banner_indicators);
		bannerIndicator = (IndicatorView) findViewById(R.id.banner_indicator);
		bannerIndicator.setIndicatorDrawables(R.drawable.indicator_round, R.drawable.indicator_round_selected);
		// Uses the same folding as the agent pager. Because updateBanners doubles lists of two or
		// more, the indicator count is half the adapter size: with 3 banners (6 pages), position 4
		// becomes 1, the counter reads "2/3", and 1 is stored in bannerPosition.
		bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (bannerIndicator != null) {
					int count = bannerIndicator.getCount();
					if (count == 0) {
						return;
					}
					if(position >= count) {
						position %= count;
					}
					bannerIndicator.setCurPage(position);
					bannerCounter.setText((position + 1) + "/" + count);
					bannerPosition = position;
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		worthBuyTitle = findViewById(R.id.worth_buy_title);
		visualProductTitle = findViewById(R.id.product_visual_title);
		infoTitle = findViewById(R.id.info_title);
		
		imageLoader = ImageLoader.getInstance();
		// RGB_565 uses two bytes per pixel instead of four, halving bitmap memory for the
		// full-width images. Both sets of display options share these decode options.
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// Banner images show the default banner while loading, on failure and for empty URLs. They
		// are cached in memory and on disk and fade in over 300 ms.
		bannerDisplayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showImageOnFail(R.drawable.default_banner)
		.showImageForEmptyUri(R.drawable.default_banner)
		.showImageOnLoading(R.drawable.default_banner)
		.decodingOptions(decodeOptions)
		.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
		.cacheOnDisk(true)
		.build();
		
		clickGuard = new RateLimiter();
		
		// Registered with this view's context and unregistered only in destroy, so the owner has
		// to call destroy to release it.
		registerPackageReceiver();
		
		adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		// Uses the headline tag image as the placeholder in every state, with a shorter 30 ms fade
		// than the banners.
		headlineDisplayOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .showImageOnFail(R.drawable.headline_ad_tag)
        .showImageForEmptyUri(R.drawable.headline_ad_tag)
        .showImageOnLoading(R.drawable.headline_ad_tag)
        .decodingOptions(decodeOptions)
        .cacheOnDisk(true)
        .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(30))
        .cacheOnDisk(true)
        .build();
		
		carlifeHeadlineView = (CarlifeServiceHeadlineView) findViewById(R.id.ch_carlife);
		
		// An empty theme value for this key falls back to a white background for the icon and news
		// area; otherwise the theme supplies the background.
		if(TextUtils.isEmpty(ThemeManager.getInstance().getThemeValue("carlive_service_background"))){
		    findViewById(R.id.icon_and_news_layout).setBackgroundColor(Color.WHITE);
		}else{
		    ThemeManager.getInstance().applyViewBackground(findViewById(R.id.icon_and_news_layout),"carlive_service_background");
		}
		ThemeManager.getInstance().applyViewBackground(newsTitle, "carlive_news_icon");

	}
	
	/**
	 * The entry point for every data refresh, and it may run many times. newsUrl and headlines are
	 * stored before refreshHeadlines reads them. Then banners, ad HTML, icon rows and agent pages
	 * are bound. The carlife headline update runs last, so that when it is shown its hiding of the
	 * news ticker overrides the visibility refreshHeadlines set.
	 */
	public void bindData(ArrayList<CommonBannerInfo> banners, String newsUrl,
            ArrayList<HeadlinesBannerInfo> headlines, List<ServiceItemInfo> fourIcons, List<ServiceItemInfo> bigIcons, List<ServiceItemInfo> agentServices, String adHtml,
            int adMode, boolean showInfoTitle, ArrayList<HeadlinesBannerInfo> carlifeHeadlines, boolean carlifeShow, boolean carlifeCompact, PageState mPageStateInfo) {
	    this.newsUrl = newsUrl;
	    this.headlines = headlines;
	    this.adMode = adMode;
	    this.refreshHeadlines();
	    this.updateBanners(banners, false);
	    if (mPageStateInfo == null || !mPageStateInfo.isEnabled()) {
	        this.loadAdHtml(adHtml);
        } else {
            this.loadAdHtml(adHtml);
        }
	    this.updateBigIcons(bigIcons);
	    this.updateFourBigIcons(fourIcons);
	    this.updateAgentServices(agentServices);
	    // The info title and the two product titles are mutually exclusive, switched through
	    // VISIBLE and GONE.
	    if (showInfoTitle) {
	        worthBuyTitle.setVisibility(View.GONE);
	        visualProductTitle.setVisibility(View.GONE);
	        infoTitle.setVisibility(View.VISIBLE);
	    } else {
	        worthBuyTitle.setVisibility(View.VISIBLE);
            visualProductTitle.setVisibility(View.VISIBLE);
            infoTitle.setVisibility(View.GONE);
	    }
	    
	    // Destroys and removes any banner ad from an earlier bind first; otherwise each refresh
	    // would add another ad view to adLayout.
	    releaseAdBanners();
	    // adMode 0 hides the ad slot. Any other value adds a new banner ad, and the slot keeps its
	    // current visibility until onADReceiv makes it visible and reports an impression.
	    if(adMode == 0){
	    	adLayout.setVisibility(View.GONE);
	    } else {
			BannerView bv = new BannerView(activity, ADSize.BANNER, gdtAppId, gdtPosId);
			bv.setRefresh(30);
			bv.setADListener(new AbstractBannerADListener() {
	
				@Override
				public void onNoAD(int errorCode) {
	
				}
	
				@Override
				public void onADReceiv() {
					AdStatistics.getInstance().onAdShow("main", "GDT", 0, null, null);
					adLayout.setVisibility(View.VISIBLE);
				}
	
				@Override
				public void onADClicked() {
					AdStatistics.getInstance().onAdClick("main", "GDT", 0, null, null);
				}
	
			});
			adLayout.addView(bv);
			bv.loadAD();
	    }
		// The auto-scroll interval is re-read from settings on every bind, so a changed preference
		// takes effect at the next refresh.
		if (bannerPager != null) {
		    bannerPager.setIntervalForSeconds(SettingsPrefs.getBannerInterval(getContext()));
		}
		
        if (carlifeHeadlineView != null) {
            this.updateCarlifeHeadlines(carlifeHeadlines, carlifeShow, carlifeCompact);
        }
	}
	
	/**
	 * With two or more headlines, it restarts from items 0 and 1 and leaves headlineIndex at 1, so
	 * the next tick shows 2 and 3. A single headline is shown alone and any running rotation is
	 * cancelled. A null or empty list hides the ticker and cancels rotation.
	 */
	private void refreshHeadlines() {
        if (headlines != null && !headlines.isEmpty()) {
            if(headlineTask == null){
                startHeadlineScroll();
            }
            newsLayout.setVisibility(View.VISIBLE);
            HeadlinesBannerInfo log1 = null;
            HeadlinesBannerInfo log2 = null;
            if (headlines.size() == 1) {
                // 无滚动的情况
                log1 = headlines.get(0);
                if (log1 != null) {
                    newsSwitcher.setHeadlines(log1, null, 2);
                }
                if (headlineTask != null) {
                    headlineTask.cancel();
                    headlineTask = null;
                }
            } else {
                headlineIndex = 0;
                log1 = headlines.get(headlineIndex);
                headlineIndex++;
                log2 = headlines.get(headlineIndex);
                newsSwitcher.setHeadlines(log1, log2, 2);
            }
        } else {
            newsLayout.setVisibility(View.GONE);
            if (headlineTask != null) {
                headlineTask.cancel();
                headlineTask = null;
            }
        }
	}
	
	/**
	 * Schedules rotation with a 4-second delay and period, but only for more than one headline and
	 * only when no task exists yet. Timer.schedule throws IllegalStateException for a cancelled
	 * timer or an already-used task; that is caught and printed.
	 */
	public void startHeadlineScroll() {
	    if (headlines == null || headlines.isEmpty() || headlines.size() == 1) {
            return;
        }
	    try{
	        if (headlineTask == null) {
                headlineTask = createHeadlineTask();
                if (timer != null) {
                    timer.schedule(headlineTask, 4000, 4000);
                }
            }
	    }catch(IllegalStateException e){
	        e.printStackTrace();
	    }
	    
	}
	
	public void hideWebView() {
		if(adWebView != null) 
			adWebView.setVisibility(View.GONE);
	}
	
	public void hideWorthBuyTitle() {
		if(worthBuyTitle != null)
			worthBuyTitle.setVisibility(View.GONE);
	}
	
	public void showWorthBuyTitle() {
		if(worthBuyTitle != null)
			worthBuyTitle.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shared by every big, four-list and small icon. Checks run in order: with no network a toast
	 * is shown, a click inside the limiter interval is dropped, and a tag that is not an
	 * ActionItem is ignored. For a ServiceItemInfo with animate click mode 1, every small agent
	 * icon whose name matches is told its animation ended.
	 */
	OnClickListener serviceClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!NetworkUtils.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), "没有网络，请检查您的网络设置", Toast.LENGTH_SHORT).show();
                return;
            }
		    if (!clickGuard.isGlobalIntervalElapsed()) {
				return;
			}
			if(!(view.getTag() instanceof ActionItem)) {
				return;
			}
			ActionItem log = (ActionItem) view.getTag();
			CarLifeActionRouter.dispatchAction(log, getContext());
			if(view.getTag() instanceof ServiceItemInfo) {
				ServiceItemInfo serviceInfo = (ServiceItemInfo) view.getTag(); 
				if( serviceInfo.getAnimate_click_mode() == 1 ) {
					String managerName = log.getName();
					int agentPageCount = agentAdapter.getCount();
					// Every child of an agent page is cast to SmallIconView, which matches how
					// updateAgentServices fills the pages.
					for (int i = 0; i < agentPageCount; i++) {
						ViewGroup viewGroup = (ViewGroup) agentAdapter.getPage(i);
						int childCount = viewGroup.getChildCount();
						for(int j=0; j < childCount; j++) {
							SmallIconView view2 = (SmallIconView) viewGroup.getChildAt(j);
							if(view2 != null && view2.getServiceItemInfo().getName().equals(managerName)) {
							    AnimationUtil.notifyAnimationEnd(view2);
							}
						}
					}
				}
			}
		}
	};
	
	/**
	 * Only reuses the layout's existing children and never adds views. The first min(children,
	 * items) children get data, the click listener and a tag; leftover children become INVISIBLE
	 * so the row keeps its spacing. With 4 children and 3 items, children 0 to 2 are filled and
	 * child 3 is hidden. Items beyond the child count are dropped.
	 */
	private void updateFourBigIcons(List<ServiceItemInfo> bigIcons) {
		if (fourBigIconLayout != null) {
			int lastChange = fourBigIconLayout.getChildCount();
			int count = bigIcons != null ? bigIcons.size() : 0;
            if (count > 0) {
                fourBigIconLayout.setVisibility(View.VISIBLE);
				int valuableCount = Math.min(lastChange, count);
				for(int i = 0; i<valuableCount ; ++i) {
					ServiceItemInfo log = bigIcons.get(i);
					FourListBigIconView iconView = (FourListBigIconView) fourBigIconLayout.getChildAt(i);
					iconView.setServiceItemInfo(log);
					iconView.setVisibility(View.VISIBLE);
					iconView.setOnClickListener(serviceClickListener);
					iconView.setTag(log);
				}
				for(int i=valuableCount; i<lastChange; i++) {
					fourBigIconLayout.getChildAt(i).setVisibility(View.INVISIBLE);
				}
			} else {
				fourBigIconLayout.setVisibility(View.GONE);
			}
        }
    }
	
	/**
	 * Spreads items over two fixed rows: indexes 0 to 4 go to the first layout, and 5 onward go to
	 * the second at i % 5. With 10 children and 7 items, items 5 and 6 fill second-row slots 0 and
	 * 1, and slots 2 to 4 become INVISIBLE. Items beyond the total child count are dropped.
	 */
	private void updateBigIcons(List<ServiceItemInfo> bigIcons) {
        if (firstBigIconLayout != null && secondBigIconLayout != null) {
            int lastChange = firstBigIconLayout.getChildCount() + secondBigIconLayout.getChildCount();
            int count = bigIcons != null ? bigIcons.size() : 0;
            if (count > 0) {
                firstBigIconLayout.setVisibility(View.VISIBLE);
                // The second row is made visible only when there are more than five items.
                if(count > bigIconsPerRow + 1) {
                    secondBigIconLayout.setVisibility(View.VISIBLE);
                }
                int valuableCount = Math.min(lastChange, count);
                for(int i = 0; i<valuableCount ; ++i) {
                    ServiceItemInfo log = bigIcons.get(i);
                    if(i >= bigIconsPerRow + 1){
                        BigIconView iconView = (BigIconView) secondBigIconLayout.getChildAt(i%(bigIconsPerRow + 1));
                        iconView.setServiceItemInfo(log);
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setOnClickListener(serviceClickListener);
                        iconView.setTag(log);
                    }else{
                        BigIconView iconView = (BigIconView) firstBigIconLayout.getChildAt(i);
                        iconView.setServiceItemInfo(log);
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setOnClickListener(serviceClickListener);
                        iconView.setTag(log);
                    }
                }
                for(int i=valuableCount; i<lastChange; i++) {
                    if(i >= bigIconsPerRow + 1){
                        secondBigIconLayout.getChildAt(i%(bigIconsPerRow + 1)).setVisibility(View.INVISIBLE);
                    }else{
                        firstBigIconLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                firstBigIconLayout.setVisibility(View.GONE);
            }
        }
    }
	
	/**
	 * Lays the small icons into ServiceItemContainer pages, reusing existing pages and icon views
	 * and creating more as needed. When the list needs exactly two pages, the whole list is laid
	 * out twice (rows = 2), giving four adapter pages while the indicator shows two. The agent
	 * pager's modulo folding maps pages 2 and 3 back onto dots 0 and 1.
	 */
	private void updateAgentServices(List<ServiceItemInfo> items) {
		
		if(agentViewPager == null || agentAdapter == null || agentIndicator == null)
			return;
		
		agentLayout.setVisibility(items != null && !items.isEmpty() ? View.VISIBLE : View.GONE);
		
		if(items == null || items.isEmpty()) {
			return;
		}
		ServiceItemContainer container = null;
		if (agentAdapter.getCount() > 0) {
			container = (ServiceItemContainer) agentAdapter.getPage(0);
		} else {
			container = new ServiceItemContainer(getContext());
			agentAdapter.addPage(container);
		}
		int maxCountPerPage = container.getMaxCount();
		int count = items.size();
		int rows = 1;
		// Ceiling division: 9 items at 8 per page give 2 pages, and 8 items give 1.
		int pageCount = count % maxCountPerPage == 0 ? (count / maxCountPerPage) : (count / maxCountPerPage + 1);
		if(pageCount == 2) {
			rows = 2;
		}
		// Trims pages left from a longer earlier bind down to pageCount * rows. With 4 old pages
		// and a new pageCount of 1, pages 3, 2 and 1 are removed from the end.
		if(pageCount < agentAdapter.getCount() / rows) {
			for(int i = agentAdapter.getCount() - 1; i>= pageCount * rows; --i) {
				agentAdapter.removePage(i);
			}
		}
		
		int pageIndex = 0;
		for(int i=0; i<rows; i++) {
			int posIndex = 0;
			Iterator<ServiceItemInfo> iter = items.iterator();
			while(iter.hasNext()){
				// Moves to the next page once the current one is full, or at the start of the
				// second pass, where container was reset to null. It reuses an existing page or
				// appends a new one.
				if(container == null || posIndex >= container.getMaxCount()) {
					pageIndex++;
					if(pageIndex < agentAdapter.getCount()) {
						container = (ServiceItemContainer) agentAdapter.getPage(pageIndex);
					} else {
						container = new ServiceItemContainer(getContext());
						agentAdapter.addPage(container);
					}
					posIndex = 0;
				}
				SmallIconView view = null;
				// Reuses icon views from earlier binds. Only newly created views get the click
				// listener here, because reused ones already carry it.
				if (posIndex < container.getChildCount()) {
					view = (SmallIconView) container.getChildAt(posIndex);
				} else {
					view = new SmallIconView(getContext());
					view.setOnClickListener(serviceClickListener);
					container.addView(view);
				}
				ServiceItemInfo log = iter.next();
				view.setServiceItemInfo(log);
				view.setTag(log);
				posIndex++;
			}
			// Removes icon views left over from a longer earlier list, on the last page filled in
			// this pass.
			for (int j = container.getChildCount() - 1; j >= posIndex; j--) {
				container.removeViewAt(j);
			}
			container = null;
		}
		// Setting the adapter again makes the pager pick up added or removed pages; it then
		// returns to the first page.
		agentViewPager.setAdapter(agentAdapter);
		agentViewPager.setCurrentItem(0);
		agentIndicator.setCount(pageCount);
		this.serviceItems = items;
	}
	
	/**
	 * Rebuilds the pages only when the list differs by equals from the last one, or when force is
	 * set by the install receiver. Otherwise it just rewrites the counter from bannerPosition.
	 * Auto-scroll is stopped first and not restarted here, so the owner calls startBannerScroll
	 * afterwards.
	 */
	private void updateBanners(ArrayList<CommonBannerInfo> pBanners,
	        boolean force) {
		if(this.bannerLayout == null || bannerPager == null
		    || bannerAdapter == null || imageLoader == null || bannerIndicator == null) {
			return;
		}
		
		stopBannerScroll();
		
		int count = pBanners == null ? 0 : pBanners.size();
		// With no banners, the block is hidden and the action-bar top padding set in initViews is
		// restored.
		if(count <= 0) {
			this.bannerLayout.setVisibility(View.GONE);
			setPadding(0, getResources().getDimensionPixelOffset(R.dimen.actionbar_height), 0, 0);

		} else {
			this.bannerLayout.setVisibility(View.VISIBLE);
            bannerCounter.setText("1/" + count);
			setPadding(0, 0, 0, 0);
			// Rebuild when there is no previous list, when the contents differ, or when forced.
			if ((this.banners == null && pBanners != null)
					|| (this.banners != null && (!this.banners.equals(pBanners) || force))) {
				this.banners = pBanners;
				bannerPager.removeAllViews();
				bannerAdapter.clearPages();
				ArrayList<CommonBannerInfo> data = pBanners;
				// Lists of two or more are duplicated back to back, so 3 banners become 6 pages;
				// the indicator later reports half the adapter size, giving one dot per real
				// banner.
				if (count >= 2) {
					// Copying first keeps addAll from changing the caller's list, which is also
					// stored in this.banners.
					data = (ArrayList<CommonBannerInfo>) pBanners.clone();
					data.addAll(data);
				}
				Boolean oldNeedDown;
				Map<String, Boolean> needDownLoadStatus = new HashMap<String, Boolean>();
				for (CommonBannerInfo data2 : data) {
					ImageView imageView = new ImageView(getContext());
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					GiftDataInfo shownData = data2;
					// Show type 2 banners stand for an app. When getShowApp returns null, the
					// banner is skipped and count drops by one. The map keyed by toString makes
					// the copy in the doubled list skip without lowering count a second time.
					// Otherwise the package name is recorded and the app's data is displayed
					// instead.
					if(data2.getShowType() == 2) {
						GiftDataInfo app = data2.getShowApp(getContext());
						
						oldNeedDown = needDownLoadStatus.get(data2.toString());
						if (app == null) {
							if (oldNeedDown == null || oldNeedDown == false) {
								// 需要下载
								needDownLoadStatus.put(data2.toString(), true);
								count --;
							}
							continue;
						}
						// 安装成功后刷新banner
						if (bannerPackageNames == null) {
						    bannerPackageNames = new ArrayList<String>();
						}
						bannerPackageNames.add(((CommonBannerInfo.BannerAppData) app).getPkgName());
						shownData = app;
					}
					// The image URL is built for the full screen width and the pager's layout
					// height.
					int width = DensityUtils.screenWidth;
					int height = bannerPager.getLayoutParams().height;
					imageLoader.displayImage(ImageUrlUtils.buildImageUrl(0, width, height, shownData.getImageUrl()), imageView, bannerDisplayOptions);
					bannerAdapter.addPage(imageView);
					final String launchUrl = shownData.getLaunchUrl();
					if (!TextUtils.isEmpty(launchUrl)) {
						imageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								Context context = getContext().getApplicationContext();
								LaunchDispatcher.dispatchJson(context, launchUrl);
								// The click is reported with the adapter position of the clicked
								// page, which in a doubled list can be past the real banner count.
								StatsReporter.reportBannerClick(context, bannerAdapter.getPagePosition(view));
							}
						});
					}
				}
				bannerPager.setAdapter(bannerAdapter);
				bannerPager.setCurrentItem(0);
                // count has already dropped for skipped app banners. With 3 banners of which one
                // is skipped, the adapter holds 4 pages, count is 2, and the indicator gets 4 / 2
                // = 2 dots.
                if (count > 1) {
                    bannerIndicator.setCount(bannerAdapter.getCount() / 2);
                } else {
                    bannerIndicator.setCount(count);
                }
				
			} else {
				bannerCounter.setText((bannerPosition + 1) + "/" + count);
			}
		}
		// Runs on every path, including the early-empty path, where it keeps the previous
		// indicator count.
		bannerCount = bannerIndicator.getCount();
	}
	
	/**
	 * Applies each badge to every icon whose tag has the same action and value, across the agent
	 * pages and all three big-icon rows. Sign 2 with empty text becomes sign 1 only when a small
	 * icon matches. The change stays in the local variable, so big icons matched afterwards for
	 * the same badge also get sign 1. An exception for one badge is printed, and the loop moves on
	 * to the next badge.
	 */
	public void updateBadges(List<BadgeInfo> badges) {
		if(badges == null || badges.isEmpty() || agentAdapter == null) {
			return;
		}
		for(BadgeInfo badge : badges) {
			if(badge == null)
				continue;
			try {
				String text = badge.getText();
				int action = badge.getAction();
				int sign = badge.getSign();
				String value = badge.getValue();
				int pageCount = agentAdapter.getCount();
				ViewGroup viewGroup;
				for (int i = 0; i < pageCount; i++) {
					viewGroup = (ViewGroup) agentAdapter.getPage(i);
					int childCount = viewGroup.getChildCount();
					for(int j=0; j < childCount; j++) {
						SmallIconView view = (SmallIconView) viewGroup.getChildAt(j);
						ServiceItemInfo info = (ServiceItemInfo) view.getTag();
						if(info.getAction() == action && info.getValue().equals(value)) {
							if(sign == 2 && TextUtils.isEmpty(text)){
								sign = 1;
							}
							view.setBadge(sign, text);
						}
					}
				}
				int bigIconCount = firstBigIconLayout.getChildCount();
                for (int i = 0; i < bigIconCount; i++) {
                    BigIconView view = (BigIconView) firstBigIconLayout.getChildAt(i);
                    ServiceItemInfo info = (ServiceItemInfo) view.getTag();
                    if (info != null && info.getAction() == action && info.getValue().equals(value)) {
                        view.setBadge(sign, text);
                    }
                }
				
                int bigIconCount2 = secondBigIconLayout.getChildCount();
                for (int i = 0; i < bigIconCount2; i++) {
                    BigIconView view = (BigIconView) secondBigIconLayout.getChildAt(i);
                    ServiceItemInfo info = (ServiceItemInfo) view.getTag();
                    if (info != null && info.getAction() == action && info.getValue().equals(value)) {
                        view.setBadge(sign, text);
                    }
                }
				int fourBigIconCount = fourBigIconLayout.getChildCount();
                for (int i = 0; i < fourBigIconCount; i++) {
                    FourListBigIconView view = (FourListBigIconView) fourBigIconLayout.getChildAt(i);
                    ServiceItemInfo info = (ServiceItemInfo) view.getTag();
                    if (info != null && info.getAction() == action && info.getValue().equals(value)) {
                        view.setBadge(sign, text);
                    }
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Resets every icon's badge to sign 0 with no text, across the same four groups updateBadges
	 * visits.
	 */
	public void clearBadges() {
		if(agentAdapter == null) {
			return;
		}
		int pageCount = agentAdapter.getCount();
		ViewGroup viewGroup;
		for (int i = 0; i < pageCount; i++) {
			viewGroup = (ViewGroup) agentAdapter.getPage(i);
			int childCount = viewGroup.getChildCount();
			for (int j = 0; j < childCount; j++) {
				SmallIconView view = (SmallIconView) viewGroup.getChildAt(j);
				if(view != null) {
					view.setBadge(0, null);
				}
			}
		}
		int bigIconCount = firstBigIconLayout.getChildCount();
        for (int i = 0; i < bigIconCount; i++) {
            BigIconView view = (BigIconView) firstBigIconLayout.getChildAt(i);
            if (view != null) {
                view.setBadge(0, null);
            }
        }
		int bigIconCount2 = secondBigIconLayout.getChildCount();
        for (int i = 0; i < bigIconCount2; i++) {
            BigIconView view = (BigIconView) secondBigIconLayout.getChildAt(i);
            if (view != null) {
                view.setBadge(0, null);
            }
        }
		int fourBigIconCount = fourBigIconLayout.getChildCount();
        for (int i = 0; i < fourBigIconCount; i++) {
            FourListBigIconView view = (FourListBigIconView) fourBigIconLayout.getChildAt(i);
            if (view != null) {
                view.setBadge(0, null);
            }
        }
	}
	
	public int getBannerCount(){
        return bannerCount;
    }
	/**
	 * Detaches and nulls the agent and banner pagers and their adapters. It also releases the ad
	 * WebView, banner ads and script interface, unregisters the install receiver, cancels the
	 * timer and the headline task, and stops the carlife and React Native views. Methods that
	 * null-check these fields afterwards return without effect.
	 */
	public void destroy() {
		agentLayout = null;
		if(agentViewPager != null) {
			agentViewPager.setAdapter(null);
			agentViewPager = null;
		}
		if(agentAdapter != null) {
			agentAdapter.destroy();
			agentAdapter = null;
		}
		
		destroyWebView();
		releaseAdBanners();
		
		if (adWebAppInterface != null) {
			adWebAppInterface.destory();
            adWebAppInterface = null;
		}
        if (packageReceiver != null) {
            getContext().unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }

		// Must run before bannerPager is nulled below, since stopBannerScroll does nothing when
		// the pager is null.
		stopBannerScroll();
		if(bannerPager != null) {
			bannerPager.release();
			bannerPager.setAdapter(null);
			bannerPager = null;
		}
		if(bannerAdapter != null) {
			bannerAdapter.destroy();
			bannerAdapter = null;
		}
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		if (headlineTask != null) {
		    headlineTask.cancel();
            headlineTask = null;
        }
		if (carlifeHeadlineView != null) {
		    carlifeHeadlineView.stopTimer();
        }
		if (reactNativeView != null) {
		    reactNativeView.destroyView();
		}
	}
	
    /**
     * Walks the children from the end, so removeViewAt does not shift indexes still to be visited;
     * only BannerView children are destroyed and removed.
     */
    private void releaseAdBanners() {
        if (adLayout == null) {
            return;
        }
        for (int i = adLayout.getChildCount() - 1; i >= 0; i--) {
            View child = adLayout.getChildAt(i);
            if (child instanceof BannerView) {
                ((BannerView) child).destroy();
                adLayout.removeViewAt(i);
            }
        }
    }

    /**
     * After this, adWebView is null, so loadAdHtml returns immediately and hideWebView does
     * nothing.
     */
    public void destroyWebView() {
        if (adWebView != null) {
            WebViewInterfaceUtils.destroyWebView(adWebView);
            adWebView = null;
        }
    }

	public View getVisualProductTitle() {
		return visualProductTitle;
	}
	
	public void resetBannerPosition() {
	    if (bannerPager != null) {
	        bannerPager.setCurrentItem(0);
        }
	}
	
	public void startBannerScroll(){
	    if(bannerPager != null) {
	        bannerPager.startAutoScroll(true);
        }
	}
	
	public void stopBannerScroll(){
	    if(bannerPager != null) {
	        bannerPager.stopAutoScroll();
        }
	}
	
    /**
     * Listens for package-added broadcasts. The "package" data scheme must be on the filter,
     * because these broadcasts carry a package URI and are not delivered without it. When the
     * installed package is one a banner resolved to, the banners are rebuilt with force, so
     * getShowApp is consulted again.
     */
    private void registerPackageReceiver() {
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals((Intent.ACTION_PACKAGE_ADDED)) 
                        && getContext() != null) {
                    // 接收安装广播
                    String packageName = intent.getData().getSchemeSpecificPart();
                    if (bannerPackageNames == null) {
                        return;
                    }
                    if (bannerPackageNames.contains(packageName)) {
                        updateBanners(banners, true);
                    }
                }
            }
        };
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        getContext().registerReceiver(packageReceiver, packageFilter);
    }
	
	/**
	 * Acts only when show is true: it hides the regular ticker, shows the carlife view, and passes
	 * 1 in compact mode or 2 otherwise. When show is false, neither view's visibility changes
	 * here.
	 */
	public void updateCarlifeHeadlines(ArrayList<HeadlinesBannerInfo> headlines, boolean show, boolean compact) {
	    if (show && carlifeHeadlineView != null) {
	        newsLayout.setVisibility(View.GONE);
	        carlifeHeadlineView.setVisibility(View.VISIBLE);
	        if (compact) {
	            carlifeHeadlineView.setHeadlines(headlines, 1);
	        } else {
	            carlifeHeadlineView.setHeadlines(headlines, 2);
	        }
	    }
	}

    public ReactNativeView getReactNativeView() {
        return reactNativeView;
    }

    /**
     * The container is looked up on every call, so getmScrollContainer returns null until this
     * first runs. The React Native view is created only on the first non-null page info, and later
     * calls keep the first view and config. It starts one pixel tall and is resized in the
     * listener to the reported value converted from dp.
     */
    public void setReactNativeData(ReactPageInfo mPageInfo) {
        reactNativeContainer = (LinearLayout) findViewById(R.id.cl_react_native_container);
        if (mPageInfo != null) {
            if (reactNativeView == null) {
                reactNativeView = new ReactNativeView(activity);
                reactNativeView.bindConfig(mPageInfo);
                reactNativeContainer.addView(reactNativeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                
                reactNativeView.setGetViewFinish(new ReactNativeView.ProgressListener() {
                    /**
                     * parameters is viewHeight
                     */
                    @Override
                    public void onProgressChanged(float progress) {
                        LogUtils.error(TAG,"viewheight 再次添加一次");
                        if(reactNativeView != null){
                            reactNativeView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(progress)));
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Null or blank HTML hides the WebView. HTML equal to the last value returns without touching
     * the view. New HTML shows the view, attaches a fresh interface under the name "Platform",
     * applies the WebView setup and loads the markup with an empty base URL. The value is stored
     * at the end even when blank, so after a blank bind the earlier HTML loads again.
     */
    private void loadAdHtml(String adHtml) {
        if (adWebView == null) {
            return;
        }
        if (adHtml == null || TextUtils.isEmpty(adHtml.trim())) {
            adWebView.setVisibility(View.GONE);
        } else {
            // 这里添加判重逻辑，如果本次下载的HTML和上次一样，直接不刷新
            if (adHtml.equals(this.adHtml)) {
                Log.i("TAG_DEBUG_PULL_MAIN", "HTML 数据一致，不刷新");
                return;
            }
            adWebView.setVisibility(View.VISIBLE);
            adWebAppInterface = new WebAppInterface(getContext(), adWebView);
            adWebView.addJavascriptInterface(adWebAppInterface, "Platform");
            WebViewInterfaceUtils.setFullFunctionForWebView(getContext(), adWebView, false);
            if (this.adHtml == null || !this.adHtml.equals(adHtml)) {
                adWebView.loadDataWithBaseURL("",adHtml,"text/html", "utf-8", null);
            }
            
        }
        this.adHtml = adHtml;
    }
    
    /**
     * INVISIBLE keeps the titles' space, unlike the GONE that bindData uses, so the header's
     * height does not change.
     */
    public void hideTitles() {
        visualProductTitle.setVisibility(View.INVISIBLE);
        worthBuyTitle.setVisibility(View.INVISIBLE);
    }

    public void showTitles() {
        visualProductTitle.setVisibility(View.VISIBLE);
        worthBuyTitle.setVisibility(View.VISIBLE);
    }
}
