/*
 * The app's native audio library ("native-lib"): the pitch shifter behind audio.synth.fullProcessor.Efectos.
 * A phase vocoder: overlapping Hann-windowed frames are analysed by FFT, each bin's true frequency is found from
 * its phase advance, the bins are moved to factor times their frequency and the frames are resynthesised and
 * overlap-added. A negative factor moves the bins by its size, as the positive one of that size does.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MAX_FRAME 8192

typedef struct {
    float inFifo[MAX_FRAME], outFifo[MAX_FRAME], frame[2 * MAX_FRAME];
    float lastPhase[MAX_FRAME / 2 + 1], sumPhase[MAX_FRAME / 2 + 1], output[2 * MAX_FRAME];
    float anaFreq[MAX_FRAME], anaMagn[MAX_FRAME], synFreq[MAX_FRAME], synMagn[MAX_FRAME];
    long rover;
} Shifter;

/* In-place complex FFT of n points (interleaved re, im); sign -1 forward, 1 inverse (unscaled). */
static void fft(float *data, long n, int sign) {
    for (long i = 1, j = 0; i < n; i++) {
        long bit = n >> 1;
        for (; j & bit; bit >>= 1) j ^= bit;
        j ^= bit;
        if (i < j) {
            float tr = data[2 * i], ti = data[2 * i + 1];
            data[2 * i] = data[2 * j]; data[2 * i + 1] = data[2 * j + 1];
            data[2 * j] = tr; data[2 * j + 1] = ti;
        }
    }
    for (long len = 2; len <= n; len <<= 1) {
        double angle = sign * 2 * M_PI / len;
        for (long start = 0; start < n; start += len) {
            for (long k = 0; k < len / 2; k++) {
                float wr = (float) cos(angle * k), wi = (float) sin(angle * k);
                float *a = data + 2 * (start + k), *b = data + 2 * (start + k + len / 2);
                float br = b[0] * wr - b[1] * wi, bi = b[0] * wi + b[1] * wr;
                b[0] = a[0] - br; b[1] = a[1] - bi;
                a[0] += br; a[1] += bi;
            }
        }
    }
}

static void shift(Shifter *s, float factor, long numSamples, long frameSize, long osamp, float sampleRate,
                  const float *in, float *out, JNIEnv *env, jclass progressClass, jmethodID progress) {
    long step = frameSize / osamp, latency = frameSize - step, half = frameSize / 2;
    double binFreq = sampleRate / (double) frameSize, expected = 2 * M_PI * step / frameSize;
    if (s->rover == 0) s->rover = latency;
    int lastPercent = -1;
    for (long i = 0; i < numSamples; i++) {
        s->inFifo[s->rover] = in[i];
        out[i] = s->outFifo[s->rover - latency];
        s->rover++;
        if (s->rover < frameSize) continue;
        s->rover = latency;
        for (long k = 0; k < frameSize; k++) {
            float window = (float) (0.5 - 0.5 * cos(2 * M_PI * k / frameSize));
            s->frame[2 * k] = s->inFifo[k] * window;
            s->frame[2 * k + 1] = 0;
        }
        fft(s->frame, frameSize, -1);
        for (long k = 0; k <= half; k++) {
            float re = s->frame[2 * k], im = s->frame[2 * k + 1];
            double phase = atan2(im, re), delta = phase - s->lastPhase[k] - k * expected;
            s->lastPhase[k] = (float) phase;
            delta -= 2 * M_PI * floor(delta / (2 * M_PI) + 0.5);
            s->anaMagn[k] = 2 * sqrtf(re * re + im * im);
            s->anaFreq[k] = (float) ((k + delta * osamp / (2 * M_PI)) * binFreq);
        }
        memset(s->synMagn, 0, sizeof(float) * (half + 1));
        memset(s->synFreq, 0, sizeof(float) * (half + 1));
        for (long k = 0; k <= half; k++) {
            long target = labs((long) (k * factor));
            if (target <= half) {
                s->synMagn[target] += s->anaMagn[k];
                s->synFreq[target] = s->anaFreq[k] * fabsf(factor);
            }
        }
        for (long k = 0; k <= half; k++) {
            double delta = (s->synFreq[k] / binFreq - k) * 2 * M_PI / osamp + k * expected;
            s->sumPhase[k] += (float) delta;
            s->frame[2 * k] = s->synMagn[k] * cosf(s->sumPhase[k]);
            s->frame[2 * k + 1] = s->synMagn[k] * sinf(s->sumPhase[k]);
        }
        for (long k = half + 1; k < frameSize; k++) s->frame[2 * k] = s->frame[2 * k + 1] = 0;
        fft(s->frame, frameSize, 1);
        for (long k = 0; k < frameSize; k++) {
            float window = (float) (0.5 - 0.5 * cos(2 * M_PI * k / frameSize));
            s->output[k] += 2 * window * s->frame[2 * k] / (half * osamp);
        }
        memcpy(s->outFifo, s->output, sizeof(float) * step);
        memmove(s->output, s->output + step, sizeof(float) * frameSize);
        memmove(s->inFifo, s->inFifo + step, sizeof(float) * latency);
        int percent = (int) (i * 100 / numSamples);
        if (progress != NULL && percent != lastPercent) {
            lastPercent = percent;
            (*env)->CallStaticVoidMethod(env, progressClass, progress, percent);
        }
    }
}

JNIEXPORT jlong JNICALL Java_audio_synth_fullProcessor_Efectos_initAudio(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(Shifter));
}

JNIEXPORT jdouble JNICALL Java_audio_synth_fullProcessor_Efectos_procesaAudio(
        JNIEnv *env, jobject self, jlong handle, jfloat pitchShift, jlong numSamples, jlong windowSize, jlong osamp,
        jfloat sampleRate, jobject inBuffer, jobject outBuffer) {
    Shifter *s = (Shifter *) (intptr_t) handle;
    float *in = (*env)->GetDirectBufferAddress(env, inBuffer);
    float *out = (*env)->GetDirectBufferAddress(env, outBuffer);
    if (s == NULL || in == NULL || out == NULL || windowSize > MAX_FRAME || osamp <= 0) return -1;
    jclass progressClass = (*env)->FindClass(env, "audio/EfectosAudio");
    jmethodID progress = NULL;
    if (progressClass != NULL) progress = (*env)->GetStaticMethodID(env, progressClass, "setProgresoP", "(I)V");
    if (progress == NULL) (*env)->ExceptionClear(env);
    shift(s, pitchShift, (long) numSamples, (long) windowSize, (long) osamp, sampleRate, in, out, env, progressClass, progress);
    return 0;
}
