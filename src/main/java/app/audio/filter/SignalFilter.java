/*
 * Sample-array effects: addEcho returns a copy of the input with a delayed, scaled echo fed back
 * into itself, and applyCombFilter mixes each output sample with output samples at an offset
 * derived from a frequency, then scales the result to a peak magnitude of 1. The methods share no
 * state, and each returns a new array.
 */
package app.audio.filter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class SignalFilter {
    public float gain;
    public float sampleRate;

    public SignalFilter() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
    }

    public float[] addEcho(float[] source, int length, float sr, float delayAmp, float delayMillis) {
        // The delay in samples is truncated, so 250 ms at 44100 Hz gives 11025.
        int delay = (int) (delayMillis / 1000f * sr);
        // When length is larger than source.length, the copy is padded with zeros.
        float[] target = Arrays.copyOf(source, length);
        // The loop writes into target as it goes, so an echo added at i is read again at i+delay.
        // This gives repeats that shrink by delayAmp each time. When delay is at least length, the
        // loop is skipped.
        for (int i = 0; i < length - delay; i++)
            target[i + delay] += target[i] * delayAmp;
        return target;
    }


    public float[] applyCombFilter(final float[] source, final int N, float frequency) {
        float q = 0.131f;
        final int M = (int) (frequency / 1000f * 89.27f);
        final float[] output = new float[N];
        for (int i = 0; i < N; i++) {
            output[i] = source[i];
            //Comb Filter
            if (i - M >= 0) output[i] += -q * output[i - M];
            if (i + 20 - M < output.length && i + 20 - M >= 1) output[i] += q * output[i + 20 - M];
        }
        float temp;
        float max = 0.0f;
        output[0] = temp = (output[0]);
        //Normalization
        for (int i = 0; i < N; i++) if (Math.abs(output[i]) > max) max = Math.abs(output[i]);
        // Scales so the largest magnitude becomes 1. An all-zero output is left as it is.
        if (max > 0) for (int i = 0; i < output.length; i++) output[i] = temp = ((output[i]) - temp + temp) / max;
        return output;
    }
}
