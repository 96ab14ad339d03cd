/*
 * Shows a driving route from the current fix to a fixed destination, with a map tab and a text
 * step-list tab. onLocationUpdate plans the route at once if the map has loaded, or sets
 * routePending so onMapLoaded plans it later. A successful plan result draws the route overlay
 * with custom end markers. It also draws straight connectors from the fix to the first step and
 * from the last step to the destination. It then fills StepListAdapter and reveals the start
 * button, which hands the fix and destination to the navigation launcher. The tabs only toggle the
 * list's visibility above the map.
 */
package com.quavafen.carlife.map;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.quavafen.carlife.map.core.MapNavigationLauncher;
import com.quavafen.stats.StatsReporter;
import com.quavafen.util.display.DensityUtils;
import com.quavafen.quavafen.R;
import com.quavafen.view.component.CompActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation route mode. Has two pages: list mode and map mode.
 */

public class RouteNavigationMode extends BaseMapHelper {
	/**
	 * Replaced with a new instance on every plan; destroy releases the one held at that time, if
	 * any.
	 */
	private RoutePlanSearch routeSearch;
	private Button startButton;
	private StepListAdapter stepAdapter;
	private ListView textListView;
	/**
	 * Set when a fix arrives before the map has loaded; onMapLoaded then plans from the stored
	 * location.
	 */
	private boolean routePending;
	
	private LatLng destination;
	private String destinationName;

	public RouteNavigationMode(Activity activity, MapView mapView, ViewGroup layout, LatLng point, String destinationName) {
		super(activity, mapView);
		this.destination = point;
		this.destinationName = destinationName;
		initContainer(layout);
	}

	@Override
	public void setupActionBar(CompActionBar bar, Object... args) {
		bar.setMenuItemDrawable(0);
	}

