/*
 * Builds a rich text editing panel from an inflated layout and sends each toolbar button click
 * either to a formatting call on the embedded editor or to a picker dialog whose callback applies
 * the chosen font, size or color. Images arrive by two paths: a file path decoded at half
 * resolution, or a single-image pick launched through the shell whose result comes back in
 * onIntentFinished. Both paths end in insertBase64Bitmap, which embeds the picture as a PNG data
 * URI. The image toolbar button itself only notifies the listener and the event manager.
 * validateLength checks the HTML against an optional limit and shows a message when it is
 * exceeded.
 */
package telroRo.swingRichTextEditor.forms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.colorpicker.ColorPickerDialog;
import com.elratix.swingmobilelib.R;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;

import telroRo.SwingEventManager;
import telroRo.swingRichTextEditor.SwingFontSizePicker.SwingFontSizePicker;
import telroRo.swingRichTextEditor.classes.RichEditorView;
import telroRo.swingRichTextEditor.classes.SwingRichTextEditorListener;

import swingMain.classes.SwingAppliData;
import swingMain.formsv4.SwingIntentActivity;
import swingMain.formsv4.SwingIntentType;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontNamePicker;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Form with rich text editor.
 */
public class SwingRichTextEditorView implements View.OnClickListener,
        SwingShellIntentEventListener {
    private SwingAppliData appliData;
    private RichEditorView editor;
    private RelativeLayout wrapper;
    private final LinearLayout toolbar;
    private final static int MULTICHOOSER_IMAGE_CODE = 987;
    /**
     * Limit on the editor's HTML length; zero or a negative value, including the default, means no
     * limit (see validateLength).
     */
    private int maxLength;
    private SwingRichTextEditorListener listener;

    /**
     * Fired on every click of the image toolbar button; callers subscribe through
     * getImageInsertedEventManager.
     */
    private SwingEventManager imageInsertedEventManager;


    /**
     * The listener is called on every image-button click, so it must be non-null before that
     * button is used.
     */
    public SwingRichTextEditorView(SwingAppliData appliData, SwingRichTextEditorListener listener) {
        this.appliData = appliData;
        LayoutInflater mInflater = LayoutInflater.from(appliData.getActivity());
        // Inflated without a parent, so the caller must add getWrapper() to its own view hierarchy
        // for the editor to appear.
        this.wrapper = (RelativeLayout) mInflater.inflate(R.layout.sw_richtexteditor, null);
        this.listener = listener;

        editor = wrapper.findViewById(R.id.sw_richtexteditor_editor);
        editor.setBackgroundResource(R.drawable.edittextv4);

        toolbar = wrapper.findViewById(R.id.sw_richtexteditor_toolbar);

        // Bind the actions to the toolbar
        for (int i = 0; i < this.toolbar.getChildCount(); i++) {
            // Attach listener to children
            this.toolbar.getChildAt(i).setOnClickListener(this);
        }
        this.imageInsertedEventManager = new SwingEventManager();

    }

    /**
     * Every direct toolbar child arrives here, and ids that match no branch are ignored.
     * Formatting calls such as bold, indent or alignment act on the editor at once, while font,
     * size and color open dialogs that apply the change later in their callbacks.
     */
    @Override
    public void onClick(View v) {
        // Library resource ids are not constant, so no switch here
        int id = v.getId();
        if (id == R.id.sw_richtexteditor_action_undo) {
            editor.undo();
        } else if (id == R.id.sw_richtexteditor_action_redo) {
            editor.redo();
        } else if (id == R.id.sw_richtexteditor_action_bold) {
            editor.setBold();
        } else if (id == R.id.sw_richtexteditor_action_italic) {
            editor.setItalic();
        } else if (id == R.id.sw_richtexteditor_action_underline) {
            editor.setUnderline();
        } else if (id == R.id.sw_richtexteditor_action_fontfamily) {
            showFontNamePicker();
        } else if (id == R.id.sw_richtexteditor_action_fontsize) {
            showFontSizePicker();
        } else if (id == R.id.sw_richtexteditor_action_txt_color) {
            showColorPicker(false);
        } else if (id == R.id.sw_richtexteditor_action_bg_color) {
            showColorPicker(true);
        } else if (id == R.id.sw_richtexteditor_action_indent) {
            editor.setIndent();
        } else if (id == R.id.sw_richtexteditor_action_outdent) {
            editor.setOutdent();
        } else if (id == R.id.sw_richtexteditor_action_align_left) {
            editor.setAlignLeft();
        } else if (id == R.id.sw_richtexteditor_action_align_center) {
            editor.setAlignCenter();
        } else if (id == R.id.sw_richtexteditor_action_align_right) {
            editor.setAlignRight();
        } else if (id == R.id.sw_richtexteditor_action_insert_bullets) {
            editor.setBullets();
        } else if (id == R.id.sw_richtexteditor_action_insert_numbers) {
            editor.setNumbers();
        } else if (id == R.id.sw_richtexteditor_action_insert_image) {
            insertImage();
        }
    }

    private void showFontSizePicker() {
        SwingFontSizePicker pickerDialog = SwingFontSizePicker.newInstance();
        pickerDialog.setSwingOnFontSizeChange(fontSize -> editor.setFontSize(fontSize));
        pickerDialog.show(appliData.getActivity().getFragmentManager(), "ColorPicker");
    }

    private void showFontNamePicker() {
        SwingFontNamePicker pickerDialog = SwingFontNamePicker.newInstance();
        pickerDialog.setSwingOnFontNameChangeListener(value -> editor.setFontFamily(value));
        pickerDialog.show(appliData.getActivity().getFragmentManager(), "FontNamePicker");
    }

    /**
     * Insert an image in the editor: notifies the listener and the image inserted event manager.
     */
    private void insertImage() {
        // The listener is notified before the event manager's subscribers. Neither call inserts
        // anything, so the picture itself must later come through insertImageInEditor or
        // showDefaultLibraryImagePicker.
        listener.imageInsertedDidClick();
        imageInsertedEventManager.callMethod();
    }

    /**
     * Show dialog for select text/background color.
     *
     * @param isBackgroundColor if true show background color picker.
     */
    private void showColorPicker(final boolean isBackgroundColor) {
        ColorPickerDialog pickerDialog = ColorPickerDialog.newInstance("Select a color", 4, 4, null, appliData);
        // The captured flag decides where the selected color goes: true sets the text background
        // color, false sets the text color.
        pickerDialog.setOnColorSelectedListener(color -> {
            if (isBackgroundColor) {
                editor.setTextBackgroundColor(color);
            } else {
                editor.setTextColor(color);
            }
        });

        pickerDialog.show(appliData.getActivity().getFragmentManager(), "ColorPicker");
    }

    /**
     * Insert an image in the editor.
     *
     * @param imagePath path of the image
     */
    public void insertImageInEditor(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 keeps every second pixel in each dimension, so a 2000x1000 photo
        // decodes to 1000x500, a quarter of the memory.
        options.inSampleSize = 2;
        // decodeFile returns null when the path cannot be read or decoded, and insertBase64Bitmap
        // then does nothing.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        insertBase64Bitmap(bitmap);
    }

    public SwingEventManager getImageInsertedEventManager() {
        return imageInsertedEventManager;
    }

    /**
     * Set the html content to the editor.
     *
     * @param html String HTML to display in the editor.
     */
    public void setHtmlContent(String html) {
        this.editor.setHtml(html);
    }

    public RichEditorView getEditor() {
        return editor;
    }

    public RelativeLayout getWrapper() {
        return wrapper;
    }

    /**
     * Registers this view on the shell's intent-result stack before launching, so that the result
     * can be delivered to onIntentFinished. The request code 404 set here is the one that
     * onIntentFinished checks.
     */
    public void showDefaultLibraryImagePicker() {
        // Call library picker form for a single image.
        Intent mediaIntent = new Intent(appliData.getActivity(), SwingIntentActivity.class);
        mediaIntent.putExtra("intentType", SwingIntentType.SINGLE_PICK_MEDIA);
        mediaIntent.putExtra("isSinglePick", true);
        mediaIntent.putExtra("requestCode", 404);
        SwingShellMainView shellMainView = appliData.getShell().getShellMainView();
        shellMainView.getStackIntentResult().add(this);
        shellMainView.launchIntent(mediaIntent);
    }

    /**
     * Re-encodes the bitmap as PNG, where the quality value 100 has no effect because PNG is
     * lossless, then converts the bytes to Base64 and inserts them as an inline data URI. The
     * image therefore lives inside the HTML and adds its full encoded size to the length counted
     * by validateLength.
     */
    private void insertBase64Bitmap(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            String base64 = SwingConvert.dataToBase64String(byteArray);
            if (base64 != null) {
                // Posted to the UI thread because the editor is a view, so callers need not be on
                // that thread themselves.
                appliData.getActivity().runOnUiThread(() -> {
                    editor.insertImage("data:image/png;base64," + base64, "img");
                });
            }
        }

    }


    /**
     * Zero or a negative value turns the length check off.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Check if length is conform to the max length if set.
     *
     * @return true if length <= max length or no max length set.
     */
    public boolean validateLength() {
        boolean result = true;
        // This counts the characters of the HTML, including markup and any embedded Base64 images,
        // not just the visible text. For example, with maxLength 100 and HTML of 120 characters
        // the result is false and a message is shown, while maxLength 0 always passes.
        int textLength = editor.getHtml().length();
        if (maxLength > 0 && textLength > maxLength) {
            result = false;
            // The %length% and %maxlength% placeholders in the message are replaced with the two
            // counts.
            SwingMessageBox.showInfoMessage("RichTextBox", SwingLanguage.getInstance()
                            .getTextWithKey("App_RichTextBox_SizeOverflow", "Your text has %length% characters, but must not exceed %maxlength% characters.")
                            .replace("%length%", SwingConvert.integerToString(textLength))
                            .replace("%maxlength%", SwingConvert.integerToString(maxLength)),
                    wrapper.getContext());
        }
        return result;
    }

    @Override
    public void onIntentFinished(int requestCode, int resultCode, Intent data) {
        // Only results carrying the request code set in showDefaultLibraryImagePicker are handled
        // here.
        if (requestCode == 404) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Any failure, such as null data or a missing imageUri extra, is caught and
                    // printed, so a bad result inserts nothing.
                    Uri uri = Uri.parse(data.getStringExtra("imageUri"));
                    Bitmap bitmap = uriToBitmap(uri);
                    insertBase64Bitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Deregisters after success, cancellation or failure alike, so a later result with
            // this code is not delivered here again.
            appliData.getShell().getShellMainView().getStackIntentResult().remove(this);
        }
    }


    /**
     * Reads through the content resolver so that content URIs work. A sample size of 4 cuts each
     * dimension to a quarter, so 4000x3000 becomes 1000x750. The method returns null on an I/O
     * error or on data that cannot be decoded.
     */
    private Bitmap uriToBitmap(Uri selectedFileUri) {
        Bitmap image = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    appliData.getActivity().
                            getContentResolver().openFileDescriptor(selectedFileUri, "r");

            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            // Closed only after decoding, because the decoder reads from this descriptor.
            parcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
