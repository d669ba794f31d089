/*
 * Holds flags, sizes, transform values and two bitmaps as public fields, with no logic of its own;
 * reset does nothing. Five of the flags are volatile, so a write made on one thread is seen by
 * readers on another without locking.
 */
package app.ui;

import android.graphics.Bitmap;

public class FrameState {
    public boolean busy;
    public volatile boolean running;
    public boolean closed;
    public boolean processed;
    public Bitmap bitmap;
    public int width = 0;
    public int height = 0;
    public int lastWidth = -1;
    public int lastHeight = -1;
    public boolean enabled = false;
    public Boolean useGpu = false;
    public Boolean useNnapi = false;
    public boolean flipped = false;
    public int rotation = 0;
    public int index = -1;
    public float scaleX = 0;
    public float scaleY = 0;
    public volatile boolean cancelled;
    public Boolean ready = false;
    public volatile boolean paused = false;
    public volatile boolean stopped = false;
    public int frameCounter = 0;
    public Bitmap maskBitmap;
    public volatile boolean drawn = false;

    public FrameState(){
    }

    public void reset(){

    }
}
