/*
 * Pairs a display name with the font style it applies.
 */
package app.shadow.font;

public class FontOption {
    public String name;
    public FontStyle style;
}
