/*
 * Shows the selected item of its key-value collection as a single-line label with a drop-down
 * arrow, and keeps the control's inner value as that item's key. The selection is stored in the
 * items through isSelected. setSelectedIndex, updateValue and a validated edition all reset it and
 * go through refreshCollectionDisplay, which redraws the text and raises the value-changed event.
 * init must run before any selection or edition, because it creates the control properties and
 * event manager those calls use; release drops them again.
 */
package telroRo.swingComboBox.forms;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import telroRo.SwingCollection;
import telroRo.SwingCollectionItem;
import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlEditionModeType;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingComboBox.classes.SwingComboBoxSelectionModeType;

import oblaVex.swingDebug.outline.SwingOutlineRelativeLayout;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

/**
 * Shows the selected item of its collection (its value; the key is the combo's value), or the hint
 * while none is. beginEdition lets the user choose another in a SwingControlEdition; each new
 * selection raises the value-changed event.
 */
public class SwingComboBox extends SwingOutlineRelativeLayout implements SwingControlInterface, SwingControlEditionListener {

    private SwingShellMainView shellMainView;
    private SwingUITheme uiTheme;
    private SwingControlProperties controlProperties;
    private SwingEventManager valueChangedEventManager;
    private SwingControlEdition controlEdition;
    private SwingControlEditionListener controlEditionListener;
    /**
     * Changed through setSelectionMode, which also discards the cached edition.
     */
    private SwingComboBoxSelectionModeType selectionMode = SwingComboBoxSelectionModeType.TableView;
    /**
     * Final and created here, so getItems can be filled before init; the edition works on this
     * same collection.
     */
    private final SwingCollection items = new SwingCollection();
    private final TextView textView;

    public SwingComboBox(Context context) {
        this(context, null);
    }

