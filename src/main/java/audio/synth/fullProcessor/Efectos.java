/*
 * Pitch shifting through native code. shiftPitch normalizes 16-bit samples to floats and copies
 * them into a direct native-order buffer. It then calls procesaAudio with a window of 2048, osamp
 * of 10 and a 44100 Hz rate, and converts the output back to clamped 16-bit samples packed as
 * bytes. initAudio creates the native handle lazily on the first call and stores it in
 * nativeHandle, so one instance reuses it across calls.
 */
package audio.synth.fullProcessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Efectos {

    /**
     * Four bytes per float sample; this sizes both direct buffers.
     */
    public int bytesPerSample = 4;
    public long nativeHandle = -1;

    public byte[] shiftPitch(short[] monoSource, float factor) {

        //convert to float and normalize
        float[] floatBuffer = new float[monoSource.length];
        for (int i = 0; i < monoSource.length; i++) {
            // Dividing by 32768 maps -32768..32767 onto -1.0 to just under 1.0.
            floatBuffer[i] = (float) monoSource[i] * (float) 1 / 32768.0f;
        }

        FloatBuffer inBuffer;
        FloatBuffer outBuffer;

        // Direct buffers in native order give the native method memory it can read and write
        // without copying.
        inBuffer = ByteBuffer.allocateDirect(monoSource.length * bytesPerSample)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        outBuffer = ByteBuffer.allocateDirect(monoSource.length * bytesPerSample)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        //copy from pcm to native buffer
        inBuffer.position(0);
        inBuffer.put(floatBuffer);
        inBuffer.position(0);

        outBuffer.clear();

        // A handle of -1 means no native handle has been created yet.
        if (nativeHandle == -1)
            nativeHandle = initAudio();

        procesaAudio(nativeHandle, factor, floatBuffer.length, 2048, 10, 44100, inBuffer, outBuffer);

        //now convert back from float to short
        float[] tempFloatArray = new float[monoSource.length];

        outBuffer.position(0);
        outBuffer.get(tempFloatArray);
        //now convert back from float to short (pcm16)
        outBuffer.position(0);
        short[] shortsArray = new short[monoSource.length];
        for (int i = 0; i < shortsArray.length; i++) {
            // Clamped, so +1.0 becomes 32767 instead of wrapping to -32768.
            shortsArray[i] = (short) Math.max(-32768f, Math.min(32767f, tempFloatArray[i] * 32768f));

        }

        byte[] byteArray = new byte[shortsArray.length * 2];
        // The bytes use the platform's native order, not a fixed little-endian layout.
        ByteBuffer.wrap(byteArray).order(ByteOrder.nativeOrder()).asShortBuffer().put(shortsArray);

        return byteArray;

    }

    public native double procesaAudio(long nativeHandle, float pitchShift, long numSamples, long windowSize, long osamp, float sampleRate, FloatBuffer inBuffer, FloatBuffer outBuffer);

    public native long initAudio();

}
