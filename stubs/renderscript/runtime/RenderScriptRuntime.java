// Stand-in for the RenderScript runtime (Robolectric has none): a Robolectric shadow of RenderScript's native calls that
// keeps every allocation's cells in a Java byte array (bitmaps as the host's bitmap bytes, RGBA or BGRA; one made from
// a bitmap shares it, as with USAGE_SHARED: it is read before use and written after a change) and computes
// the intrinsics the app uses in Java: blur, bilinear resize, 3x3 convolve and NV21 YUV to RGB. Registered for every
// test and the start in robolectric.properties.
package renderscript.runtime;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.RenderScript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRenderScript;

@Implements(value = RenderScript.class, isInAndroidSdk = false)
public class RenderScriptRuntime extends ShadowRenderScript {
    static final int BLUR = 5, YUV_TO_RGB = 6, CONVOLVE_3X3 = 1, RESIZE = 12;

    static long nextId = 1000;
    static final Map<Long, int[]> elements = new HashMap<>(); // data type, vector size
    static final Map<Long, int[]> types = new HashMap<>(); // x, y, element id (as int), yuv
    static final Map<Long, Cells> allocations = new HashMap<>();
    static final Map<Long, Intrinsic> scripts = new HashMap<>();

    static class Cells {
        int width, height, bytesPerCell;
        byte[] data;
        Bitmap bitmap;
    }

    static class Intrinsic {
        int kind;
        float radius = 5;
        float[] coefficients = new float[9];
        long input;
    }

    static synchronized long id() {
        return nextId++;
    }

    @Implementation
    protected long rsnElementCreate(long con, long type, int kind, boolean norm, int vecSize) {
        long id = id();
        elements.put(id, new int[]{(int) type, vecSize});
        return id;
    }

    @Implementation
    protected long rsnTypeCreate(long con, long eid, int x, int y, int z, boolean mips, boolean faces, int yuv) {
        long id = id();
        // Here z, mipmaps and cube faces are dropped, so a 3-D, mipmapped or cube type gets a
        // single 2-D level, whereas RenderScript sizes its allocations for all of them.
        types.put(id, new int[]{x, Math.max(1, y), (int) eid, yuv});
        return id;
    }

    static int bytesPerCell(long elementId) {
        int[] element = elements.getOrDefault(elementId, new int[]{8, 4});
        int size = element[0] == 4 || element[0] == 8 ? 1 : element[0] == 5 || element[0] == 9 ? 2 : element[0] == 3 ? 8 : 4;
        return size * Math.max(1, element[1] == 3 ? 4 : element[1]);
    }

    @Implementation
    protected long rsnAllocationCreateTyped(long con, long type, int mip, int usage, long pointer) {
        int[] t = types.get(type);
        Cells cells = new Cells();
        cells.width = t[0];
        cells.height = t[1];
        cells.bytesPerCell = t[3] != 0 ? 1 : bytesPerCell(t[2]);
        cells.data = new byte[cells.width * cells.height * cells.bytesPerCell * (t[3] != 0 ? 3 : 2) / 2];
        long id = id();
        allocations.put(id, cells);
        return id;
    }

    @Implementation
    protected long rsnAllocationCreateFromBitmap(long con, long type, int mip, Bitmap bitmap, int usage) {
        Cells cells = new Cells();
        cells.width = bitmap.getWidth();
        cells.height = bitmap.getHeight();
        cells.bytesPerCell = 4;
        cells.data = new byte[cells.width * cells.height * 4];
        cells.bitmap = bitmap;
        toCells(bitmap, cells);
        long id = id();
        allocations.put(id, cells);
        return id;
    }

    @Implementation
    protected long rsnAllocationCreateBitmapBackedAllocation(long con, long type, int mip, Bitmap bitmap, int usage) {
        return rsnAllocationCreateFromBitmap(con, type, mip, bitmap, usage);
    }

