/*
 * Draws a title bar that fades from transparent to opaque over a scrolling page: a status-bar
 * spacer, a title image, a city selector and a message button with a red-point badge. Callers
 * drive setBackgroundAlpha with a 0–1 fade value. It eases that value, fades the bar background in
 * while fading the button backgrounds out, blends text and icon tint from white to the theme tint,
 * and picks the badge style. The raw value it stores is shared with the badge methods, which use
 * the filled point above 0.5 and the outlined one otherwise. Taps open the city list through the
 * attached fragment or open the message screen, and both are throttled by one rate limiter.
 */
package com.quavafen.carlife.search;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavafen.carlife.CityListActivity;
import com.quavafen.gift.GiftActivity;
import com.quavafen.util.display.StatusBarUtils;
import com.quavafen.push.PushManager2;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.stats.StatsReporter;
import com.quavafen.quavafen.R;
import com.quavafen.theme.ThemeManager;
import com.quavafen.utils.RateLimiter;
import com.quavafen.utils.TintUtils;
import com.quavafen.view.component.IconImageView;

import org.json.JSONObject;

public class CLSearchBar extends FrameLayout implements View.OnClickListener{
    private View statusBarView;
    private View divider;

    private ImageView carlifeTitle;
    
    private LinearLayout locationContent;// 为了控制背景图透明度
    private ImageView locationIcon;// 为了更换图标颜色
    private TextView locationText;

    private IconImageView notifyIcon;

    /**
     * Set by setCurMessageInfo; on each message tap it is marked read and handled and saved, and
     * the field keeps its reference afterwards.
     */
    private MessageInfo curMessageInfo;
    /**
     * Message whose JSON response parameters choose where the message screen starts; it is nulled
     * once clearNotifyMessage marks it handled.
     */
    private MessageInfo notifyMessageInfo;

    /**
     * Raw fade value from the last setBackgroundAlpha call, before easing; the 0.5 threshold for
     * clickability and badge style reads this, not the eased value.
     */
    private float backgroundAlpha = 0;

    /**
     * Factor 3 gives 1-(1-t)^6, so the fade moves fast at first: t=0.5 already maps to about
     * 0.984.
     */
    private Interpolator interpolator = new DecelerateInterpolator(3);
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    /**
     * Must be set before a city tap does anything; the city list result comes back to this
     * fragment with request code 110.
     */
    private Fragment fragment;
    private Drawable redPointStrokeDrawable;
    private Drawable redPointDrawable;
    private RateLimiter loginGuard ;// 判断重复点击
    public CLSearchBar(Context context) {
        super(context);
        initView();
    }

