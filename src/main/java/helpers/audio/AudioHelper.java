package helpers.audio;

import audio.EfectosAudio;

public class AudioHelper {

    /** Little-endian 16-bit PCM bytes as samples; an odd last byte is dropped. */
    public static short[] bytesToShorts(byte[] pcm) {
        short[] samples = new short[pcm.length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
        }
        return samples;
    }

    /** Samples scaled to -1..1, the range EfectosAudio.saveEfecto writes back. */
    public static float[] shortsToFloats(short[] samples) {
        float[] result = new float[samples.length];
        for (int i = 0; i < samples.length; i++) {
            result[i] = samples[i] / 32768.0f;
        }
        return result;
    }

    /**
     * The generic modulated delay line: xh = x + feedback * xh delayed by delay, and the output
     * blend * xh + feedforward * xh delayed by delay + depth * (0.5 + 0.5 sin(2 pi f t)), times in
     * seconds. Vibrato, flanger and chorus are settings of it.
     */
    public static float[] applyModulatedDelay(EfectosAudio effects, float[] data, int fs, float blend, float feedforward, float feedback,
                                              float depth, float delay, float modulationFrequency) {
        float[] modulation = new float[data.length];
        for (int n = 0; n < data.length; n++) {
            modulation[n] = (float) (0.5 + 0.5 * Math.sin(2 * Math.PI * modulationFrequency * n / fs));
        }
        return applyCurveModulatedDelay(effects, data, fs, blend, feedforward, feedback, depth, delay, modulation);
    }

    /** As applyModulatedDelay, with the delay moved by depth * curve[n] instead of a sine. */
    public static float[] applyCurveModulatedDelay(EfectosAudio effects, float[] data, int fs, float blend, float feedforward, float feedback,
                                                   float depth, float delay, float[] curve) {
        float[] xh = new float[data.length];
        float[] out = new float[data.length];
        int fixedDelay = Math.round(delay * fs);
        for (int n = 0; n < data.length; n++) {
            effects.setProgreso((int) (n * 100 / (data.length * 1.0f)));
            xh[n] = data[n] + (n >= fixedDelay ? feedback * xh[n - fixedDelay] : 0);
            float position = n - Math.max(0, (delay + depth * curve[n]) * fs);
            int before = (int) Math.floor(position);
            float fraction = position - before;
            float delayed = 0;
            if (before >= 0) {
                delayed = xh[before] * (1 - fraction) + (before + 1 <= n ? xh[before + 1] * fraction : 0);
            }
            out[n] = blend * xh[n] + feedforward * delayed;
        }
        return out;
    }
}
