/*
 * Carries the float message window's content inside an Intent as a Parcelable. The bean is filled
 * through its setters, flattened by writeToParcel and rebuilt by the private Parcel constructor
 * that CREATOR calls. viewType chooses between the picture-and-text layout and the html-only one.
 * The html fields give either inline markup or a page address, and the share fields make up the
 * text the share button sends. Nothing here checks values, so any string may be null.
 */
package com.quavafen.push.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the float message window shows: a picture, title and text with a button, or an html page
 * (viewType 2), plus what to share. Passed to MessageFloatActivity as key_floatwinparams_info.
 */
public class FloatWinParamsInfo implements Parcelable {

    /**
     * This is the only viewType value the window treats specially: with it, picture, title and
     * content are hidden even when set. Any other value, including the default 0, gives the
     * picture-and-text layout.
     */
    public static final int VIEW_TYPE_HTML = 2;

    private int viewType;
    private String title;
    private String imgUrl;
    private String content;
    /** Launch JSON run by the button. */
    private String intent;
    private String htmlUrl;
    private String buttonText;
    /**
     * A colour string for Color.parseColor. If the window cannot parse it, the card keeps its
     * layout background.
     */
    private String backgroundColor;
    /**
     * When set, this inline markup is loaded instead of htmlUrl.
     */
    private String htmlContent;
    /**
     * Decides only whether the share button is visible. The shared text is shareContent and
     * shareUrl joined by one space.
     */
    private boolean showShare;
    private String shareContent;
    private String shareIcon;
    private String shareUrl;

    public FloatWinParamsInfo() {
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public boolean isShowShare() {
        return showShare;
    }

    public void setShowShare(boolean showShare) {
        this.showShare = showShare;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public void setShareIcon(String shareIcon) {
        this.shareIcon = shareIcon;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * The read order in the Parcel constructor must match this write order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewType);
        dest.writeString(title);
        dest.writeString(imgUrl);
        dest.writeString(content);
        dest.writeString(intent);
        dest.writeString(htmlUrl);
        dest.writeString(buttonText);
        dest.writeString(backgroundColor);
        dest.writeString(htmlContent);
        // The flag travels as an int, 1 for true and 0 for false, and the reader treats only 1 as
        // true.
        dest.writeInt(showShare ? 1 : 0);
        dest.writeString(shareContent);
        dest.writeString(shareIcon);
        dest.writeString(shareUrl);
    }

    /**
     * Android looks up this static field by name to rebuild instances, for example when
     * MessageFloatActivity calls getParcelableExtra.
     */
    public static final Creator<FloatWinParamsInfo> CREATOR = new Creator<FloatWinParamsInfo>() {
        @Override
        public FloatWinParamsInfo createFromParcel(Parcel source) {
            return new FloatWinParamsInfo(source);
        }

        @Override
        public FloatWinParamsInfo[] newArray(int size) {
            return new FloatWinParamsInfo[size];
        }
    };

    /**
     * Reads in exactly the writeToParcel order: an int, eight strings, the share flag as an int,
     * then three strings. A new field must go at the same position in both methods, or every later
     * field is read shifted.
     */
    private FloatWinParamsInfo(Parcel source) {
        viewType = source.readInt();
        title = source.readString();
        imgUrl = source.readString();
        content = source.readString();
        intent = source.readString();
        htmlUrl = source.readString();
        buttonText = source.readString();
        backgroundColor = source.readString();
        htmlContent = source.readString();
        showShare = source.readInt() == 1;
        shareContent = source.readString();
        shareIcon = source.readString();
        shareUrl = source.readString();
    }
}
