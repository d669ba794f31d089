/*
 * Turns an HTML string into styled text, passing the flags through to HtmlCompat.
 */
package app.html;

import androidx.core.text.HtmlCompat;

public class HtmlHelper {
    public static CharSequence getDecodedHtmlString(String html, int flags) {
        return HtmlCompat.fromHtml(html, flags);
    }
}
