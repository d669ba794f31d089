/*
 * Base for sample nodes that pull their input from a source field, which must be assigned after
 * construction.
 */
package app.audio.source;

import dsp.source.SampleSource;
import dsp.source.SignalSource;

public abstract class SignalNode extends SignalSource implements SampleSource {
    public SampleSource source;

    public SignalNode(float sr) {
        super(sr);
    }
}
