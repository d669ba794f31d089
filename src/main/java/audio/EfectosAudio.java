/*
 * Audio effects over raw 16-bit PCM. Each effect takes the bytes, decodes them through AudioHelper
 * to shorts and then to floats, processes them and returns float samples, which saveEfecto later
 * scales back into a little-endian 16-bit PCM file. Pitch effects go through Efectos.shiftPitch,
 * delay effects through AudioHelper's modulated-delay helpers, reverb through SignalFilter, and
 * the synthesizer through a ConvolutionSource fed by a PcmSource. Long loops report percentages
 * through VideoTrim.updateProgress, and detune also sets VideoTrim's static progressOffset and
 * progressScale, so those statics are shared state. Most effects assume a 44100 Hz sample rate.
 */
package audio;

import android.app.Activity;
import android.content.Context;

import audio.synth.fullProcessor.Efectos;

import com.braveno.VideoTrim;

import helpers.audio.AudioHelper;

import platform.files.base.app.env.local.paths.FileUtils;

import dsp.SampleBuffer;
import app.audio.filter.SignalFilter;
import dsp.source.SineOscillator;
import dsp.source.PcmSource;
import app.audio.source.ConvolutionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

public class EfectosAudio {

    public EfectosAudio(Activity ac) {

    }

    public void setProgreso(int progreso) {
        VideoTrim.updateProgress(progreso);
    }

    /**
     * Static counterpart of setProgreso for code without an EfectosAudio instance; both forward
     * the percentage unchanged.
     */
    public static void setProgresoP(int progreso) {
        VideoTrim.updateProgress(progreso);
    }

    /**
     * Returns the input decoded to floats with no processing, the same conversion every other
     * effect starts with.
     */
    public float[] noHaceNada(byte[] pcmdata) throws Exception {
        short[] data = AudioHelper.bytesToShorts(pcmdata);
        return AudioHelper.shortsToFloats(data);
    }

    /**
     * The factor goes straight to shiftPitch, whose byte output is decoded again before conversion
     * to floats.
     */
    public float[] efectoChangePitch(byte[] pcmdata, float pitch) throws Exception {

        short[] data = AudioHelper.bytesToShorts(pcmdata);
        Efectos pitch_shifter = new Efectos();

        data = AudioHelper.bytesToShorts(pitch_shifter.shiftPitch(data, pitch));
        float[] floatdata = AudioHelper.shortsToFloats(data);
        return floatdata;

    }

    public float[] efectoVibrato(byte[] pcmdata) throws Exception {

        float[] data = AudioHelper.shortsToFloats(AudioHelper.bytesToShorts(pcmdata));
        // At 44100 Hz the 0.002075 s delay and depth are about 91.5 samples, swept at 13.92 Hz.
        int fs = 44100;
        float delay = 0.002075f;
        float modulationFrequency = 13.92f;
        float depth = 0.002075f;
        System.out.println("fs vale " + fs + "delay " + delay
                + " depth " + depth + " modulationFrequency " + modulationFrequency);

        return AudioHelper.applyModulatedDelay(this, data, fs, 0.0f, 1.00f, 0f, depth, delay, modulationFrequency);
    }


    /**
     * Chorus uses a random sweep instead of a sine. Gaussian noise with variance 0.707 (standard
     * deviation about 0.841) is smoothed into a slowly drifting curve that drives the delay. At
     * 44100 Hz the 0.0198 s delay is about 873 samples and the 0.04975 s depth is about 2194
     * samples.
     */
    public float[] efectoChorus(byte[] pcmdata) throws Exception {

        short[] data = AudioHelper.bytesToShorts(pcmdata);
        float[] floatdata = AudioHelper.shortsToFloats(data);
        Random rnd = new Random();


        float feedback = 0.70f;
        float constantRate = 5000.0f;
        float mean = 0.0f;
        float var = 0.707f;
        double std = Math.sqrt(var);
        float delay = 0.0198f;
        float depth = 0.04975f;
        // The mix passed to the helper is the negated feedback, -0.7.
        float mix = -feedback;
        int i;
        int rand_data_len = floatdata.length;

        float[] rand_data = new float[rand_data_len];
        for (i = 0; i < rand_data.length; i++) {
            double val = rnd.nextGaussian();
            rand_data[i] = (float) (mean + std * val);
        }

        // apply decay
        float[] decay = new float[rand_data_len];

        // The filter state starts at the first noise value, and decay[0] is left at 0 because the
        // loop starts at index 1.
        float tmp = (float) rand_data[0];
        for (i = 1; i < rand_data.length; i++) {
            // A one-pole low-pass: each step moves tmp 1/5000 of the way toward the new noise
            // value, so tmp 0 and a sample of 1 give 0.0002.
            tmp = tmp + ((float) rand_data[i] - tmp) / constantRate;
            decay[i] = tmp;
        }

        return AudioHelper.applyCurveModulatedDelay(this, floatdata, 44100, 0.7f, 1.00f, mix, depth,
                delay, decay
        );
    }


