package base.util;

/**
 * Holder of the parts of the YouTube data API key. Each part n is read from the system property
 * braveno.apiKey.n; an unset part is empty.
 */
public class dk {
    private static final dk instance = new dk();

    public static dk getInstance() {
        return instance;
    }

    public String getApiKey(int part) {
        return System.getProperty("braveno.apiKey." + part, "");
    }
}
