package app.ui;

/**
 * Pareja de datos formada por un texto y un valor numérico
 */
public class NamedValue {
    public String text = "";
    public int value = 0;
    /**
     * Unboxes v, so a null Integer throws NullPointerException.
     */
    public NamedValue(String txt, Integer v){
        text = txt;
        value = v;
    }
    @Override
    public String toString() {
        return text;
    }
}
