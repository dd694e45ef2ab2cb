/*
 * A short-lived activity that opens the system photo picker or the camera for its caller and
 * returns the outcome through setResult before finishing. onCreate reads the extras and launches
 * one of three launchers; their callbacks build a result intent that echoes the caller's
 * requestCode, add picked image URIs as strings, and call finishIntent. The launchers are
 * registered as field initialisers, which places registration before the activity starts, as
 * registerForActivityResult requires.
 */
package swingMain.formsv4;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class SwingIntentActivity extends AppCompatActivity {
    /**
     * Upper limit on images for the multiple picker.
     */
    private static final int DEFAULT_MAX_IMAGES = 10;
    public static final String INTENT_TYPE = "intentType";
    public static final String IMAGE_URI = "imageUri";
    public static final String IS_SINGLE_PICK = "isSinglePick";
    /**
     * Copied from the launching intent and returned unchanged so the caller can match the result.
     */
    private int requestCode = 0;

    private final ActivityResultLauncher<PickVisualMediaRequest> pickSingleMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), (uri) ->
            {
                // A null URI means the picker was closed without a choice.
                onSinglePickResult(uri != null ? RESULT_OK : RESULT_CANCELED, uri);
            });

    private final ActivityResultLauncher<PickVisualMediaRequest> pickMultipleMedia =
            registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(DEFAULT_MAX_IMAGES), (uriList) ->
            {
                // An empty list means nothing was picked.
                onMultiplePickResult(uriList != null && !uriList.isEmpty() ? RESULT_OK : RESULT_CANCELED, uriList);
            });

    private final ActivityResultLauncher<Uri> pickCamera =
            registerForActivityResult(new ActivityResultContracts.TakePicture(), this::onCameraResult);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra, single pick is used.
        boolean isSinglePick  = getIntent().getBooleanExtra(IS_SINGLE_PICK, true);
        // Read before the early return so a recreated activity still returns the caller's code.
        requestCode = getIntent().getIntExtra("requestCode", 0);
        // Made again by the system, the picker or camera launched before is still open: its result
        // comes to the launchers registered anew.
        if (savedInstanceState != null) {
            return;
        }

        // Only OPEN_CAMERA opens the camera; any other type, or none, opens the picker, where
        // IS_SINGLE_PICK alone decides between single and multiple selection.
        SwingIntentType intentType = (SwingIntentType)getIntent().getExtras().get(INTENT_TYPE);
        if (intentType == SwingIntentType.OPEN_CAMERA) {
            Uri uriOutput = (Uri)getIntent().getExtras().get(MediaStore.EXTRA_OUTPUT);
            // The camera writes its picture to the URI the caller passed as EXTRA_OUTPUT.
            pickCamera.launch(uriOutput);
        }
        else {
            // Restricts either picker to images.
            ActivityResultContracts.PickVisualMedia.ImageOnly mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
            PickVisualMediaRequest req = new PickVisualMediaRequest.Builder().setMediaType(mediaType).build();

            if (isSinglePick) {
                pickSingleMedia.launch(req);
            } else {
                pickMultipleMedia.launch(req);
            }
        }
    }

    private Intent getGenericIntent() {
        Intent intentResult = new Intent();
        intentResult.putExtra("requestCode", requestCode);
        return intentResult;
    }
    public void onSinglePickResult(int resultCode, Uri uri) {
        Intent intent = getGenericIntent();
        if (uri != null) {
            intent.putExtra(IS_SINGLE_PICK, true);
            intent.putExtra(IMAGE_URI, uri.toString());
            // Lets the caller read the returned content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        finishIntent(resultCode, intent);
    }
    public void onMultiplePickResult(int resultCode, List<Uri> uriList) {
        Intent intent = getGenericIntent();
        if ((uriList != null) && (uriList.size() > 0)) {
            intent.putExtra(IS_SINGLE_PICK, false);
            StringBuilder sb = new StringBuilder();
            for(Uri uri : uriList) {
                sb.append(uri.toString());
                // Each URI is followed by ";", so two picks a and b give "a;b;" with a trailing
                // separator.
                sb.append(";");
            }

            intent.putExtra(IMAGE_URI, sb.toString());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        finishIntent(resultCode, intent);
    }
    public void onCameraResult(boolean success) {
        // Only success or cancellation is reported; the picture itself is at the EXTRA_OUTPUT URI.
        int resultCode = success ? RESULT_OK : RESULT_CANCELED;

        // La caméra retourne un bool mais on peut aussi juste tester le succès sur l'uri.
        // Pour le moment on se passe de valeurs de retour
        Intent intent = getGenericIntent();
        finishIntent(resultCode, intent);
    }

    private void finishIntent(int resultCode, Intent data) {
        // setResult has to precede finish for the caller to receive the result.
        setResult(resultCode, data);
        finish();
    }
}
