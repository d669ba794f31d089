package app.camera;

// Shared camera settings.
public class CameraSettings {
    public static boolean debugLogging = false;
    public static boolean useReducedArea = false; // divides the target preview area by 6
    public static boolean autoFocusEnabled = true;
    public static int preferredFacing = 0; // non-zero selects the back camera when both exist
    public static boolean flashEnabled = false;
    public static boolean stabilizationEnabled = false;
    
    /**
     * Starts at -1, which is never a valid camera index since those count from 0.
     */
    public static int pendingCameraId = -1;
}
