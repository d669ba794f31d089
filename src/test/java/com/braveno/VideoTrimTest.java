/*
 * Tests VideoTrim on a generated recording that recording() writes as test.mp4 into
 * AppHelpers.videoTrimDir. Each test opens the activity on it and checks one job's output: a
 * trimmed scene in cache/videosOut, an audio mix, the final clip shared and saved to MediaStore,
 * or an animated WebP sticker. Robolectric's shadow codecs, extractor and metadata retriever are
 * fed before the activity starts. Work done off the main thread is awaited with
 * VideoListActivityTest.idleUntil.
 */
package com.braveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.braveno.stickers.whatsapp_api.StickerPack;

import java.io.File;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import app.ui.ProgressDialogHelper;
import sticker.packs.StickerPackRegistry;
import helpers.AppHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimTest {

    /** An MP4 holding 100 silent AAC frames of 1024 samples at 44100 Hz (2.32 s), as the camera leaves test.mp4. */
    static File recording(Context context) throws Exception {
        // The frames go through a raw AAC file in the cache so mp4parser's AACTrackImpl can read
        // them as a track.
        File adts = new File(context.getCacheDir(), "frames.aac");
        try (FileOutputStream out = new FileOutputStream(adts)) {
            for (int i = 0; i < 100; i++) {
                // The frame length counts the 7 header bytes written below plus the 16 zero bytes
                // after them, 23 in all; the shifts place its bits into the header.
                int length = 7 + 16;
                out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) 0x50, (byte) (0x80 | (length >> 11)),
                        (byte) ((length >> 3) & 0xFF), (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC});
                out.write(new byte[16]);
            }
        }
        Movie movie = new Movie();
        // One AAC track is muxed into test.mp4. At 1024 samples per frame and 44100 Hz, each frame
        // lasts about 23.2 ms.
        movie.addTrack(new AACTrackImpl(new FileDataSourceImpl(adts)));
        File mp4 = new File(AppHelpers.videoTrimDir(context), "test.mp4");
        // try-with-resources closes the channel, so the file is complete before the activity reads
        // it.
        try (FileChannel channel = new RandomAccessFile(mp4, "rw").getChannel()) {
            new DefaultMp4Builder().build(movie).writeContainer(channel);
        }
        return mp4;
    }

    @Test
    public void nextSceneSavesTheChosenRangeAndCountsTheScene() throws Exception {
        recording(RuntimeEnvironment.getApplication());
        VideoTrim trim = Robolectric.buildActivity(VideoTrim.class).setup().get();
        // Keeps the range from 500 ms to 1500 ms of the 2.32 s recording.
        trim.videoTrimmer.setThumbs(500, 1500);

        trim.nextScene(null);

        // Frames 22 through 64 fall in the range, since 22 × 23.2 ≈ 511 ms and 65 × 23.2 ≈ 1509
        // ms, giving 64 − 22 + 1 = 43 samples. The scene is saved as trim_test0.mp4.
        File scene = new File(new File(trim.getCacheDir(), "videosOut"), "trim_test0.mp4");
        // samples from 0.511 s to 1.5 s, at 23.2 ms each
        assertEquals(43, MovieCreator.build(scene.getPath()).getTracks().get(0).getSamples().size());
        // numScene goes from 0 to 1, and the activity finishes after saving the scene.
        assertEquals(1, trim.getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE).getInt("numScene", 0));
        assertTrue(trim.isFinishing());
    }

    @Test
    public void anAudioEffectIsMixedIntoTheVideo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File video = recording(context);
        // the shadow codecs pass bytes through, so the track's samples stand for the decoded sound
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        // A decoder and an encoder are registered for the AAC MIME type so the mix can run under
        // Robolectric.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", passThrough);
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", passThrough);
        // The extractor is told the recording holds one mono 44100 Hz audio track of 44100 zero
        // bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[44100]);
        VideoTrim trim = Robolectric.buildActivity(VideoTrim.class).setup().get();

        trim.changeAudioEffect(10);
        File mix = new File(AppHelpers.videoTrimDir(context), "test_mix.mp4");
        // The mix is done once trimSourceFile points at test_mix.mp4, written next to the
        // recording.
        VideoListActivityTest.idleUntil(() -> trim.trimSourceFile.equals(mix));

        // "soun" is the MP4 handler type of an audio track, so the mix's first track is sound.
        assertEquals("soun", MovieCreator.build(mix.getPath()).getTracks().get(0).getHandler());
    }

    @Test
    public void finishShowsTheTrimmedSceneWhichCanBeSharedOrSaved() throws Exception {
        start.AppStart.forgetFileProviderRoots();
        recording(RuntimeEnvironment.getApplication());
        VideoTrim trim = Robolectric.buildActivity(VideoTrim.class).setup().get();
        // Keeps the first second of the recording, 0 to 1000 ms.
        trim.videoTrimmer.setThumbs(0, 1000);

        trim.finVideo(null);
        VideoListActivityTest.idleUntil(() -> trim.finalVideoFile != null);

        assertEquals("trim_test0.mp4", trim.finalVideoFile.getName());
        assertEquals(View.VISIBLE, trim.findViewById(R.id.finVideo).getVisibility());
        // a rotation the transcoder can't finish here leaves the clip's angle as it was
        trim.rotateVideo(null);
        // Polls until ProgressDialogHelper's dialog closes, whether or not the rotation finished.
        VideoListActivityTest.idleUntil(() -> !ProgressDialogHelper.getInstance().dialog.isShowing());
        assertEquals(0, trim.rotation);
        // a clip cut again after a finished rotation starts unrotated
        trim.rotation = 90;
        trim.cierraFinVideo(null);
        // finalVideoFile is cleared so the wait below notices the new cut instead of the old file.
        trim.finalVideoFile = null;
        trim.finVideo(null);
        VideoListActivityTest.idleUntil(() -> trim.finalVideoFile != null);
        assertEquals(0, trim.rotation);
        trim.shareVideo(null);
        Intent share = Shadows.shadowOf(trim).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The clip is shared through a content URI of the com.braveno.fileprovider authority, not
        // a file path.
        assertEquals("com.braveno.fileprovider", shared.getAuthority());

        trim.saveVideoToGallery(null);
        Uri video;
        try (Cursor saved = trim.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, null, null, null)) {
            // The first MediaStore video row is the saved clip, and its content must have the
            // final file's byte count.
            assertTrue(saved.moveToFirst());
            video = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, saved.getLong(0));
        }
        try (InputStream in = trim.getContentResolver().openInputStream(video)) {
            assertEquals(trim.finalVideoFile.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void stickerPublishingAddsAnAnimatedWebPToANewPack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File video = recording(context);
        Uri uri = Uri.fromFile(video);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "300");
        for (int i = 0; i <= 3; i++) {
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(60 * i, 100, 200));
            ShadowMediaMetadataRetriever.addFrame(context, uri, i * 100 * 1000L, frame);
        }
        VideoTrim trim = Robolectric.buildActivity(VideoTrim.class).setup().get();
        // finalVideoFile is set directly, skipping the cut, so saveAsWebP converts the recording
        // itself.
        trim.finalVideoFile = video;

        trim.saveAsWebP(null);
        VideoListActivityTest.idleUntil(() -> StickerPackRegistry.findPack("STICKERS_BRAVENO_ANIMATED_1") != null);

        StickerPack pack = StickerPackRegistry.findPack("STICKERS_BRAVENO_ANIMATED_1");
        // the new sticker, padded to three with placeholders
        assertEquals(3, pack.getStickers().size());
        assertEquals(0, pack.getStickers().get(0).getPlaceholder());
        assertEquals(1, pack.getStickers().get(2).getPlaceholder());
        byte[] webp = Files.readAllBytes(new File(pack.getStickers().get(0).getImageFileName().getPath()).toPath());
        // ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets. That puts
        // RIFF at 0, WEBP at 8 after the 4-byte size, and the VP8X chunk at 12.
        String text = new String(webp, "ISO-8859-1");
        assertEquals("RIFF", text.substring(0, 4));
        assertEquals("WEBP", text.substring(8, 12));
        assertEquals("VP8X", text.substring(12, 16));
        assertTrue(text.contains("ANIM"));
        // split with limit -1 keeps trailing empty parts, so the piece count minus one counts ANMF
        // chunks: one per frame, four.
        assertEquals(4, text.split("ANMF", -1).length - 1);
    }
}
