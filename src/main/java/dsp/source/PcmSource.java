/*
 * Decodes little-endian 16-bit PCM bytes into float samples and plays them back in a loop, scaled
 * to the range -1 to 1.
 */
package dsp.source;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PcmSource extends SignalSource implements SampleSource{
    public float[] samples;
    public int readIndex=0;
    public PcmSource(byte[] data) {
        super();
        try {
            // The integer division drops an odd trailing byte.
            short[] shorts = new short[data.length / 2];
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
            float []floats=new float[shorts.length];
            for(int t=0;t<floats.length;t++){floats[t]=(float)shorts[t];}
            this.samples = floats;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public float next() {
        // The modulo makes playback loop: with 1000 samples, readIndex 1000 reads sample 0 again.
        float sample = samples[readIndex% samples.length];
        readIndex++;
        float max=(float)(Math.pow(2,15));
        if (sample > max) {
            sample = max;
        } else if (sample < -max) {
            sample = -max;
        }
        // Divides by 32768, so 16384 becomes 0.5 and -32768 becomes -1.0.
        return sample/max;
    }
}
