/*
 * Stacks a ScrollView and a tagged bottom view vertically and lets the user drag or fling between
 * them as two pages. Touch listeners on the two children record whether the ScrollView is scrolled
 * to its end or the bottom view is at its start. dispatchTouchEvent uses those flags to turn
 * vertical drags into offsetY, and onLayout places both children by that offset. On release a
 * direction is chosen, and an AutoScroller timer sends ticks to scrollHandler, which steps offsetY
 * until a page edge is reached. Dragging and offset layout happen only while slidingEnabled is set
 * and the bottom view is not GONE.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义的上下切换的滚动控件
 * <li>其中有两个子控件必须包含，一个是作为主控件显示的scrollview，另一个作为底部的controlPanel</li>
 * <li>scrollview为第一个ScrollView类型的子控件</li>
 * <li>bottomView必须通过以bottom_view结尾的tag标定</li>
 */
public class ScrollViewPager extends RelativeLayout {

	public static final String BOTTOM_VIEW_TAG = "bottom_view";

	public static final int STATE_TO_BOTTOM = 0;

	public static final int STATE_TO_TOP = 1;

	public static final int STATE_IDLE = 2;

	// 自动滚动时每次移动的步长
	public static final float SCROLL_STEP = 6.5f;

	private int viewHeight;

	private ScrollView scrollView;

	private View bottomView;

	private VelocityTracker velocityTracker;

	private float lastTouchY;

	/**
	 * Set to 0 on ACTION_DOWN and to -1 on any extra pointer. Only moves made while it is still 0
	 * drag the pages, so one ineligible move or a second finger ends dragging for the rest of the
	 * gesture.
	 */
	private int touchCounter;

	/**
	 * Vertical shift of the ScrollView in pixels, kept between 0 (ScrollView fully shown) and
	 * -viewHeight (ScrollView moved up out of view, with the bottom view in its place).
	 */
	private float offsetY;

	private boolean isScrollViewAtBottom;

	private boolean isScrollViewAtTop;

	/**
	 * Protected and not assigned in this class; while false, touches and layout fall through to
	 * RelativeLayout unchanged.
	 */
	protected boolean slidingEnabled;

	private int state = STATE_IDLE;

	/**
	 * 0 while the ScrollView page is current and 1 while the bottom page is; it is compared
	 * against the STATE_ constants, whose values 0 and 1 line up with these.
	 */
	private int position = 0;

	private boolean callbackFired;

	private AutoScroller scroller;

