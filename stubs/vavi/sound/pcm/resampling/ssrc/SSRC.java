// Stand-in for the SSRC sample-rate converter of vavi-sound (not served here): a Kaiser-windowed sinc resampler
// of little-endian PCM, run whole by the constructor as the library's is.
package vavi.sound.pcm.resampling.ssrc;

import app.math.approx.SeriesApprox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SSRC {
    static final int HALF_TAPS = 16;

    /**
     * Reads up to length bytes of bps-byte samples at sfrq Hz with nch interleaved channels and writes them at dfrq Hz
     * as dbps-byte samples; att is the stop-band attenuation in dB. dither and twopass are not used.
     */
    public SSRC(InputStream in, OutputStream out, int sfrq, int dfrq, int bps, int dbps, int nch, int length, double att,
                int dither, boolean twopass) throws IOException {
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while (read.size() < length && (n = in.read(chunk)) != -1) {
            read.write(chunk, 0, Math.min(n, length - read.size()));
        }
        byte[] data = read.toByteArray();
        int frames = data.length / (bps * nch);
        double[][] samples = new double[nch][frames];
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < nch; c++) {
                samples[c][i] = readSample(data, (i * nch + c) * bps, bps);
            }
        }
        double cutoff = Math.min(1.0, (double) dfrq / sfrq);
        double beta = att > 50 ? 0.1102 * (att - 8.7) : att > 21 ? 0.5842 * Math.pow(att - 21, 0.4) + 0.07886 * (att - 21) : 0;
        double windowNorm = SeriesApprox.evaluate(beta);
        // An output sample falls at input position o * sfrq / dfrq; its fraction repeats every dfrq / gcd outputs, so the
        // taps are worked out once per fraction.
        int step = gcd(sfrq, dfrq);
        double[][] taps = new double[dfrq / step][];
        int outFrames = (int) ((long) frames * dfrq / sfrq);
        byte[] result = new byte[outFrames * nch * dbps];
        for (int o = 0; o < outFrames; o++) {
            long position = (long) o * sfrq;
            int center = (int) (position / dfrq);
            int phase = (int) (position % dfrq);
            double[] weights = taps[phase / step];
            if (weights == null) {
                weights = taps[phase / step] = new double[2 * HALF_TAPS];
                for (int j = 0; j < weights.length; j++) {
                    double distance = (double) phase / dfrq + HALF_TAPS - 1 - j;
                    double x = distance * cutoff;
                    double r = distance / HALF_TAPS;
                    double window = Math.abs(r) >= 1 ? 0 : SeriesApprox.evaluate(beta * Math.sqrt(1 - r * r)) / windowNorm;
                    weights[j] = cutoff * (x == 0 ? 1 : Math.sin(Math.PI * x) / (Math.PI * x)) * window;
                }
            }
            for (int c = 0; c < nch; c++) {
                double sum = 0;
                for (int j = 0; j < weights.length; j++) {
                    int k = center - HALF_TAPS + 1 + j;
                    if (k >= 0 && k < frames) sum += samples[c][k] * weights[j];
                }
                writeSample(result, (o * nch + c) * dbps, dbps, sum);
            }
        }
        out.write(result);
        out.flush();
    }

    static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    /** A little-endian signed sample as -1..1 (8-bit samples are unsigned). */
    static double readSample(byte[] data, int at, int bytes) {
        if (bytes == 1) return ((data[at] & 0xff) - 128) / 128.0;
        long value = data[at + bytes - 1];
        for (int i = bytes - 2; i >= 0; i--) value = (value << 8) | (data[at + i] & 0xff);
        return value / (double) (1L << (8 * bytes - 1));
    }

    static void writeSample(byte[] data, int at, int bytes, double sample) {
        long max = (1L << (8 * bytes - 1)) - 1;
        long value = Math.max(-max - 1, Math.min(max, Math.round(sample * (max + 1))));
        if (bytes == 1) value += 128;
        for (int i = 0; i < bytes; i++) data[at + i] = (byte) (value >> (8 * i));
    }
}
