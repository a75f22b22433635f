/*
 * Static pass-throughs to android.text.Html that turn HTML strings into Spanned text and back. The
 * flags integer is forwarded unchanged, with an optional image getter and tag handler.
 */
package unnamed;

import android.text.Html;
import android.text.Spanned;

public abstract class HtmlUtils
{
    public static Spanned fromHtml(final String s, final int n) {
        return Html.fromHtml(s, n);
    }
    
    public static Spanned fromHtmlWithHandlers(final String s, final int n, final Html.ImageGetter imageGetter, final Html.TagHandler tagHandler) {
        return Html.fromHtml(s, n, imageGetter, tagHandler);
    }
    
    public static String toHtml(final Spanned spanned, final int n) {
        return Html.toHtml(spanned, n);
    }
}
