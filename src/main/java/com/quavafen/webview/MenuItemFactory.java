/*
 * Builds toolbar action views from JSON item specs: type 1 gives an icon, 2 a text label and 3 an
 * icon plus label, each with an optional badge. The spec is stored as the view's tag, so it can be
 * read back from the view later. Icons load through loadIcon, which resizes the icon's width to
 * keep the image's aspect ratio once the final image arrives.
 */
package com.quavafen.webview;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quavafen.quavafen.R;
import com.quavafen.utils.TintUtils;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class MenuItemFactory {

    /**
     * Values of the spec's type field. Any other value, including a missing type (read as 0),
     * yields null.
     */
    public static final int TYPE_ICON = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_ICON_TEXT = 3;

    /**
     * Returns null when context is null or the type is unknown. jsonObject is used without a null
     * check, so it must be non-null whenever context is.
     */
    public static View createMenuItem(Context context,JSONObject jsonObject) {
        View actionView = null;

        if (context != null) {

            int type = jsonObject.optInt("type");
            // optString gives an empty string for missing keys, so an absent src, text or badge
            // behaves like an empty one.
            String src = jsonObject.optString("src");
            String text = jsonObject.optString("text");
            String redpoint = jsonObject.optString("badge");
            jsonObject.optBoolean("tintable",true);
            if (type == TYPE_ICON) {
                actionView = LayoutInflater.from(context).inflate(R.layout.item_menu_icon,null);

                // Badge rule shared by all three layouts: badge "0" shows the red_point dot, and
                // any other non-empty value is shown as text in red_point_number. An empty badge
                // leaves both as the layout defines them.
                if (!TextUtils.isEmpty(redpoint)) {

                    if("0".equals(redpoint)) {
                        ImageView redPoint = (ImageView) actionView.findViewById(R.id.red_point);
                        redPoint.setVisibility(View.VISIBLE);

                    } else {
                        TextView numberRedpoint = (TextView) actionView.findViewById(R.id.red_point_number);
                        numberRedpoint.setText(redpoint);
                        numberRedpoint.setVisibility(View.VISIBLE);

                    }

                }

                loadIcon(actionView,src);

                // Items wrap their width and fill the parent's height.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                             ViewGroup.LayoutParams.MATCH_PARENT);
                actionView.setLayoutParams(params);
            } else if (type == TYPE_TEXT) {
                actionView = LayoutInflater.from(context).inflate(R.layout.item_menu_text,null);
                if (!TextUtils.isEmpty(redpoint)) {

                    if("0".equals(redpoint)) {
                        ImageView redPoint = (ImageView) actionView.findViewById(R.id.red_point);
                        redPoint.setVisibility(View.VISIBLE);

                    } else {
                        TextView numberRedpoint = (TextView) actionView.findViewById(R.id.red_point_number);
                        numberRedpoint.setText(redpoint);
                        numberRedpoint.setVisibility(View.VISIBLE);
                    }
                }
                TextView textView = (TextView) actionView.findViewById(cn.udesk.R.id.text);
                // A text item with no text falls back to showing src.
                textView.setText(TextUtils.isEmpty(text) ? src : text);
                // The label color comes from TintUtils.getActionBarTint for the given context.
                textView.setTextColor(TintUtils.getActionBarTint(context));

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                             ViewGroup.LayoutParams.MATCH_PARENT);
                actionView.setLayoutParams(params);
            } else if (type == TYPE_ICON_TEXT) {
                actionView = LayoutInflater.from(context).inflate(R.layout.item_menu_icon_text,null);
                if (!TextUtils.isEmpty(redpoint)) {

                    if("0".equals(redpoint)) {
                        ImageView redPoint = (ImageView) actionView.findViewById(R.id.red_point);
                        redPoint.setVisibility(View.VISIBLE);

                    } else {
                        TextView numberRedpoint = (TextView) actionView.findViewById(R.id.red_point_number);
                        numberRedpoint.setText(redpoint);
                        numberRedpoint.setVisibility(View.VISIBLE);
                    }
                }

                TextView textView = (TextView) actionView.findViewById(cn.udesk.R.id.text);
                // Here the label is set from text alone, with no fallback to src.
                textView.setText(text);
                textView.setTextColor(TintUtils.getActionBarTint(context));

                loadIcon(actionView,src);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                             ViewGroup.LayoutParams.MATCH_PARENT);
                actionView.setLayoutParams(params);
            }

            if (actionView != null) {
                // The spec becomes the view's tag, so whoever handles the view can recover it.
                actionView.setTag(jsonObject);
            }
        }

        return actionView;

    }



    /**
     * Expects item to hold a SimpleDraweeView under the icon id. Animated images start playing
     * automatically.
     */
    public static void loadIcon(View item,String url) {
        final SimpleDraweeView icon = (SimpleDraweeView) item.findViewById(cn.udesk.R.id.icon);
        icon.setController(Fresco.newDraweeControllerBuilder()
                                         .setAutoPlayAnimations(true)
                                         .setUri(url)
                                         .setControllerListener(new BaseControllerListener() {
                                             @Override
                                             public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                                                 adjustIconSize(id,(ImageInfo) imageInfo,anim);
                                             }

                                             // Keeps the icon's layout height and sets its width
                                             // to image width * layout height / image height, in
                                             // integer pixels. A 96x48 image in a 24 px high slot
                                             // gets 96 * 24 / 48 = 48. Skipped when the image
                                             // height is 0, which avoids a division by zero.
                                             public void adjustIconSize(String id,@Nullable ImageInfo imageInfo,@Nullable Animatable anim) {
                                                if (imageInfo != null) {
                                                    int height = imageInfo.getHeight();
                                                    int width = imageInfo.getWidth();

                                                    ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();

                                                    if (layoutParams != null && height > 0) {
                                                        layoutParams.width = width * layoutParams.height / height;
                                                        icon.requestLayout();
                                                    }
                                                }
                                             }
                                         }).build());
    }
}
