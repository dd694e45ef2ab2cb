/*
 * Runs the SwingMobile launcher under Robolectric and follows the activities it starts. The first
 * test checks the static flags and parameters set at start. It also checks that the v4 main
 * activity shows the company form with the automatic device format checked. The second test feeds
 * result codes to onActivityResult and checks which activity each one opens, or whether the
 * launcher finishes.
 */
package com.elratix.swingmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import swingMain.formsv4.SwingCompanyView;
import swingMain.formsv4.SwingMobileMainActivity_v4;

@RunWith(RobolectricTestRunner.class)
public class SwingMobileTest {

    @Test
    public void startSetsTheParametersAndShowsTheCompanyForm() {
        SwingMobile launcher = Robolectric.buildActivity(SwingMobile.class).setup().get();

        assertTrue(SwingMobileApplication.swingMobileStarted);
        assertTrue(SwingMobileApplication.swingV4);
        assertTrue(SwingMobileApplication.weavy);
        assertEquals("ISB", SwingMobileApplication.getParameter("DEFAULT_COMPANY_CODE"));
        // The launcher hands over to the v4 main activity, and this intent is reused to build it.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SwingMobileMainActivity_v4.class.getName(), started.getComponent().getClassName());

        SwingMobileMainActivity_v4 main = Robolectric.buildActivity(SwingMobileMainActivity_v4.class, started).setup().get();
        View form = main.findViewById(R.id.sw_main_formcontainer);
        // The company view is expected as the first child of the form container.
        SwingCompanyView companyView = (SwingCompanyView) ((android.view.ViewGroup) form).getChildAt(0);
        assertEquals(View.VISIBLE, companyView.getVisibility());
        // The weavy form offers the three device formats, the automatic one checked
        assertEquals(SwingMobileApplication.DEVICE_FORMAT_AUTO,
                ((android.widget.RadioGroup) companyView.findViewById(R.id.sw_radio_group)).getCheckedRadioButtonId());
    }

    @Test
    public void resultCodesOfTheMainActivity() {
        SwingMobile launcher = Robolectric.buildActivity(SwingMobile.class).setup().get();
        // Consumes the start made during setup, so the later reads see only the starts caused by
        // the results.
        shadowOf(launcher).getNextStartedActivity();

        launcher.onActivityResult(0, 279816990, new Intent());
        assertEquals("oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView",
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        launcher.onActivityResult(0, -1309991424, new Intent());
        assertEquals(SwingMobileMainActivity_v4.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // Result code 0 ends with the launcher finishing.
        launcher.onActivityResult(0, 0, new Intent());
        assertTrue(launcher.isFinishing());
    }
}
