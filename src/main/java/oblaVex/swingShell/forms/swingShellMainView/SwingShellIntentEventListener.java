package oblaVex.swingShell.forms.swingShellMainView;

import android.content.Intent;

/**
 * What the shell hands on to the objects in its stack of intent listeners: the results of the
 * activities they started, new intents, the activity's pause and resume, and back presses.
 */
public interface SwingShellIntentEventListener {

    void onIntentFinished(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onResume();

    void onPause();

    /** True when the listener consumed the back press */
    boolean onBackPressed();
}
