package app.camera;

/**
 * Single-track counterpart of the coordinator thread in processVideo. It presents the transcoded
 * video's frames without masks and advances the shared clock by each round's wall-clock time.
 */
public class FramePresenter implements Runnable
{
    public final VideoProcessor owner;

    public FramePresenter(VideoProcessor owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
    int n = 1;
    while (!owner.imageTrack.finished && !owner.activity.renderState.stopped)
    {
        long timeActual = System.currentTimeMillis();
        owner.imageTrack.frameLimit = n;
        //si ha leido algun frame
        if (owner.imageTrack.framesDecoded != 0)
        {
            //cada hilo espera a q el hilo de abajo este a la misma altura
            // A decoder that reports ready skips the wait entirely.
            if (!owner.imageTrack.ready)
            {
                while (true)
                {
                    if (owner.imageTrack.framesDecoded >= owner.imageTrack.frameLimit || owner.activity.renderState.stopped)
                        break;
                    try
                    {
                        Thread.sleep(10);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            if (owner.timeToPresentMs >= 0)
            {
                owner.presentFrame(owner.imageTrack.currentFrame, null, owner.timeToPresentMs, owner.imageTrack.targetTime);
            }
            int tiempo = (int) (System.currentTimeMillis() - timeActual);
            owner.timeToPresentMs += tiempo;


            //Cuando llegamos al final del buffer entonces rebobinamos el video
            if ((owner.timeToPresentMs) > owner.imageTrack.targetTime)
                owner.imageTrack.rewind();
            // The decoder rewinds once the clock passes its target time, then continues to the
            // next frame.
            owner.imageTrack.paused = false;
            n++;
        }
    }
    }
}
