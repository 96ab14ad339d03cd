// Stand-in for React Native's com.facebook.react.devsupport.interfaces.DevBundleDownloadListener:
// listener of the developer-server bundle download. The stand-in has no developer support, so it
// is kept by the builder and never called.
package com.facebook.react.devsupport.interfaces;

import javax.annotation.Nullable;

public interface DevBundleDownloadListener {

    void onSuccess();

    void onProgress(@Nullable String status, @Nullable Integer done, @Nullable Integer total);

    void onFailure(Exception cause);
}
