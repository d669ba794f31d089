/*
 * Reads a WAV whose PCM data is assumed to start right after a 44-byte header and feeds those
 * bytes to a platform AAC-LC encoder. Each encoded frame is written to video.aac in the WAV's
 * folder, prefixed with a 7-byte ADTS header. extract runs one loop that alternately queues input
 * chunks, timestamped from the byte offset, and drains output until the encoder flags end of
 * stream. adtsHeader builds each frame's header from the sample rate and channel count read from
 * the WAV. The encoder is stopped and released even when reading the output or writing fails.
 */
package media.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Encodes a 16-bit PCM WAV file into AAC with ADTS headers, as video.aac beside it. */
public class AudioExtractor {
    /**
     * Ordered as the ADTS sampling-frequency index: a rate's position here is the value written
     * into the header, so 44100 is index 4.
     */
    static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    public File extract(String wavPath) throws IOException {
        File wav = new File(wavPath);
        File aac = new File(wav.getParentFile(), "video.aac");
        byte[] data;
        int channels, sampleRate;
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            byte[] header = new byte[44];
            in.readFully(header);
            ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            // Channel count and sample rate sit at offsets 22 and 24 of the WAV header; every byte
            // after the first 44 is taken as sample data.
            channels = h.getShort(22);
            sampleRate = h.getInt(24);
            data = new byte[(int) (in.length() - 44)];
            in.readFully(data);
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int offset = 0;
        boolean inputDone = false;
        try (FileOutputStream out = new FileOutputStream(aac)) {
            while (true) {
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(10000);
                    if (index >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(index);
                        int n = Math.min(buffer.remaining(), data.length - offset);
                        buffer.put(data, offset, n);
                        // Time is taken from the frames already queued, before offset advances, so
                        // it marks the chunk's first sample; at 44100 Hz stereo, offset 176400
                        // bytes is 44100 frames, giving 1000000 µs.
                        long timeUs = (offset / (2L * channels)) * 1000000L / sampleRate;
                        offset += n;
                        // The last chunk carries the end-of-stream flag, so no separate empty
                        // buffer is needed; an empty data array queues one zero-length buffer with
                        // the flag.
                        inputDone = offset >= data.length;
                        codec.queueInputBuffer(index, 0, n, timeUs, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }
                }
                int index = codec.dequeueOutputBuffer(info, 10000);
                if (index >= 0) {
                    // Codec-config output is skipped because each ADTS header carries the stream
                    // settings per frame.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        ByteBuffer buffer = codec.getOutputBuffer(index);
                        byte[] frame = new byte[info.size];
                        buffer.position(info.offset);
                        buffer.get(frame);
                        // The length passed includes the 7 header bytes.
                        out.write(adtsHeader(frame.length + 7, sampleRate, channels));
                        out.write(frame);
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            codec.stop();
            codec.release();
        }
        return aac;
    }

    /** The 7-byte ADTS header of an AAC LC frame of the given length (header included). */
    static byte[] adtsHeader(int length, int sampleRate, int channels) {
        // A rate missing from the table falls back to index 4, which is 44100 Hz.
        int rateIndex = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                rateIndex = i;
            }
        }
        // Syncword with MPEG-4 and no CRC, profile bits 01 for AAC LC, the 13-bit frame length
        // spread over bytes 3 to 5, and buffer fullness 0x7FF for variable bit rate.
        return new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) ((1 << 6) | (rateIndex << 2) | (channels >> 2)),
                (byte) (((channels & 3) << 6) | (length >> 11)), (byte) ((length >> 3) & 0xFF),
                (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC};
    }
}
