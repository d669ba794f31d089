/*
 * Generates a sine wave one sample at a time, advancing the phase by 2π·frequency/sampleRate on
 * each call. Defaults are amplitude 0.1 at 440 Hz.
 */
package dsp.source;

public class SineOscillator extends SignalSource implements SampleSource{
    public volatile float frequency;
    public volatile float phase;

    public SineOscillator() {
        super(0.1f);
        frequency = 440;
        phase = 0;
    }

    @Override
    public float next() {
        // The sample is taken before the phase advances, so the first call returns 0.
        float lSample=(float)(amplitude * Math.sin(phase));
        // At 440 Hz and 44100 Hz the step is about 0.0627 radians, so one cycle spans about 100
        // samples.
        phase += 2*Math.PI/ (sampleRate/frequency);
        // Subtracting one period keeps the phase small, so float precision holds over long runs.
        if (phase > (2 * Math.PI)) {
            phase -= 2 * Math.PI;
        }
        return lSample;
    }
}
