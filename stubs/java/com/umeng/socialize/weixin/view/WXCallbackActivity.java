// Stand-in for Umeng share's com.umeng.socialize.weixin.view.WXCallbackActivity, the screen WeChat
// calls back into after a share or sign-in. No WeChat app and no Umeng SDK here, so there is no
// answer to hand on: it finishes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
