/*
 * Lets the user write a note with a title, text, up to eight pictures and a location switch, posts
 * it to the group from the intent through NoteManager, and may then share it to Sina Weibo, WeChat
 * Moments or both. onCreate builds the views, then CreateNoteHandler, then gives that handler to
 * NoteManager, which is where commit results are handled. On success the posted note goes into
 * noteInfo, and shareNote decides whether a share starts. If it does, the share listener calls
 * onCommitSuccess; if not, the handler calls it at once. onDestroy unregisters the share listeners
 * and releases NoteManager.
 */
package com.quavafen.carfriends.createnote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.quavafen.base.activity.BaseBackTipsActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carfriends.data.GroupInfo;
import com.quavafen.carfriends.data.NoteInfo;
import com.quavafen.carfriends.net.CarfriendsNetController;
import com.quavafen.chaweizhang.R;
import com.quavafen.utils.KeyboardUtils;
import com.quavafen.share.ShareManager;
import com.quavafen.view.component.AddMorePictureComp;
import com.quavafen.view.component.CompActionBar;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 创建帖子，界面（通过这个界面创建帖子）
 *
 */
public class CreateNoteActivity extends BaseBackTipsActivity {

    private CompActionBar actionBar;
    private View.OnClickListener actionBarListener;
    EditText titleEdit;
    EditText contentEdit;
    // 添加图片组件
    AddMorePictureComp imageUploadComp;
    // 地理位置显示开关
    CheckBox locationSwitch;
    // 分享到微博开关
    private CheckBox weiboCheck;
    // 分享到微信开关
    private CheckBox weixinCheck;
    // 帖子创建管理者
    NoteManager noteManager;
    // 消息Handler
    private Handler handler;
    // 关联圈子信息
    GroupInfo groupInfo;
    // 帖子信息
    NoteInfo noteInfo;
    // 单个平台分享回调监听器
    private SocializeListeners.SnsPostListener snsPostListener;
    // 微信、新浪微博同时分享回调监听器
    private SocializeListeners.MulStatusListener mulStatusListener;
    /**
     * Tapping this scroll view's free area moves focus to contentEdit and opens the keyboard.
     */
    private ScrollView contentScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carfriends_create_note_layout);
        // The handler must exist before initNoteManager runs, because that step passes it to
        // setHandler.
        initGroupInfo();
        initViews();
        initHandler();
        initNoteManager();
    }

    private void initGroupInfo() { // 初始化圈子信息
        // If the extra is missing this stays null, and it is passed to commit as it is.
        groupInfo = getIntent().getParcelableExtra("key_groupinfo_data");
    }

    private void initHandler() {
        handler = new CreateNoteHandler(this);
    }

    /**
     * Returns true only when noteInfo is set and at least one share switch is on. The caller then
     * leaves closing the screen to the share listener. For example, with Weibo on and WeChat off,
     * it calls directShare to SINA with SharePostListener. With both on, it calls postShareMulti
     * with ShareMultiStatusListener.
     */
    final boolean shareNote() { // 分享帖子，如果当前没创建帖子或未选择分享平台，则返回false
        if(noteInfo != null) {
            final boolean weibo = weiboCheck != null && weiboCheck.isChecked();
            final boolean weiXin = weixinCheck != null && weixinCheck.isChecked();

            if(weibo || weiXin) {
                // The shared text is the title, a line break, then the text, taken from the note
                // the server returned rather than from the edit fields.
                String shareCnotnet = noteInfo.getTitle() + "\n" + noteInfo.getContent();
                UMSocialService service = ShareManager.getSocialService();
                // Platforms are configured on every share, before the content is set and the post
                // starts.
                ShareManager.configPlatforms(this);
                service.setShareContent(shareCnotnet);

                if(weibo && weiXin) {
                    // Each listener is created once and reused by later shares. onDestroy
                    // unregisters it from the social service.
                    if(mulStatusListener == null) {
                        mulStatusListener = new ShareMultiStatusListener(this);
                    }
                    service.postShareMulti(this, mulStatusListener, SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN_CIRCLE);
                } else {
                    if(snsPostListener == null) {
                        snsPostListener = new SharePostListener(this);
                    }
                    // In this branch exactly one switch is on, so shareMedia is SINA or
                    // WEIXIN_CIRCLE.
                    SHARE_MEDIA shareMedia = weibo ? SHARE_MEDIA.SINA : weiXin ? SHARE_MEDIA.WEIXIN_CIRCLE : null;
                    service.directShare(this, shareMedia, snsPostListener);
                }
                return true;
            }
        }
        return false;
    }

    final void onCommitSuccess() {
        Toast.makeText(getApplicationContext(),
                R.string.carfriends_create_note_commit_success_tips,
                Toast.LENGTH_SHORT).show();
        // The caller gets RESULT_OK only after a successful post, whether or not a share followed.
        setResult(RESULT_OK);
        // From here on shouldShowBackTips returns false, so no leave prompt is shown for the
        // finished note.
        skipBackTips = true;
        finish();
    }

    private void initNoteManager() {
        noteManager = NoteManager.getInstance();
        noteManager.setHandler(handler);
    }

    private void initViews() {
        actionBar = (CompActionBar) findViewById(R.id.actionBar);
        initActionBarListener();
        // This menu item is the send button; ActionBarClickListener validates the fields and
        // commits.
        actionBar.setMenuItemDrawable(R.drawable.carfriends_note_commit);
        actionBar.setMenuItemClickListener(actionBarListener);
        actionBar.setUpDefaultToBack(this);

        // 标题EditText
        titleEdit = (EditText) findViewById(R.id.titleEditText);
        // 内容EditText
        contentEdit = (EditText) findViewById(R.id.contentEditText);
        // 上传图片组件，最多8张
        imageUploadComp = (AddMorePictureComp) findViewById(R.id.imageUploadComp);
        // The picture component accepts at most eight images.
        imageUploadComp.setMaxCount(8);
        imageUploadComp.setActivityForDefaultAdd(this);
        // 地理位置显示开关
        locationSwitch = (CheckBox) findViewById(R.id.locationShowSwitch);
        // 分享到新浪微博开关
        weiboCheck = (CheckBox) findViewById(R.id.shareWeiboCheck);
        // 分享到微信朋友圈开关
        weixinCheck = (CheckBox) findViewById(R.id.shareWeixinFriendsCheck);

        contentScrollView = (ScrollView) findViewById(R.id.contentEditScrollView);
        contentScrollView.setOnClickListener(new ScrollClickListener(this));

    }

    /**
     * 初始化ActionBar点击事件监听器
     */
    private void initActionBarListener() {
        actionBarListener = new ActionBarClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // The chosen pictures are stored in the bundle so they survive recreation of the activity.
        if(imageUploadComp != null) {
            imageUploadComp.saveState(savedState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        if(imageUploadComp != null) {
            imageUploadComp.restoreState(savedState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are first offered to the SSO handler registered for this requestCode, which
        // finishes a login started by a share.
        UMSocialService mController = ShareManager.getSocialService();
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Picture results reach the component only on RESULT_OK, so a cancelled pick changes
        // nothing.
        if(imageUploadComp != null && resultCode == RESULT_OK) {
            imageUploadComp.handleActivityResult(requestCode, data);
        }
    }

    @Override
    protected boolean shouldShowBackTips() {
        // After a successful commit the prompt is skipped. Otherwise it is shown only when
        // something was entered.
        return skipBackTips ? false : hasInput();
    }

    private boolean hasInput() {
        String titleContent = null;
        Editable titleEditable;
        if(titleEdit != null && (titleEditable = titleEdit.getEditableText()) != null) {
            titleContent = titleEditable.toString();
        }
        String contentContent = null;
        Editable contentEditable;
        if(contentEdit != null && (contentEditable = contentEdit.getEditableText()) != null) {
            contentContent = contentEditable.toString();
        }
        String[] uriStrs = null;
        if(imageUploadComp != null) {
            uriStrs = imageUploadComp.getIconPath();
        }
        // The title is checked untrimmed, but the text is trimmed. A title of two spaces counts as
        // input, while text of two spaces does not. Any chosen picture also counts.
        return (titleContent != null && !TextUtils.isEmpty(titleContent))
                || (contentContent != null && !TextUtils.isEmpty(contentContent.trim()))
                || (uriStrs != null && uriStrs.length > 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The keyboard is hidden whenever the window loses focus, for example when a dialog or
        // another screen comes up.
        if(!hasFocus) {
            KeyboardUtils.hideKeyboard(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing noteManager makes a later send tap return early. The handlers also check
        // destroyed, so late results and share callbacks are ignored.
        handler = null;
        noteManager = null;
        if(snsPostListener != null) {
            ShareManager.getSocialService().unregisterListener(snsPostListener);
            snsPostListener = null;
        }
        if(mulStatusListener != null) {
            ShareManager.getSocialService().unregisterListener(mulStatusListener);
            mulStatusListener = null;
        }
        NoteManager.release();
    }

    /**
     * Answers of NoteManager: a posted note is shared when a share switch is on (the share's
     * listener then closes the screen), otherwise the screen closes at once.
     */
    static class CreateNoteHandler extends Handler {

        private final CreateNoteActivity activity;

        CreateNoteHandler(CreateNoteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after the activity is destroyed are dropped, so no dialog or
            // finish touches a dead screen.
            if (activity.destroyed) {
                return;
            }
            switch (msg.what) {
                case CarfriendsNetController.MSG_COMMIT_SUCCESS:
                    activity.hideLoadingDialog();
                    // If obj is not a NoteInfo, noteInfo becomes null. shareNote then returns
                    // false, and the screen closes without sharing.
                    activity.noteInfo = msg.obj instanceof NoteInfo ? (NoteInfo) msg.obj : null;
                    if (!activity.shareNote()) {
                        activity.onCommitSuccess();
                    }
                    break;
                case CarfriendsNetController.MSG_COMMIT_FAILED:
                    // On failure the loading dialog closes and an error message shows. The screen
                    // stays open with its input, so the user can send again.
                    activity.hideLoadingDialog();
                    NetErrorHandler.handleError(activity.getApplicationContext(), msg.obj,
                            activity.getString(R.string.carfriends_create_note_commit_fail));
                    break;
            }
        }
    }

    /**
     * The title bar's send button posts the note; a title and some text are required.
     */
    static class ActionBarClickListener implements View.OnClickListener {

        private final CreateNoteActivity activity;

        ActionBarClickListener(CreateNoteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // noteManager is null after onDestroy, so a late tap does nothing.
            if (activity.noteManager == null) {
                return;
            }
            // Both fields are trimmed, so whitespace-only input is rejected. The title is checked
            // first, and only one tip shows per tap.
            String title = activity.titleEdit.getText().toString().trim();
            String content = activity.contentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                Toast.makeText(activity.getApplicationContext(), R.string.carfriends_create_note_title_empty_tips,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(activity.getApplicationContext(), R.string.carfriends_create_note_content_empty_tips,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            KeyboardUtils.hideKeyboard(activity);
            // The loading dialog stays up until CreateNoteHandler receives a success or failure
            // message.
            activity.showLoadingDialog();
            // The picture paths and the location switch's state are read at the moment of sending.
            activity.noteManager.commit(activity.groupInfo, title, content, activity.imageUploadComp.getIconPath(),
                    activity.locationSwitch.isChecked());
        }
    }

    /**
     * A tap on the free space below the fields moves the input to the note's text.
     */
    static class ScrollClickListener implements View.OnClickListener {

        private final CreateNoteActivity activity;

        ScrollClickListener(CreateNoteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.contentEdit != null) {
                // Focus moves to the note text before the keyboard is shown for it.
                activity.contentEdit.requestFocus();
                KeyboardUtils.showKeyboard(activity, activity.contentEdit);
            }
        }
    }

    /**
     * The screen closes once the share to one platform ended, whatever its result.
     */
    static class SharePostListener implements SocializeListeners.SnsPostListener {

        private final CreateNoteActivity activity;

        SharePostListener(CreateNoteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            // onComplete calls onCommitSuccess whatever eCode reports, unless the activity is
            // already destroyed.
            if (!activity.destroyed) {
                activity.onCommitSuccess();
            }
        }
    }

    /**
     * The screen closes once the share to both platforms ended, whatever its result.
     */
    static class ShareMultiStatusListener implements SocializeListeners.MulStatusListener {

        private final CreateNoteActivity activity;

        ShareMultiStatusListener(CreateNoteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(MultiStatus multiStatus, int stCode, SocializeEntity entity) {
            // As with the single share, stCode is not checked, and only a destroyed activity
            // prevents closing.
            if (!activity.destroyed) {
                activity.onCommitSuccess();
            }
        }
    }
}
