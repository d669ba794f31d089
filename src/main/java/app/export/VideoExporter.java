/*
 * Muxes a decoded video file and a separate AAC audio file into one MP4 on a background thread,
 * then reports the outcome on the thread that built the exporter. appendAudioAndExport uses
 * codecName to pick the first video track with a recognized codec, pairs it with the audio, and
 * writes the container to finalPath. It then posts a what=1 message: arg1 is 1 on success with the
 * path in obj, or 0 on failure with the error text in obj. ExportHandler receives that message,
 * dismisses the shared progressDialog, and either shows an error toast or asks a VideoTrim host to
 * reload.
 */
package app.export;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import base.BasicActivity;

import com.braveno.VideoTrim;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.mp4parser.Container;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.mp4parser.muxer.tracks.AppendTrack;
import org.mp4parser.muxer.tracks.ClippedTrack;

import app.export.threads.NamedThreadFactory;

public class VideoExporter {

    public final Context context;

    public ProgressDialog progressDialog;

    /**
     * Bound to the Looper of the thread running the constructor, so the exporter must be built on
     * a thread that has one, normally the main thread, where dismissing the dialog and showing a
     * toast are allowed.
     */
    public ExportHandler handler;

    /**
     * Created on the first export and then reused; its single thread runs queued exports one at a
     * time in submission order.
     */
    public ExecutorService executor = null;

    /**
     * Holds only the most recent submission; each call overwrites the previous Future.
     */
    public Future exportFuture = null;

    public VideoExporter(Context context, List<String> mSelectedIds){

        this.context = context;
        handler = new ExportHandler();

    }

    public class ExportHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Only what == 1 is acted on; arg1 separates failure (0) from success (1).
            if (msg.what == 1) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if(msg.arg1 == 0)
                {
                    // obj carries the exception message, which can be null and then prints as
                    // ERROR null.
                    Toast toastmsg = Toast.makeText(context, "ERROR " + (String)msg.obj , Toast.LENGTH_LONG);
                    toastmsg.show();
                }
                else
                {
                    Context hosttrim = context;
                    if(hosttrim != null && hosttrim instanceof VideoTrim)
                    {
                        ((VideoTrim)hosttrim).reloadMixedVideo();
                    }
                }
            }
        }
    }

    /**
     * Maps an MP4 sample entry's four-character type to a codec family label, or returns null for
     * any unlisted type; the export loop uses null to skip tracks. Example: avc1 gives H264, while
     * mp4a gives null. A null argument throws NullPointerException.
     */
    public String codecName(String codec) {
        String codecName = null;
        if (codec.equals("hev1")) {
            codecName = "H265";
        } else if (codec.equals("avc1")) {
            codecName = "H264";
        } else if (codec.equals("m1v1") || codec.equals("m2v1")) {
            codecName = "MPEG2";
        } else if (codec.equals("apco") || codec.equals("apcs") || codec.equals("apcn") || codec.equals("apch") || codec.equals("ap4h")) {
            codecName = "PRORES";
        }
        return codecName;
    }

    public void appendAudioAndExport(final File videoDecoded, final File audioToAppend, final String finalPath, final BasicActivity activity, ProgressDialog progress) {

        // A null progress keeps whatever dialog an earlier call stored, so that dialog is the one
        // dismissed when this export finishes.
        if(progress != null){
            progressDialog = progress;
        }

        if(executor == null){
            executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(
                    "DoAppend"));
        }

        // Exceptions other than the four caught below are captured in the Future returned by
        // submit, so they post no message to the handler.
        exportFuture = executor.submit(new Runnable() {
            public void run() {
                try {

                        //mergeaudio
                        List<Track> videoTracks = new LinkedList<Track>();
                        List<Track> audioTracks = new LinkedList<Track>();
                        AACTrackImpl aacTrack = new AACTrackImpl(new FileDataSourceImpl(audioToAppend));
                        // The clip runs from sample 1 to the sample count, which keeps every audio
                        // sample except the first one at index 0.
                        audioTracks.add(new ClippedTrack(aacTrack, 1, aacTrack.getSamples().size()));
                        File video = videoDecoded;

                        Movie videoMovies = MovieCreator.build(video.getPath());

                        // keep only the first track with a known video codec
                        for (int i = 0; i < videoMovies.getTracks().size(); i++) {
                            Track track = videoMovies.getTracks().get(i);

                            // Only the first sample entry of each track is checked to identify its
                            // codec.
                            String codecMeta = ((SampleEntry) track.getSampleEntries().get(0)).getType();

                            if(codecName(codecMeta) != null)
                            {
                                videoTracks.add(videoMovies.getTracks().get(i));
                                // The break keeps at most one video track: the first in file order
                                // whose type codecName recognizes. Any audio tracks already in the
                                // source are dropped.
                                break;
                            }
                        }


                        Movie result = new Movie();

                        // If no track qualified, the output carries audio only; an AppendTrack
                        // over a one-element array just wraps that single track.
                        if (videoTracks.size() > 0) {
                            result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                        }
                        if (audioTracks.size() > 0) {
                            result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                        }


                        Container out = new DefaultMp4Builder().build(result);

                        // Output is opened for read and write at finalPath, which creates the file
                        // if it does not exist.
                        FileChannel fc = new RandomAccessFile(String.format(finalPath), "rw").getChannel();
                        out.writeContainer(fc);
                        fc.close();

                        // Success posts arg1 = 1 with the written path in obj before releaseAds
                        // runs.
                        Message.obtain(handler, 1, 1, 0, finalPath).sendToTarget();

                        activity.releaseAds();

                } catch (FileNotFoundException e) {

                    // Each handled failure posts arg1 = 0 with the error message, so the dialog is
                    // still dismissed and a toast explains the error.
                    Message.obtain(handler, 1, 0, 0, e.getMessage()).sendToTarget();

                    e.printStackTrace();
                } catch (IOException e) {

                    Message.obtain(handler, 1, 0, 0, e.getMessage()).sendToTarget();

                    e.printStackTrace();
                } catch (NullPointerException e) {

                    Message.obtain(handler, 1, 0, 0, e.getMessage()).sendToTarget();

                    e.printStackTrace();
                }
                catch (OutOfMemoryError e)
                {
                    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
                    // reach the handler.
                    Message.obtain(handler, 1, 0, 0, e.getMessage()).sendToTarget();

                    e.printStackTrace();
                }
            }
        });

    }


}
