/*
 * Lets the user write a reply to a note, or to one reply of it, with text, up to eight pictures
 * and a location switch, and then optionally share the posted reply through the Umeng share
 * service. The intent extras supply the note and the optional reply. The send button passes them,
 * with the trimmed text and picture paths, to the single ReplyNoteCommitter instance, which
 * answers through ReplyNoteHandler. On success the handler either starts a share, whose listener
 * later calls finishWithSuccess, or finishes at once. skipBackTips and hasContent decide whether
 * leaving shows the leave-with-content prompt.
 */
package com.quavafen.carfriends.replynote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.quavafen.base.activity.BaseBackTipsActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.data.NoteReplyInfo;
import com.quavafen.carfriends.net.CarfriendsNetController;
import com.quavafen.chaweizhang.R;
import com.quavafen.share.ShareManager;
import com.quavafen.utils.KeyboardUtils;
import com.quavafen.view.component.AddMorePictureComp;
import com.quavafen.view.component.CompActionBar;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

public class ReplyNoteActivity extends BaseBackTipsActivity {
    private CompActionBar actionBar;

    EditText contentEditText;
    CheckBox locationSwitch;
    private CheckBox shareWeiboCheck;
    private CheckBox shareWeixinFriendsCheck;

    AddMorePictureComp imageUploadComp;

    /**
     * Single instance from ReplyNoteCommitter.getInstance; set to null and released in onDestroy,
     * after which the send button does nothing.
     */
    ReplyNoteCommitter committer;

    /**
     * Note being replied to, read from the intent; passed unchanged to the committer.
     */
    NoteInfo noteInfo;
    /**
     * Reply being answered; null when the answer goes to the note itself, which also picks the
     * plain title over the floor-numbered one.
     */
    NoteReplyInfo replyInfo;
    /**
     * Reply returned in the success message; its content is the text that gets shared.
     */
    NoteReplyInfo shareReplyInfo;

    private Handler handler;

