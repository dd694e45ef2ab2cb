/*
 * Two sort choices, read from the mainSort attribute by SwingTreeXmlParser.
 */
package telroRo.swingTreeView.classes;

/**
 * Order of the items of a tree: None keeps the order of the queries, Asc sorts by label.
 */
public enum SwingTreeSort
{
    None,
    Asc
}
