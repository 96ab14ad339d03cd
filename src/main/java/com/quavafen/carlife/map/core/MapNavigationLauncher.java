/*
 * Opens directions to a destination in an external map app. launchNavigation wraps the activity,
 * current location, destination and name in a one-off AppNavigator. The navigator picks Baidu Map,
 * else the AutoNavi app, else any handler of a geo: URI, judging by installed packages alone. Each
 * path concatenates a URI string and starts an activity from it, showing a toast if that throws.
 * The Baidu URI carries the destination unchanged as bd09ll, while the other two paths pass it
 * through convertCoordinate first.
 */
package com.quavafen.carlife.map.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.quavafen.quavafen.R;
import com.quavafen.utils.AppUtils;

public class MapNavigationLauncher {
	
	private static  class AppNavigator {
		/**
		 * Scale applied to each coordinate inside the sine and cosine correction terms of
		 * convertCoordinate.
		 */
		private  static final double OFFSET_FACTOR = 52.35987755982988;
        private static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
        private static final String AUTONAVI_PACKAGE = "com.autonavi.minimap";
        private Context context;
        private BDLocation location;
        private String destinationName;
        private LatLng destination;

        public AppNavigator(Context context, BDLocation location, LatLng destination, String name) {
            this.context = context;
            this.location = location;
            this.destinationName = name;
            this.destination = destination;
        }
        //依次尝试百度地图、高德地图，均未安装时使用geo协议打开地图
        private void launchNavigationApp(){
        	// Only installation is checked here; if the chosen app then fails to start, a toast is
        	// shown and the next option is not tried.
        	if(AppUtils.isPackageInstalled(context, BAIDU_MAP_PACKAGE)) {
        		launchBaiduMap();
        	} else 
        	if(AppUtils.isPackageInstalled(context, AUTONAVI_PACKAGE)) {
        		launchAmap();
        	} else {
        	    launchGeoUri();
        	}
        }

        private void launchBaiduMap() {
            try {
                // parseUri reads the intent: URI built below, whose fragment sets the bdapp scheme
                // and the Baidu package, so only that app can receive it; a malformed URI throws
                // into the catch.
                Intent intent = Intent.parseUri(buildBaiduIntentUri(), 0);   		
        		context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
        	    Toast.makeText(context, "启动第三方地图应用失败，请确认您有安装地图应用", Toast.LENGTH_SHORT).show();
            }
        }

        private String buildBaiduIntentUri() {
        	// The origin is the current fix, named by its address string, and the region is its
        	// city; all values are appended as they are.
        	LatLng origin = new LatLng(location.getLatitude(), location.getLongitude());
            return new StringBuffer().append("intent://map/direction?")
                    .append("origin=latlng:" + origin.latitude + "," + origin.longitude 
                    		+ "|name:" + location.getAddrStr())
                    .append("&destination=latlng:" + destination.latitude + ",").append(destination.longitude 
                    		+ "|name:" + destinationName + "&region=" + location.getCity())
                    .append("&coord_type=bd09ll")
                    .append("&src=quavafen|quavafen")
                    .append("#Intent;scheme=bdapp;")
                    .append("package=" + BAIDU_MAP_PACKAGE + ";")
                    .append("end")
                    .toString();
        }
        
       
        private void launchAmap() {
        	String uri = buildAmapUri();
        	Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
        	// Limiting the VIEW intent to the AutoNavi package keeps other apps from handling the
        	// androidamap URI; if that package cannot take it, startActivity throws and the toast
        	// is shown.
        	intent.setPackage(AUTONAVI_PACKAGE);
        	try {
				context.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(context, "启动第三方地图应用失败，请确认您有安装地图应用", Toast.LENGTH_SHORT).show();
			}
        }
        
        private String buildAmapUri() {
        	LatLng latLng = convertCoordinate(destination);
        	return new StringBuffer().append("androidamap://navi?sourceApplication=quavafen")
        			.append("&poiname=").append(destinationName)
        			.append("&lat=").append(latLng.latitude).append("&lon=").append(latLng.longitude)
        			.append("&dev=1")
        			.append("&style=8")
        			.append("pkg=" + AUTONAVI_PACKAGE).toString();
        	
        }
        
        private void launchGeoUri() {
        	LatLng latLng = convertCoordinate(destination);
        	
        	StringBuffer buffer = new StringBuffer();
        	// Produces e.g. geo:39.9,116.4?q=name; if no installed app handles geo: views,
        	// startActivity throws ActivityNotFoundException, which the catch below turns into a
        	// toast.
        	buffer.append("geo:").append(latLng.latitude).append(",").append(latLng.longitude)
        	.append("?q=").append(destinationName);
        	try {
        		Uri uri= Uri.parse(buffer.toString());
        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(context, "启动第三方地图应用失败，请确认您有安装地图应用", Toast.LENGTH_SHORT).show();
			}
        }

        //弹出引导用户打开百度地图网页的对话框
        private void showBaiduMapGuide() {
            // Confirm dismisses the dialog and then opens the Baidu Map mobile site through a VIEW
            // intent; cancel only dismisses.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.map_baidu_map_guide);
            builder.setTitle(R.string.notice);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openBaiduMapWebsite();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        
        private void openBaiduMapWebsite() {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse("http://mo.baidu.com/map/");
            intent.setData(uri);
            context.startActivity(intent);
        }
        
       
    	/**
    	 * Shifts a bd09ll point out of Baidu's system: subtracts fixed offsets, takes the polar
    	 * radius and angle, nudges each by a tiny sine or cosine of the other coordinate scaled by
    	 * OFFSET_FACTOR, then converts back into a new LatLng.
    	 */
    	private static LatLng convertCoordinate(LatLng origin) {
    	    double lng = origin.longitude - 0.0065, lat = origin.latitude - 0.006;
            double z = Math.sqrt(lng * lng + lat * lat) - 0.00002 * Math.sin(lat * OFFSET_FACTOR);
            double theta = Math.atan2(lat, lng) - 0.000003 * Math.cos(lng * OFFSET_FACTOR);
            double gg_lng = z * Math.cos(theta);
            double gg_lat = z * Math.sin(theta);
            return new LatLng(gg_lat, gg_lng);
        }

	}
	
	public static final void preloadMapApps(Activity activity) {
		//do nothing
	}

    /**
     * Each call builds a fresh navigator; the activity serves as the context for startActivity and
     * the toasts.
     */
    public static final void launchNavigation(Activity activity, BDLocation location, LatLng destination, String destinationName) {
    	AppNavigator navigator = new AppNavigator(activity, location, destination, destinationName);
    	navigator.launchNavigationApp();
    }

}
