/*
 * Pull-style source that produces one float sample per call to next, implemented here by PcmSource
 * and SineOscillator.
 */
package dsp.source;

public interface SampleSource {
    float next();
}
