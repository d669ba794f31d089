package gallery.media;

/**
 * Represents a media item in the media store.
 */
public class MediaItem {
    /**
     * path is the DATA column; name is its last path segment with any '?' suffix removed.
     */
    public String path;
    public String name;
}
