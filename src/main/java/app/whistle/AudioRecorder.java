/*
 * Wraps a microphone AudioRecord at 44100 Hz, mono, 16-bit PCM, together with a 2048-byte buffer
 * that another thread fills by reading from it. The constructor builds the recorder, running the
 * thread starts it, and release stops and frees it.
 */
package app.whistle;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecorder extends Thread {
    public int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public int sampleRate = 44100;
    public int bufferSize = 2048;

    public AudioRecord audioRecord;

    public byte[] buffer;

    /**
     * Default Constructor
     * Instantiates a new recorder
     */
    public AudioRecorder() {

        // Field initializers have already run, so the configured rate, channel and encoding are
        // used; the platform minimum sizes the internal buffer, apart from the 2048-byte read
        // buffer.
        int minSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, minSize);

        buffer = new byte[bufferSize];
    }

    /**
     * Starts recording
     */
    @Override
    public void run() {
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops recording and de-allocates resources
     */
    public void release() {
        try {
            audioRecord.stop();
            audioRecord.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
