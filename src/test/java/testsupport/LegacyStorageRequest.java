/*
 * Replaces Robolectric's setDestinationInExternalPublicDir for DownloadManager.Request: it creates
 * the public folder of the given type under external storage, whatever the type name, and sets the
 * destination to subPath inside it.
 */
package testsupport;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * Android's rule for an app on legacy storage (target SDK below 29, this app's is 23): the folder is made
 * under the external root whatever its name. Robolectric's shadow applies the standard-folders-only rule of
 * apps targeting 29 and later to every app.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
	@RealObject
	private DownloadManager.Request real;

	@Implementation
	@Override
	protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
		File dir = Environment.getExternalStoragePublicDirectory(dirType);
		// The result of mkdirs is ignored because it is also false when the folder already exists,
		// which is the case after the first download.
		dir.mkdirs();
		setDestinationFromBase(dir, subPath);
		// Returning the real Request, not the shadow, keeps the app's chained builder calls
		// working.
		return real;
	}
}
