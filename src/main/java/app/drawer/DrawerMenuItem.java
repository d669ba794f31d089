package app.drawer;

/**
 * An entry of the side drawer: type says what a tap does, label is the text shown.
 */
public class DrawerMenuItem {
    public final int type;
    public final String label;

    public DrawerMenuItem(int type, String label) {
        this.type = type;
        this.label = label;
    }
}
