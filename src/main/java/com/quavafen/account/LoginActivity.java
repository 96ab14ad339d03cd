/*
 * Runs the phone-number login screen. The user can request a code by SMS, or by voice once the
 * code button's countdown has run out, and then submit it. The user can also pick one of the
 * third-party login buttons. Every request goes through the AccountManager singleton, and results
 * come back as messages to the Handler built in initHandler, which drives the dialogs, toasts and
 * code button. A new-user red packet is loaded on create and reloaded after a successful login
 * when its status is 1; its reply can lock the form and close the screen two seconds later.
 * loginInProgress and shareMedia are shared by the click listener, the handler and onPause.
 */
package com.quavafen.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavafen.account.bean.RedPacketBean;
import com.quavafen.account.event.RedPacketEvent;
import com.quavafen.account.net.AccountManager;
import com.quavafen.account.net.NewUserRedPacketController;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavafen.base.activity.SmsReceiveActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.carlife.violate.carmanage.CarManager;
import com.quavafen.net.util.NetworkUtils;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;
import com.quavafen.quavafen.UserManager;
import com.quavafen.utils.AppUtils;
import com.quavafen.utils.ChannelUtils;
import com.quavafen.utils.KeyboardUtils;
import com.quavafen.utils.Validator;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 登录Activity
 */
public class LoginActivity extends SmsReceiveActivity {

    /**
     * Intent extra key read in onCreate. When the extra is true and the user is logged in by the
     * time the screen is destroyed, onDestroy dispatches a launch to the main tab.
     */
    public static String KEY_RED_PACKET_ENTER = "is_red_packet_enter_key";

    private EditText loginPhone;

    private EditText verifyCode;

    private ImageView verifyCheckImage;

    private VerifyCodeButton verifyCodeButton;

    private TextView loginButton;
    private TextView voiceTips;
    /**
     * Starts hidden in initViews. A click on it makes it invisible and fades sdkLayout in over 500
     * ms.
     */
    private View sdkLoginTips;

    private View sdkLayout;

    private TextView protocolTips;

    /**
     * true表示倒计时已结束，再次获取验证码改用语音方式
     */
    private boolean timeUp = false;
    /**
     * true表示正在进行第三方登录
     */
    private boolean loginInProgress = false;

    /**
     * Receives AccountManager results for types 1, 2 and 10. onDestroy unregisters it, drops its
     * pending messages and sets it to null.
     */
    private Handler handler;
    /**
     * One listener shared by every button, which switches on the view id. It is built by
     * initClickListeners before initViews attaches it, and it is set to null when a red packet
     * locks the form.
     */
    private View.OnClickListener clickListener;

    /**
     * The last packet parsed by loadRedPacket. It is null until a reply arrives, and null again
     * after an error. Status 1 makes a successful login reload the packet instead of finishing the
     * screen.
     */
    private RedPacketBean redPacketBean;

    private TextView redPacketInfo, redPacketAmount;
    private View redPacketInfoLayout;
    /**
     * Only the login_weibo branch assigns this dialog, through createProgressDialog. The other
     * branches use showLoadingDialog. dismissLoadingDialog and onDestroy close only this one.
     */
    ProgressDialog progressDialog;

    /**
     * 是否从红包入口进入登录页面，默认为否
     */
    private boolean fromRedPacket = false;

