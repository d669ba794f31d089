package base.util;

/**
 * Holder of the parts of the YouTube data API key. Each part n is read from the system property
 * braveno.apiKey.n; an unset part is empty.
 */
public class DeveloperKey {
    private static final DeveloperKey instance = new DeveloperKey();

    public static DeveloperKey getInstance() {
        return instance;
    }

    public String getApiKey(int part) {
        return System.getProperty("braveno.apiKey." + part, "");
    }
}
