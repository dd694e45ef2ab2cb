/*
 * Opens the app's shell through a shared fixture and shows each control type as the only control
 * of a form, counting its value-changed events. Text boxes are edited in an AlertDialog whose view
 * is an EditText, then confirmed or cancelled with its buttons; inline editions write the value as
 * the text changes instead. The tests cover display and password masks, multiline text without
 * tags and its maximum length, corner radii and tints, and a Back button that finishes the shell.
 * A combo box is chosen from a list dialog or a picker wheel. One test cuts the controls form out
 * of the seed SQL script and checks the children and frames it builds.
 */
package telroRo.swingControl.forms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import swingMain.classes.SwingAppliData;
import telroRo.SwingControlInterface;
import telroRo.swingButton.forms.SwingButton;
import telroRo.swingButtonAutoBg.SwingButtonAutoBg;
import telroRo.swingComboBox.classes.SwingComboBoxSelectionModeType;
import telroRo.swingComboBox.forms.SwingComboBox;
import telroRo.swingTextBox.forms.SwingTextBox;
import telroRo.swingTextBoxMultiline.forms.SwingTextBoxMultiline;

/** Each control as a form of the shell shows it and the user works it */
@RunWith(RobolectricTestRunner.class)
public class SwingControlViewControlsTest {
    private SwingShellMainView activity;
    private SwingAppliData appliData;
    /**
     * Counts the value changes of every control that control() builds in a test, until the test
     * resets it.
     */
    private int valueChanges;

    @Before
    public void setUp() {
        // The fixture opens the shell activity, whose application data every form here uses.
        activity = testutil.ShellFixture.openShell();
        appliData = activity.getApplicationData();
    }

    /** The only control of a form, shown on the shell, its value changes counted */
    @SuppressWarnings("unchecked")
    private <T> T control(String type, String configXml) {
        // The cast to T is unchecked, so a wrong type fails only where the caller uses the result.
        SwingControlView form = new SwingControlView(activity, "<form><control type=\"" + type + "\" name=\"c1\" x=\"0\" y=\"0\" width=\"300\" height=\"60\"><![CDATA["
                + configXml + "]]></control></form>", appliData);
        activity.setContentView(form);
        // Only controls that implement SwingControlInterface get the name check and the counter.
        if (form.getChildAt(0) instanceof SwingControlInterface) {
            SwingControlInterface control = (SwingControlInterface) form.getChildAt(0);
            assertEquals("c1", control.getControlProperties().getName());
            control.getValueChangedEventManager().addTarget(() -> valueChanges++);
        }
        return (T) form.getChildAt(0);
    }

    private AlertDialog edition() {
        // Each edition opens a new dialog, so the latest dialog is the one under test.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(int button) {
        edition().getButton(button).performClick();
        // Idling lets the work posted by the button click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText editionText() {
        // The dialog's content view must be the EditText itself.
        return (EditText) shadowOf(edition()).getView();
    }

    @Test
    public void seedFormShowsItsControlsAtTheirFrames() throws Exception {
        // The seed SQL holds the form XML as a quoted string, so the test cuts from the first
        // <form> after 'Controls' through </form>, seven characters long, and turns doubled quotes
        // back into single ones.
        String sql = new String(Files.readAllBytes(Paths.get("stubs/sync-server-seed.sql")), "UTF-8");
        sql = sql.substring(sql.indexOf("'Controls'"));
        String formXml = sql.substring(sql.indexOf("<form>"), sql.indexOf("</form>") + 7).replace("''", "'");
        SwingControlView form = new SwingControlView(activity, formXml, appliData);
        // The form has six children: child 1 is a text box, 3 a multiline box, 4 a combo with
        // three items, 5 the Back button.
        assertEquals(6, form.getChildCount());
        assertTrue(form.getChildAt(1) instanceof SwingTextBox);
        assertTrue(form.getChildAt(3) instanceof SwingTextBoxMultiline);
        assertEquals(3, ((SwingComboBox) form.getChildAt(4)).getItems().size());
        assertEquals("Back", ((SwingButton) form.getChildAt(5)).getText().toString());
        SwingControlView.LayoutParams frame = (SwingControlView.LayoutParams) form.getChildAt(1).getLayoutParams();
        // Frames are given in dp, so a top of 70 becomes 70 × density pixels, within one pixel.
        assertEquals(70 * activity.getResources().getDisplayMetrics().density, frame.topMargin, 1);
    }

