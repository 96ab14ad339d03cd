/*
 * Shows one promotional image on the main screen and keeps a daily click cap for it in shared
 * preferences. bindImage and bindContainer supply the image URL, show rate and container, and each
 * calls tryShow, which randomly picks one of two tracker request paths. The ad comes back through
 * AdCallback as either an org.json or a fastjson object, and renderAd loads the image, attaches
 * the click handler and reports the impression. A click opens a web page or starts a download,
 * reports the click trackers, records the click and hides the image. updateSlide moves the
 * container partly off-screen and back again, and one shared instance holds all this state until
 * release().
 */
package com.quavafen.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavafen.account.pointwall.PointWallManager;
import com.quavafen.constants.config.AppStartConfig;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.application.QuavafenApplication;
import com.quavafen.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 主界面广告封装类</br>
 * 这里采用单例模式。<br/>
 *
 */
public class MainDspAdManager implements AdCallback {

  /**
   * Built by the first getInstance call; release() sets it back to null so the next call builds a
   * fresh manager.
   */
  private static MainDspAdManager instance;

  /**
   * Compared against the time since midnight of the stored click date, because that date is saved
   * with day precision only.
   */
  private static final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;
  private static final String PREFS_NAME = "main_dsp";

  private static final String KEY_CLICK_TIME = "main_dsp_click_time";
  private static final String KEY_CLICK_COUNTS = "main_dsp_click_counts";
  /**
   * Once the stored click count reaches this value, canShowToday returns false whatever the stored
   * date is.
   */
  private static final int MAX_DAILY_CLICKS = 3;

  /**
   * Tags which parser produced adData, so the click, impression and report code picks the matching
   * field names.
   */
  private static final int TYPE_JSON = 0;
  private static final int TYPE_FASTJSON = 1;

  /**
   * Used twice on the slide-in path, as the handler delay and as the animator start delay.
   */
  private static final long SHOW_DELAY_MS = 500;
  private static final long SLIDE_DURATION_MS = 200;

  private Context context;
  private AdManager tracker;
  private String imageUrl;
  /**
   * Multiplied by 10 and compared with a random digit from 0 to 9 in tryShow, so it acts as a
   * fraction between 0 and 1.
   */
  private double showRate;
  private ObjectAnimator slideInAnimator;
  private ObjectAnimator slideOutAnimator;
  private ObjectAnimator rotateAnimator;
  private ImageView imageView;
  private View containerView;
  private SimpleDateFormat dateFormat;

  /**
   * Holds the last loaded ad; updateSlide does nothing while this is null.
   */
  private Object adData;
  private int adType = TYPE_JSON;
  private Handler delayHandler;
  /**
   * Set on each updateSlide(true) call; the handler slides the container back in only once this
   * much time has passed.
   */
  private long lastTouchTime;
  private boolean isLoading = false;
  /**
   * Set to true when the slide-out animation ends and to false when the slide-in animation ends.
   */
  private boolean isExpanded = false;
  private Random random = new Random();

