package app.ui.task;

import f.l.c.k.a.f.c_2;

public class ResourceReleaser {

    public c_2 detector;

    public ResourceReleaser(){}

    /**
     * With no detector set, the NullPointerException is caught and only logged.
     */
    public void release(){
        try {
            detector.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
