/*
 * Binds a flat, mutable list of visible tree items to RecyclerView rows, while the full tree lives
 * in a shared id-to-item map that structure lookups and selection state both go through. Expanding
 * a node inserts its direct children after it in the visible list, and collapsing removes all its
 * descendants; either change is followed by a delayed full refresh. Taps change check states
 * according to the selection mode and multi-selection flag, then checkParents recomputes every
 * ancestor and triggers one refresh plus a listener callback. Long-pressing a row starts a drag
 * that carries the row's tag data; rows, the root drop zone and the recycler view share one drag
 * listener class that auto-scrolls near the edges and forwards a drop to the tree view.
 */
package telroRo.swingTreeView.forms;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elratix.swingmobilelib.R;

import java.util.List;
import java.util.Map;

import telroRo.swingTreeView.classes.SwingTreeDragData;
import telroRo.swingTreeView.classes.SwingTreeItem;
import telroRo.swingTreeView.forms.SwingTreeView.SelectionMode;

import swingMain.classes.SwingAppliData;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingTreeAdapter extends RecyclerView.Adapter<SwingTreeAdapter.ElementHolder>
{
    /**
     * Label sizes in sp, passed through the font-size conversion: nodes use 20 and leaves use 16.
     */
    private  static final int  LEAF_TEXT_SIZE = 16;
    private  static final int  NODE_TEXT_SIZE = 20;
    /**
     * Indent unit in pixels, 24dp; it is static, so each new adapter overwrites it for every
     * instance.
     */
    private  static int        ITEM_PADDING;

    private  List<SwingTreeItem>            displayedItems;
    private  final Map<String, SwingTreeItem> treeModel;
    private  boolean                        allowMultiSelection;
    private  SwingTreeView.SelectionMode    selectionMode = SwingTreeView.SelectionMode.Leaf;
    private  SwingTreeView                  treeView;
    private  SwingTreeListener              listener;
    private  SwingUITheme                   uiTheme;
    /**
     * Auto-scroll steps during a drag: 1 when near an edge, 4 when very near.
     */
    private  final int                      SPEED_1 = 1;
    private  final int                      SPEED_2 = 4;
    /**
     * Edge band widths in pixels, set in the constructor: 80dp for the slow band and 40dp for the
     * fast band.
     */
    private  final int                      SPEED_LIMIT_1;
    private  final int                      SPEED_LIMIT_2;
    /**
     * Row height in pixels from the theme; -1 keeps the height from the layout.
     */
    private  int                            treeItemHeight = -1;

    // Predefined icons
    private final Bitmap iconCollapsedArrow;
    private final Bitmap iconExpandedArrow;
    private final Bitmap iconEmptyCheckbox;
    private final Bitmap iconPartialCheckbox;
    private final Bitmap iconFullCheckbox;

    /**
     * Stores where the finger went down, in row coordinates, in the row's drag data so the drag
     * shadow is held at that point; returning false lets click and long-click handling continue.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            {
                SwingTreeDragData data = (SwingTreeDragData) v.getTag();
                data.longClick.x = (int) event.getX();
                data.longClick.y = (int) event.getY();
            }

            return false;
        }
    };


    /**
     * Starts a drag only when the tree config allows it; the clip text is the control name and
     * item id joined by an underscore, and the row's drag data travels as local state for the drop
     * handler. It returns true even when dragging is off, so the long press is always consumed.
     */
    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener()
    {
        public boolean onLongClick(View v)
        {
            if(treeView.getTreeConfig().isActivateDragAndDrop())
            {
                SwingTreeDragData data                   = (SwingTreeDragData) v.getTag();
                String            stringIdentifierForTag = data.controlName + "_" + ((SwingTreeItem)data.element).getId();
                ClipData.Item     item                   = new ClipData.Item(stringIdentifierForTag);
                String[]          clipDescription        = { ClipDescription.MIMETYPE_TEXT_PLAIN};

                ClipData dragData = new ClipData(stringIdentifierForTag, clipDescription, item);

                View.DragShadowBuilder myShadow = new MyDragShadowBuilder (v);
                v.startDrag(dragData, myShadow, data, 0);

                // Shows the root drop zone for the duration of the drag; the drag listener hides
                // it again on ACTION_DRAG_ENDED.
                if(treeView.getDropZone() != null)
                {
                    treeView.getDropZone().setVisibility(View.VISIBLE);
                }
            }
            return true;
        }
    };

    /**
     * Keeps references to the given list and map, so expanding, collapsing and state changes here
     * act directly on the caller's structures. Theme icons and the optional row height are read
     * once here.
     */
    public SwingTreeAdapter(final SwingTreeView view, List<SwingTreeItem> items, final Map<String, SwingTreeItem> model, final SwingAppliData data)
    {
        this.treeView       = view;
        this.displayedItems = items;
        this.treeModel      = model;
        this.uiTheme        = data.getUITheme();
        ITEM_PADDING        = SwingConvert.dpValueOf(24, data.getActivity());
        SPEED_LIMIT_1       = SwingConvert.dpValueOf(80, data.getActivity());
        SPEED_LIMIT_2       = SwingConvert.dpValueOf(40, data.getActivity());

        iconCollapsedArrow  = uiTheme.themeImage("TreeViewCollapse");
        iconExpandedArrow   = uiTheme.themeImage("TreeViewExpand");
        iconEmptyCheckbox   = uiTheme.themeImage("TreeViewEmptyCheck");
        iconPartialCheckbox = uiTheme.themeImage("TreeViewPartialCheck");
        iconFullCheckbox    = uiTheme.themeImage("TreeViewFullCheck");

        SwingUIThemeControl uiThemeControl = uiTheme.themeControl("TreeView");
        if(uiThemeControl != null)
        {
            String treeItemHeightStr = uiThemeControl.controlParameter("TreeItemHeight");
            // An empty or "-1" parameter leaves the layout height untouched; any other value is
            // read as dp, e.g. "48" becomes 48dp in pixels.
            if(!TextUtils.isEmpty(treeItemHeightStr) && !treeItemHeightStr.contentEquals("-1"))
            {
                treeItemHeight = SwingConvert.dpValueOf(SwingConvert.stringToInteger(treeItemHeightStr), data.getActivity());
            }
        }
    }

    @Override
    public ElementHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        LinearLayout element = (LinearLayout) inflater.inflate(R.layout.sw_treenode, parent, false);
        // Only the inner node container gets the fixed height, at full width.
        if(treeItemHeight > -1)
        {
            LinearLayout container = element
                    .findViewById(R.id.sw_treeview_nodeView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, treeItemHeight);
            container.setLayoutParams(params);
        }
        return new ElementHolder(element);
    }

    @Override
    public void onBindViewHolder(ElementHolder holder, int position)
    {
        // Rows are recycled, so every visual property and listener is set on each bind rather than
        // only at creation.
        final SwingTreeItem item = displayedItems.get(position);
        LinearLayout v = holder.view;

        final TextView labelView = v.findViewById(R.id.sw_treeview_node_text);
        int txtColor = uiTheme.isDesignWeavy() ? Color.parseColor("#2F3B46") : Color.BLACK;

        labelView.setTextColor(txtColor);
        labelView.setMaxLines(2);
        labelView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        // Auto-size text exists only from API 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            labelView.setAutoSizeTextTypeUniformWithConfiguration(
                    (int)SwingConvert.spFontSize(14),
                    (int)SwingConvert.spFontSize(25),
                    1, TypedValue.COMPLEX_UNIT_SP);
        }

        final ImageButton arrowButton = v.findViewById(R.id.sw_treeview_node_arrow);
        // Check box
        final ImageView checkbox = v.findViewById(R.id.sw_treeview_node_checkbox);
        // Reset to visible first because a recycled row may have hidden it; the mode checks below
        // hide it again where needed.
        checkbox.setVisibility(View.VISIBLE);

        switch (item.getState())
        {
            case Checked:
                checkbox.setImageBitmap(iconFullCheckbox);
                break;
            case Unchecked:
                checkbox.setImageBitmap(iconEmptyCheckbox);
                break;
            case Halfchecked:
                checkbox.setImageBitmap(iconPartialCheckbox);
                break;
        }

        // Icon //
        Bitmap icon = uiTheme.themeImage(item.getIcon());
        ImageView fileImage = v.findViewById(R.id.sw_treeview_node_icon);
        if (icon != null)
        {
            fileImage.setVisibility(View.VISIBLE);
            fileImage.setImageBitmap(icon);
        }
        else
            fileImage.setVisibility(View.GONE);
        labelView.setText(item.getLabel());
        // A recycled row keeps the last item's tap unless this item's mode sets one below
        v.setOnClickListener(null);

        switch(item.getType())
        {
            case Node :
                // Nodes indent by level times the unit, and leaves by one unit more so they sit
                // past the arrow column; e.g. at level 2 with 24dp, a node gets 48dp and a leaf
                // 72dp.
                v.setPadding(item.getLevel() * ITEM_PADDING, 0, 0, 0);
                arrowButton.setVisibility(View.VISIBLE);
                labelView.setTypeface(SwingFontManager.DEFAULT_BOLD);
                labelView.setTextSize(SwingConvert.spFontSize(NODE_TEXT_SIZE));

                // Node checkboxes are hidden only in Leaf mode without multi-selection; in Node
                // and Both modes they stay visible.
                if (selectionMode != SelectionMode.Both)
                {
                    if (selectionMode == SelectionMode.Leaf)
                    {
                        if (allowMultiSelection == false)
                            checkbox.setVisibility(View.GONE);
                        else
                        {
                            checkbox.setVisibility(View.VISIBLE);
                        }
                    }

                }
                else
                    checkbox.setVisibility(View.VISIBLE);

                // A collapsed node also has its descendants dropped from the visible list here, so
                // no rows stay listed under a closed node.
                if( item.isExpanded() )
                {
                    arrowButton.setImageBitmap(iconCollapsedArrow);
                }
                else
                {
                    arrowButton.setImageBitmap(iconExpandedArrow);
                    removeChilds(item);
                }

                // With multi-selection, a node tap toggles the node between Checked and Unchecked
                // and pushes that state down before ancestors are recomputed; a single updateData
                // follows because checkParents is told to skip its own.
                if (allowMultiSelection)
                {
                    v.setOnClickListener(view ->
                    {
                        if(item.getState() == SwingTreeItem.ItemState.Checked)
                        {
                            item.setState(SwingTreeItem.ItemState.Unchecked);
                            // uncheckAllChilds copies the item's current state to its descendants,
                            // so the state must be set on the line before.
                            uncheckAllChilds(item);
                        }
                        else
                        {
                            item.setState(SwingTreeItem.ItemState.Checked);
                            // In Node mode only direct Node children take the new state, and each
                            // child's descendants then take that child's state, so a Leaf child
                            // keeps its own.
                            if(selectionMode == SelectionMode.Leaf || selectionMode == SelectionMode.Both)
                               checkAllChilds(item);
                            else
                               checkAllChildsNodes(item);
                        }
                        if( item.hasParent() )
                        {
                            SwingTreeAdapter.this.checkParents(item, true);
                        }
                        SwingTreeAdapter.this.updateData();
                    });
                }
                else
                {
                    // Without multi-selection, a node is tappable only in Node or Both mode: every
                    // item in the model is cleared, this one is checked, and checkParents
                    // refreshes the display.
                    if(selectionMode == SelectionMode.Node || selectionMode == SelectionMode.Both)
                    {
                        v.setOnClickListener(view ->
                        {
                            for (SwingTreeItem entry : treeModel.values())
                            {
                                entry.setState(SwingTreeItem.ItemState.Unchecked);
                            }
                            item.setState(SwingTreeItem.ItemState.Checked);
                            SwingTreeAdapter.this.checkParents(item);
                        });
                    }
                }
                // Expanding marks the node first and inserts only its direct children; collapsing
                // removes all descendants and clears their expanded flags. This refresh does not
                // call the listener.
                arrowButton.setOnClickListener(view ->
                {
                    if(item.isExpanded())
                    {
                        removeChilds(item);
                    }
                    else
                    {
                        item.setExpanded(true);
                        addChildsForNode(item);
                    }
                    updateData(false);
                });
                break;
            case Leaf :
                v.setPadding(((item.getLevel() + 1) * ITEM_PADDING), 0, 0, 0);
                arrowButton.setVisibility(View.GONE);

                // Leaf checkboxes are hidden only in Node mode.
                if (!(selectionMode == SelectionMode.Both ||
                        selectionMode == SelectionMode.Leaf))
                {
                    if (selectionMode == SelectionMode.Node)
                        checkbox.setVisibility(View.GONE);
                }
                labelView.setTypeface(SwingFontManager.DEFAULT_REGULAR);
                labelView.setTextSize(SwingConvert.spFontSize(LEAF_TEXT_SIZE));

                // In single selection every item is cleared before the toggle, so the toggle
                // always ends Checked, and tapping an already checked leaf keeps it checked. With
                // multi-selection the leaf flips between Checked and Unchecked.
                if (selectionMode == SelectionMode.Leaf || selectionMode == SelectionMode.Both)
                    v.setOnClickListener(view ->
                    {
                        if (allowMultiSelection == false)
                        {
                            for (SwingTreeItem entry : treeModel.values())
                            {
                                entry.setState(SwingTreeItem.ItemState.Unchecked);
                            }
                        }
                        item.setState((item.isChecked()) ? SwingTreeItem.ItemState.Unchecked : SwingTreeItem.ItemState.Checked
                        );
                        // The display is refreshed through checkParents.
                        SwingTreeAdapter.this.checkParents(item);
                    });
                break;
        }

        // Drag & Drop implementation //
        v.setTag(new SwingTreeDragData(item, treeView.getControlProperties().getName()));
        v.setOnTouchListener(touchListener);
        v.setOnLongClickListener(longClickListener);
        v.setOnDragListener(new myDragEventListener());

        // The drop zone and the recycler view are retagged on every bind with themselves as the
        // element, so a drop onto them can be told apart from a drop onto a row.
        SwingTreeViewDropToRoot dropZone = treeView.getDropZone();
        if(dropZone != null)
        {
            dropZone.setTag(new SwingTreeDragData(dropZone, treeView.getControlProperties().getName()));
            dropZone.setOnDragListener(new myDragEventListener());
        }
        SwingTreeDragData list = new SwingTreeDragData(treeView.getRecyclerView(), treeView.getControlProperties().getName());
        treeView.getRecyclerView().setTag(list);
        treeView.getRecyclerView().setOnDragListener(new myDragEventListener());
    }

    /**
     * One listener class serves rows, the drop zone and the recycler view; v is whichever of these
     * receives the event.
     */
    protected class myDragEventListener implements View.OnDragListener
    {
        public boolean onDrag(View v, DragEvent event)
        {
            // Detect action type from DragEvent
            switch(event.getAction())
            {
                // When drag is started
                case DragEvent.ACTION_DRAG_STARTED:
                    // Check if the listener get plain text format
                    if(event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
                        return true;
                    // Return false if our dragged item isn't text
                    return false;

                // Positions are measured from the recycler view's top. With 1dp = 1px and a 1000px
                // list, y=30 scrolls up by 4, y=60 up by 1, y=930 down by 1 and y=970 down by 4;
                // anything in between stops scrolling.
                case DragEvent.ACTION_DRAG_LOCATION:
                    // User is currently moving the dragged item
                    Point touch = getTouchPositionFromDragEvent(v, event);
                    // Fast scroll up
                    if (touch.y < SPEED_LIMIT_2)
                    {
                        treeView.setScrollDirection(-SPEED_2);
                    }
                    // Slow scroll up
                    else if (touch.y < SPEED_LIMIT_1)
                    {
                        treeView.setScrollDirection(-SPEED_1);
                    }
                    // Fast scroll down
                    else if (touch.y > treeView.getRecyclerView().getHeight() - SPEED_LIMIT_2)
                    {
                        treeView.setScrollDirection(SPEED_2);
                    }
                    // Slow scroll down
                    else if (touch.y > treeView.getRecyclerView().getHeight() - SPEED_LIMIT_1)
                    {
                        treeView.setScrollDirection(SPEED_1);
                    }
                    else
                    {
                        treeView.setScrollDirection(0);
                    }
                    return true;

                // Drag ends
                case DragEvent.ACTION_DRAG_ENDED:
                    // Removes background color
                    DragTint(v, true);
                    // Scroll animation ends
                    treeView.setScrollDirection(0);
                    // We try to hide the icon
                    if(treeView.getDropZone() != null)
                       treeView.getDropZone().setVisibility(View.INVISIBLE);
                    return true;

                case DragEvent.ACTION_DRAG_ENTERED:
                    // Highlights the background
                    DragTint(v, false);
                    // Display ROOT icon
                    if(treeView.getDropZone() != null)
                       treeView.getDropZone().setVisibility(View.VISIBLE);

                    return true;

                case DragEvent.ACTION_DRAG_EXITED:
                    DragTint(v, true);
                    return true;

                case DragEvent.ACTION_DROP:

                    // Retrieve data held by the dragged element
                    SwingTreeDragData oldData = (SwingTreeDragData)event.getLocalState();
                    // Retrieve data of the target drop zone
                    SwingTreeDragData newData = (SwingTreeDragData)v.getTag();

                    DragTint(v, true);

                    // The tree view is notified only when compareDragData accepts the pair of
                    // source and target.
                    if(SwingTreeDragData.compareDragData(oldData, newData))
                       treeView.onNotifyDragAndDrop(oldData, newData);
                    return true;

                // No action set / Unknown action
                default:
                    Log.e("SwingMobile", "[SwingTreeAdapter] Unknown action type received by OnDragListener.");
                    return false;
            }
        }
    }

    /**
     * The shadow is the row at full size: a white fill, a 3dp black border, then the row itself
     * drawn on top; the finger stays at the point recorded on ACTION_DOWN.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder
    {
        private SwingTreeDragData dragData;
        int   width, height;

        public MyDragShadowBuilder(View v)
        {
            super(v);
            dragData = (SwingTreeDragData)v.getTag();
        }
        @Override
        public void onProvideShadowMetrics(Point size, Point touch)
        {
            // Width and height are stored here because the framework calls this before
            // onDrawShadow, which reuses them for the border.
            width = getView().getWidth();
            height = getView().getHeight();
            size.set(width, height);

            touch.set(dragData.longClick.x, dragData.longClick.y);
        }

        @Override
        public void onDrawShadow(Canvas canvas)
        {
            Paint p = new Paint();
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.WHITE);
            canvas.drawPaint (p);

            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(SwingConvert.dpValueOf(3, getView().getContext()));
            p.setColor(Color.BLACK);
            canvas.drawRect(new Rect(0,0, width, height), p);
            super.onDrawShadow(canvas);
        }
    }

    /**
     * Recursively removes every descendant from the visible list and marks the item and each
     * descendant collapsed.
     */
    public void removeChilds(SwingTreeItem item)
    {
        item.setExpanded(false);
        for(String key : item.getChilds())
        {
            SwingTreeItem cnode = treeModel.get(key);
            displayedItems.remove(cnode);
            removeChilds(cnode);
        }
    }

    /**
     * Inserts direct children right after the node in their stored order; e.g. a node at index 3
     * with children a and b puts a at 4 and b at 5.
     */
    public void addChildsForNode(SwingTreeItem item)
    {
        int pos = displayedItems.indexOf(item);
        for(String key: item.getChilds())
        {
            pos++;
            SwingTreeItem child = treeModel.get(key);
            displayedItems.add(pos, child);
        }
    }

    public void checkParents(SwingTreeItem item)
    {
        checkParents(item, false);
    }

    /**
     * Recomputes the parent's state from its children, then recurses upward with updates
     * suppressed, so a chain of ancestors triggers at most one refresh, from the outermost call.
     */
    public void checkParents(SwingTreeItem item, boolean suppressDataUpdate)
    {
        SwingTreeItem parent = treeModel.get(item.getParentId());
        if(parent != null)
        {
            int nbChecked = 0;
            boolean halfChecked = false;
            // With multi-selection in Node or Both mode, only Node children count toward the
            // total, when the parent has any. In every other case all children count.
            boolean nodesOnly = ((allowMultiSelection && selectionMode == SelectionMode.Node) ||
                    (allowMultiSelection && selectionMode == SelectionMode.Both)) && parent.hasNodeChild(treeModel);
            int nbChilds = nodesOnly ? 0 : parent.getChilds().size();
            for(String key : parent.getChilds())
            {
                SwingTreeItem child = treeModel.get(key);
                if(nodesOnly)
                {
                    if (child.getType() != SwingTreeItem.ItemType.Node)
                        continue;
                    nbChilds++;
                }
                // A Halfchecked child counts toward nbChecked but keeps the parent Halfchecked. For
                // example, 1 of 3 counted children gives Halfchecked, 3 of 3 Checked ones give
                // Checked, and 0 gives Unchecked.
                if(child.isChecked() || child.getState() == SwingTreeItem.ItemState.Halfchecked)
                    nbChecked++;
                if(child.getState() == SwingTreeItem.ItemState.Halfchecked)
                    halfChecked = true;
            }

            // Single selection in Both mode always leaves the parent Unchecked, whatever its
            // children hold.
            if(selectionMode == SelectionMode.Both &&
                    !(allowMultiSelection))
                parent.setState(SwingTreeItem.ItemState.Unchecked);
            else
            {
                if (nbChecked == nbChilds && !halfChecked)
                    parent.setState(SwingTreeItem.ItemState.Checked);
                else if (nbChecked == 0)
                    parent.setState(SwingTreeItem.ItemState.Unchecked);
                else
                    parent.setState(SwingTreeItem.ItemState.Halfchecked);
            }
            if(parent.hasParent())
            {
                checkParents(parent, true);
            }
        }
        if(!suppressDataUpdate)
           updateData();
    }

    public void uncheckAllChilds(SwingTreeItem item)
    {
        changeStateForAllChilds(item);
    }

    public void checkAllChilds(SwingTreeItem item)
    {
        changeStateForAllChilds(item);
    }

    /**
     * Copies this item's current state to every descendant, depth first; callers set the item's
     * state before calling, which is why the check and uncheck wrappers share this method.
     */
    private void changeStateForAllChilds(SwingTreeItem item)
    {
        for (String key : item.getChilds())
        {
            SwingTreeItem child = treeModel.get(key);
            child.setState(item.getState());
            if (child.hasChilds())
                changeStateForAllChilds(child);
        }
    }

    private void checkAllChildsNodes(SwingTreeItem item)
    {
        for (String key : item.getChilds())
        {
            SwingTreeItem child = treeModel.get(key);
            if(child.getType() == SwingTreeItem.ItemType.Node)
                child.setState(item.getState());
            if (child.hasChilds())
                changeStateForAllChilds(child);
        }
    }

    public void setAllowMultiSelection(boolean value)
    {
        allowMultiSelection = value;
    }

    public void setSelectionMode(SelectionMode value)
    {
        this.selectionMode = value;
    }

    public SelectionMode getSelectionMode()
    {
        return selectionMode;
    }

    @Override
    public int getItemCount()
    {
        return displayedItems.size();
    }

    /**
     * Returns -1 when the item is not currently displayed, for example when it sits under a
     * collapsed node.
     */
    public int getItemPosition(SwingTreeItem item)
    {
        return displayedItems.indexOf(item);
    }

    public void setNotifyDataSetChangedListener(SwingTreeListener l)
    {
        listener = l;
    }

    private void updateData()
    {
        updateData(true);
    }

    /**
     * The adapter refresh is posted 200ms later on the calling thread's looper, while the listener
     * is called at once, before the rows redraw. With notifyListener true, a listener must have
     * been set.
     */
    public void updateData(boolean notifyListener)
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                SwingTreeAdapter.this.notifyDataSetChanged();
            }
        }, 200);

        if(notifyListener)
        listener.onNotifyDataSetChanged();
    }

    /**
     * The drop zone toggles its own container background and the recycler view is never tinted;
     * any other view turns light grey on enter and transparent on exit, end or drop.
     */
    private void DragTint(final View v, boolean removeBackgroundColor)
    {
        if(v instanceof SwingTreeViewDropToRoot)
        {
            treeView.getDropZone().setContainerBackground(!removeBackgroundColor);
            v.invalidate();
        }
        else if(!(v instanceof androidx.recyclerview.widget.RecyclerView))
        {
            int newColor = (removeBackgroundColor) ? Color.TRANSPARENT : Color.rgb(223,225,226);
            v.setBackgroundColor(newColor);
            v.invalidate();
        }
    }

    /**
     * Converts the event's coordinates, which are local to the receiving view, into coordinates
     * relative to the recycler view using both global visible rects; e.g. a row with visible top
     * 300, an event y of 20 and a list top of 100 give y = 220.
     */
    public Point getTouchPositionFromDragEvent(View item, DragEvent event)
    {
        Rect rItem = new Rect();
        Rect rRecyclerView= new Rect();

        item.getGlobalVisibleRect(rItem);
        treeView.getRecyclerView().getGlobalVisibleRect(rRecyclerView);

        return new Point(rItem.left + Math.round(event.getX()) - rRecyclerView.left,
                rItem.top + Math.round(event.getY()) - rRecyclerView.top);
    }

    /**
     * Keeps the inflated row so binding can look up its child views and attach listeners.
     */
    public static class ElementHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout view;

        public ElementHolder(LinearLayout v)
        {
            super(v);
            view = v;
        }
    }
}
