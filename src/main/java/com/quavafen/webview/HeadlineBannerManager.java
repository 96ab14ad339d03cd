/*
 * Places a bottom-anchored comment bar and an ad banner over a web page, and reports what happens
 * to them back to the page by loading "javascript:" URLs into the WebView. Both views are created
 * lazily and added to the activity's root_layout. The comment bar comes from setComment and the
 * banner from updateBanner. The show/hide animators move the banner and exist only once the banner
 * exists. Call release when the screen goes away: it cancels the animators, removes the comment
 * bar and destroys the banner.
 */
package com.quavafen.webview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.quavafen.headline.model.CommentViewBean;
import com.quavafen.headline.view.CommentView;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.CommonStatisticsController;
import com.quavafen.utils.ViewUtils;
import com.quavafen.webview.model.BaiduBannerBean;
import com.quavafen.webview.util.JsCallFormatter;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class HeadlineBannerManager {

    private Activity     activity;
    private WebView      webView;
    private AdView       bannerAd;
    private CommentView  commentView;

    private ObjectAnimator hideAnimator;
    private ObjectAnimator showAnimator;

    private RelativeLayout rootLayout;

    public HeadlineBannerManager(Activity activity,WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Looks the view up in the activity's current layout, so root_layout must already be set as
     * content before either view is created.
     */
    private View findView(@IdRes int id) {
        return activity.findViewById(id);
    }

    /**
     * A null bean hides an existing comment bar without removing it, so a later call reuses the
     * same inflated view. A non-null bean inflates and attaches the bar only the first time, then
     * rebinds data and replaces the listener on every call.
     */
    public void setComment(CommentViewBean commentViewBean) {
        if (activity != null && webView != null) {
            if (commentViewBean != null) {
                if (commentView == null) {
                    commentView = (CommentView) LayoutInflater.from(activity).inflate(R.layout.headline_comment_view,null);
                    rootLayout = (RelativeLayout) findView(R.id.root_layout);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                               ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rootLayout.addView(commentView,layoutParams);
                }

                // Moves the banner out of the bar's way; this does nothing if no banner has been
                // created yet.
                if (commentViewBean.getNeed_animation() == 1 ) {
                    animateBanner(DensityUtils.dip2px(52.0F));
                }
                commentView.setData(commentViewBean);
                commentView.setIconClickListener(new CommentView.CommentListener() {
                    @Override
                    public void onContentChanged(String content) {
                        // The content string is loaded as-is, so it is expected to be a complete
                        // "javascript:" URL; null or blank content is ignored by runJs.
                        runJs(content);

                    }

                    @Override
                    public void onSubmit(String data) {
                        if (activity != null) {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),0);
                            }
                            // The text is quoted as a JS string literal before formatting, so
                            // quotes or percent signs typed by the user cannot break the
                            // submitComment call.
                            runJs(String.format("javascript:submitComment(%s)",toJsStringLiteral(data)));
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (activity != null) {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),0);
                            }
                        }
                    }
                });

                // A non-empty callback name switches the bar into input mode: typed text is
                // forwarded to the page with 1 or 0 for the flow flag, and the keyboard is opened
                // straight away.
                if (!TextUtils.isEmpty(commentViewBean.getWake_input_callback())) {
                    InputCallback mInputCallback = new InputCallback() {
                        @Override
                        public void onInput(String text, boolean isFlow) {
                            runJsWithArg(text, isFlow ? 1 : 0);
                        }
                    };
                    commentView.setInputCallback(mInputCallback);
                    focusInput();
                }
            } else {
                if (commentView != null) {
                    ViewUtils.hideView(commentView);
                }
            }
        }
    }

    public void showComment() {
        if (commentView != null) {
            ViewUtils.showView(commentView);
        }
    }

    /**
     * A result code of 1 clears the typed text; any other code keeps it. A non-empty message is
     * shown as a toast in either case.
     */
    public void handleCommentResult(int displayed,String msg) {
        if (commentView != null) {
            switch (displayed) {
                case 1: {
                    commentView.clearInput();
                }
                break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rebuilds both banner animators, cancelling and unhooking any earlier pair first so that a
     * stale end callback cannot report a status for an animation that was replaced.
     */
    private void animateBanner(final int height) {
        // The animators move the banner, so they are made only once it exists.
        if (bannerAd == null) {
            return;
        }

        if (hideAnimator != null) {
            hideAnimator.cancel();
            hideAnimator.removeAllListeners();
            hideAnimator = null;
        }

        if (showAnimator != null) {
            showAnimator.cancel();
            showAnimator.removeAllListeners();
            showAnimator = null;
        }

        // The hide animation slides the banner down from its resting place by the given height,
        // and the show animation slides it back up. For example, height 50 moves it between 0 and
        // dip2px(50) pixels.
        hideAnimator = ObjectAnimator.ofFloat(bannerAd,"translationY",0,DensityUtils.dip2px(height));
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Status 2 is reported only when the slide-down finishes; a cancelled animation
                // reports nothing.
                notifyBannerStatus("type_baidu_ad",2);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        showAnimator = ObjectAnimator.ofFloat(bannerAd,"translationY",DensityUtils.dip2px(height),0);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                notifyBannerStatus("type_baidu_ad",1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * A null bean hides the banner instead of destroying it. The AdView is built only on the first
     * non-null bean, so later beans with another id or height change nothing but the listener.
     */
    public void updateBanner(BaiduBannerBean baiduBannerBean) {
        if (baiduBannerBean == null) {
            hideBanner();
        } else {
            if (bannerAd == null) {
                bannerAd = new AdView(activity,baiduBannerBean.getId());
                if (rootLayout == null) {
                    rootLayout = (RelativeLayout) findView(R.id.root_layout);
                }
                // The bean height is in dp and is converted to pixels for the layout, giving the
                // banner a fixed height pinned to the bottom of the root layout.
                final int height = baiduBannerBean.getHeight();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                           DensityUtils.dip2px(height));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rootLayout.addView(bannerAd,layoutParams);

                if (baiduBannerBean.getNeed_animation() == 1 ) {
                    animateBanner(height);
                }
            }
            // Maps SDK events onto page statuses: shown is 1, ad failure is 4 and close is 3.
            // Close also destroys the banner through notifyBannerStatus.
            bannerAd.setListener(new AdViewListener() {
                @Override
                public void onAdReady(AdView adView) {

                }

                @Override
                public void onAdShow(JSONObject jsonObject) {
                    notifyBannerStatus("type_baidu_ad",1);
                    CommonStatisticsController.getInstance().logEvent("view","headline_detail","baidu_ad",0,"show","");
                }

                @Override
                public void onAdClick(JSONObject jsonObject) {
                    CommonStatisticsController.getInstance().logEvent("click","headline_detail","baidu_ad",0,"click","");
                }

                @Override
                public void onAdFailed(String s) {
                    notifyBannerStatus("type_baidu_ad",4);
                }

                @Override
                public void onAdSwitch() {
                    CommonStatisticsController.getInstance().logEvent("view","headline_detail","baidu_ad",0,"switch","");
                }

                @Override
                public void onAdClose(JSONObject jsonObject) {
                    // After the banner is destroyed this guard stops a late close event from
                    // sending status 3 a second time.
                    if (bannerAd != null) {
                        notifyBannerStatus("type_baidu_ad",3);
                    }
                }
            });
        }
    }

    /**
     * With animators, showing is a slide that reports status 1 when it ends, and it is skipped
     * while either slide is running. Without them the view is made visible and status 1 is sent at
     * once.
     */
    public void showBanner() {
        if (bannerAd != null) {
            if (hideAnimator != null) {
                // Both animators are created and cleared together, so a non-null hideAnimator
                // means showAnimator is also set here.
                if (!showAnimator.isRunning() && !hideAnimator.isRunning()) {
                    showAnimator.start();
                }
            } else {
                ViewUtils.showView(bannerAd);
                notifyBannerStatus("type_baidu_ad",1);
            }
        }
    }

    /**
     * Mirrors showBanner: the animated path reports status 2 from the animation end, and the plain
     * path hides the view and reports at once.
     */
    public void hideBanner() {
        if (bannerAd != null) {
            if (showAnimator != null) {
                if (!showAnimator.isRunning() && !hideAnimator.isRunning()) {
                    hideAnimator.start();
                }
            } else {
                ViewUtils.hideView(bannerAd);
                notifyBannerStatus("type_baidu_ad",2);
            }
        }
    }

    /**
     * Clearing the animators together with the banner keeps showBanner and hideBanner from
     * animating a destroyed view, and lets a later updateBanner build a fresh AdView.
     */
    private void destroyBanner() {
        if (bannerAd != null) {
            if (rootLayout != null) {
                rootLayout.removeView(bannerAd);
            }
            bannerAd.destroy();
            bannerAd = null;
            hideAnimator = null;
            showAnimator = null;
        }
    }

    /**
     * Status 3 for the ad type tears the banner down before the page is told. Every status, for
     * any type, is still passed on to onBannerStatusChanged.
     */
    public void notifyBannerStatus(String adtype, int status) {
        if ("type_baidu_ad".equals(adtype)) {
            switch (status) {
                case 3:
                    destroyBanner();
                    break;
                default:
                    break;
            }
        }
        runJs(String.format("javascript:onBannerStatusChanged(\"%s\",%s)",adtype,status));

    }

    /**
     * Null or whitespace-only actions are skipped, and any exception from loading is swallowed so
     * a failed script never breaks the native side.
     */
    private void runJs(String action) {
        try {
            if (webView != null && action != null && !TextUtils.isEmpty(action.trim())) {
                webView.loadUrl(action);
            }
        } catch (Exception e) {
            // running the script is best effort
        }
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * Unlike runJs, this path does not catch exceptions, so a failure in the formatter or in
     * loadUrl reaches the caller.
     */
    private void runJsWithArg(String action, Object arg) {
        if (webView != null && action != null && !TextUtils.isEmpty(action.trim())) {
            action = JsCallFormatter.formatCall(action,arg);
            webView.loadUrl(action);
        }
    }

    /**
     * Cancels animators before destroying the banner so no animation keeps moving a view that is
     * being removed.
     */
    public void release() {
        if (hideAnimator != null) {
            hideAnimator.cancel();
            hideAnimator = null;
        }

        if (showAnimator != null) {
            showAnimator.cancel();
            showAnimator = null;
        }
        if (commentView != null && rootLayout != null) {
            rootLayout.removeView(commentView);
            commentView.release();
            commentView = null;
        }

        destroyBanner();
    }

    public void pauseComment() {
        if (commentView != null) {
            commentView.collapse();
        }
    }

    /**
     * Lets the comment bar react to the keyboard having been dismissed, for example when the
     * screen returns to the foreground.
     */
    public void resumeComment() {
        if (commentView != null) {
            commentView.onInputHidden();
        }
    }

    /**
     * Does nothing until setComment has created the bar. It toggles the soft keyboard and then
     * gives focus to the input.
     */
    public void focusInput() {
        if (this.activity == null || commentView == null) return;
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        }
        commentView.focusInput();
    }

    /**
     * Hides the bar but keeps it attached; only release removes it.
     */
    public void hideComment() {
        setComment(null);
    }



    /**
     * Receives typed text and whether it is a flow update; setComment forwards both to the page.
     */
    public interface InputCallback {
        void onInput(String text, boolean isFlow);
    }
}
