/*
 * Turns an incoming link URI into a screen launch and then finishes at once, showing nothing of
 * its own. The scheme and host must equal the constants exactly. The path then names a category
 * and a value: tab values 0 to 3 open that main tab, and action 1 opens the map with the parking
 * label. Any other URI starts nothing.
 */
package com.quavafen.jump;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavafen.carlife.map.activity.MapActivity;
import com.quavafen.quavafen.MainActivity;
import com.quavafen.quavafen.R;

public class AppLinksIntentActivity extends Activity {

	public static final String SCHEME = "xmiles";

	public static final String HOST_HOME = "home";

	public static final String PATH_TAB = "tab";
	public static final String PATH_ACTION = "action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				handleUri(uri);
			}
		}

		// Reached on every path, matched or not, so the activity never stays on the back stack.
		finish();
	}

	private void handleUri(Uri uri) {
		if (uri != null) {
			String scheme = uri.getScheme();
			String host = uri.getHost();
			String path = uri.getPath();
			dispatchLink(scheme, host, path);
		}
	}

	private void dispatchLink(String scheme, String host, String path) {
		if (!TextUtils.isEmpty(scheme)) {
			switch (scheme) {
			case SCHEME:
				if (!TextUtils.isEmpty(host)) {
					switch (host) {
					case HOST_HOME:
						if (!TextUtils.isEmpty(path)) {
							// Paths begin with a slash, so "/tab/2" splits into "", "tab" and "2":
							// pieces[1] is the category, pieces[2] the value, and openMainTab(2)
							// runs. Limit 0 drops trailing empty pieces, so both "/tab" and
							// "/tab/" give two pieces and are ignored.
							String[] pieces = path.split("/", 0);
							if (pieces != null && pieces.length >= 3) {
								String category = pieces[1];
								String name = pieces[2];
								if (!TextUtils.isEmpty(category)) {
									switch (category) {
									case PATH_TAB:
										handleTab(name);
										break;

									case PATH_ACTION:
										handleAction(name);
										break;

									default:
										break;
									}
								}
							}
						}
						break;
					default:
						break;
					}
				}
				break;

			default:
				break;
			}
		}
	}

	private void handleAction(String action) {
		if (!TextUtils.isEmpty(action)) {
			switch (action) {
			case "1":
				openParkingMap();
				break;

			default:
				break;
			}
		}
	}

	private void handleTab(String tab) {
		if (!TextUtils.isEmpty(tab)) {
			switch (tab) {
			case "0":
				openMainTab(0);
				break;

			case "1":
				openMainTab(1);
				break;

			case "2":
				openMainTab(2);
				break;

			case "3":
				openMainTab(3);
				break;

			default:
				break;
			}
		}
	}

	private void openParkingMap() {
		Intent intent = new Intent(this, MapActivity.class);
		// The map screen receives a label string from resources and the value 1 under these extra
		// keys.
		intent.putExtra("map_to_list_data_name", getString(R.string.carlife_type_parking));
		intent.putExtra("map_to_list_data_value", 1);
		startActivity(intent);
	}

	private void openMainTab(int index) {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.putExtra("main_current_tab", index);
		// The tab index travels as an int extra; NEW_TASK is set here, while openParkingMap starts
		// its screen without it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