  private MainDspAdManager(Context context) {
    this.context = context;
    // Building the handler on the main thread binds it to the main looper. When the constructor
    // runs on another thread, delayHandler stays null until the posted runnable runs.
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        delayHandler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When a newer touch came less than SHOW_DELAY_MS ago, the message is posted again and
            // the slide-in waits.
            if (System.currentTimeMillis() - lastTouchTime >= SHOW_DELAY_MS) {
              slideIn();
            } else {
              delayHandler.sendEmptyMessageDelayed(0, SHOW_DELAY_MS);
            }
          }
        };
      }
    });
    tracker = AdManager.getInstance();
    // Day-only pattern: a date saved on any day parses back to midnight of that day.
    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
  }

  /**
   * Only the first caller's context is kept; contexts passed on later calls are ignored until
   * release() clears the instance.
   */
  public static MainDspAdManager getInstance(Context context) {
    if (instance == null) {
      instance = new MainDspAdManager(context);
    }
    return instance;
  }

  /**
   * 绑定广告图片和投放比率
   */
  public void bindImage(String imgPath, double showRate) {
    this.imageUrl = imgPath;
    this.showRate = showRate;
    tryShow();
  }

  /**
   * 绑定广告图片的容器
   */
  public void bindContainer(View containerView) {
    this.containerView = containerView;
    tryShow();
  }

  /**
   * 尝试展示广告，条件是没有达到最大点击次数并且该imageview当前为隐藏状态
   */
  public void tryShow() {
    // Skips the request when there is no URL or image view, the image is already showing, the rate
    // is not a finite number, a request is already under way, or canShowToday says no.
    if (TextUtils.isEmpty(imageUrl) || imageView == null || imageView.getVisibility() != View.GONE
        || Double.isNaN(showRate) || Double.isInfinite(showRate) || isLoading || !canShowToday()) {
      return;
    }
    isLoading = true;
    boolean isFirstLaunch = AppStartConfig.getInstance(context).isFirstLaunch();
    // On first launch the ad is always requested. Otherwise, with showRate 0.3 the bound is 3.0,
    // so the digits 0 to 3 pass, which is 4 chances in 10.
    if (isFirstLaunch || random.nextInt(10) <= showRate * 10) {
      // 随机选择广告来源
      int index = random.nextInt();
      if (index % 2 == 0) {
        tracker.requestAd();
        tracker.setListener(this);
        adType = TYPE_JSON;
      } else {
        tracker.requestCommonAd();
        tracker.setListener(this);
        adType = TYPE_FASTJSON;
      }
    }
  }


  @Override
  public void onAdLoaded(final JSONObject adData) {
    // Stored so updateSlide knows an ad has arrived, then rendered.
    this.adData = adData;
    renderAd(adData);
  }

  @Override
  public void onAdLoaded(com.alibaba.fastjson.JSONObject adData) {
    this.adData = adData;
    renderAd(adData);
  }

  @Override
  public void onAdFailed() {
    return;
  }

  /**
   * Runs the same checks as tryShow except the click cap and the loading flag, so a late callback
   * does nothing once the image is showing or the view is gone.
   */
  private void renderAd(final Object data) {
    if (data == null || TextUtils.isEmpty(imageUrl) || imageView == null
        || imageView.getVisibility() != View.GONE || Double.isNaN(showRate) || Double
        .isInfinite(showRate)) {
      return;
    }
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This compares the int field. The local String adType declared just below holds the
        // server's "adtype" value and hides the field only from that line on.
        if (adType == TYPE_JSON && data instanceof JSONObject) {
          JSONObject dsp = (JSONObject) data;
          String adType = dsp.optString("adtype");
          JSONArray batchMA = dsp.optJSONArray("batch_ma");
          if (batchMA != null) {
            JSONObject dspAd = null;
            try {
              // If batch_ma is empty, this throws and the click returns without reporting or
              // recording. A missing batch_ma still records the click.
              dspAd = (JSONObject) batchMA.get(0);
            } catch (JSONException e) {
              e.printStackTrace();
              return;
            }
            String title = dspAd.optString("title");
            String downloadUrl = dspAd.optString("landing_url");
            if (adType.equals("redirect")) {
              openLanding(title, downloadUrl);
            } else if (adType.equals("download")) {
              // Passes this app's own package name as the package for the download.
              downloadApp(title, downloadUrl, context.getPackageName());
            }
            reportClick(dspAd, "click");
          }
        } else if(adType == TYPE_FASTJSON && data instanceof com.alibaba.fastjson.JSONObject){
          com.alibaba.fastjson.JSONObject ma = (com.alibaba.fastjson.JSONObject) data;
          String title = ma.getString("title");
          String downloadUrl = ma.getString("clickthrough");
          if(title != null && downloadUrl != null) {
            openLanding(title, downloadUrl);
          }
          reportClick(data,"click");
        }

        // Runs for both formats, so every handled click counts toward MAX_DAILY_CLICKS and hides
        // the image.
        recordClick();
      }
    });
    // The image becomes visible only after it has loaded, and a failed or cancelled load keeps it
    // hidden.
    ImageLoader.getInstance().displayImage(imageUrl, imageView, new ImageLoadingListener() {
      @Override
      public void onLoadingStarted(String s, View view) {
      }

      @Override
      public void onLoadingFailed(String s, View view, FailReason failReason) {
        hideImage();
      }

      @Override
      public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        // The impression is reported only after the bitmap has loaded. For org.json it uses the
        // first batch_ma entry, and for fastjson it uses the whole object.
        showImage();
        if (adType == TYPE_JSON && data instanceof JSONObject) {
          JSONArray array = ((JSONObject) data).optJSONArray("batch_ma");
          if (array != null) {
            JSONObject item = null;
            try {
              item = (JSONObject) array.get(0);
              reportImpression(item, "adshow");
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        } else if (adType == TYPE_FASTJSON && data instanceof com.alibaba.fastjson.JSONObject) {
          reportImpression(data, "adshow");
        }
      }

      @Override
      public void onLoadingCancelled(String s, View view) {
        hideImage();
      }
    });

  }

  private void hideImage() {
    if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
      imageView.setVisibility(View.GONE);
    }
  }

  /**
   * Changes the image only from GONE, so a second successful load does not restart the rotation.
   */
  private void showImage() {
    if (imageView != null && imageView.getVisibility() == View.GONE) {
      imageView.setVisibility(View.VISIBLE);
      initAnimators();
      // initAnimators also builds the slide animators from containerView's width, so the container
      // must be bound before the image is shown.
      rotateAnimator.start();
    }
  }

  /**
   * Skipped once the container is already slid out, and skipped while a slide-out is still
   * running.
   */
  private void slideOut() {
    if (imageView == null || isExpanded) {
      return;
    }
    if (slideOutAnimator == null) {
      initAnimators();
    }
    if (slideOutAnimator != null && !slideOutAnimator.isRunning()) {
      slideOutAnimator.start();
    }
  }

  /**
   * Skipped unless a finished slide-out left the container off-screen.
   */
  private void slideIn() {
    if (imageView == null || !isExpanded) {
      return;
    }
    if (slideInAnimator == null) {
      initAnimators();
    }
    if (slideInAnimator != null && !slideInAnimator.isRunning()) {
      slideInAnimator.start();
    }
  }

  /**
   * Each animator is built once. The slide distance is taken from the container width at that
   * moment, so later size changes do not affect it.
   */
  private void initAnimators() {
    if (imageView == null) return;
    if (rotateAnimator == null) {
      // The swings shrink from 15 degrees to 0 over the first seven steps. The trailing zeros keep
      // the image still for the rest of each two-second loop, and the loop repeats forever.
      rotateAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 15f, -12f, 9f, -6f, 3f, -1f, 0f,
          0f, 0f, 0f, 0f, 0f);
      rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
      rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
      rotateAnimator.setDuration(2000);
      rotateAnimator.setInterpolator(new AccelerateInterpolator());
    }
    if (slideInAnimator == null) {
      // Integer division: a width of 300 gives 100 * 2 = 200 pixels, and a width of 100 gives 33 *
      // 2 = 66.
      slideInAnimator = ObjectAnimator.ofFloat(containerView, "translationX", (containerView.getWidth() / 3) * 2, 0);
      slideInAnimator.setStartDelay(SHOW_DELAY_MS);
      slideInAnimator.setDuration(SLIDE_DURATION_MS);
      slideInAnimator.removeAllListeners();
      slideInAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
          super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          // Marks the container as back in place, which lets slideOut run again.
          isExpanded = false;
        }
      });
    }
    if (slideOutAnimator == null) {
      slideOutAnimator = ObjectAnimator.ofFloat(containerView, "translationX", 0, (containerView.getWidth() / 3) * 2);
      slideOutAnimator.setDuration(SLIDE_DURATION_MS);
      slideOutAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
          super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          // Marks the container as slid out, which lets slideIn run again.
          isExpanded = true;
        }
      });

    }
  }

  /**
   * A null or blank URL does nothing. Otherwise the download starts, an analytics event records
   * the title, and both a notification and a toast tell the user.
   */
  private void downloadApp(String title, String url, String pkgName) {
    if (url != null && !TextUtils.isEmpty(url.trim())) {
      PointWallManager.getInstance(context).downloadApk(title, url, pkgName);
      HashMap<String, String> map = new HashMap<>();
      map.put("downloadApp", title);
      MobclickAgent.onEvent(context, "appoffer", map);
      AppUtils.showNotification(context, title, title + "开始下载");
      Toast.makeText(QuavafenApplication.getContext(), "已开始下载应用，后台可查看进度", Toast.LENGTH_LONG).show();
    }
  }

  private void openLanding(String title, String url) {
    StringBuilder builder = new StringBuilder();
    // JSONObject.quote escapes the title and URL, so quotes or backslashes in them cannot break
    // the JSON handed to the dispatcher.
    builder.append("{").append("\"title\":").append(JSONObject.quote(title)).append(",").append("\"htmlUrl\":")
        .append(JSONObject.quote(url))
        .append(",").append("\"withHead\":1,").append("\"canBlockNetworkImg\":0,")
        .append("\"showToolbar\":1,")
        .append("\"showTitle\":1,").append("\"takeOverBackPressed\":0").append("}");
    StringBuilder sb = new StringBuilder();
    sb.append("{")
        .append("\"launch\":\"launch_vc_webView\",")
        .append("\"launchParams\":").append(builder.toString()).append("}");
    // The outer object names the web view launch target and nests the parameters built above.
    LaunchDispatcher.dispatchJson(context, sb.toString());
  }

  /**
   * 上报点击
   */
  private void reportClick(Object resp, String event) {
    // org.json ads read click_url and landing_url with opt calls, which give null or an empty
    // string when the field is missing. fastjson ads read clktrackers and clickthrough, where
    // getString and getJSONArray return null instead.
    if (adType == TYPE_JSON && resp instanceof JSONObject) {
      JSONArray array = ((JSONObject) resp).optJSONArray("click_url");
      String landing = ((JSONObject) resp).optString("landing_url");
      tracker.reportClickTrackers(array, event, landing);
    } else if (adType == TYPE_FASTJSON && resp instanceof com.alibaba.fastjson.JSONObject) {
      String landing = ((com.alibaba.fastjson.JSONObject) resp).getString("clickthrough");
      com.alibaba.fastjson.JSONArray array = ((com.alibaba.fastjson.JSONObject) resp)
          .getJSONArray("clktrackers");
      tracker.reportClickTrackers(array, event, landing);
    }
  }

  /**
   * impression事件上报
   */
  private void reportImpression(Object resp, String event) {
    // Uses the same tracker call as clicks, but with impr_url for org.json and trackurls for
    // fastjson, and with the event name passed in.
    if (adType == TYPE_JSON && resp instanceof JSONObject) {
      JSONArray array = ((JSONObject) resp).optJSONArray("impr_url");
      String landing = ((JSONObject) resp).optString("landing_url");
      tracker.reportClickTrackers(array, event, landing);
    } else if (adType == TYPE_FASTJSON && resp instanceof com.alibaba.fastjson.JSONObject) {
      String landing = ((com.alibaba.fastjson.JSONObject) resp).getString("clickthrough");
      com.alibaba.fastjson.JSONArray array = ((com.alibaba.fastjson.JSONObject) resp)
          .getJSONArray("trackurls");
      tracker.reportClickTrackers(array, event, landing);
    }
  }

  /**
   * 记录当前广告的点击次数和时间
   */
  private void recordClick() {
    // Stores today's date and adds one to the stored count. apply() writes asynchronously, and
    // canShowToday reads the new values from the same preferences file.
    SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(KEY_CLICK_TIME, dateFormat.format(new Date()));
    editor.putInt(KEY_CLICK_COUNTS, sharedPreferences.getInt(KEY_CLICK_COUNTS, 0) + 1);
    editor.apply();
    hideImage();
  }

  /**
   * 收缩动画更新
   * @param isExpand true 时延迟滑入，false 时滑出
   */
  public void updateSlide(boolean isExpand) {
    // Clearing pending messages first means only the latest call schedules a slide-in. Rapid calls
    // keep pushing it back, and a slide-out cancels a waiting slide-in.
    if (!canShowToday()) return;
    if (adData == null) return;
    if (delayHandler != null) {
      delayHandler.removeCallbacksAndMessages(null);
    }
    if (isExpand) {
      lastTouchTime = System.currentTimeMillis();
      // Combined with the slide-in animator's start delay, the slide begins about one second after
      // the last updateSlide(true).
      delayHandler.sendEmptyMessageDelayed(0, SHOW_DELAY_MS);
    } else {
      slideOut();
    }
  }


  /**
   * 点击次数未达上限，且距离上次点击广告达到一天（或从未点击）时返回true，否则返回false.
   * @return
   */
  private boolean canShowToday() {
    // Without a context this returns false.
    if (context != null) {
      SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      int counts = sharedPreferences.getInt(KEY_CLICK_COUNTS, 0);
      String time = sharedPreferences.getString(KEY_CLICK_TIME, null);
      // With three or more stored clicks it returns false at once, and with no stored date it
      // returns true.
      if (counts < MAX_DAILY_CLICKS) {
        if (!TextUtils.isEmpty(time)) {
          try {
            Date lastClickDate = dateFormat.parse(time);
            Date nowDate = new Date();
            // For a click stored as day D, lastClickDate is D at 00:00, so this becomes true from
            // the start of D+1. A stored date later than now also passes. A parse failure falls
            // through to false.
            if (nowDate.getTime() - lastClickDate.getTime() >= ONE_DAY_MILLIS
                || lastClickDate.after(nowDate)) {
              // already pass one full day or it is a special case that the system time
              // is not right.
              return true;
            }
          } catch (ParseException e) {
            e.printStackTrace();
          }
        } else {
          return true;
        }
      } else {
        return false;
      }
    }
    return false;
  }

  private void runOnMainThread(Runnable runnable) {
    if (runnable == null)
      return;
    // Runs the task at once on the main thread and otherwise posts it to run there later.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      new Handler(Looper.getMainLooper()).post(runnable);
    }
  }

  /**
   * Cancels pending slide messages and both slide animators and drops the context, views and ad
   * data. Clearing the instance means the next getInstance builds a new manager.
   */
  public void release() {
    tracker.release();
    context = null;
    imageView = null;
    imageUrl = null;
    isLoading = false;
    adData = null;
    if (delayHandler != null) {
      delayHandler.removeCallbacksAndMessages(null);
    }
    delayHandler = null;
    if (slideOutAnimator != null) {
      slideOutAnimator.cancel();
    }
    slideOutAnimator = null;
    if (slideInAnimator != null) {
      slideInAnimator.cancel();
    }
    slideInAnimator = null;
    instance = null;

  }
}
