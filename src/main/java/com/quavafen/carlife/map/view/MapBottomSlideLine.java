/*
 * Bottom sheet over the map that holds a product list and slides between a collapsed and an
 * expanded state by changing its own bottom margin, from -minHeight when collapsed to 0 when
 * expanded. Touches go through onTouchEvent to a GestureDetector. Drags move the margin directly,
 * a tap toggles the sheet, and a release after a drag that stopped between the bounds starts a
 * SlideAnimTask that finishes the move in steps. Every position change also fades the optional
 * background view and shows or hides the list. Showing the list starts a background distance sort
 * of the items before the adapter gets them.
 */
package com.quavafen.carlife.map.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.quavafen.carlife.list.product.ShopProduct;
import com.quavafen.carlife.map.core.MapUtils;
import com.quavafen.carlife.map.marker.MarkerManager;
import com.quavafen.quavafen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class MapBottomSlideLine extends RelativeLayout implements GestureDetector.OnGestureListener {
	
	private ListView listView;
	private ProgressBar progressBar;
	private OverlapListAdapter adapter;
	private MarkerManager resultController;
	private GestureDetector gestureDetector = null;
	private float downRawY;
	/**
	 * Sum of the distanceY values since the last down; onScroll adds the whole sum to the margin
	 * on each callback.
	 */
	private float scrollOffset;
	/**
	 * True while a drag is between the bounds; cleared on down and when a drag reaches either
	 * bound, so a release only animates a sheet left part way.
	 */
	private boolean scrolled = false;
	private int minHeight;
	private int bottomLineHeight = 0;
	private int hideThreshold;

	/**
	 * Holds a copy of the list last passed to setItems; the background task sorts it in place.
	 */
	private Vector<ShopProduct> items;
	
	private View bgView;

	public MapBottomSlideLine(Context context) {
		this(context, null);
	}

	public MapBottomSlideLine(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);

		initGesture();
	}
	
	public void setResultController(MarkerManager c) {
		resultController = c;
	}
	
	public void setItems(final ArrayList<ShopProduct> list) {
		postItems(list);
	}
	
	public int getBottomLineHeight() {
		return bottomLineHeight;
	}
	
	private void postItems(final ArrayList<ShopProduct> list) {
		// Posting runs the update on the UI thread, so setItems may be called from another thread.
		post(new Runnable() {
			
			@Override
			public void run() {
				if (list != null) {
					items = new Vector<ShopProduct>();
					items.addAll(list);
					
					updateTipArrow();
					// While the list is hidden the adapter is left alone; the next showList loads
					// and sorts the stored items.
					if (listView.getVisibility() == VISIBLE) {
						adapter.setItems(items);
						adapter.notifyDataSetChanged();
					}
				}
			}
			
		});
	}
	
	public void setBgView(View bg) {
		bgView = bg;
		// Starts transparent to match the collapsed sheet; after that, alpha follows the margin.
		bgView.setAlpha(0);
	}
	
	public boolean isExpanded() {
		LayoutParams lp = (LayoutParams) getLayoutParams();
		// Any non-negative margin counts as expanded; dragging and animating clamp it at 0.
		return lp.bottomMargin >= 0;
	}
	
	public void collapse() {
		LayoutParams lp = (LayoutParams) getLayoutParams();
		if (lp.bottomMargin >= 0) {
			new SlideAnimTask(false).execute();
		}
	}
	
	private AdapterView.OnItemClickListener createItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				collapse();
				// The product is read before the delay. The 500 ms delay is longer than the
				// collapse animation's five 20 ms sleeps, so the selection runs after the sheet
				// has settled.
				final ShopProduct pd = items.get(position);
				view.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						resultController.selectItem(pd);
					}
				}, 500);
			}
		};
	}
	
	private void initViews(Context c) {
		LayoutInflater.from(c).inflate(R.layout.map_bottom_slide_line, this);
		
		adapter = new OverlapListAdapter(getContext());
		
		items = new Vector<ShopProduct>();

		listView = (ListView) findViewById(R.id.map_item_list_in_bottom_line);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(createItemClickListener());
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), 
				true, true));
		progressBar = (ProgressBar) findViewById(R.id.map_bottom_line_list_progressbar);
	}
	
	private void updateTipArrow() {
		ImageView iv = (ImageView) findViewById(R.id.tip_arrow);
		TextView tv = (TextView) findViewById(R.id.tip_text);
		// Expanded shows a down arrow. Collapsed shows an up arrow with the item count, e.g. three
		// items give the up text followed by "(3)", or the no-data text when there are no items.
		int margin = ((LayoutParams) getLayoutParams()).bottomMargin;
		if (margin >= 0) {
			iv.setImageResource(R.drawable.map_bottom_slide_line_arrow_down);
			tv.setText(R.string.map_bottom_slide_tip_text_down);
		} else {
			iv.setImageResource(R.drawable.map_bottom_slide_line_arrow_up);
			String t = getResources().getString(R.string.map_bottom_slide_tip_text_up);
			if (items == null || items.size() <= 0) {
				tv.setText(getResources().getString(R.string.map_bottom_slide_tip_text_up_no_data));
			} else {
				tv.setText(t + "(" + items.size() + ")");
			}
		}
	}
	
	private void initGesture() {
		gestureDetector = new GestureDetector(getContext().getApplicationContext(), this);
		gestureDetector.setIsLongpressEnabled(false);	
		
		// The assignment inside the expression also sets minHeight to the min dimension;
		// bottomLineHeight is the max dimension minus that.
		bottomLineHeight = 
			getResources().getDimensionPixelSize(R.dimen.map_bottom_slide_line_max_high) - 
			(minHeight = getResources().getDimensionPixelSize(R.dimen.map_bottom_slide_line_min_high));
		
		hideThreshold = getResources().getDimensionPixelSize(R.dimen.map_bottom_slide_line_bootom_margin);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downRawY = event.getRawY();
		} else if (MotionEvent.ACTION_UP == event.getAction()) {
			// Only drags that ended between the bounds animate; a drag that hit a bound has
			// already cleared scrolled.
			if (scrolled) {
				// Past 80 px the finger direction wins: moving up (smaller raw Y) expands and
				// moving down collapses. At 80 px or less the direction is reversed so the sheet
				// snaps back, e.g. a 50 px upward drag from Y 500 to 450 collapses.
				if (Math.abs(event.getRawY() - downRawY) > 80) {
					if (event.getRawY() < downRawY) {
						new SlideAnimTask(true).execute();
					} else {
						new SlideAnimTask(false).execute();
					}
				} else {
					if (event.getRawY() < downRawY) {
						new SlideAnimTask(false).execute();
					} else {
						new SlideAnimTask(true).execute();
					}
				}
			}
		}
		// The detector must see every event, including the down, so that onDown resets the drag
		// state and onScroll and onSingleTapUp fire.
		return gestureDetector.onTouchEvent(event);
	}
	
	private void loadItemsAsync() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				
				// Distances are computed against the controller's current location on the worker
				// thread, then the shared items are sorted with the distance comparator.
				for (int i = 0; i < items.size(); ++i) {
					if (i >= items.size()){
						break;
					}
					ShopProduct pd = items.get(i);
					MapUtils.updateDistance(resultController.getLocation(), pd);
				}
				Collections.sort(items,  new ShopProduct.DistanceComparator());
				
				return null;
			}

			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(VISIBLE);
			}


			@Override
			protected void onPostExecute(Void result) {
				progressBar.setVisibility(GONE);
				
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
			}
			
		}.execute();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		scrollOffset = 0;
		scrolled = false;
		// Returning true for the down lets this view keep receiving the scroll and up events of
		// the gesture.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap toggles: an expanded sheet collapses, and a collapsed or partly open one expands.
		int margin = ((LayoutParams) getLayoutParams()).bottomMargin;
		if (margin >= 0) {
			new SlideAnimTask(false).execute();
		} else {
			new SlideAnimTask(true).execute();
		}
		return true;
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		scrolled = true;
		// distanceY is positive when the finger moves up, so an upward drag raises the margin
		// toward 0.
		scrollOffset += distanceY;
		boolean updateTip = false;
		LayoutParams lp = (LayoutParams) getLayoutParams();
		// The compound assignment truncates the float sum to an int margin.
		lp.bottomMargin += scrollOffset;
		// Reaching either bound pins the margin, clears scrolled so the release does not animate,
		// and refreshes the tip.
		if (lp.bottomMargin >= 0) {
			scrolled = false;
			lp.bottomMargin = 0;
			updateTip = true;
			showList();
		} else if (lp.bottomMargin <= -minHeight) {
			scrolled = false;
			lp.bottomMargin = -minHeight;
			updateTip = true;
			hideList();
		} else {
			showList();
		}
		setLayoutParams(lp);
		if (updateTip) {
			updateTipArrow();
		}
		// Maps the margin to 0..1 for the background alpha: with minHeight 300, a margin of -300
		// gives 0, -150 gives 0.5 and 0 gives 1.
		float percent = (float) (lp.bottomMargin + minHeight) / minHeight;
		if (percent < 0) {
			percent = 0;
		} else if (percent > 1) {
			percent = 1;
		}
		if (bgView != null) {
			bgView.setAlpha(percent);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	
	private void hideList() {
		if (listView.getVisibility() != GONE) {
			listView.setVisibility(GONE);
		}
	}
	
	private void showList() {
		// The visibility check makes loading start only when the list turns visible, not on every
		// drag or animation step.
		if (listView.getVisibility() != VISIBLE) {
			listView.setVisibility(VISIBLE);
			
			loadItemsAsync();
		}
	}
	

	class SlideAnimTask extends AsyncTask<Integer, Integer, Void> {
		
		/**
		 * true slides toward margin 0, false toward -minHeight.
		 */
		boolean expand = true;
		
		public SlideAnimTask(boolean expand) {
			this.expand = expand;
		}
		
		@Override
		protected Void doInBackground(Integer... params) {
			// Runs on a worker thread; each publishProgress is handed to applyStep on the UI
			// thread.
			return animate(params);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			finishSlide(result);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			applyStep(values);
		}
		
		protected Void animate(Integer... params) {
			// each step moves half of the remaining distance, the rest is published at the end
			int maxSteps = 5;
			int total = 0;
			for (int i = 0; i < maxSteps; ++i) {
				// With minHeight 300 the steps are 150, 75, 37, 19 and 9, totalling 290, and the
				// final publish sends 10, so the steps add up to exactly minHeight.
				int slideLen = minHeight - total;
				int step = slideLen / 2;
				publishProgress(step);
				total += step;
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			publishProgress(minHeight - total);
			
			return null;
		}
		
		protected void applyStep(Integer... step) {
			LayoutParams lp = (LayoutParams) getLayoutParams();
			if (expand) {
				lp.bottomMargin += step[0];
				// Clamping keeps the margin within -minHeight..0 when the slide starts part way
				// and the summed steps overshoot.
				lp.bottomMargin = Math.min(lp.bottomMargin, 0);
			} else {
				lp.bottomMargin -= step[0];
				lp.bottomMargin = Math.max(lp.bottomMargin, -minHeight);
			}
			
			// During an animation, hideThreshold sets where the list disappears; a drag hides it
			// only at the collapsed bound.
			if (lp.bottomMargin <= hideThreshold) {
				hideList();
			} else {
				showList();
			}
			
			setLayoutParams(lp);
			float percent = (float) (lp.bottomMargin + minHeight) / minHeight;
			if (percent < 0) {
				percent = 0;
			} else if (percent > 1) {
				percent = 1;
			}
			if (bgView != null) {
				bgView.setAlpha(percent);
			}
		}
		
		protected void finishSlide(Void result) {
			// Refreshes the tip only after the last step has been applied.
			updateTipArrow();
		}
	}
}
