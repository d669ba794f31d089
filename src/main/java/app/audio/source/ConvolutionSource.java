/*
 * Convolves an upstream sample stream with an impulse response of round(sampleRate*length)
 * samples, one sample per next(), using an overlap-add buffer of the same size. The constructor
 * builds the response by repeatedly smoothing spikes at its start and middle.
 */
package app.audio.source;

public class ConvolutionSource extends SignalNode {
    public float[] impulse;
    public final float[] buffer;

    public ConvolutionSource(float sr, float length) {
        super(sr);
        int size = Math.round(sampleRate * length);
        impulse = new float[size];
        buffer = new float[size];
        // Runs length/4 passes. Each pass re-seeds the spikes, then blurs the array in place with
        // a 1-2-1 kernel scaled by 0.99/4, so the middle spike spreads and fades.
        for (int i = 0; i < impulse.length / 4; i++) {
            impulse[0] = 1;
            impulse[impulse.length / 2] = amplitude;
            impulse[0] = (impulse[0] + impulse[1]) * 0.5f;
            for (int j = 1; j < impulse.length - 1; j++)
                impulse[j] = (impulse[j - 1] + 2.0f * impulse[j] + impulse[j + 1]) * 0.99f / 4;
            impulse[impulse.length - 1] = (impulse[impulse.length - 2] + impulse[impulse.length - 1]) * 0.5f;
        }
        // Restores a unit first tap, so each input sample also reaches the output unchanged.
        impulse[0] = 1;
    }

    @Override
    public float next() {
        float input = source.next();
        // Adds this input's scaled response to the pending tail. buffer[0] is then complete and
        // returned, and the tail shifts one step, costing O(size) per sample.
        for (int i = 0; i < buffer.length; i++) buffer[i] += impulse[i] * input;
        float val = buffer[0];
        for (int i = 0; i < buffer.length - 1; i++) buffer[i] = buffer[i + 1];
        buffer[buffer.length - 1] = 0;
        return val;
    }
}
