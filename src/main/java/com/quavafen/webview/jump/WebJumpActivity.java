/*
 * Reads a tag from the launching Intent's data URI, asks JumpController for the matching jump
 * data, and forwards the result. It shows a titled progress view while waiting. Its Handler hands
 * a JSONObject result to LaunchDispatcher.dispatchJson or shows a failure toast, and finishes the
 * screen in both cases. onDestroy tears down the controller singleton, so a response still in
 * flight is not delivered to a later screen.
 */
package com.quavafen.webview.jump;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quavafen.base.activity.BaseActivity;
import com.quavafen.jump.LaunchDispatcher;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CarProgressbar;
import com.quavafen.view.component.CompActionBar;

import org.json.JSONObject;

public class WebJumpActivity extends BaseActivity {

    private Handler handler;
    private JumpController jumpControler;

    private String jumpTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_jump_activity_layout);

        // The application context is passed because the controller singleton keeps it beyond this
        // activity.
        jumpControler = JumpController.getInstance(getApplicationContext());

        parseTag();

        initViews();

        initHandler();

        jumpControler.requestJump(jumpTag);

    }

    /**
     * Takes the "tag" query parameter, so a URI ending in ?tag=abc yields "abc". A missing Intent,
     * URI or parameter leaves jumpTag null, which shows the failure toast and finishes the screen.
     */
    private void parseTag() {

        Intent i = getIntent();

        if (i != null) {

            Uri data = i.getData();

            if (data != null) {

                jumpTag = data.getQueryParameter("tag");

            }

        }

        if (jumpTag == null) {

            Toast.makeText(getApplicationContext(), R.string.webview_jump_fail_tips, Toast.LENGTH_SHORT).show();

            WebJumpActivity.this.finish();

        }

    }

    private void initViews() {

        CompActionBar titlebar = (CompActionBar) findViewById(cn.udesk.R.id.title);
        titlebar.setMenuItemDrawable(0);
        titlebar.setTitle(getString(R.string.webview_jump_title));
        titlebar.setUpDefaultToBack(this);

        CarProgressbar progressbar = (CarProgressbar) findViewById(R.id.progressbar);
        String tips = getString(R.string.webview_jump_loading_tips);
        progressbar.setProgressText(tips);

    }

    private void initHandler() {

        // The no-argument Handler binds to the looper of the thread running onCreate.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                // Drops results that arrive after the activity is destroyed.
                if (destroyed) {
                    return;

                }

                switch (msg.what) {

                    case MessageCodes.ResultCodes.codeSuccess:
                        // A success message whose object is not a JSONObject is treated like a
                        // failure.
                        if (msg.obj == null || !(msg.obj instanceof JSONObject)) {
                            Toast.makeText(getApplicationContext(), R.string.webview_jump_fail_tips,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject jo = (JSONObject) msg.obj;
                            LaunchDispatcher.dispatchJson(getApplicationContext(), jo.toString());
                        }
                        WebJumpActivity.this.finish();
                        break;
                    case MessageCodes.ResultCodes.codeFailure:
                        Toast.makeText(getApplicationContext(), R.string.webview_jump_fail_tips, Toast.LENGTH_SHORT)
                                .show();
                        WebJumpActivity.this.finish();
                        break;
                }

            }

        };

        // Registered before requestJump in onCreate so the controller has a target when the result
        // comes back.
        jumpControler.setHandler(handler);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler = null;
        jumpControler = null;
        // Releasing the singleton clears its handler, so any result that arrives later is
        // discarded.
        JumpController.destroy();
    }

}
