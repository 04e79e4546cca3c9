/*
 * Frame that hosts one bound child view and, in SCROLL state, repeatedly slides that child's inner
 * text_layout out and back in, asking the listener to rebind its data between the two halves to
 * give a ticker effect. Each cycle runs as follows: startAutoScroll posts a task delayed by
 * TIME_INTERVAL, startTopAnim slides the layout upward, its end callback calls bindViewData and
 * then startBottomAnim, which slides it back in from below and reschedules the next cycle.
 * cancelAnim and clearData break the chain by removing the pending task, and each end callback
 * goes on only while text_layout still has an animation attached.
 */
package com.elvator.velmerio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elvator.velmerio.R;

/**
 * 自动滚动view
 */
public class AutoScrollView extends FrameLayout {
	/**
	 * Pause between cycles in milliseconds; TIME_ANIM is the length of each half of the slide.
	 */
	private static final int TIME_INTERVAL = 3000;
	private static final int TIME_ANIM = 200;
	public static final int NONE = -1;
	public static final int STILL = 0;
	public static final int SCROLL = 1;

	/**
	 * Only SCROLL starts the timer, and only inside bindView or continueAnim; setState by itself
	 * neither starts nor stops the animation.
	 */
	private int state = NONE;
	private LinearLayout textLayout;

	private OnCallbackListener listener;
	public View view;

	public AutoScrollView(Context context) {
		super(context);
	}

	public AutoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置是否滚动<br/>
	 * {@link #STILL}:不滚动<br/>
	 * {@link #SCROLL}:滚动<br/>
	 * {@link #NONE}:不显示<br/>
	 * 
	 * @param state
	 */
	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	/**
	 * The bound view must contain a LinearLayout with id text_layout; bindViewData runs once
	 * before the view is added so the first content is filled in, and scrolling starts here only
	 * if the state was already set to SCROLL.
	 */
	public void bindView(View view, final OnCallbackListener myCallbackListener) {
		this.listener = myCallbackListener;
		this.view = view;
		textLayout = (LinearLayout) view.findViewById(R.id.text_layout);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myCallbackListener != null) {
					myCallbackListener.onClick();
				}
			}
		});
		if (listener != null) {
			listener.bindViewData();
		}
		addView(view);
		if (state == SCROLL) {
			startAutoScroll();
		}
	}

	/**
	 * Resets state to NONE and drops the listener, but keeps the view field, so a later
	 * continueAnim is blocked by the state rather than by a missing view.
	 */
	public void clearData() {
		this.removeAllViews();
		this.removeCallbacks(autoScrollRunnable);
		this.listener = null;
		this.state = NONE;
	}

	/**
	 * Restarts the cycle after cancelAnim; the first slide comes after the full TIME_INTERVAL
	 * delay.
	 */
	public void continueAnim() {
		if (view != null && state == SCROLL) {
			startAutoScroll();
		}
	}

	private Runnable autoScrollRunnable = new Runnable() {

		@Override
		public void run() {
			startTopAnim();
		}
	};

	private void startAutoScroll() {
		postDelayed(autoScrollRunnable, TIME_INTERVAL);
	}

	private void startTopAnim() {
		// When no view was bound, falls back to the first child and looks up its text_layout
		// again; with no child at all, the tick does nothing and no new cycle is scheduled.
		if (view == null) {
			if (this.getChildAt(0) == null) {
				return;
			}
			view = this.getChildAt(0);
			textLayout = (LinearLayout) view.findViewById(R.id.text_layout);
		}

		// Moves up by half the measured height plus the top padding; for example, with getY() 0,
		// height 40 and top padding 4, it goes from 0 to -24.
		TranslateAnimation animation = new TranslateAnimation(0, 0,
				textLayout.getY(), textLayout.getY() - textLayout.getMeasuredHeight() / 2 - textLayout.getPaddingTop());
		animation.setDuration(TIME_ANIM);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (listener != null) {
					listener.bindViewData();
				}
				// cancelAnim calls clearAnimation, which makes getAnimation() null, so this check
				// stops the chain after a cancel.
				if (textLayout.getAnimation() != null) {
					startBottomAnim();
				}
			}
		});
		textLayout.startAnimation(animation);
	}

	private void startBottomAnim() {
		// Starts below by half the height plus the bottom padding and ends at getY(); for example,
		// with height 40 and bottom padding 4, it runs from 24 to 0.
		TranslateAnimation animation = new TranslateAnimation(0, 0,
				textLayout.getY() + textLayout.getMeasuredHeight() / 2 + textLayout.getPaddingBottom(), textLayout.getY());
		animation.setDuration(TIME_ANIM);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Reschedules the next cycle only if the animation was not cleared in the
				// meantime.
				if (textLayout.getAnimation() != null) {
					startAutoScroll();
				}
			}
		});
		textLayout.startAnimation(animation);
	}

	public void cancelAnim() {
		// Before any bindView, textLayout is null and this call does nothing, not even removing a
		// pending task.
		if (textLayout != null) {
			Animation anim = textLayout.getAnimation();
			if (anim != null) {
				anim.cancel();
			}
			textLayout.clearAnimation();
			this.removeCallbacks(autoScrollRunnable);
		}
	}

	/**
	 * bindViewData fills the content once at bind time and again at the midpoint of every cycle;
	 * onClick fires when the bound view is tapped.
	 */
	public interface OnCallbackListener {
		void bindViewData();

		void onClick();
	}
}