    /**
     * The platform of the current third-party attempt. The login_xiaomi button records MORE.
     * onPause reads this field to decide whether to hide the dialog.
     */
    private SHARE_MEDIA shareMedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initHandler and loadRedPacket, because the handler and the
        // red-packet callback both use the views it looks up. fromRedPacket is read only in
        // onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login_layout);
        initViews();
        initHandler();
        loadRedPacket(0);
        fromRedPacket = getIntent().getBooleanExtra(KEY_RED_PACKET_ENTER, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loginInProgress) {
            if (shareMedia == SHARE_MEDIA.WEIXIN) {
                hideLoadingDialog();
            }

        }
    }

    private void initViews() {
        loginPhone = (EditText) findViewById(R.id.login_phone);
        // Prefills the number reported by the device and puts the cursor at its end. replace
        // removes every "+86" in the string, for example "+86123" becomes "123". A null or blank
        // number leaves the field empty.
        String phone = NetworkUtils.getPhoneNumber(getApplicationContext());
        if (phone != null && !TextUtils.isEmpty(phone.trim())) {
            String replace = phone.replace("+86", "");
            loginPhone.setText(replace);
            loginPhone.setSelection(replace.length());
        }
        verifyCode = (EditText) findViewById(R.id.login_verify);
        verifyCheckImage = (ImageView) findViewById(R.id.verifyCheckImage);
        loginButton = (TextView) findViewById(R.id.login_bt);
        voiceTips = (TextView) findViewById(R.id.yuyinTips);
        verifyCodeButton = (VerifyCodeButton) findViewById(R.id.login_verify_code_bt);
        // When the button's countdown ends, timeUp switches every later code request to type 3 and
        // shows the voice tip. Nothing in this class sets it back to false.
        verifyCodeButton.setTimeListener(new VerifyCodeButton.TimeListener() {
            @Override
            public void onTimeout() {
                timeUp = true;
                if (voiceTips != null) {
                    voiceTips.setVisibility(View.VISIBLE);
                }
            }
        });

        sdkLoginTips = findViewById(R.id.sdkLoginTips);
        sdkLoginTips.setVisibility(View.GONE);
        sdkLoginTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sdkLoginTips != null) {
                    sdkLoginTips.setVisibility(View.INVISIBLE);
                }
                if (sdkLayout != null) {
                    sdkLayout.setVisibility(View.VISIBLE);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(500);
                    sdkLayout.startAnimation(alphaAnimation);
                }
            }
        });

        // sdkLayout is looked up after the listener above is attached. That order is harmless
        // because the listener reads the field only when clicked.
        sdkLayout = findViewById(R.id.sdk_layout);

        protocolTips = (TextView) findViewById(R.id.protocolTips);
        initProtocolText();

        // Must run before the setOnClickListener calls below; otherwise they would attach a null
        // listener.
        initClickListeners();
        ((ImageView) findViewById(R.id.back)).setOnClickListener(clickListener);
        findViewById(R.id.login_wechat).setOnClickListener(clickListener);
        findViewById(R.id.login_qq).setOnClickListener(clickListener);
        findViewById(R.id.login_weibo).setOnClickListener(clickListener);

        //仅在渠道1013显示小米登录按钮
        if (ChannelUtils.channel == 1013) {
            findViewById(R.id.login_xiaomi).setOnClickListener(clickListener);
        } else {
            findViewById(R.id.login_xiaomi).setVisibility(View.GONE);
        }

        loginButton.setOnClickListener(clickListener);

        verifyCodeButton.setOnClickListener(clickListener);
        // redPacketIcon is the public field declared further down. updateRedPacketView hides it
        // whenever the packet status is not 1.
        redPacketIcon = (ImageView) findViewById(R.id.account_login_redpacket_icon);
        initRedPacketViews();
    }

    private void initClickListeners() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context appContext = getApplicationContext();
                String phoneNum;
                Editable phoneNumE;
                Editable vcodeE;
                String vcode;
                switch (v.getId()) {
                    case R.id.back:
                        finish();
                        break;

                    case R.id.login_verify_code_bt:

                        KeyboardUtils.hideKeyboard(LoginActivity.this);

                        if (loginPhone == null || verifyCodeButton == null) {
                            return;
                        }
                        phoneNumE = loginPhone.getText();
                        phoneNum = phoneNumE != null ? phoneNumE.toString() : null;
                        // A null or blank number shows the empty-phone toast. A non-blank number
                        // that fails Validator shows the wrong-phone toast, and no request is
                        // sent.
                        if (phoneNum == null || TextUtils.isEmpty(phoneNum.trim())) {
                            AccountInputValidator.showEmptyPhoneToast(appContext);
                            return;
                        }
                        if (Validator.isValidMobile(phoneNum)) {
                            showLoadingDialog();
                            // The button stays disabled until message 11026 or 11027 re-enables it
                            // through resetWithText.
                            verifyCodeButton.setEnabled(false);
                            // 倒计时结束后改用语音验证码（3），否则为短信验证码（1）
                            AccountManager.getInstance().requestVerifyCode(phoneNum, timeUp ? 3 : 1);
                        } else {
                            AccountInputValidator.showWrongPhoneToast(getApplicationContext());
                        }
                        break;
                    case R.id.login_bt:

                        KeyboardUtils.hideKeyboard(LoginActivity.this);

                        // Clears the third-party flag so messages 11004 and 11007 no longer show
                        // the dialog during this code login.
                        loginInProgress = false;
                        if (loginPhone == null || verifyCode == null) {
                            return;
                        }
                        phoneNumE = loginPhone.getEditableText();
                        phoneNum = phoneNumE != null ? phoneNumE.toString() : null;
                        vcodeE = verifyCode.getText();
                        vcode = vcodeE != null ? vcodeE.toString() : null;
                        // The phone number is passed twice, and the boolean flags are interpreted
                        // by AccountInputValidator. When it returns false, no login request is
                        // sent.
                        boolean validInput = AccountInputValidator.validateInput(appContext, true, vcode, false, true, phoneNum, phoneNum);
                        //登录
                        if (validInput) {
                            // The empty strings and the 0 and 1 are fixed arguments for this
                            // phone-and-code login. The outcome arrives later as a handler
                            // message.
                            AccountManager.getInstance().requestLogin("", phoneNum, vcode, "", 0, 1);
                        }
                        break;

                    case R.id.login_wechat:
                        KeyboardUtils.hideKeyboard(LoginActivity.this);

                        // The flag and platform are set before the install check, so they stay set
                        // even when the client is missing and only the toast appears.
                        loginInProgress = true;
                        shareMedia = SHARE_MEDIA.WEIXIN;

                        // The SDK login starts only when the client package for this platform is
                        // installed. Otherwise only a toast is shown.
                        if (AppUtils.isPackageInstalled(getApplicationContext(), "com.tencent.mm"))
                        {
                            showLoadingDialog();
                            AccountManager.getInstance().loginWithThirdParty(LoginActivity.this, SHARE_MEDIA.WEIXIN);
                        } else
                        {
                            Toast.makeText(getApplicationContext(), R.string.account_no_wechat_tips, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // return and break act alike here, because nothing in onClick follows the
                        // switch.
                        return;
                    case R.id.login_qq:

                        KeyboardUtils.hideKeyboard(LoginActivity.this);

                        loginInProgress = true;
                        shareMedia = SHARE_MEDIA.QQ;
                        if (AppUtils.isPackageInstalled(getApplicationContext(), "com.tencent.mobileqq")) {
                            showLoadingDialog();
                            AccountManager.getInstance().loginWithThirdParty(LoginActivity.this, SHARE_MEDIA.QQ);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.account_no_qq_tips, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        return;
                    case R.id.login_weibo:
                        KeyboardUtils.hideKeyboard(LoginActivity.this);
                        loginInProgress = true;
                        shareMedia = SHARE_MEDIA.SINA;
                        // Unlike the other third-party branches, this one checks for no installed
                        // client. It creates and shows its own progressDialog instead of calling
                        // showLoadingDialog.
                        progressDialog = (ProgressDialog) createProgressDialog();
                        progressDialog.show();
                        AccountManager.getInstance().loginWithThirdParty(LoginActivity.this, SHARE_MEDIA.SINA);
                        break;
                    case R.id.login_xiaomi:

                        KeyboardUtils.hideKeyboard(LoginActivity.this);

                        loginInProgress = true;

                        shareMedia = SHARE_MEDIA.MORE;

                        showLoadingDialog();
                        // This login goes through loginWithXiaomi rather than loginWithThirdParty,
                        // and it starts with no install check.
                        AccountManager.getInstance().loginWithXiaomi(LoginActivity.this);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    private void initProtocolText() {
        if (protocolTips != null) {
            String contentText = getString(R.string.account_user_protocol_tips);
            // Both phrases must appear in the string resource. indexOf would otherwise return -1
            // and setSpan would throw. Each link covers the phrase's four characters, and
            // EXCLUSIVE_INCLUSIVE lets text inserted right after a phrase join its link.
            int protocolIndex = contentText.indexOf("用户协议");
            int privateIndex = contentText.indexOf("隐私声明");

            SpannableString spannableString = new SpannableString(contentText);
            spannableString.setSpan(new URLSpan("http://portal.example/s/protocol.html"), protocolIndex, protocolIndex + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new URLSpan("http://portal.example/s/private.html"), privateIndex, privateIndex + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            protocolTips.setText(spannableString);
            // Without LinkMovementMethod the URLSpans would not respond to taps.
            protocolTips.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    protected void onSmsCodeReceived(String sender, String msgBody) {
        // Fills the code field only when AccountInputValidator accepts the sender and body. It
        // uses the first match extracted from the body. A null or blank match leaves both the
        // field and the dialog as they were.
        if (AccountInputValidator.isNonBlankContains(sender, msgBody)) {
            String code = AccountInputValidator.firstNonBlankMatch(msgBody);
            if (code != null && !TextUtils.isEmpty(code.trim())) {
                hideLoadingDialog();
                if (verifyCode != null) {
                    verifyCode.setText(code);
                    verifyCode.setSelection(code.length());
                }
            }
        }
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Once destroyed is set, every message is dropped, so no dialog, toast or view
                // update runs on a finished screen.
                if (destroyed) {
                    return;
                }
                Context appContext = getApplicationContext();
                int type;
                switch (msg.what) {
                    case 11000:
                        showLoadingDialog();
                        break;
                    case 11001:
                        loginInProgress = false;
                        hideLoadingDialog();

                        int status = msg.arg1;
                        // arg1 0 stores the device id, shows a toast and refreshes the car config.
                        // It then either reloads the red packet with status 1 or finishes. arg1 1
                        // only shows the wrong-code toast and keeps the screen open. Other values
                        // only hide the dialog.
                        if (status == 0) {
                            //登录成功
                            UserManager.getInstance().setDeviceId(com.ishumei.smantifraud.SmAntiFraud.getDeviceId());
                            Toast.makeText(appContext, R.string.account_login_success, Toast.LENGTH_SHORT).show();
                            CarManager.getInstance().fetchCarConfig();
                            if (redPacketBean != null && redPacketBean.getStatus() == 1) {
                                // The screen is not finished here. The reload's reply runs
                                // updateRedPacketView, which locks the form and finishes two
                                // seconds later when the packet has money and the user is logged
                                // in.
                                loadRedPacket(1);
                            } else {
                                finish();
                            }
                        } else if (status == 1) {
                            //验证码错误
                            Toast.makeText(appContext, R.string.account_login_fail_wrong_verify_code, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Both failure codes fall back to the generic login-failed text when msg.obj
                    // carries no error; a refused login with state 1 (arg1) is a wrong code.
                    case 11002:
                    case 11005:
                        loginInProgress = false;
                        hideLoadingDialog();
                        NetErrorHandler.handleError(getApplicationContext(), msg.obj, getString(msg.arg1 == 1 ? R.string.account_login_fail_wrong_verify_code : R.string.account_login_fail_common_tips));
                        break;

                    case 11004:
                        // Shows the dialog only while a third-party attempt is in progress, so
                        // these messages leave the code login alone.
                        if (loginInProgress) {
                            showLoadingDialog();
                        }
                        break;

                    case 11006:
                        loginInProgress = false;
                        // hideLoadingDialog closes the helper dialog at once. dismissLoadingDialog
                        // closes progressDialog about three seconds later.
                        hideLoadingDialog();
                        dismissLoadingDialog();
                        break;
                    case 11007:
                        if (loginInProgress) {
                            showLoadingDialog();
                        }

                        break;
                    case 11026:
                        hideLoadingDialog();
                        // The button is re-enabled with send or resend text, depending on timeUp,
                        // whatever the outcome. On arg1 1, startCountdown below then disables it
                        // again.
                        if (verifyCodeButton != null) {
                            verifyCodeButton.resetWithText(getSendCodeText());
                        }
                        int arg1 = msg.arg1;
                        type = msg.arg2;
                        switch (arg1) {
                            case 1:
                                // arg2 carries the requested code type. Type 3 opens the
                                // voice-code dialog with the number from msg.obj when one is
                                // present; any other type only shows the sent toast.
                                if (type == 3) {

                                    String phoneNum = msg.obj == null ? null : String.valueOf(msg.obj);
                                    showVoiceCallDialog(phoneNum);

                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.account_verifycode_success_to_send_tips, Toast.LENGTH_SHORT).show();
                                }
                                if (verifyCodeButton != null) {
                                    verifyCodeButton.startCountdown();
                                }
                                break;
                            case 0:
                                Toast.makeText(getApplicationContext(), R.string.account_verifycode_fail_to_send_tips, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(getApplicationContext(), R.string.account_network_error, Toast.LENGTH_SHORT).show();
                                break;
                        }
                        break;
                    case 11027:
                        hideLoadingDialog();
                        NetErrorHandler.handleError(getApplicationContext(), msg.obj);
                        if (verifyCodeButton != null) {
                            verifyCodeButton.resetWithText(getSendCodeText());
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Registration comes after the handler is built, and onDestroy unregisters the same
        // instance before clearing it.
        AccountManager accountManager = AccountManager.getInstance();
        accountManager.registerHandlerForType(1, handler);
        accountManager.registerHandlerForType(2, handler);
        accountManager.registerHandlerForType(10, handler);
    }

    private void showVoiceCallDialog(String phoneNum) {
        // A null or empty number leaves the number part out. Otherwise the number is formatted
        // first and that result is placed into the message format.
        String phone = phoneNum == null || TextUtils.isEmpty(phoneNum) ? "" :String.format(getString(R.string.account_yuyin_dialog_num_format), phoneNum);
        String msgText = String.format(getString(R.string.account_yuyin_dialog_message), phone);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.account_yuyin_dialog_title);
        builder.setMessage(msgText);
        builder.setNegativeButton(R.string.account_yuyin_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private String getSendCodeText() {
        // Send text until the first countdown ends, resend text after that.
        return timeUp ? getString(R.string.account_resend_verify_code) : getString(R.string.account_send_verify_code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 第三方登录回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The launch JSON is dispatched only when the screen was entered from the red packet and
        // the user is logged in by now.
        if (fromRedPacket) {
            if (AccountManager.getInstance().isLoggedIn()) {
                LaunchDispatcher.dispatchJson(getApplicationContext(), "{\"launch\":\"launch_main_tab\",\"launchParams\":{\"key\":3}}");
                fromRedPacket = false;
            }
        }
        UMShareAPI.get(this).release();
        // The handler is unregistered before its queue is cleared and the field is nulled. That
        // way no AccountManager result reaches it afterwards.
        AccountManager.getInstance().unregisterHandler(handler);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);//把所有callback和message都remove掉
            handler = null;
        }
        if (verifyCodeButton != null) {
            // Stops the button's ticker thread and drops its listener, so no timeout callback
            // reaches this activity.
            verifyCodeButton.release();
            verifyCodeButton = null;
        }
        if (sdkLayout != null) {
            sdkLayout.clearAnimation();
            sdkLayout = null;
        }
        if (progressDialog != null) {
            // A dialog still showing when the activity is destroyed would leak its window.
            progressDialog.dismiss();
        }
    }

    public void dismissLoadingDialog() {
        // Does nothing when progressDialog was never created. Otherwise a new thread sleeps three
        // times for one second each, only logging any interruption, and then dismisses the dialog
        // if it is still showing.
        if (progressDialog != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 3; i++) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume, including the return from a third-party client, schedules the delayed
        // dismissal of progressDialog.
        dismissLoadingDialog();
    }

    private void initRedPacketViews() {
        redPacketInfoLayout = findViewById(R.id.account_red_packet_info_layout);
        redPacketInfo = (TextView) findViewById(R.id.account_red_packet_info);
        redPacketAmount = (TextView) findViewById(R.id.account_red_packet_amount);
    }

    public ImageView redPacketIcon;

    private void updateRedPacketView() {
        // Posts to the UI thread, so callers on any thread may trigger the refresh.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (redPacketBean != null) {
                    redPacketInfoLayout.setVisibility(View.VISIBLE);
                    // The info text shows only for status 1 or 2 with a non-empty msg. In every
                    // other case the layout that was just made visible is hidden again.
                    if (!TextUtils.isEmpty(redPacketBean.getMsg()) && (redPacketBean.getStatus() == 1 || redPacketBean.getStatus() == 2))
                    {
                        redPacketInfo.setText(redPacketBean.getMsg());
                    } else
                    {
                        redPacketInfoLayout.setVisibility(View.GONE);
                    }

                    if (redPacketBean.getStatus() != 1)
                    {
                        if (redPacketIcon != null) {
                            redPacketIcon.setVisibility(View.GONE);
                        }
                    }
                    // An amount together with a logged-in user is treated as a finished login. The
                    // badge is filled, the form is locked and the screen closes. Without both,
                    // only the default icon background is set.
                    if (!TextUtils.isEmpty(redPacketBean.getRedpacket_money()) && AccountManager.getInstance().isLoggedIn()) {
                        if (redPacketBean.getStatus() == 1) {
                            redPacketAmount.setBackgroundResource(R.drawable.account_red_packet_bg);
                            SpannableString spannableString = new SpannableString("+" + redPacketBean.getRedpacket_money() + "元\n新手红包");
                            // The colour and size spans cover the "+", the amount and "元", which
                            // is length + 2. For money "5", the text is "+5元\n新手红包" and both spans
                            // cover indices 0 to 3.
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, redPacketBean.getRedpacket_money().length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new AbsoluteSizeSpan(DensityUtils.dip2px(24f)), 0, redPacketBean.getRedpacket_money().length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            redPacketAmount.setText(spannableString);
                            if (redPacketBean.getInfo() != null) {
                                // The info is posted on the default EventBus as RedPacketEvent
                                // code 3000.
                                EventBus.getDefault().post(new RedPacketEvent(3000, redPacketBean.getInfo()));
                            }
                        } else {
                            redPacketAmount.setBackgroundResource(R.drawable.account_icon);
                        }
                        // Shows the success text with a seconds counter on loginButton during the
                        // two-second wait below.
                        startCountdown();
                        try {
                            // Inputs are made unfocusable and the listeners are cleared, so no
                            // request can start during the wait. All of this sits in the try
                            // block, so an exception skips the remaining steps, including the
                            // delayed finish.
                            loginPhone.setFocusable(false);
                            verifyCode.setFocusable(false);
                            loginButton.setOnClickListener(null);
                            loginButton.setClickable(false);
                            verifyCodeButton.setOnClickListener(null);
                            verifyCodeButton.setClickable(false);
                            sdkLoginTips.setOnClickListener(null);
                            sdkLoginTips.setClickable(false);
                            clickListener = null;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The delayed finish is skipped if the activity was destroyed
                                    // in the meantime.
                                    if (!destroyed) {
                                        LoginActivity.this.finish();
                                    }
                                }
                            }, 2000);
                        } catch (Exception e) {
                            //ignore this exception
                        }
                    } else {
                        redPacketAmount.setBackgroundResource(R.drawable.account_icon);
                    }
                } else {
                    redPacketInfoLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadRedPacket(int status) {
        // Sends 0 on create, and 1 after a successful login with a status-1 packet. Missing keys
        // fall back to the opt defaults: "" for strings, 0 for ints and NaN for doubles. Info is
        // attached only when the info object is present. The bean is stored in the field before
        // updateRedPacketView reads it.
        try {
            NewUserRedPacketController.getInstance().sendOperation(status, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    RedPacketBean redPacketBean = new RedPacketBean();
                    redPacketBean.setRedpacket_money(response.optString("redpacket_money"));
                    redPacketBean.setStatus(response.optInt("status"));
                    redPacketBean.setMsg(response.optString("msg"));
                    JSONObject infoRs = response.optJSONObject("info");
                    if (infoRs != null) {
                        RedPacketBean.Info info = new RedPacketBean.Info();
                        info.setCoin(infoRs.optInt("coin"));
                        info.setMoney(infoRs.optDouble("money"));
                        info.setLaunch(infoRs.optString("launch"));
                        redPacketBean.setInfo(info);
                    }
                    LoginActivity.this.redPacketBean = redPacketBean;
                    updateRedPacketView();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error only clears the packet. The view is not refreshed, so anything it
                    // already shows stays.
                    redPacketBean = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at 2 and is only ever decremented, never reset, by startCountdown.
     */
    int countdownSeconds = 2;

    private void startCountdown() {
        // The first run shows "(2s)" and sets the counter to 1. One second later it shows "(1s)"
        // and sets it to 0. The next run sees 0 and stops rescheduling, so "(0s)" is never shown.
        final Handler mHandler = new Handler(getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (countdownSeconds != 0) {
                    mHandler.postDelayed(this, 1000);
                    loginButton.setText(getResources().getString(R.string.mine_page_login_success) + "(" + countdownSeconds + "s)");
                    countdownSeconds--;
                }
            }
        });

    }
}
