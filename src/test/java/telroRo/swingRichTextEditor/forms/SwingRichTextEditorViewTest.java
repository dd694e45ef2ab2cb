/*
 * Runs the rich text editor inside a shell opened by ShellFixture and checks three things: the
 * commands its toolbar sends to the page, the image pick routed through the shell's activity
 * results, and the length limit applied when leaving a form. Each check reads the last JavaScript
 * evaluated on the editor's web view, so it must directly follow the action it is about. In setUp
 * the editor is placed straight into the shell, while the length test opens its form from a menu
 * row instead.
 */
package telroRo.swingRichTextEditor.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.elratix.swingmobilelib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.swingShellNode.SwingShellElementCollection;
import swingMain.classes.SwingAppliData;
import swingMain.formsv4.SwingIntentActivity;
import swingMain.formsv4.SwingIntentType;
import telroRo.swingControl.forms.SwingControlView;
import telroRo.swingRichTextEditor.classes.RichEditorView;
import telroRo.swingTextBox.forms.SwingTextBox;
import testutil.ShellFixture;

/** The rich text editor as a form of the shell: its toolbar and pickers, the image pick, the length rule */
@RunWith(RobolectricTestRunner.class)
public class SwingRichTextEditorViewTest {
    private SwingShellMainView shell;
    private SwingAppliData appliData;
    private SwingControlView form;
    private RichEditorView editor;

    @Before
    public void setUp() {
        shell = ShellFixture.openShell();
        appliData = shell.getApplicationData();
        // The control's body is the editor's starting HTML, and CDATA keeps that markup from being
        // parsed as part of the form XML, so the editor starts with <b>hi</b>.
        form = new SwingControlView(shell, "<form><control type=\"RichTextEditor\" name=\"notes\" x=\"0\" y=\"0\" width=\"300\" height=\"400\">"
                + "<![CDATA[<b>hi</b>]]></control></form>", appliData);
        shell.setContentView(form);
        // The editor is looked up by resource id inside this form, so it is the same view the
        // toolbar buttons act on.
        editor = form.findViewById(R.id.sw_richtexteditor_editor);
    }

    @After
    public void tearDown() {
        // The database is deleted after each test, since every setUp creates its tables again and
        // rows from one test would otherwise reach the next.
        appliData.getDatabase().deleteDatabase();
    }

    /**
     * Pending fragment transactions are run before the script is read, so any dialog the click
     * opens is attached before a test looks for it.
     */
    private String click(int actionId) {
        form.findViewById(actionId).performClick();
        shell.getFragmentManager().executePendingTransactions();
        return shadowOf(editor).getLastEvaluatedJavascript();
    }

    private void pickColor(int actionId, int color) {
        click(actionId);
        // The swatch is found by a tag equal to the boxed int color, so the picker's swatches must
        // be tagged with exactly that value or the lookup finds nothing.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewWithTag(color).performClick();
    }

    @Test
    public void formShowsTheEditorAndItsToolbarRunsCommands() {
        assertEquals("<b>hi</b>", editor.getHtml());
        ShadowWebView web = shadowOf(editor);
        // Robolectric's web view runs no page callbacks, so the test calls onPageFinished itself,
        // and only then does the editor push its content to the page.
        assertEquals("file:///android_asset/richtexteditor/editor.html", web.getLastLoadedUrl());
        // The page gets the content once loaded, and reports its changes back
        web.getWebViewClient().onPageFinished(editor, web.getLastLoadedUrl());
        // The HTML goes in as a quoted string with its slash escaped, so <b>hi</b> becomes
        // "<b>hi<\/b>".
        assertEquals("RE.setHtml(\"<b>hi<\\/b>\")", web.getLastEvaluatedJavascript());
        editor.onContentChange("<i>hi</i>");
        assertEquals("<i>hi</i>", editor.getHtml());

        assertEquals("RE.exec('bold', null)", click(R.id.sw_richtexteditor_action_bold));
        assertEquals("RE.exec('insertOrderedList', null)", click(R.id.sw_richtexteditor_action_insert_numbers));

        click(R.id.sw_richtexteditor_action_fontsize);
        // The third item, index 2, sends font size "3".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("RE.exec('fontSize', \"3\")", web.getLastEvaluatedJavascript());
        click(R.id.sw_richtexteditor_action_fontfamily);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("RE.setFontName(\"OpenSans-Regular\")", web.getLastEvaluatedJavascript());

        // The picked color is sent as hex without its alpha byte, so 0xFFE53935 gives "#E53935".
        pickColor(R.id.sw_richtexteditor_action_txt_color, 0xFFE53935);
        assertEquals("RE.exec('foreColor', \"#E53935\")", web.getLastEvaluatedJavascript());
        pickColor(R.id.sw_richtexteditor_action_bg_color, 0xFFFDD835);
        assertEquals("RE.exec('hiliteColor', \"#FDD835\")", web.getLastEvaluatedJavascript());
    }

