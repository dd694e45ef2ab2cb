/*
 * Shows alert dialogs from any thread by posting their creation to the main looper, or by running
 * it at once when already there. Information messages return at once. Questions block the caller
 * until a button is pressed: off the UI thread by waiting on a latch, on it by running a nested
 * message loop that a posted task leaves by throwing AnswerGiven.
 */
package oblaVex.swingUtils.ui.message;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;

/**
 * Messages shown to the user. They may be asked for from any thread: the dialog always opens on the
 * UI thread. A modal message can only be closed with its button.
 */
public class SwingMessageBox {

    /** Leaves the nested message loop of a question asked on the UI thread */
    private static class AnswerGiven extends RuntimeException {
    }

    public static void showInfoMessage(String message, Context context) {
        showInfoMessage(null, message, context, true);
    }

    public static void showInfoMessage(String message, Context context, boolean modal) {
        showInfoMessage(null, message, context, modal);
    }

    public static void showInfoMessage(String title, String message, Context context) {
        showInfoMessage(title, message, context, true);
    }

    public static void showInfoMessage(final String title, final String message, final Context context, final boolean modal) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(!modal)
                        .setPositiveButton(SwingLanguage.getInstance().getTextWithKey("App_OK", SwingLanguageKeys.App_OK), null)
                        .show();
            }
        });
    }

    /**
     * Asks a question and waits for the answer: 1 for the first button, 2 for the second. On the UI
     * thread the wait runs the thread's messages until the answer is given.
     */
    public static int showQuestionMessage(final String title, final String message, final String firstButton, final String secondButton, final Context context) {
        // A one-element array so the button listeners can write the answer; it stays 0 if no
        // button was pressed, for example after an interrupted wait.
        final int[] answer = { 0 };
        final CountDownLatch answered = new CountDownLatch(1);
        // Decided before the dialog is shown, because it picks how this call waits.
        final boolean onUiThread = Looper.myLooper() == Looper.getMainLooper();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(firstButton, (dialog, which) -> answer(1))
                        .setNegativeButton(secondButton, (dialog, which) -> answer(2))
                        .show();
            }

            private void answer(int button) {
                answer[0] = button;
                answered.countDown();
                if (onUiThread) {
                    // Posted rather than thrown here, so the click handler finishes before the
                    // nested loop unwinds.
                    new Handler(Looper.getMainLooper()).post(() -> { throw new AnswerGiven(); });
                }
            }
        });
        if (onUiThread) {
            try {
                // Runs the UI thread's messages, the dialog's clicks among them, until the posted
                // AnswerGiven leaves the loop.
                Looper.loop();
            } catch (AnswerGiven e) {
                // The answer is given
            }
        }
        else {
            try {
                answered.await();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag for the caller; the answer returned is then 0.
                Thread.currentThread().interrupt();
            }
        }
        return answer[0];
    }

    private static void runOnUiThread(Runnable runnable) {
        // On the main thread the dialog is built now, so it exists before showQuestionMessage
        // enters its loop.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        }
        else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