	@Override
	public void onLocationUpdate(BDLocation location) {
		// Loading stays shown until a successful route result clears it.
		setLoading(true);
		this.location = location;
		updateMyLocation();

		LatLng start = new LatLng(location.getLatitude(), location.getLongitude());

		if (isMapLoaded()) {
			planDrivingRoute(start, destination);
		} else {
			routePending = true;
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		if (routeSearch != null) {
			routeSearch.destroy();
		}
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	protected void initContainer(ViewGroup layout) {

		textListView = (ListView) layout.findViewById(R.id.map_navigation_text_mode_listview);
		// No dividers and an empty selector drawable, so rows show no separator or press
		// highlight.
		textListView.setDivider(null);
		textListView.setSelector(new ColorDrawable());
		textListView.setSelected(false);
		textListView.setItemsCanFocus(false);
		textListView.setVerticalFadingEdgeEnabled(false);
		stepAdapter = new StepListAdapter();
		textListView.setAdapter(stepAdapter);

		// TAB buttons
		((LinearLayout) layout.findViewById(R.id.map_navigation_tab_linearlayout)).setVisibility(View.VISIBLE);
		((RelativeLayout.LayoutParams) layout.findViewById(R.id.map_location_search_linearlayout).getLayoutParams())
				.addRule(RelativeLayout.BELOW, R.id.map_navigation_tab_linearlayout);

		((ImageButton) layout.findViewById(R.id.map_location_my_position_button)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		// TAB buttons
		final TextView mapModeTab = (TextView) layout.findViewById(R.id.map_navigation_tab_map_mode_textview);

		// The map tab starts selected with the main colour; each tab click swaps colours and
		// selection state and shows or hides textListView.
		mapModeTab.setSelected(true);
		final TextView textListModeTab = (TextView) layout.findViewById(R.id.map_navigation_tab_textlist_mode_textview);
		mapModeTab.setTextColor(activity.getResources().getColor(R.color.maincolor));
		mapModeTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mapModeTab.setTextColor(activity.getResources().getColor(R.color.maincolor));
				mapModeTab.setSelected(true);
				textListModeTab.setSelected(false);
				textListModeTab.setTextColor(activity.getResources().getColor(R.color.auxiliary_text_color));
				textListView.setVisibility(View.GONE);
			}
		});
		textListModeTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mapModeTab.setTextColor(activity.getResources().getColor(R.color.auxiliary_text_color));
				textListModeTab.setTextColor(activity.getResources().getColor(R.color.maincolor));
				mapModeTab.setSelected(false);
				textListModeTab.setSelected(true);
				textListView.setVisibility(View.VISIBLE);
			}
		});

		// tranffic button
		setTrafficToggle((TextView) layout.findViewById(R.id.map_tranffic_bt));

		// zoom button
		setZoomButtons((ImageView) layout.findViewById(R.id.map_scale_bt_zoomin), (ImageView) layout.findViewById(R.id.map_scale_bt_zoomout));

		// Hidden until a route result succeeds. A click passes the current fix, destination and
		// name to the launcher, then reports a navigation statistic.
		startButton = (Button) layout.findViewById(R.id.map_navigation_start_bt);
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MapNavigationLauncher.launchNavigation(activity, location, destination, destinationName);
				StatsReporter.reportNavigation(activity);
			}
		});
	}

	private void planDrivingRoute(LatLng start, LatLng end) {

		routeSearch = RoutePlanSearch.newInstance();
		routeSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {

			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				// Not using.
			}
			
			@Override
			public void onGetTransitRouteResult(TransitRouteResult result) {
				// Not using.
			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				// Only successful results are handled, and nothing is drawn once this mode is
				// destroyed.
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					if (isDestroyed()) {
						return;
					}
					DrivingRouteOverlay overlay = new RouteOverlay(baiduMap);

					// Only the first route line is drawn and listed.
					DrivingRouteLine routeLine = result.getRouteLines().get(0);
					overlay.setData(routeLine);
					overlay.addToMap();
					overlay.zoomToSpan();

					List<DrivingRouteLine.DrivingStep> steps = routeLine.getAllStep();
					// Straight connectors bridge the fix to the first step's entrance and the last
					// step's exit to the destination.
					if (steps != null && steps.size() > 0) {
						LatLng streetEntrace = steps.get(0).getEntrace().getLocation();
						LatLng streetExit = steps.get(steps.size() - 1).getExit().getLocation();
						drawRouteLine(start, streetEntrace);
						drawRouteLine(streetExit, end);
					}

					// The list is cleared first, so a repeated plan replaces the rows instead of
					// appending to them.
					stepAdapter.clearSteps();
					if (steps != null) {
						// trim the address so that it starts at the city name
						String city = location.getCity();
						String address = location.getAddrStr();
						if (address != null && city != null && address.contains(city)) {
							address = address.substring(address.indexOf(city), address.length());
						}
						// An empty or null address falls back to the "my location" string for the
						// start row.
						address = TextUtils.isEmpty(address) ? activity.getString(R.string.map_my_loaction) : address;
						stepAdapter.addStep(activity.getString(R.string.map_start_point), address);
						// With one step, its row uses the end-point string to choose the icon.
						// Otherwise each step's exit instructions choose it, and texts are
						// numbered with an ideographic comma, e.g. three steps give "1、…", "2、…",
						// "3、…" after the start row.
						if (steps.size() == 1) {
							stepAdapter.addStep(activity.getString(R.string.map_end_point), 1 + "\u3001" + steps.get(0).getInstructions());
						} else {
							int index = 0;
							for (DrivingRouteLine.DrivingStep step : steps) {
								stepAdapter.addStep(step.getExitInstructions(), ++index + "\u3001" + step.getInstructions());
							}
						}
						stepAdapter.notifyDataSetChanged();
					}

					startButton.setVisibility(View.VISIBLE);
					setLoading(false);
				}
			}
		});

		PlanNode startPoint = PlanNode.withLocation(start);
		PlanNode endPoint = PlanNode.withLocation(end);
		DrivingRoutePlanOption option = new DrivingRoutePlanOption();
		// Requests a time-first driving route from the start node to the end node.
		option = option.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST).from(startPoint).to(endPoint);
		routeSearch.drivingSearch(option);
	}

	/**
	 * Adds a plain 5-pixel polyline between the two points, separate from the route overlay.
	 */
	private void drawRouteLine(LatLng start, LatLng end) {
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(start);
		points.add(end);
		PolylineOptions options = new PolylineOptions().width(5).points(points);
		baiduMap.addOverlay(options);
	}
	
	@Override
	public void onMapLoaded(){
		super.onMapLoaded();
		int bottomMargin = activity.getResources().getDimensionPixelOffset(
				R.dimen.map_scale_contorl_has_buttom_margin_bottom);
		int leftMargin = activity.getResources().getDimensionPixelOffset(R.dimen.map_scale_contorl_margin_left);
		int bottom = mapView.getBottom() - bottomMargin;
		mapView.setScaleControlPosition(new Point(leftMargin, bottom));		
		if(routePending){
			planDrivingRoute(new LatLng(location.getLatitude(), location.getLongitude()), destination);
		}
	}

	/**
	 * Route overlay that only swaps the start and terminal marker images for app drawables.
	 */
	private class RouteOverlay extends DrivingRouteOverlay {

		public RouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.map_location_navigation_start_position);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.map_location_navigation_end_position);
		}

	}

	/**
	 * Keeps stepIcons and stepTexts index-aligned; addStep appends to both together and getCount
	 * uses the text list.
	 */
	private class StepListAdapter extends BaseAdapter {

		private ArrayList<Integer> stepIcons = new ArrayList<Integer>(10);
		private ArrayList<String> stepTexts = new ArrayList<String>(10);
		private LayoutInflater inflater = null;

		public StepListAdapter() {
			inflater = LayoutInflater.from(activity);
		}

		public void addStep(String instructions, String text) {
			stepIcons.add(iconForInstruction(instructions));
			stepTexts.add(text);
		}

		public void clearSteps() {
			stepIcons.clear();
			stepTexts.clear();
			this.notifyDataSetChanged();
		}

		/**
		 * A fresh row is inflated for each call. Row 0 gets 16 dp of top padding, and the last row
		 * hides its connector line, so the line only runs between rows.
		 */
		private View createStepView(int position) {
			View view = inflater.inflate(R.layout.map_navigation_text_listitem, null);
			((ImageView) view.findViewById(R.id.map_navigaiton_driving_drirection)).setImageResource(stepIcons.get(position));
			TextView textView = (TextView) view.findViewById(R.id.map_navigation_driving_note_text);
			if (position == 0) {
				textView.setPadding(0, DensityUtils.dip2px(16f), 0, 0);
			} else {
				textView.setPadding(0, 0, 0, 0);
			}
			ImageView aline = (ImageView) view.findViewById(R.id.map_navigaiton_driving_line);
			if (position == getCount() - 1) {
				aline.setVisibility(View.GONE);
			} else {
				aline.setVisibility(View.VISIBLE);
			}
			textView.setText(stepTexts.get(position));

			return view;
		}

		/**
		 * Keywords are checked in order and the first match wins; with no match the straight-line
		 * icon is used. Roundabout instructions containing exit 1 or 2 get the right-around icon,
		 * and any other roundabout gets the left-around icon.
		 */
		private int iconForInstruction(String instruction) {
			int icon = R.drawable.map_navigation_driving_aline;
			if (instruction.contains("起点")) {
				icon = R.drawable.map_navigation_driving_position_start;
			} else if (instruction.contains("终点")) {
				icon = R.drawable.map_navigation_driving_position_end;
			} else if (instruction.contains("直行")) {
				icon = R.drawable.map_navigation_driving_aline;
			} else if (instruction.contains("左转")) {
				icon = R.drawable.map_navigation_driving_turn_left;
			} else if (instruction.contains("靠左")) {
				icon = R.drawable.map_navigation_driving_turn_left_near;
			} else if (instruction.contains("右转")) {
				icon = R.drawable.map_navigation_driving_turn_right;
			} else if (instruction.contains("靠右")) {
				icon = R.drawable.map_navigation_driving_turn_right_near;
			} else if (instruction.contains("调头")) {
				icon = R.drawable.map_navigation_driving_turn_arround;
			} else if (instruction.contains("环岛")) {
				if (instruction.contains("1出口") || instruction.contains("2出口")) {
					icon = R.drawable.map_navigation_driving_turn_right_around;
				} else {
					icon = R.drawable.map_navigation_driving_turn_left_around;
				}
			}
			return icon;
		}

		@Override
		public int getCount() {
			return stepTexts.size();
		}

		@Override
		public Object getItem(int position) {
			return stepTexts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createStepView(position);
		}

	}
	
}
