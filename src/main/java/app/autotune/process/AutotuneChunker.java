/*
 * Runs a 16-bit sample buffer through the configured tuner in blocks of at most 8192 samples.
 * Before each block it reports percent progress to EfectosAudio, and it puts the processed blocks
 * together into a new array of the same length.
 */
package app.autotune.process;

import android.content.Context;


import audio.EfectosAudio;

import app.autotune.AutotuneConfigurator;

public class AutotuneChunker {
    public short[] input=null;
    public final Context context;
    public int CHUNK_SIZE;
    public AutotuneConfigurator autotune;
    public EfectosAudio efectosAudio=null;

    public AutotuneChunker(Context context, int CHUNK_SIZE, short[] input,EfectosAudio efectos) {
        this.context=context;
        this.CHUNK_SIZE =CHUNK_SIZE;
        autotune=new AutotuneConfigurator(context);
        this.input=input;
        this.efectosAudio=efectos;

    }

    /**
     * The tuner is read from the AutotuneConfigurator built in the constructor, so it must already
     * be configured. An empty buf skips the loop and returns an empty array. For 20000 samples the
     * blocks are 8192, 8192 and 3616, and the reported progress values are 0, 40 and 81.
     */
    public final short[] processSamples(short[]buf){
        short inSamples[] = new short[8192];
        short outSamples[] = new short[buf.length];

        int contador=0;
        int samplesReadTot=0;

        while(contador!=buf.length){
            efectosAudio.setProgreso((int)(contador*100/(buf.length*1.0f)));
            int samplesRead=0;
            while(samplesRead<8192&&samplesRead+contador<buf.length){
                inSamples[samplesRead] = buf[samplesRead+contador];
                samplesRead++;
            }
            contador+=samplesRead;
            //------Custom processing---
                autotune.tuner.process(inSamples, samplesRead);
            samplesReadTot+=samplesRead;
            int t2=0;
            while(t2<samplesRead){
                // samplesReadTot minus samplesRead is where the current block starts in buf, so
                // each block lands at its original offset.
                outSamples[t2+samplesReadTot-samplesRead] = inSamples[t2];
                t2++;
            }
        }
        return outSamples;
    }
}
