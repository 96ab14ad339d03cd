/*
 * The screen makes two server calls in turn. The send button checks the typed number and asks for
 * a code, and the submit button checks the number and code and asks for the bind. Results come
 * back as messages to one Handler, which is registered with AccountManager for types 7 and 10 in
 * onCreate and unregistered in onDestroy. codePhone links the two steps. The send button stays
 * disabled from its click until a send result or send error message arrives.
 */
package com.quavafen.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavafen.account.net.AccountConstants;
import com.quavafen.account.net.AccountManager;
import com.quavafen.base.activity.BaseDialogActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.quavafen.R;
import com.quavafen.utils.KeyboardUtils;
import com.quavafen.utils.Validator;
import com.quavafen.view.component.CompActionBar;

/**
 * Binds a phone number to the signed-in account, or changes the bound one: a verify code is sent
 * to the new number (AccountManager.requestVerifyCode), and the number and code are then checked
 * and bound by the server (AccountManager.verifyAndBindPhone). The extra key_original_phone_num
 * holds the number bound so far, if any.
 */
public class BindPhoneActivity extends BaseDialogActivity {

	private CompActionBar titleBar;
	private EditText phoneInput;
	private EditText verifyCodeInput;
	/**
	 * Null after onDestroy, which is why the handler checks it before each use.
	 */
	private VerifyCodeButton verifyCodeButton;
	private Handler handler;
	/**
	 * The number the last verify code was sent to; the code is bound only together with it.
	 */
	private String codePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_bind_phone_layout);
		initViews();
		initHandler();
	}

	private void initViews() {
		String originalPhone = getIntent().getStringExtra(AccountConstants.StorageKeys.originalPhoneNumKey);
		// A number of only spaces counts as none: the title says bind, not change, and no original
		// number is shown.
		boolean hasPhone = originalPhone != null && !TextUtils.isEmpty(originalPhone.trim());

		titleBar = (CompActionBar) findViewById(R.id.bind_phone_titlebar);
		titleBar.setUpDefaultToBack(this);
		titleBar.setMenuItemDrawable(0);
		titleBar.setTitle(getString(hasPhone ? R.string.bind_phone_title_change : R.string.bind_phone_title_bind));

		TextView originalTips = (TextView) findViewById(R.id.bind_phone_original_tips);
		if (hasPhone) {
			originalTips.setVisibility(View.VISIBLE);
			// Reached only with a non-null, non-blank number, so maskPhone never gets null.
			originalTips.setText(String.format(getString(R.string.bind_phone_original_format), maskPhone(originalPhone)));
		}

		phoneInput = (EditText) findViewById(R.id.bind_phone_input);
		verifyCodeInput = (EditText) findViewById(R.id.bind_phone_verify_input);
		verifyCodeButton = (VerifyCodeButton) findViewById(R.id.bind_phone_verify_code_bt);

		verifyCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(BindPhoneActivity.this);
				String phone = textOf(phoneInput);
				if (phone == null || TextUtils.isEmpty(phone.trim())) {
					AccountInputValidator.showEmptyPhoneToast(getApplicationContext());
					return;
				}
				if (!Validator.isValidMobile(phone)) {
					AccountInputValidator.showWrongPhoneToast(getApplicationContext());
					return;
				}
				// Stored before the request goes out, so a send that later fails still replaces
				// the number the submit step compares with.
				codePhone = phone;
				showLoadingDialog();
				// Enabled again by message 11026 or 11027.
				verifyCodeButton.setEnabled(false);
				AccountManager.getInstance().requestVerifyCode(phone, 1);
			}
		});

		findViewById(R.id.bind_phone_submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(BindPhoneActivity.this);
				String phone = textOf(phoneInput);
				String code = textOf(verifyCodeInput);
				// The number must be the one the code was sent to.
				if (AccountInputValidator.validateInput(getApplicationContext(), true, code, false, true, phone, codePhone)) {
					showLoadingDialog();
					AccountManager.getInstance().verifyAndBindPhone(phone, code);
				}
			}
		});
	}

	private void initHandler() {
		// Created on the main thread in onCreate, so the Handler uses the main looper and
		// handleMessage may touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive after the activity is flagged destroyed are dropped.
				if (destroyed) {
					return;
				}
				switch (msg.what) {
				// Verify code sent: arg1 1 sent, 0 refused, anything else a network error.
				case 11026:
					hideLoadingDialog();
					if (verifyCodeButton != null) {
						// The button is reset on every send result, before any countdown starts,
						// so a failed send leaves it ready to press again.
						verifyCodeButton.resetWithText(getString(R.string.account_send_verify_code));
					}
					if (msg.arg1 == 1) {
						Toast.makeText(getApplicationContext(), R.string.account_verifycode_success_to_send_tips, Toast.LENGTH_SHORT).show();
						if (verifyCodeButton != null) {
							verifyCodeButton.startCountdown();
						}
					} else if (msg.arg1 == 0) {
						Toast.makeText(getApplicationContext(), R.string.account_verifycode_fail_to_send_tips, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), R.string.account_network_error, Toast.LENGTH_SHORT).show();
					}
					break;
				case 11027:
					hideLoadingDialog();
					// A send error also frees the button, so the user can retry.
					NetErrorHandler.handleError(getApplicationContext(), msg.obj);
					if (verifyCodeButton != null) {
						verifyCodeButton.resetWithText(getString(R.string.account_send_verify_code));
					}
					break;
				// Bind result: arg1 1 means bound; any other state is a wrong code.
				case 11020:
					hideLoadingDialog();
					if (msg.arg1 == 1) {
						Toast.makeText(getApplicationContext(), R.string.bind_phone_success, Toast.LENGTH_SHORT).show();
						// Only a successful bind closes the screen; a wrong code keeps both inputs
						// for another try.
						finish();
					} else {
						Toast.makeText(getApplicationContext(), R.string.account_login_fail_wrong_verify_code, Toast.LENGTH_SHORT).show();
					}
					break;
				case 11021:
					hideLoadingDialog();
					NetErrorHandler.handleError(getApplicationContext(), msg.obj, getString(R.string.bind_phone_fail));
					break;
				default:
					break;
				}
			}
		};
		AccountManager accountManager = AccountManager.getInstance();
		accountManager.registerHandlerForType(7, handler);
		accountManager.registerHandlerForType(10, handler);
	}

	/**
	 * Null for a missing view or missing text, otherwise the text as typed, not trimmed.
	 */
	private static String textOf(EditText input) {
		Editable editable = input != null ? input.getText() : null;
		return editable != null ? editable.toString() : null;
	}

	/**
	 * Hides the four digits before the last four of an 11-digit number: "12345678901" shows as
	 * "123****8901". Shorter numbers show in full.
	 */
	private static String maskPhone(String phone) {
		int length = phone.length();
		if (length >= 11) {
			// Keeps length minus 8 leading digits, so the 12-digit "123456789012" becomes
			// "1234****9012".
			return phone.substring(0, length - 8) + "****" + phone.substring(length - 4);
		}
		return phone;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered before the field is nulled, so AccountManager is given the same Handler it
		// holds; removeCallbacksAndMessages(null) then drops every queued message.
		AccountManager.getInstance().unregisterHandler(handler);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (verifyCodeButton != null) {
			// Released and nulled so that later code paths see no button.
			verifyCodeButton.release();
			verifyCodeButton = null;
		}
	}
}
