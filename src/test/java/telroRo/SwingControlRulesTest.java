/*
 * Checks building blocks the controls share, on a shell activity opened by a fixture. These are
 * the SwingControlEdition dialog that edits a value and reports whether it was validated, key
 * lookup in SwingCollection, dispatch in SwingEventManager, SwingStringEx display masks, and the
 * XML config parsers of buttons and text boxes. Edition tests idle the main looper, then read the
 * dialog Robolectric last showed. Each editionDidFinish flag goes into a list kept per test
 * instance.
 */
package telroRo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUITheme.SwingUITheme;
import swingMain.classes.SwingAppliData;
import telroRo.swingButton.classes.SwingButtonActionType;
import telroRo.swingButton.classes.SwingButtonConfig;
import telroRo.swingTextBox.classes.SwingTextBoxConfig;
import telroRo.swingTextBox.forms.SwingTextBox;

/** The rules the controls rest on: edition, events, display masks and string helpers, configuration parsers */
@RunWith(RobolectricTestRunner.class)
public class SwingControlRulesTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh shell and an empty finished
     * list.
     */
    private final SwingShellMainView activity = testutil.ShellFixture.openShell();
    private final ArrayList<Boolean> finished = new ArrayList<>();

    private SwingControlEdition edition(SwingControlEditionModeType mode, boolean validateButton) {
        // Only the second boolean is the validateButton argument; the text test sets it so the
        // dialog has a positive button to click.
        SwingControlEdition edition = new SwingControlEdition("Title", mode, true, validateButton, true, false, activity, new SwingUITheme(activity));
        edition.setListener(new SwingControlEditionListener() {
            @Override
            public void editionDidStart() {
            }

            @Override
            public void editionDidFinish(boolean validated) {
                // Flags are appended in finish order, so a validate followed by a cancel reads
                // "[true, false]".
                finished.add(validated);
            }
        });
        return edition;
    }

    private AlertDialog shown() {
        // Dialogs appear through the main looper, so it is idled before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void textEditionLimitsLengthAndClosingTheDialogCancels() {
        SwingControlEdition edition = edition(SwingControlEditionModeType.TextViewSingleLine, true);
        // With a maximum of 3, the typed "abcdef" must come back as "abc" once validated.
        edition.setMaxTextLength(3);
        edition.setValue("ab");
        edition.showEdition();
        EditText text = (EditText) shadowOf(shown()).getView();
        assertEquals(InputType.TYPE_CLASS_TEXT, text.getInputType());
        text.setText("abcdef");
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("abc", edition.getValue());

        edition.showEdition();
        ((EditText) shadowOf(shown()).getView()).setText("xyz");
        // Cancelling the dialog, rather than pressing a button, must keep the previous value and
        // finish with validated false.
        shown().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("abc", edition.getValue());
        assertEquals("[true, false]", finished.toString());
    }

    @Test
    public void collectionFindsKeysPastAnItemWithoutKey() {
        SwingCollection items = new SwingCollection();
        // An item with a null key comes first; lookups for "a" and "b" must pass over it without
        // failing on its key.
        items.addItem(null, "none");
        items.addItem("a", "A");
        items.addItem("b", "B");
        assertEquals("A", items.getValueForItemWithKey("a"));
        assertEquals("B", items.getItemWithKey("b").value);
        assertNull(items.getItemWithKey("c"));
        items.removeItemWithKey("a");
        // With "a" removed, "b" moves from index 2 to 1, and the null-key item still counts in the
        // size.
        assertEquals(1, items.getIndexForItemWithKey("b"));
        assertEquals(2, items.size());
    }

    @Test
    public void eventManagerCallsEveryTargetInOrderDespiteAFailingOne() {
        SwingEventManager event = new SwingEventManager();
        StringBuilder calls = new StringBuilder();
        event.addTarget(() -> calls.append("a"));
        // The middle target throws, yet the third must still run; a second callMethod repeats the
        // same order, giving "acac".
        event.addTarget(() -> { throw new IllegalStateException(); });
        event.addTarget(() -> calls.append("c"));
        event.callMethod();
        event.callMethod();
        assertEquals("acac", calls.toString());
    }

    @Test
    public void displayMaskFormatsTextOrNumberAndLeavesWhatDoesNotFit() {
        assertEquals("12 kg", SwingStringEx.formatString("12", "%s kg"));
        // "%05d" pads a number to five digits; "abc" is no number, so it is returned unchanged,
        // and an empty value stays empty rather than becoming " kg".
        assertEquals("00042", SwingStringEx.formatString("42", "%05d"));
        assertEquals("abc", SwingStringEx.formatString("abc", "%05d"));
        assertEquals("", SwingStringEx.formatString("", "%s kg"));
    }

    @Test
    public void configParsersReadTheirSettingsAndStopAtAFault() {
        SwingUITheme theme = new SwingUITheme(activity);
        SwingButtonConfig button = new SwingButtonConfig(activity, "<config><model>1</model><imageCode>ok</imageCode><action>Back</action></config>", theme);
        assertEquals(1, button.getModel());
        assertEquals("ok", button.getImageCode());
        assertEquals(SwingButtonActionType.Back, button.getAction());

        // a bad value stops the parse: what was read before stays, the rest keeps its default
        button = new SwingButtonConfig(activity, "<config><model>2</model><action>Fly</action><imageCode>ok</imageCode></config>", theme);
        assertEquals(2, button.getModel());
        // "Fly" is no SwingButtonActionType, so the action stays null, and imageCode, which comes
        // after it, keeps its null default.
        assertNull(button.getAction());
        assertNull(button.getImageCode());

        SwingAppliData appliData = activity.getApplicationData();
        SwingTextBox textBox = new SwingTextBox(activity, appliData);
        // applyConfig copies the parsed settings onto the control's properties and its inner
        // EditText.
        new SwingTextBoxConfig(appliData, "<config><password>true</password><placeHolder>Code</placeHolder><inlineEdition>1</inlineEdition></config>", theme).applyConfig(textBox);
        assertTrue(textBox.getControlProperties().isPassword());
        assertTrue(textBox.getControlProperties().isInlineEdition());

        // a bad XML keeps every default
        textBox = new SwingTextBox(activity, appliData);
        // The XML breaks off inside a tag, so no setting is applied: no password mode and no hint.
        new SwingTextBoxConfig(appliData, "<config><password>true</password", theme).applyConfig(textBox);
        assertFalse(textBox.getControlProperties().isPassword());
        assertNull(((EditText) textBox.findViewById(SwingTextBox.ID_TEXTBOX)).getHint());
    }
}
