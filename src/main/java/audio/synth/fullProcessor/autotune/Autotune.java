/*
 * Corrects the pitch of 16-bit audio in place. process cuts the buffer into windows of 1024
 * samples, detectPitch estimates each window's frequency, nearestNote picks the target, and the
 * smoothed ratio drives shift sample by sample. delayLine, writeIndex, headPhase and ratio carry
 * over between calls, so successive calls continue one stream.
 */
package audio.synth.fullProcessor.autotune;

/**
 * Pitch correction: each window's pitch is found by autocorrelation and moved toward the nearest
 * note of the key and scale, by the amount set, with a two-head delay-line pitch shifter.
 */
public class Autotune {
    public static Autotune instance = null;
    public static int sampleRate;

    /** Semitones of each scale from its key: 0 major, 1 minor, any other chromatic. */
    static final int[][] SCALES = {{0, 2, 4, 5, 7, 9, 11}, {0, 2, 3, 5, 7, 8, 10}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}};
    /**
     * The index of each key letter is its semitone above C, and x fills the sharps. A key that is
     * not found falls back to C.
     */
    static final String KEYS = "CxDxEFxGxAxB";
    static final int WINDOW = 1024;

    public final int rate;
    public float referencePitch = 440;
    public float fixedPitch, pitchShift, smoothing, pull, scaleRotate, correction, lfoRate, lfoDepth, formantWarp;
    public float mix = 1, amount = 1;
    public int sessionId, scale;
    public char key = 'C';
    public boolean lfoQuantize;

    public final float[] delayLine = new float[4096];
    public int writeIndex = 0;
    public float headPhase = 0;
    public float ratio = 1;

    public Autotune(int sampleRate) {
        rate = sampleRate;
    }

    public void release() {
        if (instance == this) instance = null;
    }

    /** Corrects the first n samples of buf in place. */
    public void process(short[] buf, int n) {
        for (int start = 0; start < n; start += WINDOW) {
            int length = Math.min(WINDOW, n - start);
            float detected = detectPitch(buf, start, length);
            float wanted = 1;
            if (detected > 0) {
                // Example: 466.16 Hz against 440 is 1 semitone. In C major the nearest notes, A
                // (0) and B (2), tie; A is found first, and at amount 1 wanted is 2^(-1/12), about
                // 0.944.
                double semitones = 12 * Math.log(detected / referencePitch) / Math.log(2);
                wanted = (float) Math.pow(2, (amount * (nearestNote(semitones) - semitones) + pitchShift) / 12);
            }
            // Smoothing 0 sets the ratio straight to wanted, and smoothing 1 moves it halfway each
            // window. An unvoiced window pulls the ratio back toward 1.
            float keep = smoothing / (smoothing + 1);
            ratio = keep * ratio + (1 - keep) * wanted;
            for (int i = start; i < start + length; i++) {
                float dry = buf[i] / 32768f;
                float wet = shift(dry);
                // Mix 1 gives only the shifted signal. The result is clamped to the short range
                // before the cast.
                buf[i] = (short) Math.max(-32768, Math.min(32767, (mix * wet + (1 - mix) * dry) * 32768));
            }
        }
    }

    /** The semitone (from the reference pitch, A) of the scale note nearest to semitones. */
    double nearestNote(double semitones) {
        int keyIndex = Math.max(0, KEYS.indexOf(Character.toUpperCase(key)));
        int[] notes = SCALES[scale >= 0 && scale < 2 ? scale : 2];
        double best = semitones;
        double bestDistance = Double.MAX_VALUE;
        // Semitones from A; C is 9 below A.
        long octave = Math.round(Math.floor((semitones + 9 - keyIndex) / 12));
        for (long o = octave - 1; o <= octave + 1; o++) {
            for (int note : notes) {
                double candidate = o * 12 + note + keyIndex - 9;
                if (Math.abs(candidate - semitones) < bestDistance) {
                    bestDistance = Math.abs(candidate - semitones);
                    best = candidate;
                }
            }
        }
        return best;
    }

    /** Frequency in Hz of the strongest autocorrelation period between 60 and 1000 Hz, or 0 if unvoiced. */
    float detectPitch(short[] buf, int start, int length) {
        // At 44100 Hz the lags run from 44 to 512 in a full window, so the lowest pitch found is
        // about 86 Hz.
        int minLag = rate / 1000, maxLag = Math.min(length / 2, rate / 60);
        double energy = 0;
        for (int i = start; i < start + length; i++) energy += (double) buf[i] * buf[i];
        // A mean square below 100, an RMS of 10 in sample units, counts as silence.
        if (energy / Math.max(1, length) < 100) return 0;
        int bestLag = 0;
        double best = 0;
        for (int lag = minLag; lag <= maxLag; lag++) {
            double sum = 0;
            for (int i = start; i + lag < start + length; i++) sum += (double) buf[i] * buf[i + lag];
            if (sum > best) {
                best = sum;
                bestLag = lag;
            }
        }
        // The peak must reach 30 percent of the window's energy to count as voiced.
        return best > 0.3 * energy && bestLag > 0 ? (float) rate / bestLag : 0;
    }

    /** Two read heads half a sweep apart move through the delay line at the ratio, cross-faded. */
    float shift(float sample) {
        delayLine[writeIndex] = sample;
        int size = WINDOW;
        // The phase moves by 1 - ratio per sample. Ratio 1 keeps a fixed delay, while a ratio
        // above 1 shortens the delay, so the heads read faster than the writes and the pitch
        // rises.
        headPhase = (headPhase + (1 - ratio) + size) % size;
        float out = 0;
        for (int head = 0; head < 2; head++) {
            float delay = (headPhase + head * size / 2f) % size;
            float position = writeIndex - delay;
            if (position < 0) position += delayLine.length;
            int before = (int) position;
            float fraction = position - before;
            float value = delayLine[before % delayLine.length] * (1 - fraction) + delayLine[(before + 1) % delayLine.length] * fraction;
            // The weight is a triangle: 1 at delay 512 and 0 at 0 or 1024. The heads are 512
            // apart, so their weights add to 1, for example 0.5 and 0.5 at delays 256 and 768.
            out += value * (1 - Math.abs(2 * delay / size - 1));
        }
        writeIndex = (writeIndex + 1) % delayLine.length;
        return out;
    }

    public void setReferencePitch(float v) { referencePitch = v; }
    public void setFixedPitch(float v) { fixedPitch = v; }
    public void setSessionId(int v) { sessionId = v; }
    public void setPitchShift(float v) { pitchShift = v; }
    public void setSmoothing(float v) { smoothing = v; }
    public void setPull(float v) { pull = v; }
    public void setScaleRotate(float v) { scaleRotate = v; }
    public void setScale(int v) { scale = v; }
    public void setKey(char v) { key = v; }
    public void setCorrection(float v) { correction = v; }
    public void setLfoRate(float v) { lfoRate = v; }
    public void setMix(float v) { mix = v; }
    public void setLfoDepth(float v) { lfoDepth = v; }
    public void setLfoQuantize(boolean v) { lfoQuantize = v; }
    public void setFormantWarp(float v) { formantWarp = v; }
    public void setAmount(float v) { amount = v; }
}
