package oblaVex.swingShell.forms.swingShellActionMenu;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ScrollView;

import swingMain.classes.SwingAppliData;

import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingShell.swingShellNode.SwingShellElementCollection;
import oblaVex.swingUtils.SwingConvert;

/**
 * The elements of a collection in a grid that scrolls; a tap on one pushes it to the listener. The
 * display type is the number of columns, 0 for as many as the width holds. In a node control the
 * menu lets the form show through; in the shell it has the theme's background.
 */
public class SwingShellActionMenu extends FrameLayout {
    private SwingShellListener listener;

    public SwingShellActionMenu(Context context, int width, int height, SwingShellElementCollection elements, int displayType, boolean isNodeControl, SwingAppliData appliData) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(width, height));
        if (!isNodeControl) {
            setBackgroundColor(appliData.getUITheme().getParameterAsUIColor("Shell", "BackgroundColor", "F2F4F7"));
        }

        int columns = (displayType > 0) ? displayType : Math.max(1, width / SwingConvert.dpValueOf(110, context));
        int itemWidth = width / columns;
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(columns);
        grid.setPadding(0, SwingConvert.dpValueOf(12, context), 0, 0);
        for (SwingShellElement element : elements) {
            SwingShellUIElement ui = new SwingShellUIElement(context, element);
            ui.setButtonHeight(Math.min(itemWidth / 2, SwingConvert.dpValueOf(64, context)));
            ui.setLabelHeight(SwingConvert.dpValueOf(44, context));
            ui.setOnClickListener(view -> {
                if (listener != null) {
                    listener.shellElementDidPush(element);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = itemWidth;
            grid.addView(ui, params);
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(grid);
        addView(scrollView);
    }

    public void setListener(SwingShellListener listener) {
        this.listener = listener;
    }
}
