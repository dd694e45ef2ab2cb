/*
 * Drives SwingIntentActivity under Robolectric the way a caller starts it: a type, a single-pick
 * flag, an output Uri and a request code. The test captures the picker or camera intent the
 * activity launches for a result, feeds an answer back, and checks what the activity returns
 * before it finishes. The helper run asserts the contract shared by every path, that the activity
 * finishes and echoes the request code. That leaves each test to check only the Uri extra, the
 * result code or the launched intent. One test rebuilds the activity while its launch is still
 * pending.
 */
package swingMain.formsv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SwingIntentActivityTest {
    /**
     * IMG1 is also passed as the camera output target in the start intent, so the camera test can
     * compare against it.
     */
    private static final Uri IMG1 = Uri.parse("content://media/picker/0/images/1");
    private static final Uri IMG2 = Uri.parse("content://media/picker/0/images/2");
    /**
     * Holds the intent the activity launched, so a test can answer that exact request and inspect
     * the camera intent afterwards.
     */
    private Intent launched;

    /** Starts the activity as the rich text editor does, answers the launched picker/camera, returns the shadow */
    private ShadowActivity run(SwingIntentType type, boolean single, int resultCode, Intent answer) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SwingIntentActivity.class)
                .putExtra(SwingIntentActivity.INTENT_TYPE, type)
                .putExtra(SwingIntentActivity.IS_SINGLE_PICK, single)
                .putExtra(MediaStore.EXTRA_OUTPUT, IMG1)
                .putExtra("requestCode", 404);
        // setup() runs create, start and resume, and by then the activity must have launched its
        // picker or camera; otherwise the next started activity below would be null.
        SwingIntentActivity activity = Robolectric.buildActivity(SwingIntentActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        launched = shadow.getNextStartedActivityForResult().intent;
        // receiveResult delivers the answer to the activity's onActivityResult with the request
        // code of the captured launch.
        shadow.receiveResult(launched, resultCode, answer);
        // Every outcome, including a cancel with a null answer, must end the activity and carry
        // the request code back.
        assertTrue(activity.isFinishing());
        assertEquals(404, shadow.getResultIntent().getIntExtra("requestCode", 0));
        return shadow;
    }

    @Test
    public void singlePickReturnsItsUri() {
        // A single pick answers with the Uri as the intent's data, not as clip data.
        ShadowActivity shadow = run(SwingIntentType.SINGLE_PICK_MEDIA, true, Activity.RESULT_OK, new Intent().setData(IMG1));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(IMG1.toString(), shadow.getResultIntent().getStringExtra(SwingIntentActivity.IMAGE_URI));
    }

    @Test
    public void multiplePickJoinsUrisWithSemicolons() {
        // Multiple picks answer through ClipData; with two items the expected text is IMG1, ";",
        // IMG2, ";", with a separator after every Uri, the last included.
        ClipData clip = ClipData.newRawUri(null, IMG1);
        clip.addItem(new ClipData.Item(IMG2));
        Intent answer = new Intent();
        answer.setClipData(clip);
        ShadowActivity shadow = run(SwingIntentType.MULTIPLE_PICK_MEDIA, false, Activity.RESULT_OK, answer);
        // The default of true makes this fail if the extra is absent, so the flag must be present
        // and false.
        assertFalse(shadow.getResultIntent().getBooleanExtra(SwingIntentActivity.IS_SINGLE_PICK, true));
        assertEquals(IMG1 + ";" + IMG2 + ";", shadow.getResultIntent().getStringExtra(SwingIntentActivity.IMAGE_URI));
    }

    @Test
    public void cancelledPickReturnsNoUri() {
        // A null answer with RESULT_CANCELED must still produce a result intent with the request
        // code, only without the Uri extra.
        ShadowActivity single = run(SwingIntentType.SINGLE_PICK_MEDIA, true, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, single.getResultCode());
        assertFalse(single.getResultIntent().hasExtra(SwingIntentActivity.IMAGE_URI));
        ShadowActivity multiple = run(SwingIntentType.MULTIPLE_PICK_MEDIA, false, Activity.RESULT_CANCELED, null);
        assertFalse(multiple.getResultIntent().hasExtra(SwingIntentActivity.IMAGE_URI));
    }

    @Test
    public void recreatedActivityLaunchesNothingAgainAndGetsTheResult() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SwingIntentActivity.class)
                .putExtra(SwingIntentActivity.INTENT_TYPE, SwingIntentType.SINGLE_PICK_MEDIA).putExtra("requestCode", 404);
        ActivityController<SwingIntentActivity> controller = Robolectric.buildActivity(SwingIntentActivity.class, start).setup();
        launched = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // recreate destroys and rebuilds the activity from its saved state; the new instance must
        // know a launch is pending and not open a second picker.
        controller.recreate();
        ShadowActivity shadow = shadowOf(controller.get());
        assertNull(shadow.getNextStartedActivityForResult());
        // The answer to the first instance's launch reaches the new instance, which must still
        // return the request code it was started with.
        shadow.receiveResult(launched, Activity.RESULT_OK, new Intent().setData(IMG2));
        assertEquals(IMG2.toString(), shadow.getResultIntent().getStringExtra(SwingIntentActivity.IMAGE_URI));
        assertEquals(404, shadow.getResultIntent().getIntExtra("requestCode", 0));
    }

    @Test
    public void cameraReturnsItsResultCode() {
        // The camera sends no answer intent; the activity reports only the result code, and the
        // picture goes to the output Uri given at start.
        ShadowActivity shadow = run(SwingIntentType.OPEN_CAMERA, true, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, launched.getAction());
        // The output Uri from the start intent must reach the capture intent unchanged.
        assertEquals(IMG1, launched.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }
}
