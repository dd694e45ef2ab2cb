package oblaVex.swingShell.forms.swingShellProgressView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * The progress dialog of a long task: a title, a status text and a progress bar from 0 to 10000.
 * It can only be closed by the code that shows it.
 */
public class SwingShellProgressView extends DialogFragment {
    private String textStatus;
    private int progress;
    private TextView statusView;
    private ProgressBar progressBar;

    public static SwingShellProgressView newInstance(String title, String message) {
        SwingShellProgressView view = new SwingShellProgressView();
        Bundle args = new Bundle();
        args.putString("title", title);
        view.setArguments(args);
        view.textStatus = message;
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        LinearLayout layout = new LinearLayout(requireActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 20, 40, 20);
        statusView = new TextView(requireActivity());
        statusView.setText(textStatus);
        progressBar = new ProgressBar(requireActivity(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(10000);
        progressBar.setProgress(progress);
        layout.addView(statusView);
        layout.addView(progressBar);
        return new AlertDialog.Builder(requireActivity()).setTitle(requireArguments().getString("title")).setView(layout).create();
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setTextStatus(String textStatus) {
        this.textStatus = textStatus;
        if (statusView != null) {
            statusView.setText(textStatus);
        }
    }

    public String getTextStatus() {
        return textStatus;
    }
}