    @Test
    public void textBoxIsEditedInItsEditionDialog() {
        SwingTextBox textBox = control("TextBox", "<config><placeHolder>Name</placeHolder></config>");
        EditText field = textBox.findViewById(SwingTextBox.ID_TEXTBOX);
        assertEquals("Name", field.getHint().toString());

        // A click opens the edition dialog instead of editing in place.
        field.performClick();
        editionText().setText("Alice");
        // OK writes the text to both the field and the value, and raises one change.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Alice", field.getText().toString());
        assertEquals("Alice", textBox.getControlProperties().getValue());
        assertEquals(1, valueChanges);

        // Cancel keeps the value and raises nothing
        field.performClick();
        // The dialog opens showing the current value.
        assertEquals("Alice", editionText().getText().toString());
        editionText().setText("Bob");
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Alice", textBox.getText());
        assertEquals(1, valueChanges);
    }

    @Test
    public void passwordTextBoxShowsItsMaskAndDisplayMaskFormatsTheShownText() {
        SwingTextBox password = control("TextBox", "<config><password>true</password></config>");
        EditText field = password.findViewById(SwingTextBox.ID_TEXTBOX);
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        field.performClick();
        // The field and its edition dialog both mask the text.
        assertTrue(editionText().getTransformationMethod() instanceof PasswordTransformationMethod);

        // The mask is a format pattern: %05d shows 42 as 00042, while getText and the value keep
        // 42.
        SwingTextBox number = control("TextBox", "<config><displayMask>%05d</displayMask></config>");
        number.getControlProperties().setValue("42");
        assertEquals("00042", ((EditText) number.findViewById(SwingTextBox.ID_TEXTBOX)).getText().toString());
        assertEquals("42", number.getText());
    }

