/*
 * Shows a countdown to an end time as days, hours, minutes and tenths of seconds, refreshed every
 * 100 ms by a Handler tied to the thread that builds the view. setTimes stores the times and draws
 * once, and start posts a runnable that reschedules itself and then calls computeTimes.
 * computeTimes splits the remaining milliseconds into fields that setTimesText writes to the
 * inflated layout. When the end is reached, ticking stops, and ReloadData is called if a listener
 * is set. A wall-clock jump of over five minutes does the same, but only when a listener is set.
 */
package com.elvator.velmerio.tgwidgetgroup.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvator.velmerio.R;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.TimerTask;

public class TimeCountdownView extends LinearLayout {

    private Context mContext;
    private LinearLayout mLlDay;
    private TextView mTvDay;
    private TextView mTvHour;
    private TextView mTvMin;
    private TextView mTvSeconds;
    private long mServiceTime;
    private long mEndTime;
    private long mCurTime;
    private long mInterval;
    private long mDay;
    private long mHour;
    private long mMin;
    private double mSecond;
    private OnTimeCountdownViewListener mListener;

    public TimeCountdownView(Context context) {
        super(context);
        iniUI(context);
    }

    public TimeCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniUI(context);
    }

    public TimeCountdownView(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniUI(context);
    }

    /**
     * Inflates the countdown layout without a parent and adds it as a child of this LinearLayout,
     * keeping the day row and the four text fields that setTimesText writes.
     */
    public void iniUI(Context context) {
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout
                .tg_widget_time_countdown, null);
        mLlDay = (LinearLayout) view.findViewById(R.id.ll_day);
        mTvDay = (TextView) view.findViewById(R.id.tv_day);
        mTvHour = (TextView) view.findViewById(R.id.tv_hours);
        mTvMin = (TextView) view.findViewById(R.id.tv_minutes);
        mTvSeconds = (TextView) view.findViewById(R.id.tv_seconds);
        this.addView(view);
    }

    public void start() {
        // Removing first keeps a repeated start from queuing a second chain of ticks. The first
        // tick comes 100 ms later.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 100);
    }

    public void stop() {
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Times are epoch milliseconds, compared against Date.getTime. Interval is added to what
     * remains, and the view draws once right away without starting ticks.
     */
    public void setTimes(long serviceTime, long endTime, long interval) {
        mServiceTime = serviceTime;
        mEndTime = endTime;
        mInterval = interval;
        computeTimes();
    }


    private Handler mHandler = new Handler() {
    };

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Posting before computing lets computeTimes cancel this just-queued tick with
            // removeCallbacks. If the post came after, a stop made inside computeTimes would be
            // undone.
            mHandler.postDelayed(mRunnable, 100);
            computeTimes();
        }
    };

    public void computeTimes() {
        if (mEndTime != 0) {
            // A non-zero mCurTime means an earlier tick ran. It is zero on the first call and
            // after a reload.
            if (mCurTime != 0) {
                // A jump of more than five minutes since the last tick means the clock changed; reload
                long t = new Date().getTime() - mCurTime;
                // Both conditions must hold, so without a listener a jump is ignored and the tick
                // goes on.
                if (Math.abs(t) > 300000 && mListener != null) {
                    // Zeroing mCurTime makes the next computeTimes act as a first tick and skip
                    // the jump test.
                    mCurTime = 0;
                    mListener.ReloadData();
                    mHandler.removeCallbacks(mRunnable);
                    return;
                }
            }
            mCurTime = new Date().getTime();
            // Remaining ms = end - now + interval. For example, an end 10 000 ms ahead with an
            // interval of 2 000 gives 12 000.
            long total = mEndTime - (mCurTime - mInterval);
            // The first tick at or past the end triggers the reload (ticks are 100 ms apart, so
            // an exact zero is rarely seen), only when a listener is set. The breakdown below
            // still runs on this tick.
            if (total <= 0) {
                total = 0;
                if (mListener != null) {
                    mCurTime = 0;
                    mListener.ReloadData();
                }
                // Ticks stop even when no listener is set, leaving the display at zero until start
                // is called again.
                mHandler.removeCallbacks(mRunnable);
            }
            // Worked case: total 90 061 500 gives 1 day (3 661 500 left), then 1 hour (61 500
            // left), then 1 minute (1 500 left), then seconds (1500 / 100) / 10.0 = 1.5. Integer
            // division truncates, so 1 599 ms also shows 1.5.
            mDay = total / 1000 / 60 / 60 / 24;
            total -= mDay * 24 * 60 * 60 * 1000;
            mHour = total / 1000 / 60 / 60;
            total -= mHour * 60 * 60 * 1000;
            mMin = total / 1000 / 60;
            mSecond = ((total - mMin * 60 * 1000) / 100) / 10.0;
        } else {
            // An end time of zero means no target, so every field shows zero.
            mDay = mHour = mMin = 0;
            mSecond = 0;
        }
        setTimesText();
    }

    /**
     * Pads values below 10 to two digits: 7 becomes "07" and 123 stays "123".
     */
    public String formatIntValues(long value) {
        String str;
        if (value < 10) {
            str = "0" + value;
        } else {
            str = value + "";
        }
        return str;
    }


    public void setTimesText() {
        // The day row is hidden whenever under 24 hours remain.
        if (mDay == 0) {
            mLlDay.setVisibility(View.GONE);
        } else {
            mLlDay.setVisibility(View.VISIBLE);
        }
        mTvDay.setText(formatIntValues(mDay));
        mTvHour.setText(formatIntValues(mHour));
        mTvMin.setText(formatIntValues(mMin));
        // The pattern pads to two integer digits and one decimal, so 1.5 shows as "01.5".
        DecimalFormat df = new DecimalFormat("00.0");
        mTvSeconds.setText(df.format(mSecond));
    }

    public void setOnTimeCountdownViewListener(OnTimeCountdownViewListener listener) {
        mListener = listener;
    }

    public interface OnTimeCountdownViewListener {
        void ReloadData();
    }

    /**
     * Posting to the handler moves computeTimes off the timer thread and onto the handler's
     * thread, where the views are touched.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            mHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    computeTimes();
                }
            });
        }
    };
}
