/*
 * Tests AudioMixer.mixFiles on small raw little-endian 16-bit PCM files that the pcm helper writes
 * into a temporary folder. The first test checks that each track is scaled by its volume and the
 * two are added, with both short inputs looping to fill the output. The second checks that the
 * left and right values of a stereo track stay in their own channels throughout the mix.
 */
package app.audio;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioMixerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Puts the low byte of each short first, the order the assertions read back; the file is
     * removed with the test's temporary folder.
     */
    private File pcm(String name, short... samples) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : samples) {
            buffer.putShort(s);
        }
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(buffer.array());
        }
        return file;
    }

    @Test
    public void mixesTwoStereoTracksAddingTheSamplesAfterScalingEachVolume() throws IOException {
        File voice = pcm("voice.pcm", (short) 1000, (short) -2000, (short) 300, (short) 400);
        File music = pcm("music.pcm", (short) 100, (short) 100, (short) 100, (short) 100);
        File out = new File(folder.getRoot(), "mix.pcm");
        // 1 ms of 16-bit stereo at 44100 Hz is 176 bytes: both 8-byte tracks loop to fill it
        new AudioMixer().mixFiles(voice, music, out, 0.5f, 1f, false, false, 1, 0f, 0f, null);

        ByteBuffer mixed = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Worked values: 1000 * 0.5 + 100 * 1 = 600, -2000 * 0.5 + 100 = -900, 300 * 0.5 + 100 =
        // 250 and 400 * 0.5 + 100 = 300.
        assertEquals(600, mixed.getShort(0));
        assertEquals(-900, mixed.getShort(2));
        assertEquals(250, mixed.getShort(4));
        assertEquals(300, mixed.getShort(6));
        assertEquals(176, mixed.capacity());
        // Byte 8 repeats the first mixed value, showing that both inputs start over from their
        // beginning.
        assertEquals(600, mixed.getShort(8));
    }

    @Test
    public void aStereoTrackKeepsItsChannelsFromAMidFrameStartAndAfterAReset() throws IOException {
        // 13231 frames (300 ms) of left 1000, right -2000; half of it starts in the middle of a frame
        short[] frames = new short[13231 * 2];
        for (int i = 0; i < frames.length; i += 2) {
            frames[i] = 1000;
            frames[i + 1] = -2000;
        }
        File voice = pcm("voice.pcm", frames);
        // An all-zero second track of the same length, so at volume 1 the mix should equal the
        // first track.
        File silence = pcm("silence.pcm", new short[frames.length]);
        File out = new File(folder.getRoot(), "mix.pcm");
        new AudioMixer().mixFiles(voice, silence, out, 1f, 1f, false, false, 200, 0.5f, 0f, new ArrayList<>(List.of(200)));

        ByteBuffer mixed = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Every 4-byte frame must read left 1000 and right -2000; a frame boundary off by one
        // sample would swap the values and fail.
        for (int at = 0; at < mixed.capacity(); at += 4) {
            assertEquals("frame " + at / 4, 1000, mixed.getShort(at));
            assertEquals("frame " + at / 4, -2000, mixed.getShort(at + 2));
        }
    }
}
