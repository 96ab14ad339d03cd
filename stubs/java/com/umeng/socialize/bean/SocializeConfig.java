// Stand-in for Umeng share 4.x's com.umeng.socialize.bean.SocializeConfig: only the look-up of the
// SSO sign-in handler waiting for an activity result. The stand-in never starts an SSO sign-in, so
// there is never one (null).
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
