/*
 * Draws a horizontal stepper with zones + 1 stops: a track, a draggable thumb and a number label,
 * where each qualifying drag move shifts the thumb by one stop. init adds the three children,
 * horizontally centred; onMeasure works out the stop spacing and the thumb's hit rectangle, and
 * onLayout shifts the thumb and label to the current stop. Touches are taken from the children and
 * start a drag only inside the hit rectangle. Each step runs a short animation whose end moves the
 * hit rectangle, updates the label and reports the index divided by zones. smallRadius, padding
 * and zones are static and MeasureView reads them, so init must run before the track is measured
 * or drawn.
 */
package com.elvator.velmerio.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.elvator.velmerio.utils.DpToPxUtil;

public class CustomSeekbarView extends RelativeLayout {
	private MeasureView measureView;
	private TouchScrollView touchMeasureView;
	/**
	 * Id given to the thumb so that the label can be placed below it with a RelativeLayout rule.
	 */
	public static final int CUSTOMSEEKBARVIEW_ID = 0x01;
	private CustomTextView measureText;

	/**
	 * Number of intervals between stops, shared with MeasureView so that both use the same count.
	 * Indexes run from 0 to zones, and index zones / 2 (3 with the default 6) is the centre stop,
	 * shown as 0.
	 */
	public static int zones = 6;
	/**
	 * Smallest horizontal change, in pixels since the last handled move event, that can trigger a
	 * step.
	 */
	private static final int MIN_DISTANCE = 5;
	private static final int TIME_ANIM = 10;

	/**
	 * Pixel distance between neighbouring stops, set in onMeasure and used both for the hit tests
	 * in translate and for the thumb's shift.
	 */
	private int dividerWidth;
	// 当前手指所在的区域索引
	private int currentTouchIndex;

	/**
	 * Both values are set in init from 5 dp and 13 dp; because they are static, every new instance
	 * overwrites what MeasureView reads.
	 */
	public static int smallRadius;
	public static float padding;

	/**
	 * Centre of stop 0; its x is the origin for getCurrentZoneX.
	 */
	private Point firstCircle = new Point();
	private int defaultY;

	/**
	 * Thumb hit area in this view's coordinates; a drag starts only from an ACTION_DOWN inside it.
	 */
	private RectF rect;
	private CallbackListener listener;

	private PointF lastTouchPoint = new PointF();

	/**
	 * Set to DRAG by an ACTION_DOWN inside rect and back to NONE on ACTION_UP or ACTION_CANCEL;
	 * move events are ignored while it is NONE.
	 */
	private int mode = NONE;
	private static final int NONE = 0;
	private static final int DRAG = 1;

	/**
	 * False while a step animation runs, so a move during the animation cannot start a second
	 * step.
	 */
	private boolean allowDrag = true;

	public interface CallbackListener {
		void onProgress(float progress);
	}

	public CustomSeekbarView(Context context) {
		super(context);
		init();
	}

	public CustomSeekbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomSeekbarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setCallbackListener(CallbackListener listener) {
		this.listener = listener;
	}

	{
		// Starts at the centre stop; the initialiser runs before init and before the first
		// measure, so both see this index.
		currentTouchIndex = zones / 2;
	}

