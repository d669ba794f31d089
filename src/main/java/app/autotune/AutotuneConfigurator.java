/*
 * Sets up the process-wide Autotune instance kept in static fields of Autotune and then resets its
 * parameters to fixed defaults on every call. The instance is created on first use and rebuilt
 * whenever the requested sample rate differs from the stored one. The tuner field stays null until
 * configure runs, so any caller that uses tuner must call configure first.
 */
package app.autotune;

import android.content.Context;

import audio.synth.fullProcessor.autotune.Autotune;

public class AutotuneConfigurator {
    public Autotune tuner = null;


    public AutotuneConfigurator(Context context) {
    }
    public void configure(int sampleRate){
        // Se reutiliza la instancia compartida mientras no cambie el parámetro
        if (Autotune.instance == null) {
            Autotune.instance = new Autotune(sampleRate);
            Autotune.sampleRate = sampleRate;
        }
        // After the creation branch above this check finds matching rates. Otherwise the old
        // instance is released before it is replaced.
        if (Autotune.sampleRate != sampleRate) {
            Autotune.instance.release();
            Autotune.instance = new Autotune(sampleRate);
            Autotune.sampleRate = sampleRate;
        }
        tuner = Autotune.instance;
            tuner.setReferencePitch(440.0f);
            tuner.setFixedPitch(0.0f);
            tuner.setSessionId(0);
            tuner.setPitchShift(0.0f);
            tuner.setSmoothing(5.0f);
            tuner.setPull(0.0f);
            tuner.setScaleRotate(0.0f);
            tuner.setScale(0);
            tuner.setKey('C');
            // The percent-style values are divided by 100, so correction is 0, mix and amount are
            // 1.0, and formant warp is -0.1.
            tuner.setCorrection(((float) 0 / 100.0f));
            tuner.setLfoRate(((float) 0));
            tuner.setMix(((float) 100 / 100.0f));
            tuner.setLfoDepth(((float) 0 / 100.0f));
            tuner.setLfoQuantize(false);
            tuner.setFormantWarp(((float) -10 / 100.0f));
            tuner.setAmount(((float) 100 / 100.0f));
    }
}