    public SwingComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        int padding = SwingConvert.dpValueOf(10, context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // The padding is 10dp in pixels, and the right side gets three times as much so the text
        // stops before the arrow.
        textView.setPadding(padding, 0, padding * 3, 0);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.BLACK);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // the arrow that tells a combo from a text box
        TextView arrow = new TextView(context);
        arrow.setText("\u25BC");
        arrow.setTextColor(Color.DKGRAY);
        arrow.setPadding(0, 0, padding, 0);
        LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowParams.addRule(CENTER_VERTICAL);
        // The arrow is aligned to the end edge, so in a right-to-left layout it sits on the left.
        arrowParams.addRule(ALIGN_PARENT_END);
        addView(arrow, arrowParams);
    }

    public void init(SwingShellMainView shellMainView, SwingUITheme uiTheme) {
        this.shellMainView = shellMainView;
        this.uiTheme = uiTheme;

        // Registers this view as the control of the new properties, which later hold its inner
        // value and enabled state.
        controlProperties = new SwingControlProperties();
        controlProperties.setSwControl(this);
        controlProperties.setFrame(0, 0, 0, 0);

        valueChangedEventManager = new SwingEventManager();

        // Chooses the box drawable by the application's swingV4 flag.
        setBackgroundResource(SwingMobileApplication.swingV4 ? R.drawable.edittextv4 : R.drawable.edittext);
    }

    public SwingCollection getItems() {
        return items;
    }

    public void setSelectionMode(SwingComboBoxSelectionModeType selectionMode) {
        this.selectionMode = selectionMode;
        // the next edition is made for this mode
        this.controlEdition = null;
    }

    public void setHint(String hint) {
        textView.setHint(hint);
    }

    public void setControlEditionListener(SwingControlEditionListener controlEditionListener) {
        this.controlEditionListener = controlEditionListener;
    }

    /** Selects the item at that index, none for an index out of the collection */
    public void setSelectedIndex(int index) {
        // Every item is cleared first, so at most one stays selected; an index outside the
        // collection leaves none, and the event is raised either way.
        items.clearSelection();

        SwingCollectionItem item = items.getAt(index);
        if (item != null) {
            item.isSelected = true;
        }

        refreshCollectionDisplay();
    }

    /** The key of the selected item, null while none is */
    public String getSelectedValue() {
        SwingCollectionItem item = getSelectedItem();
        return (item != null) ? item.key : null;
    }

    private SwingCollectionItem getSelectedItem() {
        // A linear scan that returns the first selected item; null for an empty collection or when
        // nothing is selected.
        for (int i = 0; i < items.size(); i++) {
            if (items.getAt(i).isSelected) {
                return items.getAt(i);
            }
        }
        return null;
    }

    /** Shows the selected item after the collection changed, and raises the value-changed event */
    public void refreshCollectionDisplay() {
        SwingCollectionItem item = getSelectedItem();

        // With nothing selected the text is emptied so the hint shows, and the inner value becomes
        // null.
        textView.setText(item != null ? String.valueOf(item.value) : "");
        controlProperties.setInnerValue(item != null ? item.key : null);

        // Raised on every call, even when the selection did not change; for example,
        // setSelectedIndex(2) twice raises it twice.
        valueChangedEventManager.callMethod();
    }

    @Override
    public void beginEdition() {
        // Does nothing before init, after release or while the control is disabled.
        if (shellMainView != null && controlProperties.isEnabled()) {
            if (controlEditionListener != null) {
                // The outer listener hears of the start before the edition is shown.
                controlEditionListener.editionDidStart();
            }

            // The edition is built once and reused; setSelectionMode sets it back to null so the
            // next one follows the new mode.
            if (controlEdition == null) {
                boolean picker = (selectionMode == SwingComboBoxSelectionModeType.PickerView);
                // in a list, the choice itself ends the edition; a wheel needs OK
                controlEdition = new SwingControlEdition(controlProperties.getDescription(),
                        picker ? SwingControlEditionModeType.PickerView : SwingControlEditionModeType.TableView,
                        true, picker, true, false, shellMainView, uiTheme);
                controlEdition.setListener(this);
            }

            // The items and the current key are handed over each time, so changes made since the
            // last edition show.
            controlEdition.setItems(items);
            controlEdition.setValue(getSelectedValue());
            controlEdition.showEdition();
        }
    }

    @Override
    public void editionDidStart() {
    }

    @Override
    public void editionDidFinish(boolean validated) {
        // A cancelled edition leaves the selection alone. A validated one selects the item with
        // the edition's key, which raises the value-changed event before the outer listener hears
        // of the end.
        if (validated) {
            setSelectedIndex(items.getIndexForItemWithKey(controlEdition.getValue()));
        }

        if (controlEditionListener != null) {
            controlEditionListener.editionDidFinish(validated);
        }
    }

    @Override
    public void endEdition() {
    }

    /** The value set from outside selects the item of that key */
    @Override
    public void updateValue() {
        // Example: after the value is set to key B from outside, the item with key B becomes the
        // only selected item and its value is shown.
        setSelectedIndex(items.getIndexForItemWithKey(controlProperties.getValue()));
    }

    @Override
    public void updateDisplay() {
        // Only the enabled state is mirrored on the view; beginEdition also checks it.
        setEnabled(controlProperties.isEnabled());
    }

    @Override
    public void updateFrame() {
    }

    @Override
    public void updateImage() {
    }

    @Override
    public void viewActivation(boolean isActive) {
    }

    @Override
    public SwingControlProperties getControlProperties() {
        return controlProperties;
    }

    @Override
    public SwingEventManager getValueChangedEventManager() {
        return valueChangedEventManager;
    }

    @Override
    public void release() {
        // Releases the edition before dropping it, then clears every reference; after that,
        // beginEdition returns at once because shellMainView is null.
        if (controlEdition != null) {
            controlEdition.release();
        }
        controlEdition = null;
        controlEditionListener = null;
        shellMainView = null;
        uiTheme = null;
        controlProperties = null;
        valueChangedEventManager = null;
    }
}
