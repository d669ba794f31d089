/*
 * Holds one search reply: its hit counts and hit list, with getters only for totalHits and hits.
 */
package gallery.pixabayapp.models;

import java.util.List;

/**
 * A Pixabay search reply.
 */
public class PixabayImageList {
    public int total;
    public int totalHits;
    public List<PixabayImage> hits;

    public int getTotalHits() {
        return totalHits;
    }

    public List<PixabayImage> getHits() {
        return hits;
    }
}
