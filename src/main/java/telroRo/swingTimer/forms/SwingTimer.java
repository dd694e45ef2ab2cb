/*
 * A horizontal control that runs a repeating countdown of interval seconds, started and stopped by
 * clicks on itself or either of its two child bars while enabled. start shows the spinner, fills
 * the progress bar and starts a CountDownTimer. Each 200 ms tick shrinks the bar in proportion to
 * the time left. onFinish raises the tick event, then calls start again while isStarted holds.
 * stop cancels the timer, hides the spinner and empties the bar, and release stops a running timer
 * before dropping its references.
 */
package telroRo.swingTimer.forms;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elratix.swingmobilelib.R;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import oblaVex.swingDebug.outline.SwingOutlineLinearLayout;
import oblaVex.swingUtils.SwingConvert;

public class SwingTimer extends SwingOutlineLinearLayout implements SwingControlInterface, View.OnClickListener
{
    /**
     * Chooses whether a click stops or starts, and whether a finished countdown begins another.
     */
    private boolean isStarted;

    // 1 second until setInterval, as a zero-length countdown would finish and restart at once, without end
    private int interval = 1;

    /**
     * Called once at the end of every countdown; the repeating tick that listeners receive.
     */
    private SwingEventManager tickEventManager;

    private SwingControlProperties controlProperties;

    private ProgressBar activityIndicator;
    private ProgressBar progressView;

    /**
     * Each start assigns a fresh CountDownTimer here, and stop cancels the one held.
     */
    private CountDownTimer timer;

    public SwingTimer(Context context)
    {
        super(context);

        this.controlProperties = new SwingControlProperties();
        this.controlProperties.setSwControl(this);
        this.controlProperties.setFrame(0,0,0,0);

        this.tickEventManager = new SwingEventManager();

        // init the container view
        this.initDisplay();

        // the object is clickable
        this.setOnClickListener(this);
        // propagate the click to the activity indicator too
        this.activityIndicator.setOnClickListener(this);
        // propagate the click
        this.progressView.setOnClickListener(this);
    }

    @Override
    public void release()
    {
        // Cancelling first keeps a pending countdown from reaching onFinish after the event
        // manager is cleared.
        if (this.isStarted)
            this.stop();
        this.timer = null;
        this.controlProperties = null;
        this.tickEventManager = null;
    }

    public SwingEventManager getTickEventManager() {
        return tickEventManager;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        // Interval in seconds. 0 or less becomes 1 so a countdown never has zero or negative length.
        this.interval = (interval<=0) ? 1: interval;
    }

    @Override
    public SwingControlProperties getControlProperties() {
        return this.controlProperties;
    }

    @Override
    public SwingEventManager getValueChangedEventManager() {
        // A timer holds no value, so there is no value-changed manager to hand out.
        return null;
    }

    @Override
    public void viewActivation(boolean active) {

    }

    @Override
    public void updateDisplay() {

    }

    @Override
    public void updateFrame() {

    }

    @Override
    public void updateImage() {

    }

    @Override
    public void updateValue() {

    }

    private void initDisplay() {
        // init the orientation as horizontal
        this.setOrientation(LinearLayout.HORIZONTAL);

        // An 8 dp gap, converted to pixels, separates the spinner from the progress bar on its
        // right.
        int indicatorMargin = SwingConvert.dpValueOf(8,this.getContext());
        // create the indicator
        Log.d("INDICATOR", "SwingTimer");

        this.activityIndicator = new ProgressBar(this.getContext(),null,android.R.attr.progressBarStyleSmall);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(0, 0, indicatorMargin, 0);
        this.activityIndicator.setLayoutParams(layoutParams);
        this.activityIndicator.setIndeterminateDrawable(this.getContext().getResources().getDrawable(R.drawable.loading_animation));
        this.activityIndicator.setIndeterminate(true);
        // add this component
        this.addView(this.activityIndicator);

        // creates the progress
        this.progressView = new ProgressBar(this.getContext(),null,android.R.attr.progressBarStyleHorizontal);
        // Zero width with weight 1 gives the progress bar all the width the spinner leaves.
        LayoutParams progressLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT,1);
        progressLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        this.progressView.setLayoutParams(progressLayoutParams);
        this.progressView.setProgressDrawable(this.getContext().getResources().getDrawable(R.drawable.progress_bar_style));
        this.progressView.setMax(100);
        this.progressView.setProgress(0);
        // add this component
        this.addView(this.progressView);

        // The spinner stays hidden until start makes it visible.
        this.activityIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view)
    {
        // A disabled control ignores clicks; an enabled one toggles between running and stopped.
        if (this.controlProperties.isEnabled())
        {
            if (this.isStarted)
                this.stop();
            else
                this.start();
        }
    }

    public void start() {
        // launch the indicator
        this.activityIndicator.setVisibility(View.VISIBLE);
        // The bar starts full and drains as the countdown runs.
        this.progressView.setProgress(100);

        this.isStarted = true;

        this.timer = registerNewTimer();
        this.timer.start();
    }

    private CountDownTimer registerNewTimer()
    {
        // Progress points per millisecond left: interval 5 gives 100 / 5000 = 0.02, so 2500 ms
        // left shows 50.
        double percent =  100.0 / (this.interval * 1000);

        // Runs for interval * 1000 ms and ticks every 200 ms.
        return new CountDownTimer(this.interval * 1000, 200)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                try
                {
                    progressView.setProgress((int) (percent * millisUntilFinished));
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    // Cancelling stops further ticks and also this countdown's onFinish, so no
                    // tick event or restart follows the failure.
                    this.cancel();
                }
            }

            @Override
            public void onFinish()
            {
                // The tick event fires before the restart check, so a handler that calls stop
                // leaves isStarted false and ends the cycle.
                try
                {
                    // raise the event
                    tickEventManager.callMethod();
                    // if the timer is still started
                    if (isStarted) {
                        // rinitializes the settings
                        SwingTimer.this.start();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        };
    }

    public void stop()
    {
        this.activityIndicator.setVisibility(View.INVISIBLE);
        // timer is still null when stop runs before any start.
        if (this.timer != null) this.timer.cancel();
        this.progressView.setProgress(0);
        this.isStarted = false;
    }

    @Override
    public void beginEdition() {
    }

    @Override
    public void endEdition() {
    }
}
