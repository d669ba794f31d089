/*
 * Tests EfectosAudio's pitch, echo, reverb and synth effects, the autotune chunker, and
 * AudioConverter's decoding and WAV writing. Inputs are 16-bit little-endian PCM built by pcm.
 * Outputs come back as floats, a sample s read as s / 32768 as the echo checks show. They are
 * measured by frequency, from zero crossings, and by their RMS level.
 */
package audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import app.audio.AudioConverter;
import app.autotune.process.AutotuneChunker;

import helpers.audio.AudioHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EfectosAudioTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final EfectosAudio effects = new EfectosAudio(null);

    /** The scene editor, where the effects are chosen, loads the native library. */
    @Before
    public void sceneEditorLoaded() throws Exception {
        // Class.forName runs VideoTrim's static initialization before each test.
        Class.forName("com.braveno.VideoTrim");
    }

    static byte[] pcm(short[] samples) {
        // Two bytes per sample, low byte first; the short view writes into the same array that is
        // returned.
        ByteBuffer buffer = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asShortBuffer().put(samples);
        return buffer.array();
    }

    static short[] sine(float frequency, int length) {
        short[] samples = new short[length];
        // Amplitude 12000 at 44100 samples per second.
        for (int i = 0; i < length; i++) samples[i] = (short) (12000 * Math.sin(2 * Math.PI * frequency * i / 44100));
        return samples;
    }

    /** The frequency from the upward zero crossings of the samples from start on. */
    static double frequency(float[] samples, int start) {
        // Between the first and last upward crossing lie crossings whole periods, so the rate is
        // crossings * 44100 / (last - first); for example, 50 periods over 2505 samples give about
        // 880 Hz. With fewer than two crossings this is 0 over 0, giving NaN.
        int first = -1, last = -1, crossings = 0;
        for (int i = start + 1; i < samples.length; i++) {
            if (samples[i - 1] < 0 && samples[i] >= 0) {
                // The first crossing only marks the start; each later one closes a period.
                if (first < 0) first = i;
                else crossings++;
                last = i;
            }
        }
        return crossings * 44100.0 / (last - first);
    }

    @Test
    public void pitchTimesTwoDoublesTheFrequency() throws Exception {
        float[] out = effects.efectoChangePitch(pcm(sine(440, 44100)), 2.0f);
        // The pitch change keeps the length, one second at 44100.
        assertEquals(44100, out.length);
        assertEquals(880, frequency(out, 8192), 15);
    }

    static double level(float[] samples, int start) {
        double sum = 0;
        for (int i = start; i < samples.length; i++) sum += samples[i] * samples[i];
        // Root mean square of the samples from start to the end.
        return Math.sqrt(sum / (samples.length - start));
    }

    @Test
    public void aNegativePitchGivesAVoiceAtTheInputsLevel() throws Exception {
        float[] out = effects.efectoChangePitch(pcm(sine(455, 44100)), -2.0f);
        // A factor of -2 still doubles the tone, from 455 to 910 Hz.
        assertEquals(910, frequency(out, 8192), 15);
        // the tone's level: 12000 / 32768 / sqrt(2)
        assertEquals(0.259, level(out, 8192), 0.05);
    }

    @Test
    public void echoRepeatsAtHalfStrengthAfter200Ms() throws Exception {
        // 200 ms at 44100 Hz is 8820 samples, and each repeat is half the last: 16000, then 8000
        // at 8820, then 4000 at 17640, each over 32768.
        short[] click = new short[20000];
        click[0] = 16000;
        float[] out = effects.efectoEco(pcm(click));
        assertEquals(16000 / 32768f, out[0], 1e-6);
        assertEquals(8000 / 32768f, out[8820], 1e-6);
        assertEquals(4000 / 32768f, out[17640], 1e-6);
        // Nothing sounds before the first echo.
        assertEquals(0f, out[8819], 0f);
    }

    @Test
    public void echoClipsInsteadOfWrapping() throws Exception {
        // The second click sits where the first one's echo adds 15000, so the sum of 45000 goes
        // past 32767 and must be held there rather than wrap to a negative value.
        short[] loud = new short[8821];
        loud[0] = 30000;
        loud[8820] = 30000;
        float[] out = effects.efectoEco(pcm(loud));
        assertEquals(32767 / 32768f, out[8820], 1e-6);
    }

    @Test
    public void reverbOfSilenceIsSilence() throws Exception {
        // 2000 zero bytes are 1000 silent samples.
        for (float sample : effects.efectoReverb(new byte[2000])) assertEquals(0f, sample, 0f);
    }

    @Test
    public void synthEffectHandlesLengthsThatAreNotChunkMultiples() throws Exception {
        // 1000 samples in, 1000 samples out.
        float[] out = effects.efectoSintentizador(pcm(sine(440, 1000)), 0.33f);
        assertEquals(1000, out.length);
    }

    @Test
    public void autotuneSnapsAnOffKeyToneToTheScale() {
        // 450 Hz lies between A (440) and A# (466); A is in C major
        AutotuneChunker autotune = new AutotuneChunker(RuntimeEnvironment.getApplication(), 44100, sine(450, 44100), effects);
        // The tuner is configured with the chunker's chunk size before samples are processed, and
        // released once done.
        autotune.autotune.configure(autotune.CHUNK_SIZE);
        float[] out = AudioHelper.shortsToFloats(autotune.processSamples(autotune.input));
        autotune.autotune.tuner.release();
        // Measured over the second half second, within 4 Hz.
        assertEquals(440, frequency(out, 22050), 4);
    }

    @Test
    public void videoSoundIsDecodedAndResampledTo44100() throws Exception {
        File video = folder.newFile("video.mp4");
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 22050, 1);
        // the shadow codec passes the samples through as they are, so they stand for the decoded sound
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // 11025 samples at 22050 Hz: half a second of a 1 kHz tone.
        short[] tone = new short[11025];
        for (int i = 0; i < tone.length; i++) tone[i] = (short) (12000 * Math.sin(2 * Math.PI * 1000 * i / 22050));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, pcm(tone));
        File out = new File(folder.getRoot(), "video.pcm");

        assertTrue(new AudioConverter().convertToWav(video.getPath(), out.getPath()));

        float[] resampled = AudioHelper.shortsToFloats(AudioHelper.bytesToShorts(Files.readAllBytes(out.toPath())));
        // Resampling from 22050 to 44100 Hz doubles 11025 samples to 22050.
        assertEquals(22050, resampled.length);
        // Crossings from sample 100 on must still give 1 kHz, within 5 Hz.
        assertEquals(1000, frequency(resampled, 100), 5);
    }

    @Test
    public void wavFileHasItsHeaderAndTheSamples() throws Exception {
        File raw = folder.newFile("in.pcm");
        byte[] samples = pcm(new short[]{1, -1, 300, -300});
        try (FileOutputStream out = new FileOutputStream(raw)) {
            out.write(samples);
        }
        File wav = new File(folder.getRoot(), "out.wav");
        // Wraps the raw samples in a 44-byte header, with 2 given as the channel count.
        new AudioConverter().writeWavFile(raw, wav, 2);
        byte[] written = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(written).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + samples.length, written.length);
        assertEquals("RIFF", new String(written, 0, 4));
        // Bytes after the first 8: the other 36 of the header plus the data.
        assertEquals(36 + samples.length, header.getInt(4));
        // Channels at offset 22, sample rate at 24 and data length at 40, as the standard WAV
        // layout puts them.
        assertEquals(2, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        assertEquals(samples.length, header.getInt(40));
        byte[] data = new byte[samples.length];
        System.arraycopy(written, 44, data, 0, data.length);
        assertArrayEquals(samples, data);
    }
}
