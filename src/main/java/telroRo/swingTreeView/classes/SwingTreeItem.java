/*
 * Holds one entry of a tree that is kept as a flat map from id to item. Each item stores its
 * parent's id and its children's ids rather than references, so walking the tree means looking ids
 * up in that map. It also carries the display data the adapter reads and writes: icon key, label,
 * check state, expanded flag and indentation level.
 */
package telroRo.swingTreeView.classes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SwingTreeItem
{
    public enum ItemState     {Checked, Unchecked, Halfchecked}
    public enum ItemType      {Node, Leaf}

    private String             id;
    private String             parentId;
    private String             icon;
    private String             label;
    private boolean            expanded;
    private int                level;

    /**
     * Every item starts Unchecked; the adapter derives Halfchecked for parents from their
     * children.
     */
    private ItemState state = ItemState.Unchecked;
    private ItemType type;
    /**
     * Child ids in insertion order, with duplicates kept; the adapter inserts children into the
     * display in this order.
     */
    private List<String> childs = new ArrayList<>();


    public SwingTreeItem(String id, ItemType type)
    {
        this.id   = id;
        this.type = type;
    }

    public SwingTreeItem(String id, String parentID, String icon, ItemType type, String label)
    {
        this(id, type);
        this.parentId = parentID;
        this.icon = icon;
        this.label = label;
    }

    public void addChild(String value)
    {
        childs.add(value);
    }

    public boolean hasParent()
    {
        // A null or empty parent id marks a root item.
        return parentId != null && !parentId.isEmpty();
    }

    public boolean hasChilds()
    {
        return childs.isEmpty() == false;
    }

    /**
     * Resolves each child id through the given map and returns true at the first Node child;
     * returns false when there are no children.
     */
    public boolean hasNodeChild(Map<String, SwingTreeItem> treeModel)
    {
        boolean result = false;
        for(String key : childs)
        {
            SwingTreeItem item = treeModel.get(key);
            if(item.type == SwingTreeItem.ItemType.Node)
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the live list, so changes made through it alter this item's children.
     */
    public List<String> getChilds()
    {
        return childs;
    }

    public String getId()
    {
        return id;
    }

    public String getParentId()
    {
        return parentId;
    }
    public void   setParentId(String value)
    {
        parentId = value;
    }

    public void   setIcon(String value)
    {
        this.icon = value;
    }

    public String getIcon()
    {
        return icon;
    }

    public void   setLabel(String value)
    {
        this.label = value;
    }

    public String getLabel()
    {
        return label;
    }

    public ItemState getState()
    {
        return state;
    }

    public void      setState(ItemState value)
    {
        state = value;
    }

    public boolean   isChecked()
    {
        return state == ItemState.Checked;
    }

    public ItemType  getType()
    {
        return type;
    }

    public void      setType(ItemType value)
    {
        type = value;
    }

    public boolean   isExpanded()
    {
        return expanded;
    }

    public void      setExpanded(boolean value)
    {
        expanded = value;
    }

    /**
     * The adapter multiplies this by its row padding unit to indent rows.
     */
    public int       getLevel()
    {
        return level;
    }

    public void      setLevel(int value)
    {
        level = value;
    }

}
