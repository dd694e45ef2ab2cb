/*
 * Builds a search bar in code: a single-line text field with a white rounded background that fills
 * the bar, and a filter button aligned right whose id anchors the field's LEFT_OF rule. One
 * margin, chosen by the theme's design, pads the bar and the field and leaves the gap before the
 * button. Callers supply the hint and the text watchers. The button can be removed, after which
 * the field stretches over its place.
 */
package oblaVex.swingUtils.swingUIComponents;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

import swingMain.classes.SwingAppliData;

import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * A search bar: a search field and, on its right, the button of the multicriteria search. The
 * bar's id is R.id.swing_searchbar, so that its siblings can be placed against it.
 */
public class SwingSearchBar extends RelativeLayout {
    private final EditText searchField;
    private TextView multicriteriaButton;

    public SwingSearchBar(SwingAppliData appliData, Context context) {
        super(context);
        setId(R.id.swing_searchbar);
        // The margin is 14 dp for the weavy design and 6 dp otherwise, converted to pixels for the
        // current screen.
        int margin = SwingConvert.dpValueOf(appliData.getUITheme().isDesignWeavy() ? 14 : 6, context);
        setPadding(margin, margin, margin, margin);
        setBackgroundColor(SwingConvert.stringToUIColor("#E4E4E8"));

        multicriteriaButton = new TextView(context);
        // A generated id is needed because the field's LEFT_OF rule refers to the button by it.
        multicriteriaButton.setId(View.generateViewId());
        // fa-solid-900's filter glyph
        multicriteriaButton.setTypeface(SwingFontManager.getFont("fa-solid-900", context));
        multicriteriaButton.setText("\uf0b0");
        multicriteriaButton.setGravity(Gravity.CENTER);
        // Left padding only: the gap between the field and the glyph.
        multicriteriaButton.setPadding(margin, 0, 0, 0);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        buttonParams.addRule(ALIGN_PARENT_RIGHT);
        addView(multicriteriaButton, buttonParams);

        searchField = new EditText(context);
        searchField.setSingleLine(true);
        searchField.setInputType(InputType.TYPE_CLASS_TEXT);
        searchField.setPadding(margin, 0, margin, 0);
        GradientDrawable fieldBackground = new GradientDrawable();
        fieldBackground.setColor(Color.WHITE);
        fieldBackground.setCornerRadius(SwingConvert.dpValueOf(6, context));
        searchField.setBackground(fieldBackground);
        LayoutParams fieldParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Without the button (removed) the rule is ignored and the field takes the whole bar
        fieldParams.addRule(LEFT_OF, multicriteriaButton.getId());
        addView(searchField, fieldParams);
    }

    public void removeMulticriteriaButton() {
        // A second call does nothing, since the first one nulls the field.
        if (multicriteriaButton != null) {
            removeView(multicriteriaButton);
            multicriteriaButton = null;
        }
    }

    public void setHint(String hint) {
        searchField.setHint(hint);
    }

    /** The watcher is told of each change of the searched text */
    public void setUnisearchTextWatcher(TextWatcher watcher) {
        // Each call adds another watcher; earlier ones stay attached.
        searchField.addTextChangedListener(watcher);
    }
}
