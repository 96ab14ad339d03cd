/*
 * Reads the title, content, action and type from the launching intent in onCreate and shapes the
 * dialog from them, keeping the action in a field for the click handler. Both buttons share
 * onClick, which always finishes the activity.
 */
package com.quavafen.carlife.violate;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavafen.base.activity.BaseActivity;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;

/**
 * The native dialog of launch_vc_dialog (DialogJump): a title, a content and buttons. The confirm
 * button dispatches the launch JSON of key_action, when there is one, and closes. Type 1 also
 * offers a cancel button; any other type shows the confirm button alone.
 */
public class DialogActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_TITLE = "key_title";
    public static final String KEY_CONTENT = "key_content";
    public static final String KEY_ACTION = "key_action";
    public static final String KEY_TYPE = "key_type";

    public static final int TYPE_CONFIRM_CANCEL = 1;

    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carlife_violate_dialog_activity);
        // Touches outside the dialog do not close it, so the user has to use a button.
        setFinishOnTouchOutside(false);

        String title = getIntent().getStringExtra(KEY_TITLE);
        String content = getIntent().getStringExtra(KEY_CONTENT);
        action = getIntent().getStringExtra(KEY_ACTION);
        // A missing type reads as 0, which, like any value other than 1, gives the single-button
        // form.
        int type = getIntent().getIntExtra(KEY_TYPE, 0);

        TextView titleView = (TextView) findViewById(R.id.violate_dialog_title);
        titleView.setText(title);
        // An empty or missing title hides the title line.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.violate_dialog_content)).setText(content);

        TextView cancelView = (TextView) findViewById(R.id.violate_dialog_cancel);
        TextView confirmView = (TextView) findViewById(R.id.violate_dialog_confirm);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        if (type == TYPE_CONFIRM_CANCEL) {
            cancelView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
            // Without an action the lone button can only close, so it gets the violate_dialog_know
            // text. With an action it keeps the layout's text.
            if (TextUtils.isEmpty(action)) {
                confirmView.setText(R.string.violate_dialog_know);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel, or confirm without an action, only closes.
        if (v.getId() == R.id.violate_dialog_confirm && !TextUtils.isEmpty(action)) {
            LaunchDispatcher.dispatchJson(this, action);
        }
        finish();
    }
}
