package app.ui.task;

import android.content.Context;
import android.graphics.Bitmap;

import f.l.b.a.m.d_2;
import f.l.b.a.m.e_2;
import f.l.b.a.m.g_2;
import f.l.b.a.m.y;
import f.l.c.k.a.f.c_2;

import java.util.List;

public class SegmentationTask {

    public f.l.c.k.a.f.c_2 detector;

    public SegmentationTask(){}

    /**
     * Builds a new detector on every call, replacing the earlier one, so release closes only the
     * latest. Results arrive through the listeners.
     */
    public void run(Context context, Bitmap bitmap, d_2 dOnSuccessListener, f.l.b.a.m.c_2 dOnFailureListener){
        // inicializa y ejecuta el segmentador sobre el bitmap
        f.l.c.c_2.a(context);
        f.l.c.k.a.f.d_2 options = new f.l.c.k.a.f.d_2(
                1,
                1,
                1,
                2,
                false,
                0.15f,
                null);

        detector = f.l.c.k.a.a_2.a().a(options);
        f.l.c.k.a.e.a_2 image = new f.l.c.k.a.e.a_2(bitmap);

        e_2<List<f.l.c.k.a.f.a_2>> task = detector.a(image);
        task.a(dOnSuccessListener);
        ((y) task).a(g_2.a, dOnFailureListener);
    }
    /**
     * Called before run, the NullPointerException is caught and only logged.
     */
    public void release(){
        try {
            detector.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
