/*
 * Base class for a MediaCodec encoder driven by its own worker thread. The constructor registers
 * the instance with the muxer, prepares and starts it, then starts the thread and waits until the
 * thread signals that it is running. The loop sleeps on lock until requestDrain or a stop arrives,
 * then hands the codec to the muxer's writeSampleData. encodeAudio feeds input buffers and asks
 * for a drain whenever none is free. startRecording must run first, because requestDrain,
 * encodeAudio and drainEncoder all do nothing while recording is false.
 */
package app.encode;

import android.media.MediaCodec;

import app.media.MediaMuxerWrapper;
import app.camera.VideoProcessor;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public abstract class MediaEncoder implements Runnable {

    /**
     * MediaMuxerWrapperへの弱参照
     */
    public WeakReference<MediaMuxerWrapper> muxerRef = null;

    /**
     * コーデックに関するクラス
     */
    public MediaCodec codec;

    /**
     * その他状態フラグ
     */
    public volatile boolean stopped;
    /**
     * Set once an end-of-stream buffer has been queued in encodeAudio.
     */
    public boolean endOfStream;
    public volatile boolean recording;

    /**
     * コールバック
     */
    public Callback callback;

    /**
     * BufferInfoクラス（読み書き時にバッファー・その情報用）
     */
    public MediaCodec.BufferInfo bufferInfo = null;

    /**
     * ロック用オブジェクト
     */
    public final Object lock = new Object();
    /**
     * 別スレッドで処理(DequeueをDrainEncode状態）させるフラッグ
     */
    public int pendingDrains;
    public boolean encoderReady = false;
    /**
     * 直近に取得した入力バッファのインデックス
     */
    public int inputBufferIndex = -1;

    /**
     * 直前に書き込んだサンプルのptsを格納
     */
    public long lastPresentationTimeUs = 0;

    public MediaEncoder(final MediaMuxerWrapper muxer) {

        if (muxer == null) {
            throw new NullPointerException("MediaMuxerWrapper is null");
        }
        muxerRef = new WeakReference<MediaMuxerWrapper>(muxer);
        // The cast requires every subclass to be an Encoder, or construction fails with
        // ClassCastException.
        muxer.encoder = (Encoder) this;

        // An IOException from prepare or start is rethrown unchecked, so no worker thread starts
        // without a codec.
        try {

            muxer.encoder.prepare();
            muxer.encoder.start();

        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // The thread is started while lock is held, so run blocks on its synchronized block until
        // wait releases the lock, and the notify cannot be lost. An interrupt ends the wait
        // silently and construction still completes.
        synchronized (lock) {
            bufferInfo = new MediaCodec.BufferInfo();
            new Thread(this, getClass().getSimpleName()).start();
            try {
                // 処理スレッドの起動を待つ
                lock.wait();
            } catch (final InterruptedException e) {
            }
        }
    }

    /**
     * 処理ループに一度だけ処理を行うよう依頼する
     */
    public boolean requestDrain() {
        synchronized (lock) {
            if (recording && !stopped) {
                // Set to 1, not incremented, so several requests made before the loop wakes
                // collapse into one drain.
                pendingDrains = 1;
                lock.notifyAll();
                return true;
            }
            return false;
        }
    }

    /**
     * 現在のnano timeを補正する
     */
    public long getTimestampUs() {
        final long now = System.nanoTime() / 1000L;
        if (now < lastPresentationTimeUs) {
            // This sum equals lastPresentationTimeUs, so a clock behind the last sample is
            // clamped: with now 1000 and last 1500 the result is 1500, and timestamps never go
            // backwards.
            return now + (lastPresentationTimeUs - now);
        }
        return now;
    }

    /**
     * encoderを解放する
     */
    public void releaseCodec() {
        // Flags are cleared first, so encodeAudio and drainEncoder return early from then on.
        // Exceptions from stop or release are swallowed, and codec is nulled only if both succeed.
        encoderReady = false;
        recording = false;
        if (codec != null) {
            try {
                codec.stop();
                codec.release();
                codec = null;
            } catch (final Exception e) {
            }
        }
        final MediaMuxerWrapper muxer = muxerRef.get();
        VideoProcessor.finishEncoding(false);
    }


    /**
     * 録画状態にして処理ループへ通知する
     */
    public void startRecording() {
        synchronized (lock) {
            recording = true;
            stopped = false;
            lock.notifyAll();
        }
    }

    /**
     * Thread:run
     * 処理ループ
     */
    @Override
    public void run() {
        synchronized (lock) {
            stopped = false;
            pendingDrains  = 0; // ドレイン要求をリセットする
            lock.notify();  // コンストラクタの待機を解除する
        }
        for (; ; ) {
            boolean drain;
            boolean local_stop;
            // The flags are read and the request consumed under the lock, but draining runs
            // outside it, so requestDrain and startRecording are not blocked meanwhile.
            synchronized (lock) {
                local_stop = stopped;
                drain = (pendingDrains > 0);
                if (drain) pendingDrains--;
            }

            // On stop, a final drain with endOfStream set runs before the codec is released.
            if (local_stop) {
                // 終了してドレイン処理にする
                drainEncoder(true);
                releaseCodec();
                break;
            }
            if (drain) {
                drainEncoder(false);
            } else {
                synchronized (lock) {
                    try {
                        lock.wait();
                    }catch (final InterruptedException e) {
                        // An interrupt leaves the loop without a final drain or codec release.
                        break;
                    }
                }
            }
        }
        // Marking stopped makes later requestDrain calls return false.
        synchronized (lock) {
            stopped = true; // 停止状態にする
            recording = false;
        }
    }

    /**
     * 音声データをエンコーダーに入力する
     */
    public void encodeAudio(final ByteBuffer buffer, final int length, long presentationTimeUs) {
        if (!recording) {
            return;
        }

        final ByteBuffer[] inputBuffers = codec.getInputBuffers();
        // Dequeuing waits up to 10,000 µs per try and keeps retrying while recording. Negative
        // results other than INFO_TRY_AGAIN_LATER loop again without requesting a drain.
        for (; recording;) {
            inputBufferIndex = codec.dequeueInputBuffer(10000);
            if (inputBufferIndex >= 0) {
                final ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                if (buffer != null) {
                    // The remaining bytes of buffer are copied, but the size queued comes from
                    // length.
                    inputBuffer.put(buffer);
                }
                // A length of zero or less queues an empty buffer flagged as end of stream.
                if (length <= 0) {
                    endOfStream = true;
                    codec.queueInputBuffer(inputBufferIndex, 0, 0,
                            presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                } else {
                    final StringBuilder builder = new StringBuilder();
                    builder.append(" audioRecord entrada inputBufferIndex ")
                            .append(inputBufferIndex)
                            .append(" length ")
                            .append(length)
                            .append(" presentationTimeUs ")
                            .append(presentationTimeUs);
                    codec.queueInputBuffer(inputBufferIndex, 0, length, presentationTimeUs, 0);
                }
                break;
            } else if (inputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // 空きバッファが得られない場合は出力を取り出してもらい、もう一度試す
                requestDrain();
            }
        }
    }

    public void drainEncoder(final boolean endOfStream) {
        if (!recording) {
            return;
        }
        final MediaMuxerWrapper muxer = muxerRef.get();
        if (muxer == null) {
            // muxerが解放済みのとき
            return;
        }

        // The sample info is copied from the muxer's BufferInfo, not from the codec's output.
        bufferInfo.set(muxer.bufferInfo.offset, muxer.bufferInfo.size, muxer.bufferInfo.presentationTimeUs, muxer.bufferInfo.flags);
        muxer.writeSampleData(codec, bufferInfo, false, endOfStream);
        // The timestamp recorded after the write is what getTimestampUs clamps against.
        lastPresentationTimeUs = muxer.bufferInfo.presentationTimeUs;
    }

    /**
     * コールバック
     */
    public interface Callback {

        public void onEncoderFinished(final MediaEncoder encoder);
    }

}
