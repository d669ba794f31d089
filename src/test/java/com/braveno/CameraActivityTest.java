/*
 * Tests CameraActivity, the live segmentation camera, under Robolectric. camera() grants camera
 * and microphone permissions, registers a front camera turned 270 degrees, starts the activity and
 * waits for its whistle service; leave() then takes the stored controller down after each test, so
 * every test calls camera() once. Tests seed the stored background and the chooser's history
 * before start, feed NV21 frames through the shadow camera, pick videos through the shadow
 * extractor, codec and metadata retriever, and feed the microphone through ShadowAudioRecord. They
 * then check the preview, the backgrounds, the path to the scene editor and the recording a
 * whistle starts.
 */
package com.braveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;

import app.camera.VideoProcessor;
import app.ui.ProgressDialogHelper;

import java.nio.file.Files;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.draletro.PaintScreenTest;
import com.pestanyes.SerialItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;

import tablayout.FileChooserActivity;
import helpers.AppHelpers;

/** The live segmentation camera: the model arrives, frames are segmented over the background, a scene is recorded. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Set by camera() and taken down by leave(); static so both reach it.
     */
    static ActivityController<CameraActivity> screen;

    /** Leaving the screen stops its whistle listener, which is one for the whole app. */
    @After
    public void leave() {
        screen.pause().stop().destroy();
    }

    static CameraActivity camera() throws Exception {
        // Granted before the activity starts, so it finds both permissions already given.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // mounted as on phones: the frames come turned
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        // setup() creates, starts and resumes the activity; visible() then attaches its window, so
        // its views report being shown.
        screen = Robolectric.buildActivity(CameraActivity.class).setup().visible();
        CameraActivity camera = screen.get();
        // Waits until the whistle service is set, with a limit of 200.
        PaintScreenTest.idle(200, () -> camera.whistleService != null);
        return camera;
    }

    /** A background chosen before, as the chooser keeps it in the history (files/lastsItems). */
    static void remember(SerialItem item) throws Exception {
        // Written as files/lastsItems/item1 with Java serialization, making a one-entry history.
        File history = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lastsItems");
        // The directory may not exist yet in a fresh app.
        history.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(history, "item1")))) {
            out.writeObject(item);
        }
    }

    @Test
    public void framesAreSegmentedOverTheChosenBackgroundAndTheRecentOnesAreListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A blue stored background, so blue shows wherever no person is found.
        PaintScreenTest.image(context.getFileStreamPath("fondoLast.png"), Color.BLUE);
        // A default item, filling the recent list with one entry.
        remember(new SerialItem());
        CameraActivity camera = camera();
        // The processing indicator is hidden once the screen is up.
        assertEquals(View.GONE, camera.findViewById(R.id.procesando).getVisibility());
        assertEquals(1, camera.historyAdapter.getItemCount());
        // Choosing a background opens FileChooserActivity.
        camera.elegirFondo(null);
        assertEquals(FileChooserActivity.class.getName(), Shadows.shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        frame(camera);
        ImageView preview = camera.findViewById(R.id.previewImage);
        PaintScreenTest.idle(100, () -> preview.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The corner lies outside the person, so the background shows there.
        assertEquals(Color.BLUE, shown.getPixel(1, 1));
        int person = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // The middle falls on the person, whose salmon colour survives the NV21 to RGB conversion
        // within these bounds.
        assertTrue(Integer.toHexString(person), Color.red(person) > 230 && Color.green(person) > 110 && Color.green(person) < 150 && Color.blue(person) < 130);
        // the person lies on its mask: the room shows nowhere
        int room = 0;
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                int pixel = shown.getPixel(x, y);
                if (Color.red(pixel) < 60 && Color.green(pixel) < 60 && Color.blue(pixel) < 60) room++;
            }
        }
        // Fewer dark pixels than two rows' width are allowed, for the edges of the mask.
        assertTrue(room + " room pixels", room < shown.getWidth() * 2);
    }

    @Test
    public void aTappedRecentBackgroundIsShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SerialItem item = new SerialItem();
        item.objeto = "{}";
        // The item points at a red PNG in the cache.
        item.uriPath = PaintScreenTest.image(new File(context.getCacheDir(), "saved.png"), Color.RED).getPath();
        remember(item);
        CameraActivity camera = camera();
        RecyclerView recent = camera.findViewById(R.id.recyclerViewImagesHorizontal);
        // Waits for the recent list to bind its first entry before tapping it.
        PaintScreenTest.idle(20, () -> recent.findViewHolderForAdapterPosition(0) != null);
        PaintScreenTest.tap(recent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.horizontal_image_view));
        PaintScreenTest.idle(40, () -> camera.background != null && camera.background.getPixel(0, 0) == Color.RED);
        // The tapped picture is also stored as fondoLast.png, the file the blue-background tests
        // seed directly.
        assertEquals(Color.RED, BitmapFactory.decodeFile(context.getFileStreamPath("fondoLast.png").getPath()).getPixel(0, 0));
        assertEquals(Color.RED, camera.background.getPixel(0, 0));
    }

    @Test
    public void aStoredBackgroundThatIsNoPictureGivesTheDefaultOne() throws Exception {
        // Bytes that no image decoder reads as a picture.
        Files.write(RuntimeEnvironment.getApplication().getFileStreamPath("fondoLast.png").toPath(), "not a picture".getBytes());
        CameraActivity camera = camera();
        PaintScreenTest.idle(20, () -> camera.background != null);
        BitmapFactory.Options opciones = new BitmapFactory.Options();
        // Decoded without density scaling, so the reference pixel is the drawable's own.
        opciones.inScaled = false;
        assertEquals(BitmapFactory.decodeResource(camera.getResources(), R.drawable.fondoinicial, opciones).getPixel(0, 0), camera.background.getPixel(0, 0));
    }

    @Test
    public void noBackgroundFromTheChooserIsShownOnReturn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PaintScreenTest.image(context.getFileStreamPath("fondoLast.png"), Color.BLUE);
        CameraActivity camera = camera();
        PaintScreenTest.idle(20, () -> camera.background != null);
        assertEquals(Color.BLUE, camera.background.getPixel(0, 0));
        // The first Button under padreMain opens the background chooser.
        PaintScreenTest.tap(PaintScreenTest.find(camera.findViewById(R.id.padreMain), android.widget.Button.class));
        // Paused and stopped, as when the chooser covers the camera.
        screen.pause().stop();
        // The chooser is built from the intent the camera started.
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, Shadows.shadowOf(camera).getNextStartedActivity()).setup().visible().get();
        // Its toolbar button closes it without choosing anything.
        PaintScreenTest.tap(PaintScreenTest.find(chooser.findViewById(R.id.toolbar), android.widget.Button.class));
        assertTrue(chooser.isFinishing());
        // The camera comes back as it does after the chooser closes: restart, start, resume.
        screen.restart().start().resume();
        PaintScreenTest.idle(40, () -> camera.background.getPixel(0, 0) != Color.BLUE);
        // The background now carries the transparency drawable's alpha at its corner.
        assertEquals(Color.alpha(BitmapFactory.decodeResource(camera.getResources(), R.drawable.transparencia).getPixel(0, 0)), Color.alpha(camera.background.getPixel(0, 0)));
        assertTrue(camera.noBackgroundChosen());
    }

    /** Picks a video through the VIDEO button, as the system's picker answers. */
    static void pick(CameraActivity camera, Uri video) {
        // The first Button under padreMain is the backgrounds button; its sibling at index 1 is
        // the VIDEO button.
        View backgrounds = PaintScreenTest.find(camera.findViewById(R.id.padreMain), Button.class);
        PaintScreenTest.tap(((ViewGroup) backgrounds.getParent()).getChildAt(1));
        // The picker was started for a result, so the answer, OK with the video as its data, is
        // delivered to that request.
        Intent picker = Shadows.shadowOf(camera).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(camera).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(video));
    }

    @Test
    public void aPickedVideosFramesAreSegmentedAndTheSceneOpensTransparent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // no background chosen, as the chooser stores it
        context.getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE).edit().putBoolean("borrarFondoPulsado", true).commit();
        CameraActivity camera = camera();
        // A preview frame first, so the preview already has a picture before the video is picked.
        frame(camera);
        ImageView preview = camera.findViewById(R.id.previewImage);
        PaintScreenTest.idle(100, () -> preview.getDrawable() != null);

        // a 96x128 video, already adapted (videoSS.mp4 at 1080x1440) by an earlier pick
        Uri video = Uri.fromFile(new File(context.getCacheDir(), "picked.mp4"));
        Bitmap decoded = Bitmap.createBitmap(96, 128, Bitmap.Config.ARGB_8888);
        // A yellow rectangle in the middle of the frame, x 24 to 72 and y 32 to 96.
        new Canvas(decoded).drawRect(24, 32, 72, 96, new Paint(Paint.ANTI_ALIAS_FLAG) {{ setColor(Color.YELLOW); }});
        // The frame the retriever gives for the picked file at time 0.
        ShadowMediaMetadataRetriever.addFrame(context, video, 0, decoded);
        File adapted = new File(context.getCacheDir(), "videoSS.mp4");
        adapted.createNewFile();
        // A decoder that passes its input through, so decoding succeeds.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // The adapted file holds a 1080x1440 video track with one 4096-byte sample.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(adapted.getPath()), MediaFormat.createVideoFormat("video/avc", 1080, 1440), new byte[4096]);
        // The adapted video reports a duration of 1000 ms.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.fromFile(adapted)), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        pick(camera, video);
        // Waits until the picked video has a processor with its image track set up.
        PaintScreenTest.idle(100, () -> camera.videoProcessor != null && camera.videoProcessor.imageTrack != null);
        assertFalse(camera.renderState.stopped);

        // a decoded frame, as the presenter hands it on: segmented, shown and handed to the
        // encoders (which draw on an input surface that Robolectric's codecs don't give)
        VideoProcessor processor = camera.videoProcessor;
        processor.presentFrame(decoded, null, 500, 1000);
        assertNotNull(processor.maskEncoder);
        // A condition that never holds, so the wait only lets posted work run until its limit of
        // 5.
        PaintScreenTest.idle(5, () -> false);
        // The preview shows exactly yellow at (64, 64), with no background mixed in.
        int person = ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(64, 64);
        assertEquals(Integer.toHexString(person), Color.YELLOW, person);

        // the end of the video (its encoders drained, which Robolectric's codecs never answer)
        for (String recording : new String[]{processor.imageVideoPath, processor.maskVideoPath}) {
            // One byte each, so both recordings exist as files.
            Files.write(new File(recording).toPath(), new byte[]{1});
        }
        // Marks the processing as finished, so leaving goes on to the scene editor.
        processor.progressPercent = 100;
        camera.confirmExit();
        Intent scene = Shadows.shadowOf(camera).getNextStartedActivity();
        assertEquals(VideoTrim.class.getName(), scene.getComponent().getClassName());
        // The scene opens as a transparent video, as no background was chosen.
        assertTrue(scene.getBooleanExtra("videoEsTransparente", false));
        // mask.mp4 is placed in the scene editor's directory, and the recorded mask stays where it
        // was.
        assertTrue(new File(AppHelpers.videoTrimDir(context), "mask.mp4").exists());
        assertTrue(new File(processor.maskVideoPath).exists());
    }

    @Test
    public void aVideoThatCantBeAdaptedSaysSoAndCancelGoesBackToTheCamera() throws Exception {
        CameraActivity camera = camera();
        // a video track that the adapting (the transcoder's GL surfaces) can't re-encode here
        Uri video = Uri.fromFile(new File(camera.getCacheDir(), "picked.mp4"));
        // The track is registered for the picked file itself, at 96x128.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(camera, video), MediaFormat.createVideoFormat("video/avc", 96, 128), new byte[4096]);
        pick(camera, video);
        ProgressDialogHelper dialog = ProgressDialogHelper.getInstance();
        // Waits for the dialog to show the error text.
        PaintScreenTest.idle(100, () -> dialog.messageText.getText().toString().equals(camera.getString(R.string.error_video_selected)));
        assertEquals(camera.getString(R.string.error_video_selected), dialog.messageText.getText().toString());
        PaintScreenTest.tap(dialog.cancelButton);
        // Cancelling brings the camera and the whistle service back.
        PaintScreenTest.idle(100, () -> camera.whistleService != null && camera.camera != null);
        // No processor is left for the dropped video, and rendering runs again.
        assertEquals(null, camera.videoProcessor);
        assertFalse(camera.renderState.stopped);
        // the picker only, no scene editor
        assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(camera).getNextStartedActivity().getAction());
        // Nothing else was started after the picker.
        assertEquals(null, Shadows.shadowOf(camera).getNextStartedActivity());
    }

    /** A camera frame (NV21): a salmon-coloured person (250, 128, 114) left of the middle of a dark room. */
    static void frame(CameraActivity camera) {
        // The shadowed device behind the activity's CameraController; its preview size sets the
        // frame's size.
        Camera device = ((app.camera.CameraController) camera.camera).camera;
        Camera.Size size = device.getParameters().getPreviewSize();
        // NV21: a full-size luma plane, then a half-size plane of interleaved V and U pairs, one
        // pair per 2x2 block, for width * height * 3 / 2 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Chroma 128 is neutral, and with luma left at 0 the room comes out black.
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        for (int y = size.height / 4; y < size.height * 3 / 4; y++) {
            for (int x = size.width / 8; x < size.width * 5 / 8; x++) {
                // Luma 156 with V 183 and U 104 gives, by BT.601 video-range conversion, about R
                // 250, G 128, B 114.
                frame[y * size.width + x] = (byte) 156;
                // The pair for the block holding (x, y) is on row y / 2 of the chroma plane at
                // even offset x / 2 * 2, V first and then U.
                frame[size.width * size.height + y / 2 * size.width + x / 2 * 2] = (byte) 183;
                frame[size.width * size.height + y / 2 * size.width + x / 2 * 2 + 1] = (byte) 104;
            }
        }
        // Hands the frame to the preview callback the activity set, as the camera would.
        Shadows.shadowOf(device).invokePreviewCallback(frame);
    }

    @Test
    public void aWhistleCountsDownAndStartsRecording() throws Exception {
        // A pass-through video encoder, so recording can start once the countdown ends.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // each microphone hears one short loud 2.5 kHz whistle (three reads), then silence
        Map<AudioRecord, long[]> heard = new ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // A counter per AudioRecord, so each microphone hears the whistle from its own
                // start.
                long[] sample = heard.computeIfAbsent(record, r -> new long[1]);
                // Two bytes per sample, low byte first; an odd last byte is left as it is.
                for (int i = offset; i + 1 < offset + size; i += 2, sample[0]++) {
                    // The whistle's amplitude is 12000, sampled at 44100 Hz.
                    short value = sample[0] >= 3 * 1024 ? 0 : (short) (12000 * Math.sin(2 * Math.PI * 2500 * sample[0] / 44100.0));
                    data[i] = (byte) value;
                    data[i + 1] = (byte) (value >> 8);
                }
                // Every read reports the full size asked for.
                return size;
            }
        });
        CameraActivity camera = camera();
        PaintScreenTest.idle(40, () -> camera.statusText2.isShown());
        // The countdown shows a single digit from 0 to 3 before recording has begun.
        assertTrue(camera.statusText2.getText().toString().matches("[0-3]"));
        assertFalse(camera.recording);
        // Recording starts once the countdown ends.
        PaintScreenTest.idle(80, () -> camera.recording);
        assertTrue(camera.recording);
        assertTrue(camera.statusText.isShown());
        assertEquals(camera.getString(R.string.grabando), camera.statusText.getText().toString());
        // ending the scene drains the surface-fed encoders, which Robolectric's codecs never answer
    }
}
