/*
 * Starts and stops whistle detection for a camera activity. start posts an ongoing notification
 * and, when detection is idle, builds and starts the recorder, then starts a detector thread that
 * reads from it and has this object as listener. stop releases the recorder, ends the detector
 * loop and removes the notification. The static state, shared by all instances, holds 0 for idle
 * and 1 for running.
 */
package app.whistle;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.braveno.ActivityForCamera;
import com.braveno.R;

public class WhistleService implements WhistleListener {
    public ActivityForCamera activity;

    /**
     * Static, so a second service sees the first one's running state and will not build a second
     * recorder.
     */
    public static int state = 0;

    public AudioRecorder recorder;

    public WhistleDetectorThread detectorThread;

    public WhistleService(ActivityForCamera activity) {
        this.activity = activity;
    }

    public void stop() {
        // Does nothing when idle, so a repeated stop has no effect.
        if (state == 1) {
            if (this.recorder != null) {
                this.recorder.release();
                this.recorder = null;
            }
            if (this.detectorThread != null) {
                // Clearing recordingThread makes the detector loop's identity check fail, so it
                // exits after its current chunk.
                this.detectorThread.recordingThread = null;
                this.detectorThread = null;
            }
            // The cancel that follows uses id 1, the same id that start posts with.
            state = 0;
            ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);

        }
    }

    public void start() {
        NotificationManager mNotificationManager;
        NotificationCompat.Builder mBuilder;

        // From Android O a notification must name a channel, so a low-importance channel is
        // registered before the builder uses its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String title = activity.getResources().getString(R.string.whistledetection_on);
            String msg = activity.getResources().getString(R.string.whistledetection_text);

            String CHANNEL_ID = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CHANNEL_ID = "Channel_fusion_cam";
                CharSequence name = "Fusion_cam";
                String Description = "Fusion_Cam Alert";
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                mChannel.setDescription(Description);
                mChannel.setVibrationPattern(new long[]{0});
                mChannel.enableVibration(true);
                mNotificationManager =
                        (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            mBuilder = new NotificationCompat.Builder(activity, CHANNEL_ID);

            mBuilder.setContentTitle(title);
            mBuilder.setContentText(msg);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(msg);
            mBuilder.setStyle(bigTextStyle);


            mBuilder.setSmallIcon(R.mipmap.ic_launcher_bordes);
            mBuilder.setColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

            mBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
            // Ongoing keeps the notification from being swiped away until stop cancels id 1.
            mBuilder.setOngoing(true);

            mNotificationManager =
                    (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(
                    1,
                    mBuilder.build());
        } else {
            // Before O the builder takes no channel, and only icon, title and text are set.
            mBuilder =
                    new NotificationCompat.Builder(activity);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher_bordes);
            mBuilder.setContentTitle(activity.getResources().getString(R.string.whistledetection_on));
            mBuilder.setContentText(activity.getResources().getString(R.string.whistledetection_text));
            // Gets an instance of the NotificationManager service
            mNotificationManager =
                    (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Builds the notification and issues it.
            mNotificationManager.notify(1, mBuilder.build());
        }
        // The notification is posted on every start call, but the recorder and detector are built
        // only when idle, so a start while running just re-posts id 1.
        if (state == 0) {
            state = 1;
            recorder = new AudioRecorder();
            recorder.start();
            // The detector reads format and rate from the recorder's AudioRecord, so the recorder
            // must exist first, and the listener is set before the detector starts so its first
            // detection can reach the activity.
            detectorThread = new WhistleDetectorThread(recorder);
            detectorThread.listener = this;
            detectorThread.start();
        }
    }
}
