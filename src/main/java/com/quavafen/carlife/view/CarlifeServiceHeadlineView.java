/*
 * Shows service headlines that rotate every four seconds and opens a headline's launch URL when
 * tapped. setHeadlines stores the list and display type, shows either the icon layout or the
 * switcher layout, and shows the first pair of headlines. A Timer started in the constructor then
 * posts to the UI thread on each tick to show the next pair and to change the license text when it
 * differs. currentIndex is shared by the timer and the click listeners, so a tap opens the second
 * headline of the pair on screen, and stopTimer ends the rotation.
 */
package com.quavafen.carlife.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quavafen.gift.CommonBannerInfo;
import com.quavafen.gift.HeadlinesBannerInfo;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.CommonStatisticsController;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.statistics.ClickStatFactory;
import com.quavafen.quavafen.statistics.ClickStatInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CarlifeServiceHeadlineView extends LinearLayout {

    public static final int TYPE_ICON_HEADLINE = 1;
    public static final int TYPE_SWITCHER_HEADLINE = 2;


    private RelativeLayout newsLayout;
    private LinearLayout notifyOpenLayout;
    private TextSwitcher licenseSwitcher;
    private ImageView notifyIcon2;
    private ImageView notifyIcon;
    private HeadLineSwitcher headlineSwitcher;
    private Timer timer;
    private TimerTask timerTask;
    private ClickStatInfo clickInfo;
    private ImageView arrowIcon;

    private ArrayList<HeadlinesBannerInfo> headlines;
    /**
     * After setHeadlines and after each tick this points at the second headline of the pair on
     * screen.
     */
    private int currentIndex = 0;

    private HeadlinesBannerInfo currentHeadline;
    private HeadlinesBannerInfo nextHeadline;
    private int displayType;
    /**
     * Last text given to licenseSwitcher; the timer compares against it so unchanged text is not
     * animated again.
     */
    private String currentContent;
    /**
     * Used for both the first delay and the period, in seconds, so ticks come 4000 ms apart.
     */
    private final static int SWITCH_INTERVAL_SECONDS = 4;

    public CarlifeServiceHeadlineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public void setHeadlines(ArrayList<HeadlinesBannerInfo> headlines,int displayType) {
        this.headlines = headlines;
        this.displayType = displayType;
        // 设置显示类型
        if(displayType==TYPE_ICON_HEADLINE){
            // The icon type shows the notify-open layout and its icon and hides the arrow, the
            // second icon and the license switcher; the switcher type does the reverse.
            arrowIcon.setVisibility(GONE);
            notifyOpenLayout.setVisibility(VISIBLE);
            notifyIcon2.setVisibility(GONE);
            licenseSwitcher.setVisibility(GONE);
            notifyIcon.setVisibility(VISIBLE);

            notifyOpenLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The notify-open layout always opens the first headline, whatever pair is
                    // shown.
                    launchHeadline(0);
                }
            });
        }else if(displayType==TYPE_SWITCHER_HEADLINE){
            notifyIcon2.setVisibility(VISIBLE);
            licenseSwitcher.setVisibility(VISIBLE);
            notifyOpenLayout.setVisibility(GONE);
            notifyIcon.setVisibility(GONE);
            arrowIcon.setVisibility(VISIBLE);
        }
        // Set for either type; the arrow opens the headline that currentIndex points at when
        // tapped.
        arrowIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHeadline(currentIndex);
            }
        });

        // The check uses the old index, then resets it to 0 and reads index 1 when it exists; with
        // one headline, that headline fills both places.
        if (this.headlines != null && currentIndex < this.headlines.size() && currentIndex >= 0) {
            currentIndex = 0;
            HeadlinesBannerInfo headline1 = this.headlines.get(currentIndex);
            // After this currentIndex is 1 when there are two or more headlines, so the arrow and
            // view clicks open the second headline of the pair.
            if (currentIndex + 1 < this.headlines.size()) {
                currentIndex++;
            }
            HeadlinesBannerInfo headline2 = this.headlines.get(currentIndex);
            headlineSwitcher.showHeadlines(headline1, headline2, this.displayType);
            // The license switcher starts with the first headline's content, and currentContent
            // records it for the timer's comparison.
            licenseSwitcher.setText(headline1.getContent());
            currentContent = headline1.getContent();
        }

        // Goes through the override below, so the listener lands on the news layout rather than on
        // this view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHeadline(currentIndex);
                boolean notIconType = false;
                // Any type other than the icon one, including an unset 0, counts as not icon for
                // the statistics.
                if(CarlifeServiceHeadlineView.this.displayType!=TYPE_ICON_HEADLINE){
                    notIconType = true;
                }
                clickInfo = ClickStatFactory.createClickInfo(notIconType);
                CommonStatisticsController.getInstance().logPositionEvent(
                        clickInfo.getPageName(),
                        clickInfo.getModuleName(),
                        clickInfo.getEventName(),
                        clickInfo.getPosition()
                );
            }
        });

    }

    private void init(){
        inflate(getContext(), R.layout.carlife_headline_service_notification_layout, this);
        initViews();
        initSwitcherFactory();
        // Both are null on the first run, so one Timer is created per view; after stopTimer both
        // are null again, but init is not called again.
        if(timerTask == null && timer == null) {
            timer = new Timer();
            timerTask = createTimerTask();
            timer.schedule(timerTask,SWITCH_INTERVAL_SECONDS*1000,SWITCH_INTERVAL_SECONDS*1000);
        }
    }

    /**
     * 获取资讯布局的view
     */
    private void initViews(){
        headlineSwitcher = (HeadLineSwitcher) findViewById(R.id.sw_carlife_notify_tips);
        notifyOpenLayout = (LinearLayout) findViewById(R.id.ll_carlife_notify_open);
        arrowIcon = (ImageView) findViewById(R.id.tv_carlife_headline_arrow);
        newsLayout = findViewById(R.id.news_layout);
        licenseSwitcher = (TextSwitcher) findViewById(R.id.ts_headline_notify_car_license);
        licenseSwitcher.setInAnimation(getContext(),R.anim.title_in);
        licenseSwitcher.setOutAnimation(getContext(),R.anim.title_out);
        notifyIcon2 = (ImageView) findViewById(R.id.iv_headline_notify_2_icon);
        notifyIcon = (ImageView) findViewById(R.id.iv_headline_notify_icon);
        headlineSwitcher.setInAnimation(getContext(),R.anim.title_in);
        headlineSwitcher.setOutAnimation(getContext(),R.anim.title_out);

    }
    public CarlifeServiceHeadlineView(Context context) {
        this(context,null);
    }

    private TimerTask createTimerTask(){
        return new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's background thread, so the work is posted
                // to this view's UI thread, where the views and the shared index can be touched.
                post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("CarlifeService",toString());
                        // A single headline never rotates; it stays as setHeadlines showed it.
                        if (headlines != null && !headlines.isEmpty() && headlines.size() != 1) {
                            // With five headlines and currentIndex 1, ticks show 2 and 3 (index
                            // 3), then 4 twice since 4+1 is not below 5 (index 4), then wrap to 0
                            // and 1 (index 1); with two headlines every tick shows 0 and 1 again.
                            currentIndex++;
                            if (currentIndex >= headlines.size())
                                currentIndex = 0;
                            currentHeadline = headlines.get(currentIndex);
                            if(currentIndex+1 < headlines.size()) {
                                currentIndex++;
                                nextHeadline = headlines.get(currentIndex);
                            } else {
                                nextHeadline = currentHeadline;
                            }
                            headlineSwitcher.showHeadlines(currentHeadline, nextHeadline, displayType);
                            // Only the second headline's content feeds the license switcher, and
                            // only when it differs from the last text set.
                            if (!currentContent.equals(nextHeadline.getContent())) {
                                licenseSwitcher.setText(nextHeadline.getContent());
                                currentContent = nextHeadline.getContent();
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Cancelling the Timer ends its background thread; both fields are cleared so a later call
     * does nothing.
     */
    public void stopTimer(){
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        if(timerTask!=null){
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Before initViews has run the fields are null and the call is ignored; afterwards the
     * listener goes to the news layout, so this view itself is never given one.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // 视图绑定完成后才把点击事件交给资讯布局
        if (headlineSwitcher != null) {
            newsLayout.setOnClickListener(l);
        }
    }

    private void launchHeadline(int index) {
        // Nothing happens for a null or empty list, an index outside it, a null entry or an empty
        // launch URL.
        if(headlines!=null && !headlines.isEmpty()) {
            if(headlines!=null && index>=0 && index<headlines.size()) {
                CommonBannerInfo info = headlines.get(index);
                if(info!=null){
                    String launchUrl = info.getLaunchUrl();
                    if(!TextUtils.isEmpty(launchUrl)){
                        LaunchDispatcher.dispatchJson(getContext().getApplicationContext(), launchUrl);
                    }
                }
            }
        }
    }

    private void initSwitcherFactory(){
        // The TextSwitcher builds its two alternating TextViews from this factory: centered, 10sp,
        // white, fake bold, with 3 px top padding; it is set in init so it exists before
        // setHeadlines calls setText.
        licenseSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(10.0F);
                textView.setPadding(0, 3, 0, 0);
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.getPaint().setFakeBoldText(true);
                return textView;
            }
        });
    }

}