    /**
     * Only depth, delay and modulation frequency come from the caller; the other three helper
     * arguments are fixed at 0.7.
     */
    public float[] efectoFlanger(byte[] pcmdata, float depth, float delay, float modulationFrequency) throws Exception {
        short[] data = AudioHelper.bytesToShorts(pcmdata);
        float[] floatdata = AudioHelper.shortsToFloats(data);
        return AudioHelper.applyModulatedDelay(this, floatdata, 44100, 0.7f, 0.7f, 0.7f, depth, delay, modulationFrequency);
    }

    public float[] efectoTremolo(byte[] pcmdata) throws Exception {

        short[] data = AudioHelper.bytesToShorts(pcmdata);
        float[] floatdata = AudioHelper.shortsToFloats(data);
        SineOscillator carrier = new SineOscillator();
        carrier.frequency = 15.0f;
        carrier.amplitude = 1.0f;
        float[] tremolo = new float[floatdata.length];
        int i = 0;
        for (float k : floatdata) {
            // Progress is the share of samples done; halfway through, f is 50.
            float f = i * 100 / (tremolo.length * 1.0f);
            setProgreso((int) f);
            // Scaling by 0.5 and adding 0.5 turns a carrier swinging between -1 and 1 into a gain
            // between 0 and 1, so the volume pulses at 15 Hz without inverting the signal.
            tremolo[i] = (carrier.next() * 0.5f + 0.5f) * k;
            i++;
        }


        return tremolo;
    }


    public float[] efectoEco(byte[] pcmdata) throws Exception {
        int bufferSize = 200;
        float time = 1.0f;
        float decay = 0.5f;

        // With a 200-sample base and a time of 1.0, the delay is 200 ms, so the delay line below
        // holds 44100 / (1000 / 200) = 8820 samples.
        float delay = (bufferSize * time);

        // delay line holding "delay" milliseconds at 44100 Hz
        short delayBuffer[] = new short[(int) (44100.0f / (1000.0f / delay))];
        int delayBufferPos = 0;
        // The bytes are processed in place, so the caller's pcmdata array is overwritten with the
        // echoed signal.
        byte[] oconBuffer = pcmdata;
        int size = pcmdata.length;
        int offset = 0;

        short in, out;
        int h, l;
        for (int i = 0; i < size; i += 2) {
            setProgreso((int) (i * 100 / (size * 1.0f)));
            // Samples are little-endian. The low byte is masked to stop sign extension, while the
            // shifted high byte keeps the sign.
            l = (int) (oconBuffer[offset + i] & 0xFF);     // get low byte
            h = (int) ((oconBuffer[offset + (i + 1)]) << 8);    // get high byte
            l = l | h;                  // combine them
            in = (short) l;
            out = in;
            // Adds the sample from one buffer length earlier at half strength, so each repeat is
            // half the one before; the sum is clipped to 16 bits.
            out = (short) Math.max(-32768, Math.min(32767, in + delayBuffer[delayBufferPos] * decay));
            l = ((int) out) & 0xFF;
            h = (int) out >> 8;
            oconBuffer[offset + i] = (byte) l;
            oconBuffer[offset + (i + 1)] = (byte) h;
            // Storing the output rather than the dry input makes echoes feed back into later
            // echoes.
            delayBuffer[delayBufferPos] = out;
            delayBufferPos++;
            // Wraps the write position so the array acts as a circular delay line.
            if (delayBufferPos == delayBuffer.length) {
                delayBufferPos = 0;
            }
        }

        return AudioHelper.shortsToFloats(AudioHelper.bytesToShorts(oconBuffer));
    }

