/*
 * Runs face detection over one bitmap and reports the result through the caller's listeners,
 * keeping the detector so that release can close it later.
 */
package app.ui.task;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseApp;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;

import java.util.List;

public class SegmentationTask {

    public FirebaseVisionFaceDetector detector;

    public SegmentationTask(){}

    public void run(Context context, Bitmap bitmap, OnSuccessListener dOnSuccessListener, OnFailureListener dOnFailureListener){
        // inicializa y ejecuta el segmentador sobre el bitmap
        FirebaseApp.initializeApp(context);
        // Accurate mode with no landmarks, contours or classification; faces narrower than 0.15 of
        // the image width are not reported.
        FirebaseVisionFaceDetectorOptions options = new FirebaseVisionFaceDetectorOptions.Builder()
                .setLandmarkMode(FirebaseVisionFaceDetectorOptions.NO_LANDMARKS)
                .setContourMode(FirebaseVisionFaceDetectorOptions.NO_CONTOURS)
                .setClassificationMode(FirebaseVisionFaceDetectorOptions.NO_CLASSIFICATIONS)
                .setPerformanceMode(FirebaseVisionFaceDetectorOptions.ACCURATE)
                .setMinFaceSize(0.15f)
                .build();

        // Each run creates a new detector and overwrites the field, so release closes only the one
        // from the latest run.
        detector = FirebaseVision.getInstance().getVisionFaceDetector(options);
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);

        Task<List<FirebaseVisionFace>> task = detector.detectInImage(image);
        // The success listener is added without an executor, so it runs on the main thread by
        // default, the same thread the failure listener gets explicitly.
        task.addOnSuccessListener(dOnSuccessListener);
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, dOnFailureListener);
    }
    /**
     * Calling this before any run hits a null detector; that exception is caught and logged.
     */
    public void release(){
        try {
            detector.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