    public CLSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Both constructors run this, so every field is ready before any setter is called.
     */
    private void initView(){
        loginGuard = new RateLimiter();
        redPointStrokeDrawable = getResources().getDrawable(R.drawable.red_point_stroke_small); 
        redPointDrawable = getResources().getDrawable(R.drawable.red_point_small);
        inflate(getContext(), R.layout.carlife_searchbar, this);
        statusBarView = findViewById(R.id.status_bar);
        // The spacer takes exactly the status bar height, so its fade covers the area behind the
        // system status bar.
        statusBarView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(getResources())));
        divider = findViewById(R.id.divider);
        // The divider starts visible only when the theme has no background set; setDividerVisible
        // can change this later.
        divider.setVisibility( ThemeManager.getInstance().isBackgroundUnset(getContext())?VISIBLE :GONE);
        View content = findViewById(R.id.title_layout);
        // The same height is used as top padding so the title row sits below the status bar area,
        // not under it.
        content.setPadding(0, StatusBarUtils.getStatusBarHeight(getResources()), 0, 0);
        
        carlifeTitle = (ImageView) findViewById(R.id.carlife_title);

        locationContent = (LinearLayout) findViewById(R.id.location_content);
        locationIcon = (ImageView) findViewById(R.id.location_icon);
        locationText = (TextView) findViewById(R.id.location_text);

        findViewById(R.id.location_layout).setOnClickListener(this);
        findViewById(R.id.notify_layout).setOnClickListener(this);
        notifyIcon = (IconImageView) findViewById(R.id.notify);
       
        Resources res = getResources();
        // These offsets place the badge drawable near the top-right corner of the message icon.
        notifyIcon.setIconMarginRight(res.getDimensionPixelSize(R.dimen.carlife_actionbar_message_red_point_margin_right));
        notifyIcon.setIconMarginTop(res.getDimensionPixelSize(R.dimen.carlife_actionbar_message_red_point_margin_top));

        // The bar's own id matches no case in onClick, so this listener only lets the bar take
        // taps; setBackgroundAlpha later turns clickability on or off.
        setOnClickListener(this);
    }
    
    public void setDividerVisible(boolean visible){
        divider.setVisibility(visible?VISIBLE:GONE);
    }

    /**
     * Worked example, alpha 0.5: eased to 1-(0.5)^6 = 0.984, bgAlpha 251, childAlpha 4, so the bar
     * is nearly opaque and the button backgrounds are nearly gone. At 0 the bar is clear and the
     * button backgrounds are fully shown.
     */
    public void setBackgroundAlpha(float alpha){
        backgroundAlpha = alpha;
         alpha = interpolator.getInterpolation(alpha);

        int bgAlpha = (int) (alpha*255);
        int childAlpha = 255 -  (int) (alpha*255);
        Drawable background = getBackground();
        // Without a background there is nothing to fade, so the theme's action bar color is
        // installed on the first call and reused after that.
        if(background == null) {
            background = new ColorDrawable(getResources().getColor(
                    R.color.actionbar_background));
            setBackgroundDrawable(background);
        }

        statusBarView.setAlpha(alpha);
        divider.setAlpha(alpha);

        background.setAlpha(bgAlpha);

        Drawable locationBg = locationContent.getBackground();
        if(locationBg != null){
            locationBg.setAlpha(childAlpha);
        }

        Drawable messageBg = notifyIcon.getBackground();
        if( messageBg != null){
            messageBg.setAlpha(childAlpha);
        }

        // Runs after backgroundAlpha is stored, so the badge style matches the new value.
        updateNotifyIcon();

        if( carlifeTitle != null){
            carlifeTitle.setAlpha(alpha);
        }

        // -1 is opaque white in ARGB, so at eased 0 the text and icons are white, and at 1 they
        // reach the theme tint.
        int color = -1;
        int actionBarTint = TintUtils.getActionBarTint(getContext());
        color = (Integer) argbEvaluator.evaluate(alpha, color, actionBarTint);

        locationText.setTextColor(color);

        TintUtils.tintImage(locationIcon, color);
        locationIcon.invalidate();

        TintUtils.tintImage(notifyIcon, color);
        
        // Above half, the bar consumes taps on its blank area; below half, it leaves them
        // unconsumed.
        setClickable(backgroundAlpha > 0.5f);
    }
    
    /**
     * Only restyles a badge that is already shown, so after clearNotifyIcon the icon stays empty;
     * updateNotifyIconByAlpha, by contrast, always sets a badge.
     */
    public void updateNotifyIcon(){
        if( notifyIcon.getIcon() != null){
            if( backgroundAlpha > 0.5f){
                notifyIcon.setIcon(redPointDrawable);
            }else{
                notifyIcon.setIcon(redPointStrokeDrawable);
            }
        }
    }

    public void setCityName(String name){
        locationText.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_layout:
                // Needs an attached fragment; a tap inside the limiter's interval is ignored.
                if(fragment!=null && loginGuard.isGlobalIntervalElapsed()) {
                    Intent intent = new Intent(getContext(), CityListActivity.class);
                    fragment.startActivityForResult(intent, 110); 
                }
                break;
            case R.id.notify_layout: {
                if (loginGuard.isGlobalIntervalElapsed()) {
                    Intent intent = new Intent(getContext(), GiftActivity.class);
                    intent.putExtra("gift_type", 3);
                    // An operate value of 8 in the message's JSON parameters adds start_index 0.
                    // Bad JSON is caught and printed, and the screen still opens without that
                    // extra.
                    if (notifyMessageInfo != null ) {
                        String responseParams = notifyMessageInfo
                                .getResponseParams();
                        try {
                            JSONObject object = new JSONObject(
                                    responseParams);
                            int operate = object
                                    .optInt("operate");
                            if (operate == 8) {
                                intent.putExtra(
                                        "start_index",
                                        0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The current message is saved as read and handled through the application
                    // context before the screen opens.
                    if (curMessageInfo != null) {
                        curMessageInfo.setHasRead(true);
                        curMessageInfo.setHasHandle(true);
                        PushManager2.getInstance(
                                getContext().getApplicationContext())
                                .updateMessage(curMessageInfo, false);
                    }
                    getContext().startActivity(intent);
                    // The badge and pending message are cleared only after the intent is built and
                    // started, so their parameters were read first.
                    clearNotifyIcon();
                    clearNotifyMessage();
                    StatsReporter.reportNotifyClick(getContext().getApplicationContext());
                }
                break;
            }
        }
    }
    
    /**
     * Skips a message that is already handled; such a message is not nulled and stays in
     * notifyMessageInfo.
     */
    private void clearNotifyMessage() {
        if (notifyMessageInfo != null && !notifyMessageInfo.getHasHandle()) {
            notifyMessageInfo.setHasRead(true);
            notifyMessageInfo.setHasHandle(true);
            PushManager2.getInstance( getContext()).updateMessage(notifyMessageInfo,
                    false);
            notifyMessageInfo = null;
        }
    }
    
    /**
     * 设置消息
     * */
    public void setNotifyMessageInfo(MessageInfo info) {
        notifyMessageInfo = info;
    }

    // 更新背景小圆点
    public void updateNotifyIconByAlpha() {
        if (backgroundAlpha > 0.5f) {
            notifyIcon.setIcon(redPointDrawable);
        } else {
            notifyIcon.setIcon(redPointStrokeDrawable);
        }
    }

    // 清空图标
    public void clearNotifyIcon() {
        notifyIcon.setIcon(null);
    }

    public void setFragment(Fragment fragment){
        this.fragment = fragment;
    }
    
    /**
     * 设置当前消息
     * */
    public void setCurMessageInfo(MessageInfo info) {
        curMessageInfo = info;
    }

}
