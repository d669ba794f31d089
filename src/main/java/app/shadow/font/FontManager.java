/*
 * Maps display names of the bundled fonts to TTF files in the assets fonts folder, exposes those
 * names sorted, and loads each Typeface only when first asked for. The constructor fills fontFiles
 * and then derives fontNames from its keys. getTypeface reads fontFiles and keeps loaded faces in
 * typefaces, so a font already loaded is reused instead of being read from assets again.
 */
package app.shadow.font;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontManager {
    public final Resources resources;
    public final List<String> fontNames;
    /**
     * Filled only by getTypeface, keyed by display name.
     */
    public final Map<String, Typeface> typefaces;
    public final Map<String, String> fontFiles;

    public FontManager(Resources resources) {
        this.resources = resources;

        typefaces = new HashMap<String, Typeface>();
        fontFiles = new HashMap<String, String>();
        fontFiles.put("Arial Hand", "DK Hand.ttf");
        fontFiles.put("Serithai", "Serithai-Regular.ttf");
        fontFiles.put("Art Caps", "Alte Caps.ttf");
        fontFiles.put("OldGateLane", "OldGateLaneNF.ttf");
        fontFiles.put("Bradley", "Bradley Gratis.ttf");
        fontFiles.put("Dyphusio", "dyphusio.ttf");
        fontFiles.put("Phorssa", "Phorssa.ttf");
        fontFiles.put("Brassi", "BRASSI__.ttf");
        fontFiles.put("Brassi gradient", "BRASSL__.ttf");
        fontFiles.put("Brass Lines", "BRASSST_.ttf");
        fontFiles.put("Eskargot", "ESKARGOT.ttf");
        fontFiles.put("Qokijo", "Qokijo.ttf");
        fontFiles.put("Fiddums Family", "Fiddums Family.ttf");
        fontFiles.put("Rhumba", "RhumbaScriptNF.ttf");
        fontFiles.put("Holitter Lines", "Holitter_Lines.ttf");
        fontFiles.put("Cheveuxdange", "Cheveuxdange.ttf");
        fontFiles.put("Jadefedga A", "Jadefedga08.ttf");
        fontFiles.put("Sunday Holiday", "Sunday Holiday.ttf");
        fontFiles.put("Cut Me Out A", "CutMeOut3.ttf");
        fontFiles.put("Jadefedgah B", "Jadefedgah8002.ttf");
        fontFiles.put("Underground", "UndergroundNF.ttf");
        fontFiles.put("Cut Me Out B", "CutMeOut.ttf");
        fontFiles.put("Lagniappe Inline", "LagniappeInlineNF.ttf");


        // Keys sort in natural String order, which compares character codes: "Brass Lines" comes
        // before "Brassi" because a space sorts below 'i', and capital letters sort before
        // lower-case ones.
        Object[] keys = fontFiles.keySet().toArray();
        Arrays.sort(keys);
        fontNames = new ArrayList<String>();
        for (Object key : keys)
            fontNames.add(key + "");
    }

    public Typeface getTypeface(String fontName) {
        // A null or empty name gets the platform default face and leaves the cache untouched.
        if (TextUtils.isEmpty(fontName))
            return Typeface.DEFAULT;
        // The first request for a name reads the file from assets; later requests return the
        // stored instance.
        if (typefaces.get(fontName) == null) {
            typefaces.put(fontName, Typeface.createFromAsset(resources.getAssets(),
                    "fonts/" + fontFiles.get(fontName)));
        }

        return typefaces.get(fontName);
    }
}
