/*
 * Keeps an ordered list of key/value items, each with a selected flag that can change, and offers
 * lookup, insertion, removal and selection over it. Keys need not be unique. Every key lookup
 * walks the list from the start, compares text with contentEquals and acts on the first match.
 * Index getters return null instead of throwing when the index is out of range.
 */
package telroRo;

import android.util.Log;

import java.util.ArrayList;

public class SwingCollection {

    /**
     * List order is insertion order. Items hold key, value and isSelected, which the methods read
     * and write directly.
     */
    private ArrayList<SwingCollectionItem> items;

    public SwingCollection() {
        items = new ArrayList<>();
    }

    public int size() {
        return items.size();
    }

    public int countSelected() {
        int count = 0;

        for(SwingCollectionItem item : items) {
            if(item.isSelected) {
                count++;
            }
        }

        return count;
    }

    /**
     * The key doubles as the value, so after addItem("a"), getValueForItemWithKey("a") returns
     * "a".
     */
    public void addItem(String key) {
        addItem(key, key);
    }

    /**
     * New items start unselected. Nothing checks for an existing key, so adding "a" twice gives
     * two items.
     */
    public void addItem(String key, Object value) {
        this.items.add(new SwingCollectionItem(key, value, false));
    }

    public void addItem(String key, Object value, boolean isSelected) {
        this.items.add(new SwingCollectionItem(key, value, isSelected));
    }

    /**
     * Follows ArrayList.add(index, ...): an index equal to size() appends, and later items shift
     * right by one.
     */
    public void insertItemAtIndex(int index, String key, Object value){
        this.items.add(index, new SwingCollectionItem(key, value, false));
    }

    public void insertItemAtIndex(int index, String key, Object value, boolean isSelected) {
        this.items.add(index, new SwingCollectionItem(key, value, isSelected));
    }

    public void removeItemWithKey(String key) {
        if(key != null) {
            SwingCollectionItem itemToRemove = null;

            for(SwingCollectionItem item : items) {
                // contentEquals compares the characters, so the match is by text. Only the first
                // item with this key is removed; later duplicates stay. Items whose key is null are
                // skipped.
                if (item.key != null && item.key.contentEquals(key)) {
                    itemToRemove = item;
                    break;
                }
            }

            if(itemToRemove != null) {
                items.remove(itemToRemove);
            }
        }
    }

    public void removeItemAtIndex(int index) {
        // An index at or past the end leaves the list unchanged instead of throwing.
        if(this.items.size() > index) {
            this.items.remove(index);
        }
    }

    public void clearAllItems() {
        items.clear();
    }

    public void clearSelection() {
        for(SwingCollectionItem item : items) {
            item.isSelected = false;
        }
    }

    public void selectAll() {
        for(SwingCollectionItem item : items) {
            item.isSelected = true;
        }
    }

    public String getKeyForItemAtIndex(int index) {
        SwingCollectionItem item = null;

        if(this.items != null && this.items.size() > index && index >= 0) {
            item = this.items.get(index);
        }

        // Null means either the index was out of range or the item was stored with a null key.
        return (item != null ? item.key : null);
    }

    public Object getValueForItemAtIndex(int index) {
        SwingCollectionItem item = null;

        if(this.items != null && this.items.size() > index && index >= 0) {
            item = this.items.get(index);
        }

        return (item != null ? item.value : null);
    }

    /**
     * Returns null both when no key matches and when the matching item's value is null.
     */
    public Object getValueForItemWithKey(String key) {
        if(key != null) {
            for (SwingCollectionItem item : items) {
                if (item.key != null && item.key.contentEquals(key)) {
                    return item.value;
                }
            }
        }

        return null;
    }

    public SwingCollectionItem getItemWithKey(String key) {
        if(key != null) {
            for (SwingCollectionItem item : items) {
                if (item.key != null && item.key.contentEquals(key)) {
                    return item;
                }
            }
        }

        return null;
    }

    public SwingCollectionItem getAt(int index) {
        if(items != null && items.size() > index && index >= 0) {
            return items.get(index);
        }

        return null;
    }

    /**
     * Counts positions while scanning. With keys ["a", "b"] and key "b", position 0 fails and 1 is
     * returned. A null key, an empty list or no match gives -1.
     */
    public int getIndexForItemWithKey(String key) {
        if(key != null && items.size() > 0) {
            int i = 0;

            for(SwingCollectionItem item : items) {
                if(item.key != null) {
                    if (item.key.contentEquals(key)) {
                        return i;
                    }
                }

                // Logged once for each item passed over before a match, so a miss logs once per
                // item.
                Log.i("SwingCollection", "getIndexForItemWithKey() -> key is null or not equal to key in param");

                i++;
            }
        }

        return -1;
    }
}
