/*
 * Closes a face detector assigned from outside, logging any exception, including the one raised
 * when no detector was set.
 */
package app.ui.task;

import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;

public class ResourceReleaser {

    public FirebaseVisionFaceDetector detector;

    public ResourceReleaser(){}

    public void release(){
        try {
            detector.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
