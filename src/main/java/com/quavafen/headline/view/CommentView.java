/*
 * Comment input bar that switches between a collapsed one-line row with action icons and an
 * expanded multi-line editor with a submit button and a cover view. The switch is driven by
 * changes in this view's layout height: the layout-change listener expands the bar when its bottom
 * edge moves up and collapses it when the edge moves down, and each switch is reported through
 * InputCallback when the data names a callback. Text typed while expanded is saved in content on
 * collapse and restored on the next expand. setData supplies the hints, the icon list and the
 * character limit, and refreshView renders once both the data and the inflated child views are
 * present.
 */
package com.quavafen.headline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.headline.model.CommentViewBean;
import com.quavafen.quavafen.R;
import com.quavafen.utils.ViewUtils;
import com.quavafen.webview.HeadlineBannerManager;

import java.util.ArrayList;

public class CommentView extends LinearLayout {

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout listener is attached on every construction path, because the two shorter
     * constructors delegate here.
     */
    public CommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnLayoutChangeListener(layoutChangeListener);
    }

    private EditText editText;
    private LinearLayout iconLayout;
    private View dividerView;
    private View submitLayout;
    private TextView letterCountView;
    private View coverView;

    private String content;

    private CommentViewBean data;
    private CommentListener listener;
    private HeadlineBannerManager.InputCallback inputCallback;

    /**
     * Default limit of 160 characters, replaced by setData whenever the data carries a non-zero
     * max_count.
     */
    private int maxCount = 160;//默认160个字;
    /**
     * Cached in memory and on disk, and shared by every icon and tag image load in renderIcons.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Looks up the child views, so it can only run after inflation; the submit handler checks the
     * text against maxCount before passing it to listener.onSubmit.
     */
    private void initViews() {
        editText = (EditText) findViewById(R.id.comment_edit_view);
        final TextView submitView = (TextView) findViewById(R.id.submit_view);
        submitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without a listener; content takes the current text even when the
                // checks below reject it.
                if (listener != null && editText != null) {
                    content = editText.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(getContext(), "请先输入评论内容~", Toast.LENGTH_SHORT).show();
                    } else if (content.length() > maxCount) {
                        Toast.makeText(getContext(), "评论字数超出限制~", Toast.LENGTH_SHORT).show();
                    } else {
                        listener.onSubmit(content);
                    }
                }
            }
        });

        iconLayout = (LinearLayout) findViewById(R.id.icon_layout);
        submitLayout = findViewById(R.id.submit_layout);
        dividerView = findViewById(R.id.divider_view);
        letterCountView = (TextView) findViewById(R.id.letter_count);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (letterCountView != null) {
                    int len = s.length();
                    // The counter shows only within the last 10 characters before the limit: with
                    // maxCount 160 it stays hidden up to 150 characters and reads "151/160" at
                    // 151.
                    if (len > (maxCount - 10)) {
                        letterCountView.setVisibility(View.VISIBLE);
                        String num = String.format("%s/%s", len, maxCount);
                        // Past the limit only the part before the slash is colored; in "165/160"
                        // the span covers "165".
                        if (len > maxCount) {
                            SpannableString spannableString = new SpannableString(num);
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9700")), 0, num
                                            .indexOf
                                                    ("/"),
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            letterCountView.setText(spannableString);
                        } else {
                            letterCountView.setText(num);
                        }
                    } else {
                        letterCountView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Tapping the cover only reports onCancel to the listener; this handler does not change
        // the bar's state itself.
        coverView = findViewById(R.id.comment_cover);
        coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews must come first, since refreshView returns early until iconLayout is set; data
        // given through setData before inflation is rendered here.
        initViews();
        refreshView();
    }

    private void refreshView() {
        if (!isViewReady() || data == null)
            return;

        editText.setHint(data.getNormal_hint());

        renderIcons();
    }


    private boolean isViewReady() {
        // iconLayout serves as the readiness flag because it is assigned only in initViews.
        return iconLayout != null;
    }


    /**
     * A max_count of 0 keeps the current limit instead of setting it to zero; refreshView covers
     * data arriving both before and after inflation.
     */
    public void setData(CommentViewBean data) {
        this.data = data;
        if (data != null && data.getMax_count() != 0)
            maxCount = data.getMax_count();

        refreshView();
    }


    public static final int STATE_HIDDEN = 0;
    public static final int STATE_COLLAPSED = 1;
    public static final int STATE_EXPANDED = 2;


    /**
     * Does nothing until both the data and the views exist. Expanding hides the icon row and shows
     * the submit row, the cover and a transparent background; collapsing saves the text into
     * content, clears the editor and brings back the normal hint, the pencil icon and a white
     * background.
     */
    private void setExpanded(boolean expanded) {
        if (data == null || !isViewReady())
            return;

        //回调输入栏状态
        notifyInputCallback(expanded);

        if (expanded) {
            iconLayout.setVisibility(View.GONE);
            submitLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.GONE);

            editText.setMaxLines(5);

            editText.setVisibility(View.VISIBLE);

            // Restores the text saved at the last collapse and puts the cursor at its end; with
            // nothing saved it shows the expanded hint instead.
            if (TextUtils.isEmpty(content)) {
                editText.setHint(data.getExpand_hint());
            } else {
                editText.setText(content);
                editText.setSelection(content.length());
            }

            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            editText.setCompoundDrawablePadding(0);

            coverView.setVisibility(View.VISIBLE);
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            iconLayout.setVisibility(View.VISIBLE);
            submitLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.VISIBLE);

            editText.setMaxLines(1);
            // setContent ignores empty text, so collapsing with an empty editor leaves any earlier
            // saved content in place.
            setContent(editText.getText().toString());
            if (!TextUtils.isEmpty(content)) {
                // The field is cleared so the one-line collapsed field shows the hint; the text is
                // still held in content.
                editText.getText().clear();
            }
            editText.setHint(data.getNormal_hint());
            editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.headline_comment_pencil_icon, 0, 0, 0);
            editText.setCompoundDrawablePadding(DensityUtils.dip2px(8.0F));

            coverView.setVisibility(View.GONE);
            setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * This listener receives submits, cover taps, icon taps and the cancel raised by collapse.
     */
    public void setIconClickListener(CommentListener listener) {
        this.listener = listener;
    }


    public void focusInput() {
        if (editText != null) {
            editText.requestFocus();
        }
    }

    /**
     * Also forgets the saved content, so the next expand starts from the expanded hint.
     */
    public void clearInput() {
        if (isViewReady() && !TextUtils.isEmpty(editText.getText()))
            editText.getText().clear();

        content = null;
    }

    /**
     * Consumes every touch that reaches the bar, so taps on it do not fall through to the views
     * behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Rebuilds the icon row from the data's icon_list on each call. tag_type 1 shows the tag text
     * as a number badge, tag_type 2 shows the tag as an image loaded after the main icon, and any
     * other type hides both badges and loads no icon image.
     */
    private void renderIcons() {
        if (data == null || iconLayout == null)
            return;

        final ArrayList<CommentViewBean.IconBean> list = data.getIcon_list();
        iconLayout.removeAllViews();
        for (final CommentViewBean.IconBean icon : list) {
            final View item = LayoutInflater.from(getContext()).inflate(R.layout.headline_comment_icon, null);
            final ImageView iconImg = (ImageView) item.findViewById(cn.udesk.R.id.icon);
            final ImageView tagIcon = (ImageView) item.findViewById(R.id.tag_icon);
            final TextView numView = (TextView) item.findViewById(R.id.icon_red_point_number);
            switch (icon.getTag_type()) {
                case 1:
                    tagIcon.setVisibility(GONE);
                    // An empty tag hides the number view instead of showing blank text.
                    if (!TextUtils.isEmpty(icon.getTag()))
                        numView.setText(icon.getTag());
                    else
                        numView.setVisibility(GONE);

                    // The listener sets the loaded bitmap on the view passed back to it.
                    ImageLoader.getInstance().displayImage(icon.getIcon(), iconImg, displayOptions, new
                            SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String uri, View view, final Bitmap bitmap) {
                                    if (null != view) {
                                        ((ImageView) view).setImageBitmap(bitmap);
                                    }
                                }
                            });
                    break;
                case 2:
                    numView.setVisibility(GONE);

                    ImageLoader.getInstance().displayImage(icon.getIcon(), iconImg, displayOptions, new
                            SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String uri, View view, final Bitmap bitmap) {
                                    if (null != view) {
                                        ((ImageView) view).setImageBitmap(bitmap);

                                        // The tag image is requested only after the main icon
                                        // finished loading, and the tag string is used as its
                                        // image URI.
                                        if (icon != null && tagIcon != null) {
                                            ImageLoader.getInstance().displayImage(icon.getTag(), tagIcon,
                                                    displayOptions);
                                        }
                                    }
                                }
                            });
                    break;
                default:
                    tagIcon.setVisibility(GONE);
                    numView.setVisibility(GONE);
                    break;
            }

            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                    .MATCH_PARENT);
            // Every icon except the last gets a 21dp right margin, spacing the icons without
            // adding a gap at the end.
            if (list.indexOf(icon) != list.size() - 1) {
                params.rightMargin = DensityUtils.dip2px(21.0F);
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && icon != null) {
                        // A tap forwards the icon's action string through onContentChanged.
                        listener.onContentChanged(icon.getAction());
                    }
                }
            });

            iconLayout.addView(item, params);
        }
    }


    /**
     * Drops the editText reference and removes the layout listener, so height changes stop
     * switching the bar and focusInput does nothing afterwards.
     */
    public void release() {
        if (editText != null) {
            editText.setOnTouchListener(null);
            editText.addTextChangedListener(null);
            editText = null;
        }
        removeOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * 收起并隐藏
     */
    public void collapse() {
        //hide
        ViewUtils.hideView(coverView);

        //collapse input
        setExpanded(false);

        //notify listener
        if (listener != null)
            listener.onCancel();
    }

    /**
     * Compares the old and new bottom edge. The first layout (oldBottom 0) and unchanged edges are
     * ignored; an edge that moved up expands and one that moved down collapses. Example: bottom
     * 1800 to 1100 expands, and 1100 back to 1800 collapses.
     */
    View.OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int
                oldRight, int oldBottom) {
            if (oldBottom == 0 || oldBottom == bottom)
                return;

            setExpanded(oldBottom > bottom);
        }
    };

    public void onInputHidden() {
    }

    /**
     * Null or empty text is ignored, so it never wipes an earlier saved value.
     */
    public void setContent(String content) {
        if (!TextUtils.isEmpty(content))
            this.content = content;
    }


    /**
     * onCancel comes from cover taps and collapse, onContentChanged from icon taps with the icon's
     * action, and onSubmit with text that passed the length checks.
     */
    public interface CommentListener {
        void onCancel();

        void onContentChanged(String action);

        void onSubmit(String content);
    }

    public void setInputCallback(HeadlineBannerManager.InputCallback inputCallback) {
        this.inputCallback = inputCallback;
    }

    /**
     * 回调输入状态
     */
    private void notifyInputCallback(boolean expanded) {
        // Fires only when the data names a non-empty wake_input_callback and a callback is set;
        // that name is passed on together with the new expanded state.
        if (data != null && !TextUtils.isEmpty(data.getWake_input_callback()) && inputCallback != null) {
            inputCallback.onInput(data.getWake_input_callback(), expanded);
        }
    }

}
