package app.net;

/**
 * Where the online content comes from. The system property braveno.contentHost (such as
 * http://127.0.0.1:8080) sends every request for lists, images and searches to that host instead;
 * unset, the addresses stay as they are.
 */
public class ContentHost {
    public static String url(String url) {
        String host = System.getProperty("braveno.contentHost");
        if (host == null || url == null) {
            return url;
        }
        return url.replaceFirst("^https?://[^/]+", host);
    }
}
