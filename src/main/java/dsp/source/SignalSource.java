/*
 * Base for sample sources, holding an amplitude that stays 0 unless set and a sample rate that
 * defaults to 44100 Hz.
 */
package dsp.source;

public abstract class SignalSource {
    public volatile float amplitude;
    public float sampleRate = 44100.0f;

    public SignalSource() {}

    public SignalSource(float amplitude) {
        this.amplitude = amplitude;
    }
}
