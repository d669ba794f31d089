/*
 * Serves this app's sticker packs to outside apps through four Uri forms matched in onCreate: all
 * pack metadata, one pack's metadata, one pack's sticker list, and one sticker's image file. Every
 * lookup goes through packs(), which loads the shared StickerPackRegistry list when it is empty,
 * and pack(), which finds one pack by identifier. query builds MatrixCursors with addPackRow for
 * metadata rows, while openFile maps a file Uri to a file under the pack's folder in the app's
 * files directory. Inserts, updates and deletes are refused.
 */
package com.braveno.stickers.whatsapp_api;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import sticker.packs.StickerPackRegistry;

/**
 * Answers what a sticker app asks of this app's packs, in WhatsApp's sticker provider contract:
 * metadata (all packs or one), the stickers of a pack, and their image files (the tray icon too).
 */
public class StickerContentProvider extends ContentProvider {
    /**
     * Must equal the authority under which the provider is declared, or no Uri reaches it.
     */
    public static final String AUTHORITY = "com.braveno.stickers.whatsapp_api.StickerContentProvider";

    static final int METADATA = 1;
    static final int METADATA_SINGLE_PACK = 2;
    static final int STICKERS = 3;
    static final int STICKER_FILE = 4;

    /**
     * The order of these names must match the order of the values addPackRow puts in each row.
     */
    static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher",
            "sticker_pack_icon", "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email",
            "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers",
            "animated_sticker_pack"};

    final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        // Each * matches one path segment, so a file Uri has the form
        // stickers_asset/identifier/fileName.
        matcher.addURI(AUTHORITY, "metadata", METADATA);
        matcher.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE_PACK);
        matcher.addURI(AUTHORITY, "stickers/*", STICKERS);
        matcher.addURI(AUTHORITY, "stickers_asset/*/*", STICKER_FILE);
        return true;
    }

    List<StickerPack> packs() {
        // The registry is loaded only when its list is empty, so with no packs the load is tried
        // again on every call.
        if (StickerPackRegistry.packs.isEmpty()) {
            StickerPackRegistry.loadPacks(getContext());
        }
        return StickerPackRegistry.packs;
    }

    StickerPack pack(String identifier) {
        for (StickerPack pack : packs()) {
            // The first pack whose identifier matches is returned; with no match the result is
            // null.
            if (pack.getIdentifier().equals(identifier)) {
                return pack;
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case METADATA: {
                MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
                for (StickerPack pack : packs()) {
                    addPackRow(cursor, pack);
                }
                return cursor;
            }
            case METADATA_SINGLE_PACK: {
                MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
                // An unknown identifier gives an empty cursor rather than an error.
                StickerPack pack = pack(uri.getLastPathSegment());
                if (pack != null) {
                    addPackRow(cursor, pack);
                }
                return cursor;
            }
            case STICKERS: {
                MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
                StickerPack pack = pack(uri.getLastPathSegment());
                if (pack != null) {
                    for (Sticker sticker : pack.getStickers()) {
                        // The emojis are joined with commas; a sticker without emojis gets an
                        // empty string.
                        cursor.addRow(new Object[]{sticker.getImageName(), TextUtils.join(",", sticker.emojis)});
                    }
                }
                return cursor;
            }
            default:
                // File Uris also land here, since their content is served by openFile and not by
                // query.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    void addPackRow(MatrixCursor cursor, StickerPack pack) {
        // A pack counts as animated when its identifier contains ANIMATED.
        boolean animated = pack.getIdentifier().contains("ANIMATED");
        // The image data version is the pack's sticker count, so adding or removing a sticker
        // gives a new version; the no-cache flag is always 0 and the iOS link is empty.
        cursor.addRow(new Object[]{pack.getIdentifier(), pack.getName(), pack.publisher, StickerPack.TRAY_IMAGE,
                "https://play.google.com/store/apps/details?id=" + getContext().getPackageName(), "",
                pack.publisherEmail, pack.publisherWebsite, pack.privacyPolicyWebsite, pack.licenseAgreementWebsite,
                String.valueOf(pack.getStickers().size()), 0, animated ? 1 : 0});
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != STICKER_FILE) {
            throw new FileNotFoundException(uri.toString());
        }
        List<String> segments = uri.getPathSegments();
        // The path segments are stickers_asset, then the identifier, then the file name.
        String identifier = segments.get(1);
        String fileName = segments.get(2);
        File file = new File(new File(getContext().getFilesDir(), identifier), fileName);
        // The identifier must name a known pack before any file is opened; the file itself is
        // opened read-only.
        if (pack(identifier) == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKER_FILE:
                // Every sticker file, the tray icon included, is typed as WebP.
                return "image/webp";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
