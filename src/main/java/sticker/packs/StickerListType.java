/*
 * Gives the Gson runtime type for an ArrayList of StickerPack when parsing.
 */
package sticker.packs;

import com.braveno.stickers.whatsapp_api.StickerPack;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class StickerListType extends TypeToken<ArrayList<StickerPack>> {
}
