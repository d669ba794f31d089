package platform.files.base.app.env.local.paths;

import android.content.Context;

import java.io.File;
import helpers.AppHelpers;

public class FileUtils {

    /** The folder of the app's own audio and video work files (files/videotrim). */
    public static File getOutputDir(Context context) {
        return AppHelpers.videoTrimDir(context);
    }
}