    @Test
    public void imagePickedThroughTheShellIsInserted() throws Exception {
        // A real 8 by 8 PNG is written to disk so the editor can read the picked file and embed it
        // as a base64 data URI.
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(R.id.sw_richtexteditor_action_insert_image);
        Intent launched = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals(SwingIntentActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals(SwingIntentType.SINGLE_PICK_MEDIA, launched.getSerializableExtra("intentType"));
        // The shell keeps one registration for the pending pick until an answer to that request
        // arrives.
        assertEquals(1, shell.getStackIntentResult().size());

        // Another request's result is left to its own listener
        shell.launchIntent(new Intent(Intent.ACTION_VIEW).putExtra("requestCode", 405));
        // The answer to the other request reaches the shell but leaves the editor's registration
        // on the stack.
        shadowOf(shell).receiveResult(shadowOf(shell).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(1, shell.getStackIntentResult().size());

        // Answering the editor's own request with an imageUri extra inserts the image and removes
        // the registration.
        shadowOf(shell).receiveResult(launched, Activity.RESULT_OK, new Intent().putExtra("imageUri", Uri.fromFile(file).toString()));
        assertTrue(shadowOf(editor).getLastEvaluatedJavascript().startsWith("RE.insertImage(\"data:image\\/png;base64,"));
        assertTrue(shell.getStackIntentResult().isEmpty());

        // A cancelled pick inserts nothing and unregisters the view
        click(R.id.sw_richtexteditor_action_insert_image);
        // The last script is saved here so the check can show that the cancelled answer evaluates
        // nothing new.
        String before = shadowOf(editor).getLastEvaluatedJavascript();
        shadowOf(shell).receiveResult(shadowOf(shell).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(before, shadowOf(editor).getLastEvaluatedJavascript());
        assertTrue(shell.getStackIntentResult().isEmpty());
    }

    @Test
    public void formKeepsItsTextsToTheirMaximumLength() {
        // A form of the menu, opened and left as the shell does
        assertTrue(appliData.getDatabase().executeNonQueryWithString("INSERT INTO sw_data_confElement VALUES (1, 1, 'FORM', 'Notes', NULL, 1, '<form>"
                + "<control type=\"TextBox\" name=\"title\" x=\"0\" y=\"0\" width=\"300\" height=\"40\" maxLength=\"5\"/>"
                + "<control type=\"RichTextEditor\" name=\"notes\" x=\"0\" y=\"40\" width=\"300\" height=\"400\" maxLength=\"8\">&lt;b&gt;hi&lt;/b&gt;</control></form>', NULL)"));
        // The row inserted above is a FORM element holding a text box limited to 5 characters and
        // an editor limited to 8; its HTML is entity-escaped instead of CDATA and parses to the
        // same <b>hi</b>. menu is the view shown before the element opens.
        SwingShellSubView menu = shell.getCurrentView();
        // The collection built for "1" yields the inserted row as its first element, and opening
        // it makes the form the shell's current view.
        appliData.getShell().openElement(new SwingShellElementCollection(appliData, "1").get(0));
        SwingShellSubView notes = shell.getCurrentView();

        notes.findViewById(SwingTextBox.ID_TEXTBOX).performClick();
        EditText edition = (EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        edition.setText("Alice and Bob");
        // The 13-character text is cut to its first 5 characters as it is set.
        assertEquals("Alice", edition.getText().toString());

        // The markup counts: 9 characters, so back shows the message and the form stays
        shell.onBackPressed();
        assertEquals("Your text has 9 characters, but must not exceed 8 characters.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertSame(notes, shell.getCurrentView());
        ((RichEditorView) notes.findViewById(R.id.sw_richtexteditor_editor)).onContentChange("hi");
        // Two characters of content now fit the limit of 8, so this back press leaves the form for
        // the menu view.
        shell.onBackPressed();
        assertSame(menu, shell.getCurrentView());
    }
}
