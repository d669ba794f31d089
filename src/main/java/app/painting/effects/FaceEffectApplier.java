/*
 * Applies a face-driven effect to a paint view using on-device face detection. With effect 1, a
 * rotated copy of the mask source goes to a segmentation task. If that finds no face, it retries
 * at the next 90-degree step; otherwise it paints soft shapes around each face onto a mask and
 * multiplies the paint bitmap by that mask. Any other effect runs a contour face detector on the
 * mask source and fills each face outline in red. Both paths copy the changed bitmap into the
 * view's allocation before redrawing, and release their detector when done.
 */
package app.painting.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.widget.Toast;

import com.braveno.R;
import com.draletro.elements.PaintView;

import app.iterable.BitmapUtils;
import app.ui.Toaster;
import app.ui.task.ResourceReleaser;
import app.ui.task.SegmentationTask;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;

import java.util.List;

public class FaceEffectApplier {


    /**
     * Applies an effect to the detected faces. Effect 1 masks the area around
     * each face; any other value fills the face contour on the mask bitmap.
     * When no face is found, detection is retried rotated by another 90 degrees.
     */

    public void applyFaceEffect(final Context context, final PaintView view, int faceEffect, final int rotation, final boolean active_blur) {

        if (faceEffect == 1) {

            final SegmentationTask task = new SegmentationTask();
            // Detection runs on a rotated copy, so maskSourceBitmap itself is not rotated. The
            // rotated bitmap is recycled as soon as a result arrives, before the face list is
            // read.
            Bitmap bitmapSource = view.maskSourceBitmap.copy(view.maskSourceBitmap.getConfig(), true);

            final Bitmap scaled = BitmapUtils.rotate(bitmapSource, rotation);

            task.run(context, scaled, new OnSuccessListener() {
                @Override
                public void onSuccess(Object result) {

                    List<FirebaseVisionFace> faces = (List<FirebaseVisionFace>) result;

                    scaled.recycle();
                    if (faces.size() == 0) {

                        // Retries climb in 90-degree steps: starting from 0, calls run at 0, 90,
                        // 180, 270 and 360. The empty result at 360 is the first one that ends the
                        // search. Each new call builds its own SegmentationTask, so the current
                        // one is released first.
                        if (rotation <= 270) {
                            task.release();
                            new FaceEffectApplier().applyFaceEffect(context, view, 1, rotation + 90, active_blur);
                        } else {

                            // Each cleanup step is wrapped on its own, so a failing release still
                            // lets the view become active and the toast appear.
                            try {
                                task.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                view.active = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Toaster.show(context, context.getString(R.string.nofacesfound), Toast.LENGTH_LONG);
                        }

                    } else {
                        // The paint bitmap is rotated by the same angle used for detection, so the
                        // face rectangles are drawn in the frame they were found in.
                        Bitmap orientedCroppedBitmap = view.paintBitmap.copy(view.paintBitmap.getConfig(), true);
                        Bitmap newPaintAreaBitmap = BitmapUtils.rotate(orientedCroppedBitmap, rotation);
                        Canvas tmpCanvas = new Canvas(newPaintAreaBitmap);

                        // Background and shapes take opposite colours: with active_blur the
                        // background is white and the faces black, otherwise the reverse. After
                        // the multiply below, white keeps the original pixels and black turns them
                        // black.
                        if (active_blur) {
                            tmpCanvas.drawColor(Color.WHITE);
                        } else {
                            tmpCanvas.drawColor(Color.BLACK);
                        }

                        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                        Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);


                        if (active_blur) {
                            p.setColor(Color.BLACK);
                            p2.setColor(Color.BLACK);
                        } else {
                            p.setColor(Color.WHITE);
                            p2.setColor(Color.WHITE);
                        }
                        for (FirebaseVisionFace face : faces) {

                            Rect rect = face.getBoundingBox();



                            float blur = 10;
                            float blurPercent = (blur * rect.width() / 100);

                            p.setMaskFilter(new BlurMaskFilter(blurPercent, BlurMaskFilter.Blur.NORMAL)); //blur radius is 10% of the face width

                            // p2 gets the same 10% divided by 2.5, which is 4%. For a face 200 px
                            // wide, p's radius is 20 and p2's is 8, so the lower oval has a
                            // sharper edge.
                            blur = 10;
                            blurPercent = (blur * rect.width() / 100);
                            blurPercent = blurPercent / 2.5F;
                            p2.setMaskFilter(new BlurMaskFilter(blurPercent, BlurMaskFilter.Blur.NORMAL));


                            // Three circles of radius width/1.5 sit on the top edge of the box, at
                            // its left, centre and right; for a 200 px face each radius is about
                            // 133.
                            tmpCanvas.drawCircle(rect.left, rect.top, rect.width() / 1.5f, p);
                            tmpCanvas.drawCircle(rect.right, rect.top, rect.width() / 1.5f, p);
                            tmpCanvas.drawCircle(rect.centerX(), rect.top, rect.width() / 1.5f, p);

                            // The oval is centred horizontally and a quarter of the box height
                            // below its centre, width/1.25 wide and width/1.5 tall. For a 200 by
                            // 240 box it spans 160 by about 133 px, centred 60 px below centerY.
                            tmpCanvas.drawOval(rect.centerX() - ((rect.width() / 1.25f) / 2), (rect.centerY() + (rect.height() / 4.0f)) - ((rect.width() / 1.5f) / 2), rect.centerX() + ((rect.width() / 1.25f) / 2), (rect.centerY() + (rect.height() / 4.0f)) + ((rect.width() / 1.5f) / 2), p2);


                            // Two smaller circles of radius width/2.25 (about 89 px for a 200 px
                            // face) sit on the left and right edges at mid height.
                            tmpCanvas.drawCircle(rect.left, rect.centerY(), rect.width() / 2.25f, p);
                            tmpCanvas.drawCircle(rect.right, rect.centerY(), rect.width() / 2.25f, p);
                        }


                        // Rotating by the negative angle brings the mask back into line with the
                        // unrotated paint bitmap.
                        Bitmap bitmapMask = BitmapUtils.rotate(newPaintAreaBitmap, -1 * rotation);

                        Paint paintMask = new Paint();


                        // This copy keeps the original paint pixels as the shader source, because
                        // view.paintBitmap is overwritten by the mask before the multiply.
                        Bitmap bitmap = view.paintBitmap.copy(view.paintBitmap.getConfig(), true);

                        paintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

                        BitmapShader shader = new BitmapShader(bitmap,
                                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        paintMask.setShader(shader);

                        Canvas canvas = new Canvas();
                        canvas.setBitmap(view.paintBitmap);

                        if (bitmapMask != null && !bitmapMask.isRecycled()) {

                            canvas.drawBitmap(bitmapMask, 0, 0, null);
                        }

                        // The MULTIPLY pass draws the saved original over the mask now on
                        // paintBitmap, so each pixel becomes mask times original.
                        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paintMask);
                        view.paintAllocation.copyFrom(view.paintBitmap);

                        view.redrawCanvas();

                        // These identity checks skip recycling whenever two references point to
                        // the same instance.
                        if (bitmapMask != newPaintAreaBitmap) {
                            bitmapMask.recycle();
                        }

                        if (newPaintAreaBitmap != view.paintBitmap) {
                            newPaintAreaBitmap.recycle();
                        }

                        if (bitmap != view.paintBitmap) {
                            bitmap.recycle();
                        }

                        task.release();

                        view.active = true;
                    }

                }
            }, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Failure also marks the view active again and releases the detector.
                    task.release();
                    view.active = true;
                    Toaster.show(context, "There was a problem at this method", Toast.LENGTH_LONG);
                    e.printStackTrace();
                }
            });


        } else {
            final ResourceReleaser ab = new ResourceReleaser();

            OnSuccessListener callback_success = new OnSuccessListener() {
                @Override
                public void onSuccess(Object result) {

                    List<FirebaseVisionFace> faces = (List<FirebaseVisionFace>) result;



                    for (FirebaseVisionFace face : faces) {
                        FirebaseVisionFaceContour contorno = face.getContour(FirebaseVisionFaceContour.FACE);


                        Canvas maskCanvas = new Canvas(view.maskSourceBitmap);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setColor(Color.RED);

                        // Each face's FACE contour is traced from its first point through every
                        // point, closed, and filled in red on maskSourceBitmap.
                        Path path = new Path();
                        path.moveTo(contorno.getPoints().get(0).getX(), contorno.getPoints().get(0).getY());

                        for (FirebaseVisionPoint point : contorno.getPoints()) {
                            path.lineTo(point.getX(), point.getY());
                        }
                        path.close();

                        maskCanvas.drawPath(path, paint);

                        // The mask allocation is refreshed and the view redrawn after every face,
                        // not once at the end.
                        view.maskAllocation.copyFrom(view.maskSourceBitmap);
                        view.redrawCanvas();
                    }

                    ab.release();

                }
            };

            OnFailureListener callback_error = new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    ab.release();
                }
            };

            // Only contours are requested, with landmarks and classification off, in accurate
            // mode. setMinFaceSize(0.15f) makes the detector skip faces smaller than that
            // proportion of the image.
            FirebaseVisionFaceDetectorOptions config = new FirebaseVisionFaceDetectorOptions.Builder()
                    .setLandmarkMode(FirebaseVisionFaceDetectorOptions.NO_LANDMARKS)
                    .setContourMode(FirebaseVisionFaceDetectorOptions.ALL_CONTOURS)
                    .setClassificationMode(FirebaseVisionFaceDetectorOptions.NO_CLASSIFICATIONS)
                    .setPerformanceMode(FirebaseVisionFaceDetectorOptions.ACCURATE)
                    .setMinFaceSize(0.15f)
                    .build();

            ab.detector = FirebaseVision.getInstance().getVisionFaceDetector(config);

            final FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(view.maskSourceBitmap);

            Task<List<FirebaseVisionFace>> task_init = ab.detector.detectInImage(image);

            task_init.addOnSuccessListener(callback_success);

            task_init.addOnFailureListener(TaskExecutors.MAIN_THREAD, callback_error);

        }


    }


}
