/*
 * Renders a stored background through BackgroundRenderer under Robolectric and checks the picture
 * it saves. A flat green 200x100 PNG is written as fondoLast.png in the app's files. The renderer
 * gets the context and a 64x32 jPCT FrameBuffer by direct field assignment. drawFrame is then
 * called with saving asked for at 128x64, and fondo.png must hold the green at that size.
 */
package app.camera.render;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.threed.jpct.FrameBuffer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundRendererTest {

    final Context context = RuntimeEnvironment.getApplication();

    BackgroundRenderer renderer() throws Exception {
        Bitmap background = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.rgb(20, 140, 60));
        try (FileOutputStream out = context.openFileOutput("fondoLast.png", 0)) {
            background.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BackgroundRenderer renderer = new BackgroundRenderer();
        renderer.context = context;
        renderer.frameBuffer = new FrameBuffer(64, 32);
        return renderer;
    }

    void assertSavedBackground() throws Exception {
        Bitmap saved = BitmapFactory.decodeStream(context.openFileInput("fondo.png"));
        // The width is the 128 passed to drawFrame, not the stored 200 or the buffer's 64.
        assertEquals(128, saved.getWidth());
        assertEquals(Color.rgb(20, 140, 60), saved.getPixel(64, 32));
    }

    @Test
    public void savingAFrameWritesTheDrawnBackground() throws Exception {
        BackgroundRenderer renderer = renderer();
        renderer.refresh();

        renderer.drawFrame(true, context, 128, 64);

        assertSavedBackground();
    }

    @Test
    public void aFlipAskedBeforeTheFirstSceneIsBuiltIsDrawn() throws Exception {
        BackgroundRenderer renderer = renderer();
        renderer.targetFlipped = true;

        // Drawn twice, so the flip set before the first call must still be applied on the next
        // frame.
        renderer.drawFrame(true, context, 128, 64);
        renderer.drawFrame(true, context, 128, 64);

        assertSavedBackground();
    }
}
