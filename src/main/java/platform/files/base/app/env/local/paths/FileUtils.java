package platform.files.base.app.env.local.paths;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /** The folder of the app's own audio and video work files (files/videotrim). */
    public static File getOutputDir(Context context) {
        return f.l.b.a.e.l.t.a_2.g(context);
    }
}
