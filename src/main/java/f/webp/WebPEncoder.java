/*
 * Builds an animated WebP as a byte array. addFrame fills two parallel lists that encode reads by
 * the same index. For each frame, encode compresses it as a still WebP, keeps only its image
 * chunks and wraps them in an ANMF chunk with the frame's offset, size and duration. It then puts
 * the VP8X and ANIM chunks first and adds the RIFF header. The canvas is grown to reach the
 * furthest frame edge.
 */
package f.webp;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Animated WebP: each frame is compressed by Bitmap.compress(WEBP) and its image chunks are put in
 * an ANMF chunk of the RIFF container (VP8X + ANIM + ANMF...). The frames are kept, so encode can
 * run again at another quality.
 */
public class WebPEncoder {
    public final List<Bitmap> frames = new ArrayList<>();
    /**
     * Each entry is {x, y, durationMs} for the frame at the same index.
     */
    public final List<int[]> placements = new ArrayList<>();

    public void addFrame(Bitmap frame, int x, int y, int durationMs) {
        frames.add(frame);
        placements.add(new int[]{x, y, durationMs});
    }

    public byte[] encode(int quality) {
        // Starting at 1 means an empty list still yields a 1x1 canvas, which is stored as 0 by the
        // minus-one encoding below.
        int canvasWidth = 1, canvasHeight = 1;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < frames.size(); i++) {
            Bitmap frame = frames.get(i);
            int[] at = placements.get(i);
            canvasWidth = Math.max(canvasWidth, at[0] + frame.getWidth());
            canvasHeight = Math.max(canvasHeight, at[1] + frame.getHeight());
            ByteArrayOutputStream still = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.WEBP, quality, still);
            byte[] image = imageChunks(still.toByteArray());
            ByteBuffer header = little(16);
            // Offsets are stored halved, so an odd offset is rounded down: x = 5 is stored as 2
            // and read back as 4.
            put24(header, at[0] / 2);
            put24(header, at[1] / 2);
            // Sizes are stored minus one: a 512-pixel-wide frame is stored as 511.
            put24(header, frame.getWidth() - 1);
            put24(header, frame.getHeight() - 1);
            // The 24-bit duration field caps a frame at 16777215 ms.
            put24(header, at[2]);
            header.put((byte) 0x02); // no blending, no disposal
            writeChunk(body, "ANMF", header.array(), image);
        }
        ByteBuffer vp8x = little(10);
        vp8x.put((byte) 0x12); // alpha and animation
        vp8x.put(new byte[3]);
        put24(vp8x, canvasWidth - 1);
        put24(vp8x, canvasHeight - 1);
        ByteBuffer anim = little(6);
        anim.putInt(0); // transparent background
        anim.putShort((short) 0); // loops forever
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        writeChunk(chunks, "VP8X", vp8x.array(), new byte[0]);
        writeChunk(chunks, "ANIM", anim.array(), new byte[0]);
        byte[] all = body.toByteArray();
        chunks.write(all, 0, all.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer riff = little(12);
        riff.put("RIFF".getBytes());
        // The RIFF size counts the 4 bytes of "WEBP" plus every chunk after it: 1000 bytes of
        // chunks give 1004.
        riff.putInt(4 + chunks.size());
        riff.put("WEBP".getBytes());
        out.write(riff.array(), 0, 12);
        byte[] content = chunks.toByteArray();
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    /** The ALPH / VP8 / VP8L chunks of a still WebP file, without its RIFF header and VP8X chunk. */
    static byte[] imageChunks(byte[] webp) {
        ByteBuffer in = ByteBuffer.wrap(webp).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Skips the 12-byte header made of "RIFF", the size and "WEBP".
        int pos = 12;
        while (pos + 8 <= webp.length) {
            String type = new String(webp, pos, 4);
            int size = in.getInt(pos + 4);
            // Chunks are padded to an even length: a size of 7 takes 8 + 7 + 1 = 16 bytes.
            int padded = 8 + size + (size & 1);
            // VP8X is dropped because the animated file carries a single VP8X of its own at the
            // top; ALPH is kept together with its VP8 chunk.
            if (!type.equals("VP8X")) {
                // Math.min stops the copy at the array end when the last chunk is shorter than its
                // size says.
                out.write(webp, pos, Math.min(padded, webp.length - pos));
            }
            pos += padded;
        }
        return out.toByteArray();
    }

    static void writeChunk(ByteArrayOutputStream out, String type, byte[] header, byte[] data) {
        int size = header.length + data.length;
        ByteBuffer head = little(8);
        head.put(type.getBytes());
        head.putInt(size);
        out.write(head.array(), 0, 8);
        out.write(header, 0, header.length);
        out.write(data, 0, data.length);
        // The pad byte is not counted in the size field, which matches the padding that
        // imageChunks skips.
        if ((size & 1) == 1) {
            out.write(0);
        }
    }

    static ByteBuffer little(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static void put24(ByteBuffer buffer, int value) {
        // Writes the low 24 bits little-endian; any higher bits are dropped.
        buffer.put((byte) value).put((byte) (value >> 8)).put((byte) (value >> 16));
    }
}
