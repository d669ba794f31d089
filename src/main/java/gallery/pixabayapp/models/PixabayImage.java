package gallery.pixabayapp.models;

import gallery.pixabayapp.constants.PixabayImageType;

/**
 * One hit of a Pixabay search, read by Gson from the reply's field names. A category tile made in the
 * app is of type resource: its preview is the id of a drawable, its tags the category key.
 */
public class PixabayImage {
    public String previewURL;
    public String largeImageURL;
    public String pageURL;
    public String tags;
    public PixabayImageType type;
    public String name;

    public PixabayImage() {
    }

    public PixabayImage(String previewURL, String tags, String name) {
        this.previewURL = previewURL;
        this.tags = tags;
        this.name = name;
        this.type = PixabayImageType.resource;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public String getLargeImageURL() {
        return largeImageURL;
    }

    public String getPageURL() {
        return pageURL;
    }

    public String getTags() {
        return tags;
    }

    public PixabayImageType getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