	/**
	 * Runs on each AutoScroller tick. It moves offsetY by SCROLL_STEP toward the chosen end,
	 * clamps at 0 or -viewHeight, sets position and returns to idle, then requests a layout so
	 * onLayout applies the new offset. Example: with viewHeight 1000, going from -600 toward
	 * STATE_TO_BOTTOM takes about 62 ticks to reach -1000.
	 */
	private Handler scrollHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (offsetY != 0) {
				if (state == STATE_TO_BOTTOM) {
					offsetY -= SCROLL_STEP;
					if (offsetY <= -viewHeight) {
						offsetY = -viewHeight;
						state = STATE_IDLE;
						position = 1;
					}
				} else if (state == STATE_TO_TOP) {
					offsetY += SCROLL_STEP;
					if (offsetY >= 0) {
						offsetY = 0;
						state = STATE_IDLE;
						position = 0;
						scroller.stop();
					}
				} else {
					scroller.stop();
				}
			}
			if (bottomView.getVisibility() != View.GONE) {
				requestLayout();
			}

		};
	};

	public ScrollViewPager(Context context) {
		super(context);
		initScroller();
	}

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	public ScrollViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller();
	}

	private void initScroller() {
		scroller = new AutoScroller(scrollHandler);
		velocityTracker = VelocityTracker.obtain();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Keeps the first ScrollView child and the first child whose tag text ends with
		// BOTTOM_VIEW_TAG; a null tag becomes "null" and never matches. Both must be found, or the
		// listener calls below throw NullPointerException.
		for (int i = 0; i < getChildCount(); i++) {

			if (getChildAt(i) instanceof ScrollView && scrollView == null) {
				scrollView = (ScrollView) getChildAt(i);
			}
			if (String.valueOf(getChildAt(i).getTag()).endsWith(
					BOTTOM_VIEW_TAG)
					&& bottomView == null) {
				bottomView = getChildAt(i);
			}
		}

		bottomView.setOnTouchListener(bottomViewTouchListener);
		scrollView.setOnTouchListener(scrollViewTouchListener);
	}

	private OnTouchListener scrollViewTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			ScrollView scroll = (ScrollView) v;
			// True when the content height fits within scrollY plus the visible height, that is,
			// the ScrollView shows its last pixel, and the first page is current.
			isScrollViewAtBottom = (scroll.getChildAt(0).getHeight() <= scroll
					.getScrollY() + scroll.getHeight())
					&& (position == STATE_TO_BOTTOM);

			// Returning false leaves the event to the child, so it keeps scrolling normally.
			return false;
		}

	};

	private OnTouchListener bottomViewTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			// True only when the bottom view is unscrolled and the second page is current, so a
			// downward drag back to the first page starts from its top.
			isScrollViewAtTop = (v.getScrollY() == 0)
					&& (position == STATE_TO_TOP);

			return false;
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!this.slidingEnabled) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			ensureVelocityTracker();
			lastTouchY = ev.getY();
			velocityTracker.addMovement(ev);

			touchCounter = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:

			touchCounter = -1;
			break;

		case MotionEvent.ACTION_MOVE:
			velocityTracker.addMovement(ev);
			if ((isScrollViewAtBottom) && (position == STATE_TO_BOTTOM)
					&& touchCounter == 0) {
				// Adds the finger's vertical movement, so dragging up gives a negative delta and
				// pulls the ScrollView up. The result is clamped to the two page edges.
				offsetY += ev.getY() - lastTouchY;
				if (offsetY > 0) {
					offsetY = 0;
					position = STATE_TO_BOTTOM;
				} else if (offsetY < -viewHeight) {
					offsetY = -viewHeight;
					position = STATE_TO_TOP;
				}
				// Once the drag passes 8 px, the event becomes a cancel for the children, so the
				// ScrollView stops scrolling while the pages move.
				if (offsetY < -8) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			} else if ((isScrollViewAtTop) && (position == STATE_TO_TOP)
					&& touchCounter == 0) {
				offsetY += ev.getY() - lastTouchY;
				if (offsetY < -viewHeight) {
					offsetY = -viewHeight;
					position = STATE_TO_TOP;
				} else if (offsetY > 0) {
					offsetY = 0;
					position = STATE_TO_BOTTOM;
				}
				// Same rule for the second page: more than 8 px below -viewHeight cancels the
				// children's gesture.
				if (offsetY > (8 - viewHeight)) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			} else {
				touchCounter++;
			}
			lastTouchY = ev.getY();
			if (bottomView.getVisibility() != View.GONE) {
				requestLayout();
			}

			break;

		case MotionEvent.ACTION_UP:
			lastTouchY = ev.getY();
			velocityTracker.addMovement(ev);
			// Velocity in pixels per 700 ms; a negative value means an upward fling.
			velocityTracker.computeCurrentVelocity(700);
			float removeFlagV = velocityTracker.getYVelocity();

			// Already resting on a page edge, so there is nothing to animate.
			if ((offsetY == 0) || (offsetY == -viewHeight)) {
				break;
			}

			// A slow release snaps by distance: with viewHeight 1000, offsetY -600 goes to the
			// bottom page and -300 back to the top. A fast fling follows its direction instead.
			if ((Math.abs(removeFlagV) < 500)) {
				if (offsetY <= -viewHeight / 2) {
					state = STATE_TO_BOTTOM;
				} else if (offsetY > -viewHeight / 2) {
					state = STATE_TO_TOP;
				}
			} else {
				if (removeFlagV < 0) {
					state = STATE_TO_BOTTOM;
				} else {
					state = STATE_TO_TOP;
				}
			}
			if (bottomView.getVisibility() != View.GONE) {
				// Ticks every 2 ms, and each tick moves 6.5 px in scrollHandler.
				scroller.start(2);
			}
			releaseVelocityTracker();
			break;
		}

		// The event, possibly turned into a cancel above, still reaches the children; returning
		// true keeps this view receiving the rest of the gesture.
		super.dispatchTouchEvent(ev);
		return true;
	}

	private void ensureVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	/**
	 * Runs after a release away from the page edges; ensureVelocityTracker obtains a new tracker
	 * on the next ACTION_DOWN.
	 */
	private void releaseVelocityTracker() {
		if (null != velocityTracker) {
			velocityTracker.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 如果滑动没开启、子view没找齐或者底部view隐藏，就直接返回
		if (!this.slidingEnabled || scrollView == null || bottomView == null
				|| (bottomView.getVisibility() == View.GONE)) {
			return;
		}
		// The ScrollView keeps its measured height and is shifted by offsetY. The bottom view sits
		// directly below it plus its top margin, so both move together.
		scrollView.layout(0, (int) offsetY, r - l, scrollView.getMeasuredHeight()
				+ (int) offsetY);

		int topMargin = ((RelativeLayout.LayoutParams) bottomView
				.getLayoutParams()).topMargin;
		bottomView.layout(0,
				scrollView.getMeasuredHeight() + (int) offsetY + topMargin, r - l,
				scrollView.getMeasuredHeight() + (int) offsetY
						+ bottomView.getMeasuredHeight() + topMargin);

		// Fires onScrollFinished when the ScrollView's bottom edge is at y 0, that is, when
		// offsetY equals minus its measured height.
		if ((scrollView.getMeasuredHeight() + (int) offsetY == 0)
				&& !callbackFired) {
			callbackFired = false;
			onScrollFinished();
		}
	}

	/**
	 * Empty hook for subclasses, called from onLayout once the ScrollView is fully out of view.
	 */
	protected void onScrollFinished() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Own height is the travel distance between the two pages.
		viewHeight = getMeasuredHeight();
	}

	/**
	 * Drives the animation from a java.util.Timer thread by posting empty messages to the given
	 * Handler, which does the work on its own thread.
	 */
	class AutoScroller {

		private Timer timer;

		private AutoScroller.ScrollTimerTask task;

		private Handler handler;

		public AutoScroller(Handler handler) {
			this.handler = handler;
			timer = new Timer();
		}

		/**
		 * Cancels any running task first, so only one tick stream exists. The argument is the
		 * period in milliseconds, and the first tick is immediate.
		 */
		public void start(long timer) {
			if (task != null) {
				task.cancel();
				task = null;
			}
			task = new ScrollTimerTask(handler);
			this.timer.schedule(task, 0, timer);
		}

		public void stop() {
			if (task != null) {
				task.cancel();
				task = null;
			}
		}

		class ScrollTimerTask extends TimerTask {

			private Handler handler;

			public ScrollTimerTask(Handler handler) {
				this.handler = handler;
			}

			public void run() {
				handler.obtainMessage().sendToTarget();
			}

		}
	}
}
