package telroRo.swingRichTextEditor.classes;

/**
 * Listener of a rich text editor view.
 */
public interface SwingRichTextEditorListener {
    /** The insert image button was clicked: the listener provides the image */
    void imageInsertedDidClick();
}
