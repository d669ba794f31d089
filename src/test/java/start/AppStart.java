package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import contentserver.SampleContent;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Starts the program as its host does: the application, the launcher activity (or -Dactivity=class with
 * -Dextras=key=value,...), the content server stand-in; then writes the window on screen as a PNG
 * (-Dscreenshot=file, target/screen.png by default). Run by `mvn test -Dtest=AppStart`, not by plain test runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Rule
    public SampleContent content = new SampleContent();

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(System.getProperty("activity", "com.vellarel.SplashActivity")));
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2) {
                if (pair[1].equals("true") || pair[1].equals("false")) intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
                else intent.putExtra(pair[0], pair[1]);
            }
        }
        Activity activity = open(intent);
        // the launcher hands on to the screen it starts
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (activity.isFinishing() && next != null) activity = open(next);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File(System.getProperty("screenshot", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getName() + " written to " + file);
    }

    /** FileProvider keeps each authority's roots for the JVM's life, while each test has its own data folder. */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
