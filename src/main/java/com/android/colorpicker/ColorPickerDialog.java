/*
 * Shows a dialog with a grid of square colour swatches and reports the one tapped. newInstance
 * fills the fields and takes the first part of DEFAULT_COLORS when no colours are given.
 * onCreateDialog then builds one clickable view per colour, using the activity from the
 * application data as context for each view and for the dialog. The listener has to be set before
 * a swatch is tapped to be told. A tap calls the listener if one is set and always dismisses the
 * dialog.
 */
package com.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import oblaVex.swingUtils.SwingConvert;
import swingMain.classes.SwingAppliData;

/**
 * The project's colour picker: a dialog with a grid of colour swatches. Picking one calls the
 * listener and closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment {

    /** Called with the picked colour */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /** The palette used when no colours are given: greys, then the hues */
    private static final int[] DEFAULT_COLORS = {
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
            0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047,
            0xFF00897B, 0xFF00ACC1, 0xFF1E88E5, 0xFF283593,
            0xFF8E24AA, 0xFFD81B60, 0xFFF48FB1, 0xFF6D4C41
    };

    private String title;
    /**
     * Column count of the grid; the number of rows follows from how many colours there are.
     */
    private int columns;
    private int[] colors;
    /**
     * Supplies the activity used as context for every swatch view and for the dialog.
     */
    private SwingAppliData appliData;
    private OnColorSelectedListener listener;

    /**
     * @param columns swatches on each row
     * @param rows    rows of the default palette, used when colors is null
     * @param colors  the colours to offer, or null for the default palette
     */
    public static ColorPickerDialog newInstance(String title, int columns, int rows, int[] colors, SwingAppliData appliData) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.title = title;
        dialog.columns = columns;
        if (colors == null) {
            // Takes columns × rows default colours but never more than the 16 defined: 4 columns
            // and 3 rows give 12, while 5 and 5 give min(25, 16) = 16.
            colors = new int[Math.min(columns * rows, DEFAULT_COLORS.length)];
            System.arraycopy(DEFAULT_COLORS, 0, colors, 0, colors.length);
        }
        dialog.colors = colors;
        dialog.appliData = appliData;
        return dialog;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(appliData.getActivity());
        grid.setColumnCount(columns);
        // Swatches are 48 dp square with a 4 dp margin on each side, converted to pixels for this
        // activity.
        int size = SwingConvert.dpValueOf(48, appliData.getActivity());
        int margin = SwingConvert.dpValueOf(4, appliData.getActivity());
        for (final int color : colors) {
            View swatch = new View(appliData.getActivity());
            swatch.setBackgroundColor(color);
            // The colour is also stored as the view's tag, so code holding the view can read it
            // back.
            swatch.setTag(color);
            swatch.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onColorSelected(color);
                }
                // Runs even when no listener is set, so a tap always closes the dialog.
                dismiss();
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }
        return new AlertDialog.Builder(appliData.getActivity())
                .setTitle(title)
                .setView(grid)
                .create();
    }
}
