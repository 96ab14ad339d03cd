// Stand-in for Umeng share 4.x's com.umeng.socialize.sso.UMSsoHandler: an SSO sign-in waiting for
// its activity result. The stand-in SocializeConfig never returns one.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
