package gallery.pixabayapp.constants;

/**
 * Types of images that can be returned from the pixabay API.
 */
public enum PixabayImageType {
    /**
     * name() yields the lower-case strings photo, vector, illustration and resource.
     */
    photo,
    vector,
    illustration,
    resource,
}
