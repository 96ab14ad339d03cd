/*
 * Reads a FloatWinParamsInfo from the starting Intent and fills a fixed layout from it, closing at
 * once when none is given. bindViews decides what is visible. Viewtype 2 hides the picture and
 * both texts, inline html is loaded before a page url, and the share button follows isShowShare.
 * All clicks go through one onClick: the main button dispatches the launch JSON and closes, share
 * sends a plain-text Intent, and close only finishes. The web view is destroyed together with the
 * activity.
 */
package com.quavafen.push.floatwind;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.base.activity.BaseActivity;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.push.data.FloatWinParamsInfo;
import com.quavafen.quavafen.R;

/**
 * The float message window over the current screen: a picture, title and text, or an html page
 * (viewType 2), with a button that runs the message's launch JSON and, when asked, a share button.
 * Opened by a push click (FloatWinStrategy) and after a contribution is submitted.
 */
public class MessageFloatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The caller must put the Parcelable under this key; under any other key the window finds
     * nothing and finishes at once.
     */
    public static final String KEY_FLOATWINPARAMS_INFO = "key_floatwinparams_info";

    /**
     * Set once in onCreate. The click handlers read it without a null check, which holds because a
     * null value finishes the activity before any listener is attached.
     */
    private FloatWinParamsInfo paramsInfo;
    /**
     * Kept so onDestroy can release the web view. It stays null when onCreate finished early.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paramsInfo = getIntent() != null ? (FloatWinParamsInfo) getIntent().getParcelableExtra(KEY_FLOATWINPARAMS_INFO) : null;
        // Nothing to show: close at once.
        if (paramsInfo == null) {
            finish();
            return;
        }
        // The layout is inflated only after the params are known, so a window that closes at once
        // never inflates it.
        setContentView(R.layout.push_message_float_layout);
        bindViews();
    }

    private void bindViews() {
        View card = findViewById(R.id.push_float_card);
        String color = paramsInfo.getBackgroundColor();
        // Color.parseColor throws IllegalArgumentException on a string it cannot read. The catch
        // keeps the card's layout colour instead of crashing the window.
        if (!TextUtils.isEmpty(color)) {
            try {
                card.setBackgroundColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // In html mode the picture and texts are hidden even when the params carry them.
        boolean htmlOnly = paramsInfo.getViewType() == FloatWinParamsInfo.VIEW_TYPE_HTML;
        ImageView imageView = (ImageView) findViewById(R.id.push_float_image);
        // The image view is made visible only here, so with no url, or in html mode, it keeps the
        // layout's own visibility.
        if (!htmlOnly && !TextUtils.isEmpty(paramsInfo.getImgUrl())) {
            imageView.setVisibility(View.VISIBLE);
            // Caching in memory and on disk keeps a reopened message from fetching the same
            // picture again.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(paramsInfo.getImgUrl(), imageView, options);
        }
        // Passing null makes showText hide the view, which is how html mode drops both texts.
        showText((TextView) findViewById(R.id.push_float_title), htmlOnly ? null : paramsInfo.getTitle());
        showText((TextView) findViewById(R.id.push_float_content), htmlOnly ? null : paramsInfo.getContent());

        // Inline html wins over a page url.
        webView = (WebView) findViewById(R.id.push_float_web);
        // With neither inline html nor a url, the web view keeps the layout's own visibility.
        if (!TextUtils.isEmpty(paramsInfo.getHtmlContent())) {
            webView.setVisibility(View.VISIBLE);
            webView.loadDataWithBaseURL(null, paramsInfo.getHtmlContent(), "text/html", "utf-8", null);
        } else if (!TextUtils.isEmpty(paramsInfo.getHtmlUrl())) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(paramsInfo.getHtmlUrl());
        }

        Button button = (Button) findViewById(R.id.push_float_button);
        // Null or empty button text falls back to the default string resource.
        button.setText(TextUtils.isEmpty(paramsInfo.getButtonText())
                ? getString(R.string.push_float_button_default) : paramsInfo.getButtonText());
        button.setOnClickListener(this);

        View share = findViewById(R.id.push_float_share);
        // GONE rather than INVISIBLE, so a hidden share button takes no space.
        share.setVisibility(paramsInfo.isShowShare() ? View.VISIBLE : View.GONE);
        share.setOnClickListener(this);

        findViewById(R.id.push_float_close).setOnClickListener(this);
    }

    /**
     * Hides the view on null or empty text so it leaves no gap; otherwise shows it with the text.
     */
    private void showText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.push_float_button) {
            // Without launch JSON the button only closes the window.
            if (!TextUtils.isEmpty(paramsInfo.getIntent())) {
                // The application context is used because this window finishes right after the
                // dispatch.
                LaunchDispatcher.dispatchJson(getApplicationContext(), paramsInfo.getIntent());
            }
            finish();
        } else if (id == R.id.push_float_share) {
            share();
        } else if (id == R.id.push_float_close) {
            finish();
        }
    }

    /**
     * Shares the text and link through the system's share sheet.
     */
    private void share() {
        // E.g. content "Hi" and url "u" give "Hi u". With either one empty the other is sent
        // alone, and with both empty the text is empty.
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(paramsInfo.getShareContent())) {
            text.append(paramsInfo.getShareContent());
        }
        if (!TextUtils.isEmpty(paramsInfo.getShareUrl())) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(paramsInfo.getShareUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The chooser is shown even when only one app handles text/plain, and it carries the
        // chooser string as its title.
        startActivity(Intent.createChooser(send, getString(R.string.push_float_share_chooser)));
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate finished before binding views.
        if (webView != null) {
            // Clearing the field after destroy keeps the released web view from being touched
            // again.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