    /**
     * Both share listeners are created on first use, reused for later shares and unregistered from
     * the share service in onDestroy.
     */
    private SocializeListeners.SnsPostListener snsPostListener;
    private SocializeListeners.MulStatusListener multiStatusListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.carfriends_reply_note_layout);
        // Extras are read before initViews because the title depends on replyInfo, and the handler
        // is built before initCommitter because the committer is handed that handler.
        readNoteInfoExtra();
        readReplyInfoExtra();
        initViews();
        initHandler();
        initCommitter();
    }

    private void readNoteInfoExtra() {
        Intent intent = getIntent();
        noteInfo = (NoteInfo) intent.getParcelableExtra("key_noteinfo_data");
    }

    private void readReplyInfoExtra() {
        Intent intent = getIntent();
        replyInfo = (NoteReplyInfo) intent.getParcelableExtra("key_notereplyinfo_data");
    }

    private void initHandler() {
        handler = new ReplyNoteHandler(this);
    }

    /**
     * Returns true only when a share was started, telling the caller that a share listener will
     * close the screen. It returns false when there is no returned reply, its content is empty, or
     * neither share box is checked. Example: only the Weixin box checked goes to directShare with
     * WEIXIN_CIRCLE.
     */
    final boolean shareReply() {
        boolean shareMulti = false;
        String shareContent = null;
        if (shareReplyInfo != null) {
            shareContent = shareReplyInfo.getContent();
            if (shareContent != null && !TextUtils.isEmpty(shareContent)) {
                boolean shareWeibo = shareWeiboCheck != null && shareWeiboCheck.isChecked();
                boolean shareWeixin = shareWeixinFriendsCheck != null && shareWeixinFriendsCheck.isChecked();
                if (shareWeibo || shareWeixin) {
                    shareMulti = true;

                    UMSocialService umSocialService = ShareManager.getSocialService();
                    ShareManager.configPlatforms(this);

                    umSocialService.setShareContent(shareContent);
                    // Both boxes checked takes one postShareMulti call for both platforms; exactly
                    // one checked takes directShare, so platform below is never left null.
                    if (shareWeibo && shareWeixin) {
                        if (multiStatusListener == null) {
                            multiStatusListener = new ShareMultiStatusListener(this);
                        }
                        umSocialService.postShareMulti(this, multiStatusListener, SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN_CIRCLE);
                    } else {
                        if (snsPostListener == null) {
                            snsPostListener = new ShareResultListener(this);
                        }
                        SHARE_MEDIA platform = null;
                        if (shareWeibo) {
                            platform = SHARE_MEDIA.SINA;
                        } else if (shareWeixin) {
                            platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                        }
                        umSocialService.directShare(this, platform, snsPostListener);
                    }
                }
            }
        }
        return shareMulti;
    }

    /**
     * Reports success to the caller. skipBackTips is set first so that finishing does not
     * trigger the leave-with-content prompt.
     */
    final void finishWithSuccess() {
        Toast.makeText(getApplicationContext(), R.string.carfriends_reply_note_commit_success_tips, Toast.LENGTH_SHORT).show();
        // RESULT_OK tells the screen that opened this one that the reply was posted.
        setResult(RESULT_OK);
        skipBackTips = true;
        finish();
    }

    private void initCommitter() {
        committer = ReplyNoteCommitter.getInstance();
        // Commit results are posted to this activity's handler.
        committer.setHandler(handler);
    }

    private void initViews() {
        actionBar = (CompActionBar) findViewById(R.id.actionBar);

        // The listener must exist before it is handed to the action bar, or the menu item would
        // get null.
        initClickListener();
        actionBar.setMenuItemDrawable(R.drawable.carfriends_note_commit);
        actionBar.setMenuItemClickListener(actionBarClickListener);
        // Without a reply target the main title is used; otherwise the reply's floor number is
        // formatted into the title.
        if (replyInfo == null) {
            actionBar.setTitle(getString(R.string.carfriends_reply_note_title_main));
        } else {
            String replyTitleFormat = getString(R.string.carfriends_reply_note_title_format);
            actionBar.setTitle(String.format(replyTitleFormat, replyInfo.getFloor()));
        }
        actionBar.setUpDefaultToBack(this);

        contentEditText = (EditText) findViewById(R.id.contentEditText);

        imageUploadComp = (AddMorePictureComp) findViewById(R.id.imageUploadComp);
        // At most eight pictures can be attached.
        imageUploadComp.setMaxCount(8);
        imageUploadComp.setActivityForDefaultAdd(this);

        locationSwitch = (CheckBox) findViewById(R.id.locationShowSwitch);

        shareWeiboCheck = (CheckBox) findViewById(R.id.shareWeiboCheck);
        shareWeixinFriendsCheck = (CheckBox) findViewById(R.id.shareWeixinFriendsCheck);
    }

    private View.OnClickListener actionBarClickListener;

    private void initClickListener() {
        actionBarClickListener = new ActionBarClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageUploadComp != null) {
            // The picked pictures are kept across activity recreation through the saved state
            // bundle.
            imageUploadComp.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (imageUploadComp != null) {
            imageUploadComp.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng SSO authorization results are routed to the handler registered for this request
        // code; picture results are only handled when the picker returned RESULT_OK.
        UMSsoHandler ssoHandler = ShareManager.getSocialService().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (imageUploadComp != null && resultCode == RESULT_OK) {
            imageUploadComp.handleActivityResult(requestCode, data);
        }
    }

    @Override
    protected boolean shouldShowBackTips() {
        // After a successful post the prompt is skipped; otherwise it shows only when something
        // was entered.
        if (skipBackTips) {
            return false;
        }
        return hasContent();
    }

    /**
     * True when the trimmed text is non-empty or at least one picture path exists. Example: text
     * of only spaces with no pictures gives false, so leaving shows no prompt.
     */
    private boolean hasContent() {
        String content = null;
        if (contentEditText != null) {
            Editable editable = contentEditText.getEditableText();
            if (editable != null) {
                content = editable.toString();
            }
        }
        String[] uris = null;
        if (imageUploadComp != null) {
            uris = imageUploadComp.getIconPath();
        }
        boolean result = (content != null && !TextUtils.isEmpty(content.trim())
                || (uris != null && uris.length > 0));
        return result;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            // The keyboard is hidden whenever the window loses focus, for example when a dialog or
            // picker comes up.
            KeyboardUtils.hideKeyboard(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulling the handler and committer, then releasing the committer's instance, lets a later
        // screen start with a fresh committer.
        handler = null;
        committer = null;
        if (snsPostListener != null) {
            ShareManager.getSocialService().unregisterListener(snsPostListener);
            snsPostListener = null;
        }
        if (multiStatusListener != null) {
            ShareManager.getSocialService().unregisterListener(multiStatusListener);
            multiStatusListener = null;
        }
        ReplyNoteCommitter.releaseInstance();
    }

    /**
     * Answers of ReplyNoteCommitter: a posted reply is shared when a share switch is on (the
     * share's listener then closes the screen), otherwise the screen closes at once.
     */
    static class ReplyNoteHandler extends Handler {

        private final ReplyNoteActivity activity;

        ReplyNoteHandler(ReplyNoteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the screen was destroyed are dropped.
            if (activity.destroyed) {
                return;
            }
            switch (msg.what) {
                case CarfriendsNetController.MSG_COMMIT_SUCCESS:
                    activity.hideLoadingDialog();
                    // Any other obj leaves shareReplyInfo null, so shareReply returns false and
                    // the screen closes at once.
                    activity.shareReplyInfo = msg.obj instanceof NoteReplyInfo ? (NoteReplyInfo) msg.obj : null;
                    if (!activity.shareReply()) {
                        activity.finishWithSuccess();
                    }
                    break;
                case CarfriendsNetController.MSG_COMMIT_FAILED:
                    activity.hideLoadingDialog();
                    // The error is reported with the commit-failed text as fallback; the screen
                    // stays open so the user can send again.
                    NetErrorHandler.handleError(activity.getApplicationContext(), msg.obj,
                            activity.getString(R.string.carfriends_reply_note_commit_fail));
                    break;
            }
        }
    }

    /**
     * The title bar's send button posts the reply; it needs some text or a picture.
     */
    static class ActionBarClickListener implements View.OnClickListener {

        private final ReplyNoteActivity activity;

        ActionBarClickListener(ReplyNoteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.committer == null) {
                return;
            }
            // The trimmed text is what gets sent. Example: only spaces plus one picture passes the
            // check and commits empty text with that picture.
            String content = activity.contentEditText.getText().toString().trim();
            String[] pictures = activity.imageUploadComp.getIconPath();
            if (TextUtils.isEmpty(content) && (pictures == null || pictures.length == 0)) {
                Toast.makeText(activity.getApplicationContext(), R.string.carfriends_reply_note_content_empty_tips,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            KeyboardUtils.hideKeyboard(activity);
            // The loading dialog stays until the handler's success or failure message hides it.
            activity.showLoadingDialog();
            activity.committer.commit(activity.noteInfo, activity.replyInfo, content, pictures,
                    activity.locationSwitch.isChecked());
        }
    }

    /**
     * The screen closes once the share to both platforms ended, whatever its result.
     */
    static class ShareMultiStatusListener implements SocializeListeners.MulStatusListener {

        private final ReplyNoteActivity activity;

        ShareMultiStatusListener(ReplyNoteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(MultiStatus multiStatus, int stCode, SocializeEntity entity) {
            // A share finishing after the screen was destroyed must not call finish again.
            if (!activity.destroyed) {
                activity.finishWithSuccess();
            }
        }
    }

    /**
     * The screen closes once the share to one platform ended, whatever its result.
     */
    static class ShareResultListener implements SocializeListeners.SnsPostListener {

        private final ReplyNoteActivity activity;

        ShareResultListener(ReplyNoteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            // A share finishing after the screen was destroyed must not call finish again.
            if (!activity.destroyed) {
                activity.finishWithSuccess();
            }
        }
    }
}
