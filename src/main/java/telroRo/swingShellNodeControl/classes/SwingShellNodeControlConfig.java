/*
 * Plain holder for the three shell node control settings, written by
 * SwingShellNodeControlXmlParser and read through its getters; the string fields stay null and
 * displayType stays 0 until they are parsed.
 */
package telroRo.swingShellNodeControl.classes;

/**
 * Settings of a shell node control read from its XML configuration: the node to show, by alias
 * in the current tree or by node code, and how its elements are displayed.
 */
public class SwingShellNodeControlConfig {

    private String codeAlias;
    private String codeFormnoeud;
    private int displayType;

    public String getCodeAlias() {
        return codeAlias;
    }

    public void setCodeAlias(String codeAlias) {
        this.codeAlias = codeAlias;
    }

    public String getCodeFormnoeud() {
        return codeFormnoeud;
    }

    public void setCodeFormnoeud(String codeFormnoeud) {
        this.codeFormnoeud = codeFormnoeud;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }
}