	private void init() {
		// The statics are written before the child views are created, and MeasureView depends on
		// them when it lays out and draws.
		smallRadius = DpToPxUtil.dip2px(getContext(), 5);
		padding = DpToPxUtil.dip2px(getContext(), 13);
		rect = new RectF();

		measureView = new MeasureView(getContext());
		addView(measureView);
		LayoutParams measureLp = (LayoutParams) measureView.getLayoutParams();
		measureLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		touchMeasureView = new TouchScrollView(getContext());
		touchMeasureView.setId(CUSTOMSEEKBARVIEW_ID);
		addView(touchMeasureView);
		LayoutParams lp = (LayoutParams) touchMeasureView.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		measureText = new CustomTextView(getContext());
		measureText.setText("0");
		addView(measureText);
		LayoutParams textLp = (LayoutParams) measureText.getLayoutParams();
		textLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The label sits under the thumb, and onLayout and executeAnim apply the same shift to
		// both so that it stays there.
		textLp.addRule(RelativeLayout.BELOW, CUSTOMSEEKBARVIEW_ID);
		textLp.setMargins(0, DpToPxUtil.dip2px(getContext(), 3), 0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Spacing between stops, truncated to int. Example: width 400, padding 39, smallRadius 15
		// gives (400 - 78 - 30) / 6 = 48.
		// The measured width: getWidth() is still 0 before the first layout.
		dividerWidth = (int) ((getMeasuredWidth() - 2 * padding - smallRadius * 2) / zones);

		// Stop centres lie one thumb radius below the top edge.
		defaultY = TouchScrollView.radius;
		firstCircle.set((int) (padding + smallRadius), defaultY);
		// Hit area of the thumb, placed at the current index relative to the centre stop. Between
		// measures it moves in onAnimationEnd.
		float offset = (currentTouchIndex - zones / 2) * dividerWidth;
		// Example: width 400, thumb radius 30, index 3 (offset 0) gives x 170 to 230 and y 0 to
		// 60; index 4 with spacing 48 gives x 218 to 278.
		rect.set(getMeasuredWidth()/2 - TouchScrollView.radius + offset, defaultY - TouchScrollView.radius, getMeasuredWidth()/2
				+ TouchScrollView.radius + offset, defaultY + TouchScrollView.radius);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Keeps the thumb and label at the current index after the layout centres them.
		int offset = (currentTouchIndex - zones / 2) * dividerWidth;
		touchMeasureView.offsetLeftAndRight(offset);
		measureText.offsetLeftAndRight(offset);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		// ACTION_MASK removes the pointer index bits; secondary pointer actions match no case and
		// return true.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				ret = contains(event);
				if (ret) {
					mode = DRAG;
					lastTouchPoint.set(event.getX(), event.getY());
				} else {
					mode = NONE;
					// 按下点不在滑块内时不处理后续事件
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					translate(event);
					// The reference point moves on every handled move, even one with no step, so
					// dx in translate is the change since the previous event.
					lastTouchPoint.set(event.getX(), event.getY());
				}
				break;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claims every gesture, so the thumb and label children never receive touches and all
		// dragging goes through onTouchEvent.
		return true;
	}

	private boolean contains(MotionEvent event) {
		return rect.contains(event.getX(), event.getY());
	}

	private float getCurrentZoneX(int index) {
		// Example: with firstCircle.x 54 and spacing 48, index 2 is at x 150.
		return firstCircle.x + dividerWidth * index;
	}

	private void translate(MotionEvent event) {
		float dx = event.getX() - lastTouchPoint.x;
		float dy = event.getY() - lastTouchPoint.y;
		// A step needs a move that is mostly horizontal and at least MIN_DISTANCE pixels long.
		if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) >= MIN_DISTANCE) {
			if (allowDrag) {
				// Steps left only when the finger is now between the previous stop and the current
				// one. Example: at index 3 with stops at 54 + 48k, x must lie in 150 to 198; a
				// move that overshoots gives no step.
				if (dx < 0 && currentTouchIndex > 0 && event.getX() >= getCurrentZoneX(currentTouchIndex - 1)
						&& event.getX() <= getCurrentZoneX(currentTouchIndex)) {
					float x = -dividerWidth;
					currentTouchIndex--;
					executeAnim(x);
				} else if (dx > 0 && currentTouchIndex < zones && event.getX() >= getCurrentZoneX(currentTouchIndex)
						&& event.getX() <= getCurrentZoneX(currentTouchIndex + 1)) {
					float x = dividerWidth;
					currentTouchIndex++;
					executeAnim(x);
				}
			}
		}
	}

	private void executeAnim(final float x) {
		// Runs for TIME_ANIM (10 ms); each frame shifts the thumb and label by the change in the animated value.
		ValueAnimator animator = ValueAnimator.ofFloat(0, x / 4, x / 2, x);
		animator.setDuration(TIME_ANIM);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			private int lastValue = 0;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The deltas add up to (int) x, which is plus or minus dividerWidth, so the thumb
				// ends exactly one stop away.
				int current = ((Float) animation.getAnimatedValue()).intValue();
				int value = current - lastValue;
				lastValue = current;
				// layout moves the children directly without a layout pass; a later onLayout
				// places them again from currentTouchIndex.
				touchMeasureView.layout((int) (touchMeasureView.getLeft() + value), touchMeasureView.getTop(), (int)(touchMeasureView.getRight() + value), touchMeasureView.getBottom());
				measureText.layout((int) (measureText.getLeft() + value), measureText.getTop(), (int)(measureText.getRight() + value), measureText.getBottom());
			}
		});
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
				allowDrag = false;
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				allowDrag = true;
				// The hit area moves only once the animation ends, by the same x the thumb moved.
				rect.set(rect.left + x, rect.top, rect.right + x, rect.bottom);
				// Shows the signed distance from the centre stop, from -3 to 3 when zones is 6.
				measureText.setText("" + (currentTouchIndex - zones/2));
				if (listener != null) {
					listener.onProgress(((float) currentTouchIndex) / zones);
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				// 动画被取消时也需要把标志位设置回去
				allowDrag = true;
			}
		});
		animator.start();
	}
}
