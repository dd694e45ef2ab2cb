/*
 * Carries what a tree drag and drop needs and decides whether a drop is kept. The drag source and
 * the drop target are each wrapped in one instance, and compareDragData compares the pair by
 * element identity, leaf type and control name.
 */
package telroRo.swingTreeView.classes;

import android.graphics.Point;

import java.util.Objects;

/**
 * What a drag and drop carries: the dragged or target element (a SwingTreeItem, the drop zone
 * to the root or the list itself), the name of its tree control and where the finger went down.
 */
public class SwingTreeDragData
{
    public Object element;
    public String controlName;
    /**
     * Starts at (0,0) and is filled in by the caller; compareDragData never reads it.
     */
    public Point  longClick = new Point();

    public SwingTreeDragData(Object element, String controlName)
    {
        this.element     = element;
        this.controlName = controlName;
    }

    /**
     * A drop is kept when it stays in the same tree control, does not fall on the dragged item
     * itself and does not fall on a leaf.
     */
    public static boolean compareDragData(SwingTreeDragData src, SwingTreeDragData dest)
    {
        if (src == null || dest == null || src.element == dest.element)
            return false;

        if (dest.element instanceof SwingTreeItem && ((SwingTreeItem) dest.element).getType() == SwingTreeItem.ItemType.Leaf)
            return false;

        return Objects.equals(src.controlName, dest.controlName);
    }
}
