// Stand-in for Handmark (Chris Banes) Android-PullToRefresh's PullToRefreshBase (not served by Maven
// Central), a small replacement keeping its API: a LinearLayout holding a header label, the refreshable
// view (in a FrameLayout wrapper) and a footer label. Dragging the content past its start (or end) edge
// shows the label growing; released beyond the refresh size it enters REFRESHING and calls the listener.
// setRefreshing() enters REFRESHING from code and calls the listener (posted to the main looper when
// doScroll, as the library does after its scroll; at once otherwise). onRefreshComplete() ends it.
// Subclasses implement createRefreshableView, isReadyForPullStart/End and getPullToRefreshScrollDirection.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        public boolean permitsPullToRefresh() {
            return this != DISABLED && this != MANUAL_REFRESH_ONLY;
        }

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING }

    public enum Orientation { VERTICAL, HORIZONTAL }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    static final float FRICTION = 2.0f;

    private T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private boolean mIsBeingDragged;
    private float mInitialMotion, mLastMotion, mLastOpposite;
    private int mTouchSlop;
    private int mRefreshSize;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Unlike the library, which reads its ptr* XML attributes (such as ptrMode) here, this
        // stub only passes attrs on to createRefreshableView. A mode set in XML is therefore
        // ignored, and the view starts in PULL_FROM_START.
        boolean vertical = isVertical();
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        setGravity(Gravity.CENTER);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The refresh threshold is a fixed 64 dp here. The library uses the measured content size
        // of the header or footer instead.
        mRefreshSize = Math.round(64 * context.getResources().getDisplayMetrics().density);

        mRefreshableView = createRefreshableView(context, attrs);
        // It was built from this view's attributes: don't let it share this view's id.
        if (mRefreshableView.getId() == getId()) mRefreshableView.setId(View.NO_ID);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        addViewInternal(mHeaderLayout, -1, vertical ? new LayoutParams(match, 0) : new LayoutParams(0, match));
        addViewInternal(mRefreshableViewWrapper, -1,
                vertical ? new LayoutParams(match, 0, 1f) : new LayoutParams(0, match, 1f));
        addViewInternal(mFooterLayout, -1, vertical ? new LayoutParams(match, 0) : new LayoutParams(0, match));
        updateUIForMode();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public abstract Orientation getPullToRefreshScrollDirection();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    /** Children declared inside this view in XML go to the refreshable view, as in the library. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    protected final void addViewInternal(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        if (mode != mMode) {
            mMode = mode;
            updateUIForMode();
        }
    }

    public State getState() {
        return mState;
    }

    public boolean isPullToRefreshEnabled() {
        return mMode.permitsPullToRefresh();
    }

    public boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final List<LoadingLayout> layouts = new ArrayList<>();
        if (includeStart) layouts.add(mHeaderLayout);
        if (includeEnd) layouts.add(mFooterLayout);
        return new ILoadingLayout() {
            public void setLastUpdatedLabel(CharSequence label) {
                for (LoadingLayout l : layouts) l.setLastUpdatedLabel(label);
            }

            public void setPullLabel(CharSequence label) {
                for (LoadingLayout l : layouts) l.setPullLabel(label);
            }

            public void setRefreshingLabel(CharSequence label) {
                for (LoadingLayout l : layouts) l.setRefreshingLabel(label);
            }

            public void setReleaseLabel(CharSequence label) {
                for (LoadingLayout l : layouts) l.setReleaseLabel(label);
            }
        };
    }

    public void setRefreshing() {
        setRefreshing(true);
    }

    public void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) setState(State.MANUAL_REFRESHING, doScroll);
    }

    public void onRefreshComplete() {
        if (isRefreshing()) setState(State.RESET, false);
    }

    final void setState(State state, boolean doScroll) {
        mState = state;
        switch (state) {
            case RESET:
                onReset();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                onRefreshing(doScroll);
                break;
            default:
                break;
        }
    }

    /**
     * The library also smooth-scrolls the layout back to zero here. This stub collapses both
     * labels at once.
     */
    protected void onReset() {
        mIsBeingDragged = false;
        mHeaderLayout.show(State.RESET, 0);
        mFooterLayout.show(State.RESET, 0);
    }

    protected void onRefreshing(boolean doScroll) {
        // Only the current mode's layout is shown refreshing. The library marks both the header
        // and the footer refreshing whenever the mode shows them.
        currentLayout().show(mState, mRefreshSize);
        if (doScroll) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (isRefreshing()) callRefreshListener();
                }
            });
        } else {
            callRefreshListener();
        }
    }

    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_START) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void updateUIForMode() {
        if (!isRefreshing()) {
            mHeaderLayout.show(State.RESET, 0);
            mFooterLayout.show(State.RESET, 0);
        }
        mCurrentMode = mMode != Mode.BOTH ? mMode : Mode.PULL_FROM_START;
    }

    private LoadingLayout currentLayout() {
        return mCurrentMode == Mode.PULL_FROM_END || mCurrentMode == Mode.MANUAL_REFRESH_ONLY
                ? mFooterLayout : mHeaderLayout;
    }

    private boolean isVertical() {
        return getPullToRefreshScrollDirection() != Orientation.HORIZONTAL;
    }

    private boolean isReadyForPull() {
        switch (mMode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                return isReadyForPullEnd() || isReadyForPullStart();
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) return true;
        if (action == MotionEvent.ACTION_DOWN) {
            if (isReadyForPull()) down(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (isRefreshing()) return true;
            if (isReadyForPull()) startDrag(event);
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) return false;
        if (isRefreshing()) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    down(event);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && isReadyForPull()) startDrag(event);
                if (mIsBeingDragged) {
                    mLastMotion = isVertical() ? event.getY() : event.getX();
                    pullEvent();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
                        setState(State.REFRESHING, true);
                    } else if (!isRefreshing()) {
                        setState(State.RESET, false);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void down(MotionEvent event) {
        mLastMotion = mInitialMotion = isVertical() ? event.getY() : event.getX();
        mLastOpposite = isVertical() ? event.getX() : event.getY();
        mIsBeingDragged = false;
    }

    private void startDrag(MotionEvent event) {
        float primary = isVertical() ? event.getY() : event.getX();
        float opposite = isVertical() ? event.getX() : event.getY();
        float diff = primary - mLastMotion;
        if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(opposite - mLastOpposite)) {
            if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                mLastMotion = primary;
                mIsBeingDragged = true;
                if (mMode == Mode.BOTH) mCurrentMode = Mode.PULL_FROM_START;
            } else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                mLastMotion = primary;
                mIsBeingDragged = true;
                if (mMode == Mode.BOTH) mCurrentMode = Mode.PULL_FROM_END;
            }
        }
    }

    /** The label grows with half the drag distance; past the refresh size a release refreshes. */
    private void pullEvent() {
        float distance = mCurrentMode == Mode.PULL_FROM_END ? mInitialMotion - mLastMotion : mLastMotion - mInitialMotion;
        int size = Math.round(Math.max(0f, distance) / FRICTION);
        if (!isRefreshing()) {
            State state = size >= mRefreshSize ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            if (state != mState) setState(state, false);
        }
        // The library scrolls this whole layout by the pulled amount. Here only the label's height
        // or width is set, and the weighted wrapper shrinks to make room.
        currentLayout().show(mState, isRefreshing() ? Math.max(size, mRefreshSize) : size);
    }

    /** The header or footer: one label showing the pull, release or refreshing text and the last update. */
    private class LoadingLayout extends TextView {
        private CharSequence mPullLabel;
        private CharSequence mReleaseLabel = "Release to refresh...";
        private CharSequence mRefreshingLabel = "Loading...";
        private CharSequence mLastUpdatedLabel;
        private State mShown = State.RESET;

        LoadingLayout(Context context, boolean start) {
            super(context);
            mPullLabel = start ? "Pull to refresh..." : "Pull to load more...";
            setGravity(Gravity.CENTER);
            setVisibility(GONE);
        }

        void show(State state, int size) {
            mShown = state;
            updateText();
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                if (isVertical()) lp.height = size;
                else lp.width = size;
                setLayoutParams(lp);
            }
            setVisibility(size > 0 ? VISIBLE : GONE);
        }

        private void updateText() {
            CharSequence label = mShown == State.RELEASE_TO_REFRESH ? mReleaseLabel
                    : mShown == State.REFRESHING || mShown == State.MANUAL_REFRESHING ? mRefreshingLabel : mPullLabel;
            setText(mLastUpdatedLabel == null ? label : label + "\n" + mLastUpdatedLabel);
        }

        void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedLabel = label;
            updateText();
        }

        void setPullLabel(CharSequence label) {
            mPullLabel = label;
            updateText();
        }

        void setRefreshingLabel(CharSequence label) {
            mRefreshingLabel = label;
            updateText();
        }

        void setReleaseLabel(CharSequence label) {
            mReleaseLabel = label;
            updateText();
        }
    }
}