    @Test
    public void multilineTextBoxShowsTextWithoutTagsAndIsEditedOnSeveralLines() {
        TextView textBox = control("TextBoxMultiline", "");
        ((SwingControlInterface) textBox).getControlProperties().setValue("<b>Hello</b>\nworld");
        // Tags are dropped from the shown text, but the line break stays.
        assertEquals("Hello\nworld", textBox.getText().toString());

        // taps within 200 ms of a scroll are ignored: let time pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        textBox.performClick();
        // The edition dialog accepts several lines.
        assertTrue((editionText().getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        editionText().setText("One\nTwo");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("One\nTwo", ((SwingControlInterface) textBox).getControlProperties().getValue());
        // There are two changes: one from setValue, one from OK.
        assertEquals(2, valueChanges);

        // the form's maxLength cuts the text typed in place too
        SwingControlView form = new SwingControlView(activity, "<form><control type=\"TextBoxMultiline\" name=\"notes\" maxLength=\"5\" x=\"0\" y=\"0\" width=\"300\" height=\"60\"></control></form>", appliData);
        // This form is never shown through control(), so its box has no counter; maxLength 5 keeps
        // "One\nT", the line break counting as one character.
        TextView limited = (TextView) form.getChildAt(0);
        limited.setText("One\nTwo");
        assertEquals("One\nT", limited.getText().toString());
    }

    @Test
    public void textBoxesDrawTheCornersGivenAndShowTheRightImageAfterTheText() {
        // Radii are given in dp and stored in pixels.
        float dp = activity.getResources().getDisplayMetrics().density;
        SwingTextBox textBox = control("TextBox", "<config><cornerTopLeft>8</cornerTopLeft><cornerBottomLeft>8</cornerBottomLeft><rightImageCode>ok</rightImageCode></config>");
        // GradientDrawable radii come as x, y pairs from top left clockwise: top left and bottom
        // left get 8 dp, the right corners 0.
        assertArrayEquals(new float[]{ 8 * dp, 8 * dp, 0, 0, 0, 0, 8 * dp, 8 * dp }, ((GradientDrawable) textBox.getBackground()).getCornerRadii(), 1);
        // The text field sits inside child 1, and the right image is child 2, after it.
        assertNotNull(textBox.getChildAt(1).findViewById(SwingTextBox.ID_TEXTBOX));
        assertEquals(SwingTextBox.ID_RIGHT_IMAGE, textBox.getChildAt(2).getId());

        // a color resource tints the field with its color
        textBox.setBgResource(android.R.color.holo_red_dark);
        // The tint is read by reflection from the mTint field of the field background's constant
        // state.
        Object skin = textBox.findViewById(SwingTextBox.ID_TEXTBOX).getBackground().getConstantState();
        // holo_red_dark is 0xFFCC0000 on the platform.
        assertEquals(0xFFCC0000, ((ColorStateList) ReflectionHelpers.getField(skin, "mTint")).getDefaultColor());

        SwingTextBoxMultiline multiline = control("TextBoxMultiline", "");
        multiline.setCornerRadius(null, null, null, null, 6, 6, null);
        // setCornerRadius's fifth and sixth arguments set the top-right and bottom-right corners
        // to 6 dp; the corners given as null stay at 0.
        assertArrayEquals(new float[]{ 0, 0, 6 * dp, 6 * dp, 6 * dp, 6 * dp, 0, 0 }, ((GradientDrawable) multiline.getBackground()).getCornerRadii(), 1);
    }

    @Test
    public void inlineTextBoxesWithADisplayMaskKeepTheValueAndTellEachChangeOnce() {
        // inlineEdition 1 lets the user type in place, and the "%s kg" mask only changes the shown
        // text.
        SwingTextBox textBox = control("TextBox", "<config><inlineEdition>1</inlineEdition><displayMask>%s kg</displayMask></config>");
        EditText field = textBox.findViewById(SwingTextBox.ID_TEXTBOX);
        textBox.getControlProperties().setValue("12");
        assertEquals("12 kg", field.getText().toString());
        assertEquals("12", textBox.getText());
        assertEquals("12", textBox.getControlProperties().getValue());
        // setValue raised one change.
        assertEquals(1, valueChanges);
        // typed in place, the text is taken as it is
        field.setText("7");
        assertEquals("7", textBox.getControlProperties().getValue());
        // Typing in place raised the second change.
        assertEquals(2, valueChanges);

        // The counter is reset so that only the multiline box's changes count.
        valueChanges = 0;
        SwingTextBoxMultiline multiline = control("TextBoxMultiline", "");
        multiline.getControlProperties().setInlineEdition(true);
        multiline.getControlProperties().setDisplayMask("%s kg");
        // setText with false shows the masked text but neither stores the value nor raises a
        // change.
        multiline.setText("5", false);
        assertEquals("5 kg", multiline.getText().toString());
        assertEquals("", multiline.getControlProperties().getValue());
        assertEquals(0, valueChanges);
        // With true, the value is stored without the mask and one change is raised.
        multiline.setText("5", true);
        assertEquals("5", multiline.getControlProperties().getValue());
        assertEquals(1, valueChanges);
    }

    @Test
    public void buttonShowsItsConfigurationAndItsBackActionLeavesTheView() {
        SwingButton button = control("Button", "<config><text>Back</text><textColor>FFFFFF</textColor><backgroundColor>2F3B46</backgroundColor><action>Back</action></config>");
        assertEquals("Back", button.getText().toString());
        // textColor FFFFFF gives white text.
        assertEquals(Color.WHITE, button.getCurrentTextColor());

        button.performClick();
        // The Back action finishes the shell activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void comboChoiceInListOrWheelSelectsItsKeyAndFiresItsEvent() {
        SwingComboBox combo = control("ComboBox", "<items hint=\"Country\"><item key=\"FR\">France</item><item key=\"DE\">Germany</item><item key=\"IT\">Italy</item></items>");
        TextView shown = (TextView) combo.getChildAt(0);
        // The hint shows while nothing is chosen.
        assertEquals("Country", shown.getHint().toString());

        combo.performClick();
        // In the default mode the dialog is a list; choosing item 1 closes it and selects DE.
        shadowOf(edition()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(edition().isShowing());
        assertEquals("DE", combo.getSelectedValue());
        assertEquals("DE", combo.getControlProperties().getValue());
        assertEquals("Germany", shown.getText().toString());
        assertEquals(1, valueChanges);

        // Picker mode opens a NumberPicker set to the current index, 1 for Germany.
        combo.setSelectionMode(SwingComboBoxSelectionModeType.PickerView);
        combo.performClick();
        NumberPicker picker = (NumberPicker) shadowOf(edition()).getView();
        assertEquals(1, picker.getValue());
        picker.setValue(2);
        // Setting the wheel to 2 and confirming selects Italy's key and raises the second change.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("IT", combo.getSelectedValue());
        assertEquals(2, valueChanges);
    }

    @Test
    public void autoBgButtonShowsItsColourOnlyWhileSelected() {
        // Built outside a form with no attributes, so it has no counter.
        SwingButtonAutoBg button = new SwingButtonAutoBg(activity, null);
        button.setBackgroundColor(0xFF2F3B46);
        int unselected = ((ColorDrawable) button.getBackground()).getColor();
        // While unselected, the background shows a color other than the one set.
        assertNotEquals(0xFF2F3B46, unselected);
        button.setSelected(true);
        assertEquals(0xFF2F3B46, ((ColorDrawable) button.getBackground()).getColor());
        button.setSelected(false);
        // Deselecting brings back the earlier background color.
        assertEquals(unselected, ((ColorDrawable) button.getBackground()).getColor());
    }
}
