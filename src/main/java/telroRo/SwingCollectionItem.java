/*
 * A mutable entry: a key, any value, and whether it is selected, all in public fields.
 */
package telroRo;

/**
 * One item of a SwingCollection.
 */
public class SwingCollectionItem {
    public String key;
    public Object value;
    public boolean isSelected;

    public SwingCollectionItem(String key, Object value, boolean isSelected) {
        this.key = key;
        this.value = value;
        this.isSelected = isSelected;
    }
}
