/*
 * Reads 16-bit PCM chunks from a recorder's AudioRecord, skips chunks below a fixed loudness and
 * asks a musicg WhistleApi whether each loud chunk is a whistle. The last windowSize verdicts sit
 * in a sliding window with a running count of trues; when the count reaches threshold, the window
 * is cleared and the owning activity is told. start runs the loop on a separate Thread, and the
 * loop lasts only while recordingThread points at that thread.
 */
package app.whistle;

import android.media.AudioFormat;

import com.musicg.api.WhistleApi;
import com.musicg.wave.WaveHeader;

import java.util.LinkedList;

public class WhistleDetectorThread extends Thread {
    public WaveHeader audioConfig;
    public WhistleApi detector;

    public AudioRecorder recorder;
    public LinkedList<Boolean> history = new LinkedList<>();
    public int windowSize = 3;
    public int threshold = 3;

    public int detectedCount;

    /**
     * Volatile so that a null written from another thread is seen by the loop's next check.
     */
    public volatile Thread recordingThread;

    public WhistleListener listener;

    /**
     * Builds the WAV header from the live recorder's format: 16 or 8 bits, and one channel only
     * for mono; any other setting leaves 0.
     */
    public WhistleDetectorThread(AudioRecorder recorder) {
        this.recorder = recorder;

        //set up wav header
        int bitsPerSample = 0;
        if (this.recorder.audioRecord.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) {
            bitsPerSample = 16;
        } else if (this.recorder.audioRecord.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT) {
            bitsPerSample = 8;
        }

        int channels = 0;
        if (this.recorder.audioRecord.getChannelConfiguration() == AudioFormat.CHANNEL_IN_MONO) {
            // 1 is mono, 2 is stereo
            channels = 1;
        }

        // configure relevant sections of wav header
        audioConfig = new WaveHeader();
        audioConfig.setChannels(channels);
        audioConfig.setBitsPerSample(bitsPerSample);

        // rescale the data size to the recorder's sample rate (the header keeps an even data size
        // for samples of an even number of bytes, and updates the byte rate and chunk size)
        audioConfig.setSampleRate(this.recorder.audioRecord.getSampleRate());

        detector = new WhistleApi(audioConfig);
    }

    /**
     * Resets window
     */
    public final void resetHistory() {
        // Fills the window with windowSize false entries, so a count of zero matches it and
        // removeFirst always finds an element.
        detectedCount = 0;
        history.clear();
        for (int i = 0; i < windowSize; i++) {
            history.add(false);
        }
    }

    @Override
    public void run() {
        try {
            resetHistory();

            final Thread thisThread = Thread.currentThread();
            while (recordingThread == thisThread) {
                byte[] buffer = this.recorder.buffer;

                // A recorder that failed to start answers every read with an error at once.
                if (recorder.audioRecord.read(buffer, 0, recorder.bufferSize) < 0) {
                    break;
                }

                int sum = 0;
                for (int i = 0; i < recorder.bufferSize; i += 2) {
                    // Decodes a little-endian sample: the low byte is masked to stay unsigned and
                    // the high byte keeps its sign; e.g. bytes 0x10, 0xFF give -240.
                    short sh = (short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8));
                    int v = Math.abs(sh);
                    sum = sum + v;
                }
                // Dividing by the byte count and again by 2 gives a quarter of the mean magnitude
                // over 1024 samples; e.g. every sample at 100 gives 102400/2048/2 = 25, under 30.
                int avg = sum / recorder.bufferSize / 2;

                // too quiet to be a whistle
                buffer = avg < 30 ? null : buffer;

                if (buffer != null) {
                    boolean detected = detector.isWhistle(buffer);
                    // The oldest verdict leaves the window, so its true comes off the count before
                    // the new one is added; with window and threshold both 3, a report needs three
                    // whistle chunks in a row.
                    if (history.getFirst()) {
                        detectedCount--;
                    }
                    history.removeFirst();
                    history.add(detected);
                    if (detected) {
                        detectedCount++;
                    }
                    if (detectedCount >= threshold) {
                        // Clearing first means the next report needs a full new run; the callback
                        // goes through the listener's activity, so the listener has to be a
                        // WhistleService.
                        resetHistory();
                        if (listener != null) {
                            ((WhistleService) listener).activity.onWhistleDetected();
                        }
                    }
                } else {
                    // A quiet chunk still slides the window and counts as no whistle.
                    if (history.getFirst()) {
                        detectedCount--;
                    }
                    history.removeFirst();
                    history.add(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        // The loop runs on a new Thread wrapping this object, and that thread is what run compares
        // with recordingThread.
        recordingThread = new Thread(this);
        recordingThread.start();
    }
}