    static void toCells(Bitmap bitmap, Cells cells) {
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(cells.data));
    }

    /** The cells as the shared bitmap now holds them. */
    static Cells read(Cells cells) {
        if (cells.bitmap != null && !cells.bitmap.isRecycled()) toCells(cells.bitmap, cells);
        return cells;
    }

    /** A change of the cells shows in the shared bitmap. */
    static void written(Cells cells) {
        if (cells.bitmap != null && !cells.bitmap.isRecycled() && cells.bitmap.isMutable()) {
            cells.bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(cells.data));
        }
    }

    @Implementation
    protected void rsnAllocationCopyFromBitmap(long con, long alloc, Bitmap bitmap) {
        Cells cells = allocations.get(alloc);
        toCells(bitmap, cells);
        written(cells);
    }

    @Implementation
    protected void rsnAllocationCopyToBitmap(long con, long alloc, Bitmap bitmap) {
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(read(allocations.get(alloc)).data));
    }

    static byte[] bytes(Object array, int sizeBytes) {
        ByteBuffer buffer = ByteBuffer.allocate(sizeBytes).order(ByteOrder.LITTLE_ENDIAN);
        if (array instanceof byte[]) buffer.put((byte[]) array, 0, sizeBytes);
        else if (array instanceof int[]) buffer.asIntBuffer().put((int[]) array, 0, sizeBytes / 4);
        else if (array instanceof short[]) buffer.asShortBuffer().put((short[]) array, 0, sizeBytes / 2);
        else if (array instanceof float[]) buffer.asFloatBuffer().put((float[]) array, 0, sizeBytes / 4);
        return buffer.array();
    }

    @Implementation
    protected void rsnAllocationData1D(long con, long id, int off, int mip, int count, Object d, int sizeBytes, int dt,
                                       int mSize, boolean usePadding) {
        Cells cells = allocations.get(id);
        int at = off * cells.bytesPerCell;
        System.arraycopy(bytes(d, sizeBytes), 0, read(cells).data, at, Math.min(sizeBytes, cells.data.length - at));
        written(cells);
    }

    /** Rows of a 2-D range; a full-width range is one run, which carries a YUV frame's chroma as well. */
    @Implementation
    protected void rsnAllocationData2D(long con, long id, int xoff, int yoff, int mip, int face, int w, int h, Object d,
                                       int sizeBytes, int dt, int mSize, boolean usePadding) {
        Cells cells = read(allocations.get(id));
        byte[] source = bytes(d, sizeBytes);
        int row = w * cells.bytesPerCell;
        if (xoff == 0 && w == cells.width) {
            int at = yoff * row;
            System.arraycopy(source, 0, cells.data, at, Math.min(sizeBytes, cells.data.length - at));
        } else {
            for (int y = 0; y < h; y++) {
                System.arraycopy(source, y * row, cells.data, ((yoff + y) * cells.width + xoff) * cells.bytesPerCell, row);
            }
        }
        written(cells);
    }

    @Implementation
    protected void rsnAllocationRead(long con, long id, Object d, int dt, int mSize, boolean usePadding) {
        byte[] data = read(allocations.get(id)).data;
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (d instanceof byte[]) System.arraycopy(data, 0, d, 0, Math.min(data.length, ((byte[]) d).length));
        else if (d instanceof int[]) buffer.asIntBuffer().get((int[]) d, 0, Math.min(data.length / 4, ((int[]) d).length));
        else if (d instanceof short[]) buffer.asShortBuffer().get((short[]) d, 0, Math.min(data.length / 2, ((short[]) d).length));
        else if (d instanceof float[]) buffer.asFloatBuffer().get((float[]) d, 0, Math.min(data.length / 4, ((float[]) d).length));
    }

    @Implementation
    protected long rsnScriptIntrinsicCreate(long con, int kind, long eid) {
        Intrinsic script = new Intrinsic();
        script.kind = kind;
        long id = id();
        scripts.put(id, script);
        return id;
    }

    @Implementation
    protected void rsnScriptSetVarF(long con, long script, int slot, float value) {
        // Any float variable, whatever its slot, is taken as the blur radius, any vector variable
        // as the 3x3 coefficients and any object variable as the input; RenderScript sets the
        // variable of the given slot.
        if (scripts.containsKey(script)) scripts.get(script).radius = value;
    }

    @Implementation
    protected void rsnScriptSetVarV(long con, long script, int slot, byte[] values) {
        if (scripts.containsKey(script)) {
            ByteBuffer.wrap(values).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(scripts.get(script).coefficients, 0, Math.min(9, values.length / 4));
        }
    }

    @Implementation
    protected void rsnScriptSetVarObj(long con, long script, int slot, long value) {
        if (scripts.containsKey(script)) scripts.get(script).input = value;
    }

    @Implementation
    protected void rsnScriptForEach(long con, long id, int slot, long[] ains, long aout, byte[] params, int[] limits) {
        // Launch limits and params are ignored and only the first input is read, so a launch
        // limited to a region still rewrites every cell of out. An unknown kind leaves out
        // untouched, where RenderScript would run that intrinsic.
        Intrinsic script = scripts.get(id);
        Cells out = allocations.get(aout);
        if (script == null || out == null) return;
        Cells in = allocations.get(ains != null && ains.length > 0 ? ains[0] : script.input);
        if (in == null) return;
        read(in);
        switch (script.kind) {
            case BLUR: blur(in, out, script.radius); break;
            case RESIZE: resize(in, out); break;
            case CONVOLVE_3X3: convolve(in, out, script.coefficients); break;
            case YUV_TO_RGB: yuvToRgb(in, out); break;
            default: return;
        }
        written(out);
    }

    /** Gaussian blur, sigma 0.4 radius + 0.6, one pass across and one down, edges clamped. */
    static void blur(Cells in, Cells out, float radius) {
        int r = (int) Math.ceil(radius), channels = in.bytesPerCell, w = in.width, h = in.height;
        double sigma = 0.4 * radius + 0.6;
        float[] weights = new float[2 * r + 1];
        float total = 0;
        for (int i = -r; i <= r; i++) total += weights[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
        float[] across = new float[in.data.length];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) for (int c = 0; c < channels; c++) {
            float sum = 0;
            for (int i = -r; i <= r; i++) sum += weights[i + r] * (in.data[(y * w + clamp(x + i, w)) * channels + c] & 0xff);
            across[(y * w + x) * channels + c] = sum / total;
        }
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) for (int c = 0; c < channels; c++) {
            float sum = 0;
            for (int i = -r; i <= r; i++) sum += weights[i + r] * across[(clamp(y + i, h) * w + x) * channels + c];
            out.data[(y * w + x) * channels + c] = (byte) Math.round(sum / total);
        }
    }

    static int clamp(int value, int size) {
        return Math.max(0, Math.min(size - 1, value));
    }

    /**
     * ScriptIntrinsicResize samples bicubically; this stub blends the four nearest cells linearly,
     * so its results differ slightly.
     */
    static void resize(Cells in, Cells out) {
        int channels = in.bytesPerCell;
        for (int y = 0; y < out.height; y++) for (int x = 0; x < out.width; x++) {
            float sx = Math.max(0, (x + 0.5f) * in.width / out.width - 0.5f), sy = Math.max(0, (y + 0.5f) * in.height / out.height - 0.5f);
            int x0 = clamp((int) sx, in.width), y0 = clamp((int) sy, in.height);
            int x1 = clamp(x0 + 1, in.width), y1 = clamp(y0 + 1, in.height);
            float fx = sx - x0, fy = sy - y0;
            for (int c = 0; c < channels; c++) {
                float top = (in.data[(y0 * in.width + x0) * channels + c] & 0xff) * (1 - fx) + (in.data[(y0 * in.width + x1) * channels + c] & 0xff) * fx;
                float bottom = (in.data[(y1 * in.width + x0) * channels + c] & 0xff) * (1 - fx) + (in.data[(y1 * in.width + x1) * channels + c] & 0xff) * fx;
                out.data[(y * out.width + x) * channels + c] = (byte) Math.round(top * (1 - fy) + bottom * fy);
            }
        }
    }

    static void convolve(Cells in, Cells out, float[] k) {
        int channels = in.bytesPerCell, w = in.width, h = in.height;
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) for (int c = 0; c < channels; c++) {
            float sum = 0;
            for (int j = -1; j <= 1; j++) for (int i = -1; i <= 1; i++) {
                sum += k[(j + 1) * 3 + i + 1] * (in.data[(clamp(y + j, h) * w + clamp(x + i, w)) * channels + c] & 0xff);
            }
            out.data[(y * w + x) * channels + c] = (byte) Math.max(0, Math.min(255, Math.round(sum)));
        }
    }

    /** Where red lies in the host's bitmap bytes: 0 as on Android (RGBA), 2 where they are BGRA. */
    static int redByte() {
        Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        probe.eraseColor(Color.RED);
        ByteBuffer pixel = ByteBuffer.allocate(4);
        probe.copyPixelsToBuffer(pixel);
        return pixel.get(0) == (byte) 255 ? 0 : 2;
    }

    /** NV21: the Y plane, then V and U interleaved at half size; written as opaque pixels in the bitmaps' byte order. */
    static void yuvToRgb(Cells in, Cells out) {
        // Red goes where the host's bitmaps keep it, so a copy into a bitmap shows the right
        // colours, but the raw cells read back as BGRA on such hosts, whereas
        // ScriptIntrinsicYuvToRGB always writes RGBA.
        int w = out.width, h = out.height, red = redByte();
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int uv = w * h + (y / 2) * w + (x / 2) * 2;
            float luma = (in.data[y * w + x] & 0xff) - 16, v = (in.data[uv] & 0xff) - 128, u = (in.data[uv + 1] & 0xff) - 128;
            int at = (y * w + x) * 4;
            out.data[at + red] = (byte) Math.max(0, Math.min(255, Math.round(1.164f * luma + 1.596f * v)));
            out.data[at + 1] = (byte) Math.max(0, Math.min(255, Math.round(1.164f * luma - 0.813f * v - 0.391f * u)));
            out.data[at + 2 - red] = (byte) Math.max(0, Math.min(255, Math.round(1.164f * luma + 2.018f * u)));
            out.data[at + 3] = (byte) 255;
        }
    }
}
