/*
 * Fixed-capacity float buffer that appends written samples at position, with a lock object used by
 * flush and finish.
 */
package dsp;

public class SampleBuffer implements AutoCloseable{
    public float buffer[];
    public int position=0;
    public final Object lock = new Object();


    public SampleBuffer(int capacity) {
        buffer=new float[capacity];
    }
    /**
     * position is never reset or wrapped. Writing past capacity throws
     * ArrayIndexOutOfBoundsException, and the samples before the failing one stay stored.
     */
    public void write(float []what) throws Exception {
        for (float aWhat : what) {
            buffer[position++] = aWhat;
        }
    }

    public void flush() throws Exception{
        try {
            synchronized (lock) {
            }
        } catch (Exception e) {
            throw e;
        }
    }
    public void finish() throws Exception{
        try {
            synchronized (lock) {
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void close() {

    }
}
