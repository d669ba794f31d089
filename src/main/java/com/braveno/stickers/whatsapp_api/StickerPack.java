package com.braveno.stickers.whatsapp_api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import image.storage.StickerImageWriter;
import sticker.packs.StickerBookSaver;
import sticker.packs.StickerPackRegistry;

/**
 * A WhatsApp sticker pack: its metadata, the tray icon and the stickers, whose images live in
 * files/<identifier>/ as "<identifier>-<n>.webp". It is stored as JSON in the sticker book.
 */
public class StickerPack {
    public static final String TRAY_IMAGE = "trayImage.webp";

    public String identifier;
    public String name;
    public String publisher;
    public Uri trayImageUri;
    public String publisherEmail;
    public String publisherWebsite;
    public String privacyPolicyWebsite;
    public String licenseAgreementWebsite;
    public List<Sticker> stickers = new ArrayList<>();

    public StickerPack(String identifier, String name, String publisher, Uri trayImageUri, String publisherEmail,
                       String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageUri = trayImageUri;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
    }

    /** A new pack whose tray icon is written into its folder. */
    public StickerPack(String identifier, String name, String publisher, Bitmap trayImage, String publisherEmail,
                       String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite, Context context) {
        this(identifier, name, publisher, StickerImageWriter.writeImage(trayImage, identifier, TRAY_IMAGE, context),
                publisherEmail, publisherWebsite, privacyPolicyWebsite, licenseAgreementWebsite);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public Uri getIconUri() {
        return trayImageUri;
    }

    /** Removes the sticker and its image file. */
    public void removeSticker(Sticker sticker) {
        stickers.remove(sticker);
        if (sticker.uri != null && "file".equals(sticker.uri.getScheme())) {
            new File(sticker.uri.getPath()).delete();
        }
    }

    /** The next free file name, "<identifier>-<n>.webp". */
    public String nextImageName() {
        int n = 0;
        boolean used = true;
        while (used) {
            n++;
            used = false;
            for (Sticker s : stickers) {
                used |= (identifier + "-" + n + ".webp").equals(s.imageFileName);
            }
        }
        return identifier + "-" + n + ".webp";
    }

    /** Adds the bitmap as a new sticker, written as WebP into the pack folder; null if it could not be written. */
    public Sticker createSticker(Bitmap bitmap, Context context, int state) {
        String fileName = nextImageName();
        Uri uri = StickerImageWriter.writeImage(bitmap, identifier, fileName, context);
        if (uri == null) {
            return null;
        }
        Sticker sticker = new Sticker(fileName, uri, state);
        stickers.add(sticker);
        return sticker;
    }

    public Sticker addStickerFromUri(Uri uri, Context context, int state) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : createSticker(Bitmap.createScaledBitmap(bitmap, 512, 512, true), context, state);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Adds a ready WebP image (an animated one too) as it is; the stream is closed. */
    public Sticker addStickerFromStream(InputStream in, Context context, int state) {
        String fileName = nextImageName();
        Uri uri = StickerImageWriter.writeStream(in, identifier, fileName, context);
        if (uri == null) {
            return null;
        }
        Sticker sticker = new Sticker(fileName, uri, state);
        stickers.add(sticker);
        return sticker;
    }

    public Sticker addStickerFromFile(File file, Context context, int state) {
        try {
            return addStickerFromStream(new FileInputStream(file), context, state);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Puts back a sticker already in the pack folder at slot index (the n of its name). */
    public void addStickerAt(int index, Uri uri, int state) {
        Sticker sticker = new Sticker(identifier + "-" + index + ".webp", uri, state);
        stickers.add(Math.min(Math.max(index - 1, 0), stickers.size()), sticker);
    }

    /** Writes this pack into the stored sticker book, replacing the entry with its identifier. */
    public void save() {
        ArrayList<StickerPack> book = StickerPackRegistry.packs;
        for (int i = book.size() - 1; i >= 0; i--) {
            if (book.get(i).identifier.equals(identifier)) {
                book.remove(i);
            }
        }
        book.add(this);
        StickerBookSaver.saveStickerBook(book, StickerPackRegistry.appContext);
    }
}
