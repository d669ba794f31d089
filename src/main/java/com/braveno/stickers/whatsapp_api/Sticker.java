package com.braveno.stickers.whatsapp_api;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * One sticker of a pack: its file name in the pack folder and the Uri of the image. State 1 marks a
 * placeholder that the next saved sticker replaces.
 */
public class Sticker {
    public String imageFileName;
    public Uri uri;
    public int state;
    public List<String> emojis = new ArrayList<>();

    public Sticker(String imageFileName, Uri uri, int state) {
        this.imageFileName = imageFileName;
        this.uri = uri;
        this.state = state;
    }

    public String getImageName() {
        return imageFileName;
    }

    /** The image's Uri. */
    public Uri getImageFileName() {
        return uri;
    }

    public void setImage(Uri uri) {
        this.uri = uri;
    }

    public int getPlaceholder() {
        return state;
    }

    public void setPlaceholder(int state) {
        this.state = state;
    }
}