    public float[] efectoReverb(byte[] pcmdata) throws Exception {
        int mEnd = 50; // wet-dry percent
        int mstart = 50;

        SignalFilter filter = new SignalFilter();
        short[] data = AudioHelper.bytesToShorts(pcmdata);
        float[] floatdata = AudioHelper.shortsToFloats(data);

        int size = floatdata.length;
        filter.sampleRate = 44100.0f;
        // Four echoes of the dry signal with different delays and gains are summed into a dense
        // early reflection.
        float[] delayed1 = filter.addEcho(floatdata, (int) size, 100.0f, 0.7f, filter.sampleRate);
        float[] delayed2 = filter.addEcho(floatdata, (int) size, 88.270004f, 0.56869996f, filter.sampleRate);
        float[] delayed3 = filter.addEcho(floatdata, (int) size, 119.31f, 0.42569998f, filter.sampleRate);
        float[] delayed4 = filter.addEcho(floatdata, (int) size, 92.03f, 0.39f, filter.sampleRate);
        float[] fastDecay = new float[size];

        // first filter with fast decay
        for (int i = 0; i < size; i++) {
            fastDecay[i] = delayed1[i] + delayed2[i] + delayed3[i] + delayed4[i];
        }

        // apply initial gain:
        float a0 = (float) (mstart);
        float a1 = (float) (mEnd);
        float[] mixProd = new float[size];
        for (int i = 0; i < size; i++) {
            // With both weights at 50, this is an equal dry and wet blend: (50 × dry + 50 × wet) /
            // 100.
            mixProd[i] = (a0 * floatdata[i] + a1 * fastDecay[i]) / 100.0f;
        }

        float[] out = filter.applyCombFilter(mixProd, (int) size, filter.sampleRate);
        // A second comb-filter pass over the first pass's output lengthens the tail.
        out = filter.applyCombFilter(out, (int) size, filter.sampleRate);

        return out;
    }

    public float[] efectoSintentizador(byte[] pcmdata, float valor1) throws Exception {
        PcmSource source = new PcmSource(pcmdata);
        int numSamps = source.samples.length;
        SampleBuffer buffer = new SampleBuffer(numSamps);
        ConvolutionSource conv = new ConvolutionSource(1.0f, valor1);
        conv.source = source;
        buffer.flush();
        int chunkLen = 512; // render in 512-sample chunks

        float[] tempBuffer = null;

        // The loop ends only when buffer.position reaches numSamps, so it relies on buffer.write
        // advancing that position.
        while (buffer.position < numSamps) {
            int offset = buffer.position;
            float f = offset * 100 / (numSamps * 1.0f);
            setProgreso((int) f);
            // Reuses the array for every 512-sample chunk; the last chunk is only what is left.
            int len = Math.min(chunkLen, numSamps - offset);
            // For example, 1300 samples give chunks of 512, 512 and 276, so only the final short
            // chunk needs a new array.
            if (tempBuffer == null || tempBuffer.length != len) {
                tempBuffer = new float[len];
            }

            for (int i = 0; i < len; i++) {
                tempBuffer[i] = conv.next();
            }
            buffer.write(tempBuffer);
        }

        buffer.finish();

        return buffer.buffer;
    }

