/*
 * Groups a font name, a numeric style id and a text size.
 */
package app.shadow.font;

public class FontStyle {
    public String fontName;
    public int styleId;
    public float size;
}
