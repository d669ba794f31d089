/*
 * Holds two helpers: one shows a blocking progress dialog, the other trims an MP4 with mp4parser.
 * trimVideo first moves the start time back to a key frame in each track that lists sync samples.
 * For each kept track it then turns the start and end times into sample indices by summing sample
 * durations and clips the track to that range. Finally it writes the rebuilt movie over dst.
 * syncTimeBefore does the moving back by walking sample durations alongside the track's 1-based
 * sync sample numbers.
 */
package video.trim;

import android.app.ProgressDialog;
import android.content.Context;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class ProgressClickListener {

    /** A shown, not cancellable progress dialog with the message. */
    public static ProgressDialog createDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Cuts startMs..endMs of the MP4 at src into dst, keeping the audio and / or video tracks. The
     * start moves back to the video's sync sample before it, so the cut starts on a key frame.
     */
    public static void trimVideo(String src, String dst, int startMs, int endMs, boolean withAudio, boolean withVideo) throws IOException {
        Movie movie = MovieCreator.build(src);
        double start = startMs / 1000.0;
        double end = endMs / 1000.0;
        for (Track track : movie.getTracks()) {
            // Tracks without a sync sample list leave start alone; when several tracks have one,
            // each can only move start further back.
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                start = syncTimeBefore(track, start);
            }
        }
        Movie result = new Movie();
        for (Track track : movie.getTracks()) {
            boolean video = "vide".equals(track.getHandler());
            if (video ? !withVideo : !withAudio) {
                continue;
            }
            long timescale = track.getTrackMetaData().getTimescale();
            long[] durations = track.getSampleDurations();
            // endSample defaults to the sample count, so an end past the track keeps everything up
            // to its last sample; startSample stays -1 when start lies after the last sample's
            // start time.
            long startSample = -1, endSample = durations.length;
            double time = 0;
            for (int i = 0; i < durations.length; i++) {
                // The first sample whose start time reaches start is kept; with samples of 0.5 s
                // and start 1.0 s that is sample 2.
                if (startSample == -1 && time >= start) {
                    startSample = i;
                }
                // endSample is the first sample starting at or after end, so the range passed to
                // ClippedTrack stops before it.
                if (time >= end) {
                    endSample = i;
                    break;
                }
                time += (double) durations[i] / timescale;
            }
            // A track with nothing in range is left out instead of being clipped to zero samples.
            if (startSample != -1 && startSample < endSample) {
                result.addTrack(new ClippedTrack(track, startSample, endSample));
            }
        }
        Container out = new DefaultMp4Builder().build(result);
        try (RandomAccessFile file = new RandomAccessFile(dst, "rw"); FileChannel channel = file.getChannel()) {
            // Truncated first so that a longer earlier file leaves no bytes after the new
            // container.
            file.setLength(0);
            out.writeContainer(channel);
        }
    }

    /** The time in seconds of the last sync sample of the track at or before the time. */
    static double syncTimeBefore(Track track, double time) {
        long timescale = track.getTrackMetaData().getTimescale();
        long[] durations = track.getSampleDurations();
        long[] syncSamples = track.getSyncSamples();
        double sampleTime = 0, syncTime = 0;
        int next = 0;
        // Stops at the first sample starting after time; sync numbers count from 1, hence i + 1,
        // and 0 is returned when no sync sample precedes time.
        for (int i = 0; i < durations.length && sampleTime <= time; i++) {
            if (next < syncSamples.length && syncSamples[next] == i + 1) {
                syncTime = sampleTime;
                next++;
            }
            sampleTime += (double) durations[i] / timescale;
        }
        return syncTime;
    }
}