    /*CREA EL EFECTO DETUNE */
    public float[] efectDetune(byte[] audioPCM) throws Exception {
        short[] pcm = AudioHelper.bytesToShorts(audioPCM);
        byte[] sound1 = null, sound2 = null, sound3 = null, sound4 = null;
        float[] floatSound1;
        float[] floatSound2;
        float[] floatSound3;
        float[] floatSound4;
        float[] result;

        // One Efectos instance serves all four shifts, so its native handle is created once.
        Efectos pitch_shifter = new Efectos();
        // Each of the four pitch passes reports into its own quarter of the progress bar: offsets
        // 0, 25, 50 and 75 with a scale of 25. The scale is set back to 0 afterwards.
        VideoTrim.progressOffset = 0f;
        VideoTrim.progressScale = 25f;
        sound1 = pitch_shifter.shiftPitch(pcm, 0.8f);
        VideoTrim.progressOffset = 25f;
        sound2 = pitch_shifter.shiftPitch(pcm, 0.6f);
        VideoTrim.progressOffset = 50f;
        sound3 = pitch_shifter.shiftPitch(pcm, 1.2f);
        VideoTrim.progressOffset = 75f;
        sound4 = pitch_shifter.shiftPitch(pcm, 1.4f);
        VideoTrim.progressScale = 0f;

        pcm = AudioHelper.bytesToShorts(sound1);
        floatSound1 = AudioHelper.shortsToFloats(pcm);
        pcm = AudioHelper.bytesToShorts(sound2);
        floatSound2 = AudioHelper.shortsToFloats(pcm);
        pcm = AudioHelper.bytesToShorts(sound3);
        floatSound3 = AudioHelper.shortsToFloats(pcm);
        pcm = AudioHelper.bytesToShorts(sound4);
        floatSound4 = AudioHelper.shortsToFloats(pcm);
        // shiftPitch returns as many samples as it receives, so all four layers share the length
        // of the first.
        result = new float[floatSound1.length];

        //ejemplo de mezcla de audios
        for (int i = 0; i < result.length; i++) {
            // Weighting each of the four layers by 0.25 averages them, so the mix stays within the
            // range of its inputs.
            float mezcla = 0.25f;
            result[i] = floatSound1[i] * mezcla + floatSound2[i] * mezcla + floatSound3[i] * mezcla + floatSound4[i] * mezcla;
        }

        return result;
    }


    /**
     * Mixes the input with a copy shifted by a factor of 0.8, each at half weight.
     */
    public float[] efectoHarmonize(byte[] pcmdata) throws Exception {
        short[] data = AudioHelper.bytesToShorts(pcmdata);
        short[] data2;
        short[] data3 = AudioHelper.bytesToShorts(pcmdata);

        Efectos pitch_shifter = new Efectos();
        data2 = AudioHelper.bytesToShorts(pitch_shifter.shiftPitch(data, 0.8f));
        float mezcla = 0.5f;
        int i = 0;
        for (short n : data2) {
            // The loop stops at the shorter of the two arrays; the mix overwrites the shifted
            // samples in place.
            if (i < data3.length) data2[i] = (short) (data2[i] * mezcla + data3[i] * mezcla);
            else break;
            i++;
        }
        return AudioHelper.shortsToFloats(data2);
    }


    public float[] efectoRing(byte[] pcmdata) throws Exception {

        SineOscillator carrier = new SineOscillator();
        carrier.frequency = 500f; /*FRECUENCIA DE MULTIPLE*/
        carrier.amplitude = 1.0f;
        short[] data = AudioHelper.bytesToShorts(pcmdata);
        float[] floatdata = AudioHelper.shortsToFloats(data);
        float[] tremolo = new float[floatdata.length];
        int i = 0;
        for (float k : floatdata) {
            float f = i * 100 / (tremolo.length * 1.0f);
            setProgreso((int) f);
            // Multiplying by a 500 Hz sine is ring modulation, which replaces each input frequency
            // with its sum and difference with 500 Hz.
            tremolo[i] = k * carrier.next();
            i++;
        }
        return tremolo;
    }


    public File saveEfecto(Context context, float[] result) throws Exception {
        //writting audio into a file
        File Folder = FileUtils.getOutputDir(context);
        File audioFile = new File(Folder, "videoEfecto.pcm");
        // FileOutputStream truncates by default, so each call replaces the previous
        // videoEfecto.pcm.
        FileOutputStream fos = new FileOutputStream(audioFile);
        ByteBuffer bb = ByteBuffer.allocate(result.length * 2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        for (float g : result) {
            // Floats are scaled by 32768 and clamped: 1.0 gives 32768, which is capped at 32767;
            // -1.0 gives -32768, which is kept; 0.5 gives 16384.
            if (g * 32768 > 32767.0) g = 32767.0f;
            else g = g * 32768;
            if (g < -32768.0) g = -32768.0f;
            bb.putShort((short) (g));
        }
        fos.write(bb.array());
        fos.close();

        return audioFile;
    }
}
