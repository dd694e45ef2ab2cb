/*
 * Tests the timer control as a form builds it: SwingControlView parses a Timer control with its
 * config from CDATA, and the test reads it back as the form's first child. Time moves only when
 * Robolectric's main looper is idled for a given span, so a tick fires once that span passes its
 * delay. The control shows a spinner while running and a bar that counts down each interval.
 */
package telroRo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import oblaVex.swingApplication.SwingApplication;
import swingMain.classes.SwingAppliData;
import telroRo.swingControl.forms.SwingControlView;
import telroRo.swingTimer.forms.SwingTimer;

/** The timer as a form shows it: a tap starts it, each interval ends with the tick event, a tap stops it */
@RunWith(RobolectricTestRunner.class)
public class SwingTimerTest {

    private SwingTimer timerOfForm(String config) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwingControlView form = new SwingControlView(activity, "<form><control type=\"Timer\" name=\"t\" x=\"0\" y=\"0\" width=\"200\" height=\"30\"><![CDATA["
                + config + "]]></control></form>", new SwingAppliData(activity, new SwingApplication(activity)));
        // Setting the form as content attaches the timer to the activity's window, as a shown form
        // would be.
        activity.setContentView(form);
        return (SwingTimer) form.getChildAt(0);
    }

    @Test
    public void ticksAtEachIntervalUntilTappedAgain() {
        // An interval of 2 means a tick every 2000 ms of looper time.
        SwingTimer timer = timerOfForm("<timer interval=\"2\"/>");
        assertEquals("t", timer.getControlProperties().getName());
        AtomicInteger ticks = new AtomicInteger();
        timer.getTickEventManager().addTarget(() -> ticks.incrementAndGet());
        ProgressBar spinner = (ProgressBar) timer.getChildAt(0);
        ProgressBar bar = (ProgressBar) timer.getChildAt(1);
        assertEquals(View.INVISIBLE, spinner.getVisibility());

        timer.performClick();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The bar starts full at 100 and falls during the interval; after 1000 of 2000 ms it must
        // be near half, between 30 and 70.
        assertEquals(100, bar.getProgress());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(0, ticks.get());
        assertTrue("bar empties: " + bar.getProgress(), bar.getProgress() > 30 && bar.getProgress() < 70);
        // 2100 ms in all passes the first 2000 ms mark, giving one tick; 2000 more reach the
        // second.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(1, ticks.get());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(2, ticks.get());

        // A second tap stops the timer, hides the spinner and empties the bar; ten more seconds
        // bring no tick.
        timer.performClick();
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertEquals(0, bar.getProgress());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(2, ticks.get());
    }

    @Test
    public void intervalZeroNegativeUnreadableOrUnsetIsOneSecond() {
        // Zero, a negative value, a broken config and an empty one must all give 1 second, so 1100
        // ms yields exactly one tick.
        for (String config : new String[]{ "<timer interval=\"0\"/>", "<timer interval=\"-2\"/>", "<timer interval=", "" }) {
            SwingTimer timer = timerOfForm(config);
            assertEquals(config, 1, timer.getInterval());
            AtomicInteger ticks = new AtomicInteger();
            timer.getTickEventManager().addTarget(() -> ticks.incrementAndGet());
            timer.performClick();
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            assertEquals(config, 1, ticks.get());
            // Each timer is released before the next case, so its pending ticks cannot run during
            // the next idle.
            timer.release();
        }
        // a timer whose interval was never set ticks each second too, and the tap returns
        SwingTimer timer = new SwingTimer(Robolectric.buildActivity(Activity.class).setup().get());
        AtomicInteger ticks = new AtomicInteger();
        timer.getTickEventManager().addTarget(() -> ticks.incrementAndGet());
        timer.performClick();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(1, ticks.get());
    }
}
