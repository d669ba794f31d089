/*
 * Lets the user trim a recorded clip, optionally switch its audio source or run an audio effect
 * over it, and then export the trimmed result as a gallery video, a share or an animated WebP
 * sticker. onCreate sets up the trimmer view through loadVideo. The two spinners route each
 * selection either to loadVideo or to changeAudioEffect, which chains applyAudioEffect and
 * mixAudioTrack on background tasks. finVideo cuts the clip with buildTrimmedVideo and shows it
 * through showFinVideo, after which publicar dispatches to saveAsWebP, shareVideo or
 * saveVideoToGallery, all of which read finalVideoFile. Long jobs share the ProgressDialogHelper
 * singleton, the static cancelled flag and the static progress fields.
 */
package com.braveno;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import audio.EfectosAudio;

import base.BasicActivity;

import com.braveno.stickers.whatsapp_api.Sticker;
import com.braveno.stickers.whatsapp_api.StickerPack;
import com.google.android.gms.ads.AdListener;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.TranscoderOptions;
import com.otaliastudios.transcoder.common.TrackType;
import com.otaliastudios.transcoder.source.UriDataSource;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;
import com.google.android.gms.ads.AdView;

import f.adapters.CameraSourceAdapter;
import app.ads.AdRequestFactory;
import app.ui.NamedValue;
import app.ui.ProgressDialogHelper;
import app.video.FormatProbe;
import app.camera2.DialogDismissTask;
import app.camera2.StartEffectTask;
import sticker.packs.StickerBookSaver;
import sticker.packs.StickerPackManager;
import sticker.packs.StickerPackRegistry;
import f.webp.WebPEncoder;

import helpers.audio.AudioHelper;
import helpers.media.MediaUtils;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

import app.audio.AudioConverter;
import media.audio.AudioExtractor;
import app.export.VideoExporter;

import app.ui.Toaster;

import app.autotune.process.AutotuneChunker;

import video.trim.ProgressClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;

import util.Spinner.SpinnerAllowReselection;
import helpers.AppHelpers;

/**
 * Implements the trimmer callbacks so that both the editing trimmer and the result trimmer report
 * errors, cancel and preparation back here; onVideoPrepared is what restores the trim range after
 * a reload.
 */
public class VideoTrim extends BasicActivity implements OnTrimVideoListener, OnK4LVideoListener {
    /**
     * Clip that audio effects read from and that mixAudioTrack muxes new audio onto; the
     * audio-source spinner switches it between test.mp4 and TMP4_APP_OUT.mp4 in the trim
     * directory.
     */
    public File sourceFile;
    public K4LVideoTrimmer videoTrimmer;
	/**
	 * Built at field initialisation with this activity; applyAudioEffect calls its effect methods
	 * and saveEfecto on the background thread.
	 */
	public EfectosAudio audioEffects= new EfectosAudio(this);
	/**
	 * Set by mixAudioTrack and kept in a field so the cancel button can also cancel its
	 * exportFuture.
	 */
	public VideoExporter audioMuxer =null;
	/**
	 * When true, buildTrimmedVideo also trims mask.mp4, and createStickerWebP applies that mask as
	 * alpha to each frame.
	 */
	public boolean transparentVideo=false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Missing extras make getExtras return null, which throws here and leaves the flag at
            // false.
            transparentVideo=	getIntent().getExtras().getBoolean("videoEsTransparente");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The default audio source is the plain recording, which matches spinner position 0.
        sourceFile=new File(AppHelpers.videoTrimDir(this),"test.mp4");

        setContentView(R.layout.activity_videotrim);

        // Packs must be loaded before saveAsWebP looks them up, and onPause and onDestroy write
        // the same registry back.
        StickerPackRegistry.loadPacks(this);


        maybeLoadAd(this);
		//BORRA EL FILE DE AUDIO DE LA MUX DE UN USO ANTERIOR SI LO HAY
		File mixMP4File = new File(AppHelpers.videoTrimDir(this), "test_mix.mp4");
		// Removes the earlier mix output so a stale file from a previous use is not picked up.
		if(mixMP4File.exists()) mixMP4File.delete();



        // The number stored in preferences by nextScene; it selects the trim_test and trim_mask
        // file names.
        sceneNumber=getSceneCount();
        File fileVideo = new File(AppHelpers.videoTrimDir(this),"test.mp4");



        File mediaStorageDir = AppHelpers.videoTrimDir(this);

        // mkdir creates only the last path level, so the parent must already exist; the result is
        // not checked.
        if (!mediaStorageDir.exists()) { //  asegura que exista el directorio.
            mediaStorageDir.mkdir();
        }

        final AdView adView = findViewById(R.id.adview);
        // Each time the banner's height changes, the video view is narrowed in proportion to its
        // height minus the banner height. Example: a 1080x1920 view and a 150 px banner give 1080
        // * 1770 / 1920 = 995 px.
        adView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                final float height = adView.getHeight();

                if (height>0){
                    // adHeight starts at -1, so the first positive height always counts as a
                    // change; later layouts with the same height do nothing.
                    if (height!=adHeight) {
                        adHeight =height;
                        final int  wNew;
                        final int  heightTexture= videoTrimmer.videoView.getHeight();

                        final  int wTexture=videoTrimmer.videoView.getWidth();

                        // Before the trimmer's view is laid out, both sizes are 0 while adHeight
                        // is already stored, so that banner height is not applied until it changes
                        // again.
                        if (heightTexture!=0 && wTexture!=0) { // asegura que los items estén inicializados
                            wNew = (int) (wTexture * (    (float)(heightTexture - adHeight))/( heightTexture*1.0f));



                            // Only the width in the layout params is changed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    videoTrimmer.videoView.getLayoutParams().width = wNew;
                                }
                            });


                        }
                    }
                }
            }
        });

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }
        });

		// Shows test.mp4 in the trimmer and makes it trimSourceFile.
		loadVideo(fileVideo);

        Spinner spinnerEspejo = this.findViewById(R.id.spinnerTipoFuenteAudio);
        SpinnerAllowReselection spinnerSensorFlash = this.findViewById(R.id.spinnerTipoEfectoAudio);

        List<String> itemsCamara = Arrays.asList(getResources().getStringArray(R.array.tipo_fuentesaudio));
        List<String> itemsCamara_small = Arrays.asList(getResources().getStringArray(R.array.tipo_fuentesaudio_short));
        CameraSourceAdapter adapter = new CameraSourceAdapter(this,itemsCamara,itemsCamara_small);

        spinnerEspejo.setAdapter(adapter);
        spinnerEspejo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parentView, android.view.View selectedItemView, int position, long id) {
                // The first callback comes from setting the adapter, so it only flips
                // audioSourceSelected to 1; every later choice counts toward showAdIfDue.
                if (audioSourceSelected == 1) { //si no es el seteo inicial
                    showAdIfDue();
                    // Position 0 is the original recording and any other position is the
                    // TMP4_APP_OUT.mp4 clip. With no effect chosen, the clip is just reloaded;
                    // otherwise the current effect is applied to the new source.
                    if (position == 0) {
                        sourceFile = new File(AppHelpers.videoTrimDir(VideoTrim.this), "test.mp4");
                        if (spinnerSensorFlash.getSelectedItemPosition() == 0) {
                            loadVideo(sourceFile);
                        }
                        else{
                            changeAudioEffect(spinnerSensorFlash.getSelectedItemPosition());
                        }

                    } else {
                        sourceFile = new File(AppHelpers.videoTrimDir(VideoTrim.this), "TMP4_APP_OUT.mp4");
                        if (spinnerSensorFlash.getSelectedItemPosition() == 0) {
                            loadVideo(sourceFile);
                        }
                        else{
                            changeAudioEffect(spinnerSensorFlash.getSelectedItemPosition());
                        }
                    }
                }
                if (audioSourceSelected==0) audioSourceSelected=1; //salta el prime seteo
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
		File fileMsc = new File(AppHelpers.videoTrimDir(this), "TMP4_APP_OUT.mp4");
		if(fileMsc.exists()) {
			// The audio-source row is made visible only here, when the alternate clip exists.
			View _vAudioSourceType= findViewById(R.id.layoutFuenteAudio);
			_vAudioSourceType.setVisibility(View.VISIBLE);
		}


        List<String> itemsCamaraF =
                Arrays.asList(getResources().getStringArray(R.array.tipo_efectos));
        List<String> itemsCamara_smallF =
                Arrays.asList(getResources().getStringArray(R.array.tipo_efectos_short));
        CameraSourceAdapter adapterEffects = new CameraSourceAdapter(this,itemsCamaraF,itemsCamara_smallF);

        spinnerSensorFlash.setAdapter(adapterEffects);
        spinnerSensorFlash.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parentView, android.view.View selectedItemView, int position, long id) {
                // Uses the same first-callback skip as the source spinner, with its own flag.
                // Position 0 reloads sourceFile without an effect, and any other position is
                // passed as the effect id to changeAudioEffect.
                if (effectSelected==1) { //si no es el seteo inicial
                    showAdIfDue();
                    if (position == 0) {
                        loadVideo(sourceFile);
                    } else {
                        changeAudioEffect(position);
                    }
                }
                if (effectSelected==0) effectSelected=1; //salta el prime seteo
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

    }
    /** The background task of changeAudioEffect. */
    public abstract static class EffectListener extends AsyncTask<Void, Void, String> {
    }

    /** The background trim of finVideo; alertDialog is the dialog shown while it runs. */
    public abstract static class TrimListener extends AsyncTask<Void, Void, File> {
        /**
         * Kept so the task's onPostExecute can hand it to DialogDismissTask.
         */
        public final ProgressDialog alertDialog;

        public TrimListener(ProgressDialog alertDialog) {
            this.alertDialog = alertDialog;
        }
    }

    /**
     * Stays 0 until the first onItemSelected callback of the source spinner, and is 1 afterwards.
     */
    public int audioSourceSelected=0;
    public int effectSelected=0;

    /**
     * -1 means no banner height has been seen yet.
     */
    public float adHeight = -1;


	/**
	 * Runs applyAudioEffect off the UI thread and, when it yields a WAV path, hands that path to
	 * mixAudioTrack. The dialog is created after execute, so the cancel button is wired only once
	 * the task is already running.
	 */
	public void changeAudioEffect(final int effectType) {
		AsyncTask<Void, Void, String> hiloAudioEffect = new EffectListener() {
			@Override
			protected String doInBackground(Void... voids) {
				//Ejecuta la operación al fondo
				String wavPath=null;
				try {
					// sourceFile is read when the task runs, so a source switch made just before
					// this call is picked up.
					wavPath= applyAudioEffect(sourceFile,effectType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return wavPath;

			}
			@Override
			protected void onPostExecute(String wavPath) {
				runOnUiThread(new StartEffectTask(this));
				// A null path means the effect or the WAV write failed; then nothing is mixed and
				// the view keeps the current clip.
				if (wavPath!=null) {
					mixAudioTrack(wavPath);

				}
			}
		};
		// The three null params are ignored, since doInBackground takes no input.
		hiloAudioEffect.execute(null, null, null);
        ProgressDialogHelper.getInstance().create(this, true);
        ProgressDialogHelper.getInstance().setMessage(getString(R.string.changingAudio));
        ProgressDialogHelper.getInstance().showExisting();
        final AsyncTask<Void, Void, String> finalHiloAudioEffect = hiloAudioEffect;
        ProgressDialogHelper.getInstance().cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(true) interrupts the task, and AsyncTask then calls onCancelled instead
                // of onPostExecute, so no mixing starts.
                finalHiloAudioEffect.cancel(true);
                ProgressDialogHelper.getInstance().dismiss();
            }
        });
	}

    /**
     * Decodes the clip's audio to PCM, runs one effect over the whole buffer and writes the result
     * as video.wav in the trim directory. It returns that path, or null if the WAV write throws.
     * effectId matches the effect spinner position, and ids outside 0 to 18 fall back to the
     * no-op.
     */
    public final String applyAudioEffect(File sourceVideo, int effectId) throws Exception  {
        File filesDir =AppHelpers.videoTrimDir(this);

        boolean mono;
        AudioConverter music = new AudioConverter();
        File pcm = new File(filesDir, "video.pcm");
        // convertToWav reports whether the source is mono, which decides the channel count of the
        // WAV written at the end.
        mono=music.convertToWav(sourceVideo.getAbsolutePath(), pcm.getAbsolutePath());


        RandomAccessFile pcmDatashort = new RandomAccessFile(pcm.getAbsolutePath(), "r");
        // The whole PCM file is held in memory, and its length is cast to int, so the file must
        // stay under 2 GB.
        byte[] dataPcm = new byte[(int) pcmDatashort.length()];
        pcmDatashort.readFully(dataPcm);
        pcmDatashort.close();

        float[] efectoaplicado=null;

        // Cases 1 to 5 and 14 to 16 differ only in the pitch passed to efectoChangePitch: 0.5,
        // 0.75, 1.25, 1.5 and 2.0, then -1, -2 and -3.
        switch (effectId) {
            case 0:
                efectoaplicado = audioEffects.noHaceNada(dataPcm);
                break;
            case 1: {
                float pitch=0.5f;
                efectoaplicado= audioEffects.efectoChangePitch(dataPcm,pitch);
                break;
            }
            case 2: {
                float pitch=0.75f;
                efectoaplicado= audioEffects.efectoChangePitch(dataPcm,pitch);
                break;
            }
            case 3: {
                float pitch=1.25f;

                efectoaplicado= audioEffects.efectoChangePitch(dataPcm,pitch);
                break;
            }
            case 4: {
                float pitch=1.5f;
                efectoaplicado= audioEffects.efectoChangePitch(dataPcm,pitch);
                break;
            }
            case 5: {
                float pitch=2.0f;
                efectoaplicado= audioEffects.efectoChangePitch(dataPcm,pitch);
                break;
            }


            case 6:
                efectoaplicado= audioEffects.efectoRing(dataPcm);
                break;
            case 7: {
                // lfoFreq is declared as a double but is narrowed back to float for the call.
                double  	lfoFreq=0.029719999f;
                float   minDelay=0.002f;
                float 	maxDelay=0.2f;
                efectoaplicado= audioEffects.efectoFlanger(dataPcm,(float)lfoFreq,minDelay,maxDelay);
                break;
            }
            case 8: {
                float kstep=0.33f;
                efectoaplicado= audioEffects.efectoSintentizador(dataPcm,kstep);
                break;
            }
            case 9:
                efectoaplicado= audioEffects.efectoChorus(dataPcm);
                break;
            case 10:
                efectoaplicado= audioEffects.efectoEco(dataPcm);
                break;
            case 11:
                efectoaplicado= audioEffects.efectDetune(dataPcm);
                break;
            case 12:
                efectoaplicado= audioEffects.efectoHarmonize(dataPcm);
                break;
            case 13:
                efectoaplicado= audioEffects.efectoVibrato(dataPcm);
                break;


            case 14:{
                float pitch=-1;
                efectoaplicado= audioEffects.efectoChangePitch(dataPcm,pitch);
                break;
            }
            case 15:{
                float pitch=-2;
                efectoaplicado= audioEffects.efectoChangePitch(dataPcm,pitch);
                break;
            }
            case 16:{
                float pitch=-3.0f;
                efectoaplicado= audioEffects.efectoChangePitch(dataPcm,pitch);
                break;
            }
            case 17:
                efectoaplicado= audioEffects.efectoTremolo(dataPcm);
                break;
            case 18: {
                // The autotune path works on 16-bit samples instead of bytes: the buffer becomes
                // shorts, runs through AutotuneChunker, and is then converted to floats like the
                // output of the other effects.
                short[] shorts= AudioHelper.bytesToShorts( dataPcm);
                AutotuneChunker autotune =new AutotuneChunker(this,44100,shorts,audioEffects);
                autotune.autotune.configure(autotune.CHUNK_SIZE);
                short[] shortsResult=null;
                try {
                    shortsResult =autotune.processSamples(autotune.input);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The tuner is released whether or not processSamples threw.
                autotune.autotune.tuner.release();

                efectoaplicado = AudioHelper.shortsToFloats(shortsResult);
                break;
            }
            default:
                efectoaplicado= audioEffects.noHaceNada(dataPcm);
        }
         // saveEfecto writes the float samples to a file that writeWavFile then wraps.
         File filePcmOut = audioEffects.saveEfecto(this,efectoaplicado);
        int numChannels= 0;
        // Example: a stereo source gives mono false and therefore a two-channel WAV.
        if (mono) numChannels=1; else numChannels=2;
        try {
            File file= new File(	filesDir,"video.wav");
            music.writeWavFile(filePcmOut, file, numChannels);
            return  file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Turns the effect's WAV into the clip's new audio track. AudioExtractor runs in the
     * background, then VideoExporter muxes video.aac from the trim directory over sourceFile into
     * test_mix.mp4. The cancel button stops both the task and a running export.
     */
    public void mixAudioTrack(String wavPath) {
		ProgressDialogHelper.getInstance().create(this, false);
		ProgressDialogHelper.getInstance().setMessage(getString(R.string.preparandoAudio));
        ProgressDialogHelper.getInstance().showExisting();

        final String path=wavPath;
        // Create and execute the background task.
        final  AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                AudioExtractor ae = new AudioExtractor();
                try {
                    // Extraction errors are only logged, so the export below still runs with
                    // whatever video.aac holds.
                    ae.extract(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                final File filesDir =AppHelpers.videoTrimDir(VideoTrim.this);
                final File mixMP4File = new File(filesDir, "test_mix.mp4");
                // The list stays empty; appendAudioAndExport receives the audio file directly.
                final ArrayList<String> aarFiles = new ArrayList<>();
                File aacAudio = new File(AppHelpers.videoTrimDir(VideoTrim.this), "video.aac");

                audioMuxer = new VideoExporter(VideoTrim.this, aarFiles);
                audioMuxer.appendAudioAndExport(sourceFile, aacAudio, mixMP4File.getAbsolutePath(), VideoTrim.this, null);

                // The dialog closes as soon as the export is started; after this, exportFuture is
                // what tracks the export.
                ProgressDialogHelper.getInstance().dismiss();
            }
        };
        task.execute(null, null, null);
		final AsyncTask<Void, Void, Void> finalAsyncTask = task;
		ProgressDialogHelper.getInstance().cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAsyncTask.cancel(true);
                // Either object may still be unset if cancel comes before onPostExecute, hence
                // both null checks.
                if (audioMuxer!=null && audioMuxer.exportFuture!=null) audioMuxer.exportFuture.cancel(true);

                ProgressDialogHelper.getInstance().dismiss();
            }
        });

    }

	@Override
	public void onDestroy() {
		// Writes the shared pack registry back so stickers added on this screen persist.
		StickerBookSaver.saveStickerBook(StickerPackRegistry.packs, this);
		super.onDestroy();
	}

    @Override
    public void onPause() {
		// saveAsWebP clears cancelled, and it stays false until something sets it again. Setting
		// it here makes createStickerWebP stop at its next check and makes the sticker
		// onPostExecute skip its result.
		if (!cancelled) {
			cancelled = true;
			ProgressDialogHelper.getInstance().dismiss();
		}
        StickerBookSaver.saveStickerBook(StickerPackRegistry.packs, this);
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Static, so it is shared by every instance and read from the background thread; it is true
     * until saveAsWebP starts a job.
     */
    public static boolean cancelled=true;
    @Override
    public void onStart() {
        // A fresh ad request is sent each time the screen becomes visible.
        AdView mAdView = findViewById(R.id.adview);
        // Create an ad request.
        mAdView.loadAd(AdRequestFactory.getInstance().createAdRequest(this));


        super.onStart();
    }

	public void cancelScene(View v) {
		finish();
	}

    /**
     * Cuts the clip on the calling thread, then bumps numScene so the next scene writes to new
     * trim_test and trim_mask names. commit writes the preference synchronously before finish.
     */
    public void nextScene(View view) {
        buildTrimmedVideo();
        SharedPreferences.Editor editor = getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE).edit();
        editor.putInt("numScene", sceneNumber + 1);
        editor.commit();
        finish();
    }

    /**
     * Pauses playback, then cuts the clip in the background behind a progress dialog and opens the
     * result preview.
     */
    public void finVideo(View view) {
		if (videoTrimmer!=null){
			if (videoTrimmer.videoView!=null ){
				if (videoTrimmer.videoView.isPlaying()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							videoTrimmer.pause();
						}
					});
				}
			}
		}
        ProgressDialog dialog = ProgressClickListener.createDialog(this, getString(R.string.procesandoVideo));
        new TrimListener(dialog) {
            @Override
            protected File doInBackground(Void... voids) {
                return buildTrimmedVideo();
            }
            @Override
            protected void onPostExecute(File trimmedVideo) {
                runOnUiThread(new DialogDismissTask(this));
                // a new clip is cut from the unrotated source
                rotation = 0;
                showFinVideo(trimmedVideo);
            }
        }.execute(null, null, null);
    }

    @Override
    public void onBackPressed() {
        // While the result preview is open, back closes it and returns to the trimmer instead of
        // leaving the screen.
        View _vFinVideo= findViewById(R.id.finVideo);
        if (_vFinVideo.getVisibility()==View.VISIBLE) {
             cierraFinVideo(null);
        }
        else
            super.onBackPressed();

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a cancelled result of the enable-pack intent that carries data is reported, with
        // its validation_error extra shown in a toast.
        if (requestCode == ADD_PACK_CODE && resultCode == RESULT_CANCELED && data != null) {
            final String validationError = data.getStringExtra("validation_error");
            Toast.makeText(VideoTrim.this, "Error " + validationError, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Offers three exports in a list dialog. The row index picks the action, so the order of items
     * must match the which checks below.
     */
    public void publicar(View view) {

		final NamedValue[] items = new NamedValue[] {
				new NamedValue(getResources().getString(R.string.video_export_sticker), R.drawable.ic_insert_emoticon_black_24dp),
				new NamedValue(getResources().getString(R.string.video_export_share), R.drawable.share),
				new NamedValue(getResources().getString(R.string.video_export_save), R.drawable.save)
		};
        ArrayAdapter<NamedValue> adapter = new ArrayAdapter<NamedValue>(this, android.R.layout.select_dialog_item, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //Use super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView tv = v.findViewById(android.R.id.text1);
                // items[position].value is the drawable id drawn to the left of the label.
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].value, 0, 0, 0);
                // 5 dp is converted to pixels and rounded; at density 3.0 that is 15.5, cast to
                // 15.
                tv.setCompoundDrawablePadding(
                        (int) (VideoTrim.this.getResources().getDisplayMetrics().density * 5 + 0.5f));
                //Add margin between image and text (support various screen densities)

                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                return v;
            }
        };
        // you need to use an alert dialog builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Each branch closes the dialog before starting its export.
                if (which == 0) {
					dialog.dismiss();
                    saveAsWebP(null);

                }
                if (which == 1) {
					dialog.dismiss();
					shareVideo(null);

                }
                if (which == 2) {
                    dialog.dismiss(); //QUITA EL DIALOG
                    saveVideoToGallery(null); //GRABA EL VIDEO EN LA GALLERY
                }
            }
        });

        View title = getLayoutInflater().inflate(R.layout.dialog_tile, null);

        TextView t = title.findViewById(R.id.title);
        t.setText(getResources().getString(R.string.choose_option));

        builder.setCustomTitle(title);
        final  AlertDialog dialog = builder.create();

        // The list view exists once create has run, so its divider can be styled before show.
        ListView listView = dialog.getListView();
        Drawable d = new ColorDrawable(getResources().getColor(R.color.greenoscuro));

        listView.setDivider(d);
        listView.setDividerHeight(3);
        dialog.show();
    }
	/**
	 * Degrees the final video has been turned: 0, 90, 180 or 270.
	 */
	public int rotation=0;
	/**
	 * Each call rotates finalVideoFile by another 90 degrees in place and shows it again. The
	 * rotation field keeps the running total of finished rotations, cycling 0, 90, 180, 270, 0,
	 * which overlayMask uses for the mask.
	 */
	public void rotateVideo(View view) {

        // The rotated copy goes to videosOut in the cache directory, the same folder
        // buildTrimmedVideo writes to.
        File filesDir =this.getCacheDir();

        filesDir =new File(filesDir,"videosOut");
        if (!filesDir.exists()) filesDir.mkdir();

        final File fileVideoOutRotated= new File(filesDir,"videoRotated.mp4");

        String filePath =finalVideoFile.getAbsolutePath();

        FormatProbe fp;
        fp = new FormatProbe(null,filePath);
        // The source size is probed so the output keeps the same width and height; the turn itself
        // is set with setVideoRotation.
        fp.probeSize();

        int wSource=fp.videoWidth;
        int hSource=fp.videoHeight;
        ProgressDialogHelper.getInstance().create(this, true);
        ProgressDialogHelper.getInstance().setMessage(getString(R.string.adaptingVideo));
        final TranscoderOptions.Builder jobBuilder = Transcoder.into(fileVideoOutRotated.getAbsolutePath());

        // same source for the audio and the video track
        UriDataSource source = new UriDataSource(this, Uri.fromFile(finalVideoFile));
        // One data source feeds both tracks, so audio and video come from the same file.
        jobBuilder.addDataSource(TrackType.AUDIO, source);
        jobBuilder.addDataSource(TrackType.VIDEO, source);

        DefaultVideoStrategy.Builder settBuilder = DefaultVideoStrategy.exact(wSource, hSource);

        // Bit rate grows with pixel count: a 512x512 clip gives 8 * 512 * 512 = 2,097,152.
        settBuilder.bitRate((long) 8l * wSource * hSource); // bit rate
        settBuilder.frameRate(30); // frame rate
        settBuilder.keyFrameInterval(0.0f);
        jobBuilder.setVideoTrackStrategy(settBuilder.build());
        jobBuilder.setVideoRotation(90); // rotation in degrees
        jobBuilder.setListener(new TranscoderListener() {
            @Override
            public void onTranscodeProgress(double progress) {
                // progress arrives as a fraction and is scaled to a percentage for the dialog.
                ProgressDialogHelper.getInstance().setProgress((int) (progress * 100.0));
                ProgressDialogHelper.getInstance().showExisting();

            }

            @Override
            public void onTranscodeCompleted(int result) {

                ProgressDialogHelper.getInstance().dismiss();
                // Only result 0 applies the rotation; other results just close the dialog.
                switch (result) {
                    case 0: {
                        // Example: 270 + 90 gives 360, which the modulo wraps to 0.
                        rotation+=90;
                        rotation=rotation % 360;
                        FileInputStream inputStreamTemp = null;
                        try {
                            inputStreamTemp = new FileInputStream(fileVideoOutRotated);
                            FileOutputStream outputStream = new FileOutputStream(finalVideoFile);
                            // The rotated output is written over finalVideoFile through
                            // copyStreamSkipping, then the temporary copy is deleted and the
                            // preview is reloaded.
                            copyStreamSkipping(inputStreamTemp,outputStream, false);
                            fileVideoOutRotated.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showFinVideo(finalVideoFile);
                    }
                }
            }

            @Override
            public void onTranscodeCanceled() {
                ProgressDialogHelper.getInstance().dismiss();
            }

            @Override
            public void onTranscodeFailed(Throwable error) {
                ProgressDialogHelper.getInstance().dismiss();
            }
        });

        // The cancel button keeps a reference to this future so it can stop the transcode.
        final Future transcodeFuture = jobBuilder.transcode();

        ProgressDialogHelper.getInstance().cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transcodeFuture.cancel(true);
            }
        });




    }
    public File finalVideoFile=null;
	/**
	 * Stores the file that every export reads from, and shows it in a second trimmer instance used
	 * only for preview. The editing trimmer is hidden, not destroyed, so cierraFinVideo can show
	 * it again.
	 */
	public void showFinVideo(File finVideo){
		finalVideoFile=finVideo;

		RelativeLayout _vFinVideo= findViewById(R.id.finVideo);
		_vFinVideo.setVisibility(View.VISIBLE);

		RelativeLayout _vViewerVideo= findViewById(R.id.viewerVideo);
		_vViewerVideo.setVisibility(View.GONE);

		if (videoTrimmer!=null) videoTrimmer.videoView.setVisibility(View.GONE);


		File filesDir =AppHelpers.videoTrimDir(this);

		finVideoTrimmer = new K4LVideoTrimmer(this,null);

		// Both trimmers get 1000000 from setMaxDuration.
		finVideoTrimmer.setMaxDuration(1000000);

		finVideoTrimmer.setOnTrimVideoListener(this);
		finVideoTrimmer.setOnK4LVideoListener(this);

		finVideoTrimmer.setDestinationPath(filesDir.getAbsolutePath());

		finVideoTrimmer.setVideoURI(Uri.fromFile(finalVideoFile));
		finVideoTrimmer.setVideoInformationVisibility(false);
		finVideoTrimmer.setBotoneraVisibility(this);

		final RelativeLayout viewerFinVideo = findViewById(R.id.viewerFinVideo);
		viewerFinVideo.removeAllViews();


		viewerFinVideo.addView(finVideoTrimmer);
	}
	/**
	 * Undoes showFinVideo: it pauses the preview, removes it and makes the editing trimmer visible
	 * again. It takes a View so it can serve as a click handler; onBackPressed passes null.
	 */
	public void cierraFinVideo(View view) {


		if (finVideoTrimmer!=null){
			if (finVideoTrimmer.videoView!=null ){
				if (finVideoTrimmer.videoView.isPlaying()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finVideoTrimmer.pause();
						}
					});
				}
			}
		}

		RelativeLayout viewerFinVideo = findViewById(R.id.viewerFinVideo);
		viewerFinVideo.removeAllViews();

		RelativeLayout viewerVideo = findViewById(R.id.viewerVideo);
		viewerVideo.setVisibility(View.VISIBLE);

		if (videoTrimmer!=null) videoTrimmer.videoView.setVisibility(View.VISIBLE);

		RelativeLayout _vFinVideo= findViewById(R.id.finVideo);
		_vFinVideo.setVisibility(View.GONE);
	}

	public void saveVideoToGallery(View view) {
		// From Q on, the file goes through MediaStore with RELATIVE_PATH. Older versions copy
		// directly into DCIM/BraveNo and ask the media scanner to index it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
           saveVideoToMediaStore(this);
		}
		else {
			String fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

			File myDir = new File(fileName, "BraveNo");
			if (!myDir.exists()) {
				myDir.mkdirs();
			}

			// The file name is the current time as year, month, day, underscore, hour, minute,
			// second.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

			File myFile = new File(myDir, timeStamp + ".mp4");
			try {
				copyStreamSkipping(new FileInputStream(finalVideoFile), new FileOutputStream(myFile), false);

				Toaster.show(getApplicationContext(), getResources().getString(R.string.videosavedok), Toast.LENGTH_SHORT);
				// The scan broadcast makes the copied file show up in gallery apps.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(myFile);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);


			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	public void shareVideo(View view) {
		// The authority is the package name plus .fileprovider, and it must match the provider
		// declared for this app.
		String providerAuthor =getApplicationContext().getPackageName() + ".fileprovider";
		Uri uri = FileProvider.getUriForFile(this, providerAuthor, finalVideoFile);

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("*/*");

		// The read grant lets the receiving app open the content URI.
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(sharingIntent);
	}

    // Removes the leftover non-mp4 files of the videotrim folder.
    @Override
    public void releaseAds(){
        File filesDir =getFilesDir();
        File dir =new File(filesDir,"videotrim");
        // The folder is created if missing, and a null listFiles result is still checked.
        if (!dir.exists()) dir.mkdir();
        File files[] = dir.listFiles();
        if (files!=null) {
            for (File file : files) {
                if (!file.isDirectory()) {
                   // The check is on the suffix mp4 without a dot, so any name ending in those
                   // letters is kept.
                   if (!file.getAbsolutePath().endsWith("mp4")) file.delete();
                }
            }
        }
    }
    /**
     * Returns 0 when nextScene has never stored a value.
     */
    public int  getSceneCount(){
        SharedPreferences sharedPref = getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE);

        int numScene =sharedPref.getInt("numScene", 0);
        return numScene;
    }
    /**
     * On each call where contador is a multiple of 3, an interstitial is requested if none is
     * loaded. A loaded one is shown 500 ms later, and its flag is cleared so it shows once.
     * incrementCounter runs on every call.
     */
    public final void showAdIfDue() {
        if (contador%3==0 && !interstitialLoaded) loadInterstitial(this, false);

        if (interstitialLoaded) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoTrim.this.interstitial.show();
                    interstitialLoaded=false;
                }
            }, 500);
        }
        incrementCounter();
    }
    /**
     * Loads test_mix.mp4, the output that mixAudioTrack asks VideoExporter to write.
     */
    public void reloadMixedVideo() {
        File mixMP4File = new File(AppHelpers.videoTrimDir(this), "test_mix.mp4");
        loadVideo( mixMP4File);
    }

    /**
     * -1 means there is no previous trim range; onVideoPrepared restores the thumbs only when both
     * values are set.
     */
    public int startPositionPrev=-1;
    public int endPositionPrev=-1;

    public int sceneNumber=0;
    /**
     * Replaces the editing trimmer with a new one showing videoFile. The old trimmer's start and
     * end are copied first, so after an audio change onVideoPrepared puts the same range back on
     * the new clip.
     */
    public final void loadVideo(final File videoFile) {

		if (videoTrimmer!=null){
			if (videoTrimmer.videoView!=null ){
				if (videoTrimmer.videoView.isPlaying()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							videoTrimmer.pause();
						}
					});
				}
			}
		}
        // Posted so the view swap happens on the UI thread whichever thread calls loadVideo.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoTrimmer!=null) {
                    startPositionPrev = videoTrimmer.startPosition;
                    endPositionPrev = videoTrimmer.endPosition;
                }

                // buildTrimmedVideo cuts from this file, so once an effect or mixed clip is
                // loaded, that clip is what gets trimmed.
                trimSourceFile=videoFile;
                File filesDir =AppHelpers.videoTrimDir(VideoTrim.this);

                videoTrimmer = new K4LVideoTrimmer(VideoTrim.this,null);

                videoTrimmer.setMaxDuration(1000000);

                videoTrimmer.setOnTrimVideoListener(VideoTrim.this);
                videoTrimmer.setOnK4LVideoListener(VideoTrim.this);

                videoTrimmer.setDestinationPath(filesDir.getAbsolutePath());

                videoTrimmer.setVideoURI(Uri.fromFile(videoFile));
                videoTrimmer.setVideoInformationVisibility(true);
                final RelativeLayout viewerVideo = findViewById(R.id.viewerVideo);
                // removeAllViews drops the previous trimmer so only one trimmer sits in the
                // viewer.
                viewerVideo.removeAllViews();


                viewerVideo.addView(videoTrimmer);


            }
        });

    }

    @Override
    public void getResult(Uri uri) {

    }

	@Override
	public void onError(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(VideoTrim.this, message,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

    @Override
    public void cancelAction() {

        // Relies on videoTrimmer having been set by loadVideo; destroy runs before the activity
        // closes.
        videoTrimmer.destroy();

 		finish();
    }

	@Override
	public void onVideoPrepared() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Restores the range saved by loadVideo; on the first load both values are -1 and
				// the trimmer keeps its defaults.
				if (startPositionPrev != -1 && endPositionPrev != -1) videoTrimmer.setThumbs(startPositionPrev, endPositionPrev);
			}
		});
	}

    @Override
    public void onTrimStarted() {
    }

    public File trimSourceFile=null;
    public K4LVideoTrimmer finVideoTrimmer=null;

    /**
     * Request code of the enable-pack intent, matched in onActivityResult.
     */
    public static final int ADD_PACK_CODE=200;


    static{
        // Loaded once when the class is initialised; a missing library throws UnsatisfiedLinkError
        // at that point.
        System.loadLibrary("native-lib");
    }

    /**
     * Cuts trimSourceFile between the editing trimmer's start and end into videosOut/trim_test
     * plus sceneNumber, and for transparent clips cuts mask.mp4 over the same range. Trim errors
     * are only logged, so the returned file may be missing or left over from before.
     */
    public File buildTrimmedVideo(){
        File videoSource =trimSourceFile;

        File dir =getCacheDir();
        dir =new File(dir,"videosOut");
        if (!dir.exists()) dir.mkdir();

        final String filenameVideoOutBase= "trim_test"+sceneNumber +".mp4";
        final File fimalVideo= new File(dir,filenameVideoOutBase);

        try {
            ProgressClickListener.trimVideo(videoSource.getAbsolutePath(), fimalVideo.getAbsolutePath(), videoTrimmer.startPosition, videoTrimmer.endPosition, true, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (transparentVideo) {
            final String filenameMaskOutBase = "trim_mask" + sceneNumber + ".mp4";
            // The mask goes to the trim directory rather than the cache, and createStickerWebP
            // looks for it there under the same scene number.
            File maskOut = new File(AppHelpers.videoTrimDir(VideoTrim.this), filenameMaskOutBase);

            File filesDir = AppHelpers.videoTrimDir(this);
            final File maskSource = new File(filesDir, "mask.mp4");
            try {
                // Uses the same start and end as the video, so mask frames line up in time with
                // the clip's frames.
                ProgressClickListener.trimVideo(maskSource.getAbsolutePath(), maskOut.getAbsolutePath(), videoTrimmer.startPosition, videoTrimmer.endPosition, true, true);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
            return fimalVideo;

    }


    /**
     * Builds an animated WebP from finalVideoFile in the background, then adds it to the first
     * pack with room and asks the sticker app to enable that pack. cancelled is cleared here and
     * is set again by the cancel button or by onPause.
     */
    public void saveAsWebP(View view) {
		cancelled=false;

        final AsyncTask<Void, Void, byte[]> hiloBitmapWebPSave=new AsyncTask<Void, Void, byte[]>() {
                File tmp_pack_file=null;
				@Override
				protected byte[] doInBackground(Void... voids) {
					//Ejecuta la operación al fondo
					tmp_pack_file = new File(getApplicationContext().getFilesDir()+ "/" + "tempVideoSticker" + ".webp");

					return createStickerWebP(tmp_pack_file);


				}
				@Override
				protected void onPostExecute(final byte[] webpWriteWorked) {
					if (!cancelled) {
						// 512000 bytes is the same cap createStickerWebP aims for; a larger result
						// is reported with its size and is not added.
						if (webpWriteWorked.length<=512000) {

							progressScale=0;
							progressOffset=0;

							int indexPack=1;
							String creador="ExampleStudio";
							String urlCreador="https://play.google.com/store/apps/details?id=com.braveno";
							StickerPack pack=null;
							// Pack N is looked up by identifier from 1 upward. A missing pack is
							// created with a numbered icon, and a pack holding 30 or more stickers
							// moves the search to N+1. Example: with packs 1 and 2 full and no
							// pack 3, pack 3 is created and used.
							while (true) {
								String strIndexPack = ""+indexPack;

								String  PACK_IDENTIFIER= "STICKERS_BRAVENO_ANIMATED_"+strIndexPack;
								String  PACK_NAME= "BraveNo "+strIndexPack;

								pack = StickerPackRegistry.findPack(PACK_IDENTIFIER);
								if (pack==null) {
									// agrega stickerpack
									Paint p = new Paint();
									p.setColor(Color.RED);
									p.setTextSize(96);

									Bitmap iconBase = BitmapFactory.decodeResource(getResources(), R.drawable.icono_launcher_dinamico);
									Bitmap icon = Bitmap.createScaledBitmap(iconBase, 96, 96, true);  // ACHICA EL ICONO

									Canvas c = new Canvas(icon);

									// One-digit numbers are drawn from the icon's middle, and
									// longer numbers from its left edge so they fit in 96 px.
									if (indexPack < 10)  c.drawText("" + indexPack, icon.getWidth() / 2, icon.getHeight(), p);
									else  c.drawText("" + indexPack, 0, icon.getHeight(), p);

									// createScaledBitmap can return the same bitmap, so the
									// original is recycled only when a copy was made.
									if (iconBase != icon) iconBase.recycle();

									pack = new StickerPack(
											PACK_IDENTIFIER, PACK_NAME, creador, icon,
											"team@examplestudio.example", urlCreador, "http://www.examplestudio.example/braveno/privacydata.html", "", VideoTrim.this);

									StickerPackRegistry.addPack(pack);
								}
								if (pack.getStickers().size() >= 30) {
									indexPack++;
								} else {
									break;
								}
							}


							Sticker sticker=null;

							// A sticker whose placeholder flag is 1 is reused before a new one is
							// added: its image is replaced from the temp file and the flag is set
							// to 0.
							for (Sticker stcr : pack.getStickers()) {
								if (stcr.getPlaceholder() == 1) {
									stcr.setImage(MediaUtils.createStickerImage(tmp_pack_file, pack.getIdentifier(), stcr.getImageFileName(), VideoTrim.this));
									stcr.setPlaceholder(0);
									sticker=stcr;
									break;
								}
							}


							if (sticker == null) {
									// New stickers are added only while the pack holds fewer than
									// 30.
									if (pack.getStickers().size() < 30){
										sticker = pack.addStickerFromFile(tmp_pack_file, VideoTrim.this, 0);
									}
							}
							if (sticker != null) {
								// Packs are filled up to three stickers with copies of a raw
								// resource, added with 1 as the last argument.
								if (pack.getStickers().size() < 3) {

									for (int i = pack.getStickers().size(); i < 3; i++) {
										InputStream in = getResources().openRawResource(R.raw.iconodinamico);
										if (pack.getStickers().size() < 30){
											pack.addStickerFromStream(in, VideoTrim.this, 1);
										}
									}

								}
								// The enable intent is sent only when the pack is not yet
								// installed in both targets, and its result returns to
								// onActivityResult with ADD_PACK_CODE. If no activity handles it,
								// sticker is reset to null so the error toast below is shown.
								if (!StickerPackManager.isInstalledInBothApps(VideoTrim.this, pack)) {
									Intent intent = new Intent();
									intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
									intent.putExtra("sticker_pack_id", pack.getIdentifier());
									intent.putExtra("sticker_pack_authority", "com.braveno.stickers.whatsapp_api.StickerContentProvider");
									intent.putExtra("sticker_pack_name", pack.getName());
									try {
										startActivityForResult(intent, ADD_PACK_CODE);
									} catch (ActivityNotFoundException e) {
										sticker = null;
										Toast.makeText(VideoTrim.this, getString(R.string.error_adding_to_whastapp), Toast.LENGTH_LONG).show();
									}
								}
							}
							else{
								if (pack.getStickers().size()>=30)
									Toast.makeText(VideoTrim.this, getString(R.string.sticker_30), Toast.LENGTH_LONG).show();
							}

							PackageManager pm = getPackageManager();
							boolean whatsAppInstalled = isPackageInstalled("com.whatsapp", pm);
							// Above Q the installed check is not used, and the app is taken as
							// present.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
								whatsAppInstalled = true;
							}


							// Messages are chosen in order: missing app first, then failure, then
							// success.
							if (!whatsAppInstalled) {
								Toaster.show(VideoTrim.this, getString(R.string.whastapp_not_detected), Toast.LENGTH_LONG);
							} else if (sticker == null) {
								Toaster.show(VideoTrim.this, getString(R.string.error_adding_to_whastapp), Toast.LENGTH_LONG);
							} else {
								Toaster.show(VideoTrim.this, getString(R.string.video_added_as_sticker), Toast.LENGTH_LONG);

							}
							// Resets the static progress mapping so later updateProgress calls
							// pass values through unchanged.
							progressScale=0;
							progressOffset=0;
						}else{
							Toaster.show(VideoTrim.this, "Sticker demasiado grande "+webpWriteWorked.length, Toast.LENGTH_LONG);

						}
						// Dismissed only when not cancelled; on cancel, the button or onPause has
						// already dismissed it.
						ProgressDialogHelper.getInstance().dismiss();

					}
				}
			};



        hiloBitmapWebPSave.execute(null, null, null);
		ProgressDialogHelper.getInstance().create(this, true);
		ProgressDialogHelper.getInstance().setMessage(getString(R.string.creatingstickerdynamic));
        ProgressDialogHelper.getInstance().showExisting();
		ProgressDialogHelper.getInstance().cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	cancelled=true;
                ProgressDialogHelper.getInstance().dismiss();
            }
        });
    }
	/**
	 * The last percentage sent to the dialog; updateProgress skips repeats of it.
	 */
	public static int currentProgress=-1;
	/**
	 * These map a stage's 0 to 100 progress onto part of the bar; a scale of 0 passes values
	 * through unchanged.
	 */
	public static float progressScale=0,progressOffset=0;
	/**
	 * Posts dialog updates to the main thread from background callers.
	 */
	public static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Samples one frame every 100 ms of finalVideoFile, applies the mask for transparent clips and
	 * fits each frame into a 512x512 canvas. All frames are encoded at a quality that falls as the
	 * frame count grows. If the result exceeds 512000 bytes, it is re-encoded 10 points lower each
	 * time; the bytes are written to destFile and returned, or null is returned on cancel.
	 */
	public byte[] createStickerWebP(File destFile){

        WebPEncoder encoder = new WebPEncoder();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        retriever.setDataSource(this, Uri.fromFile(finalVideoFile));


		MediaMetadataRetriever retrieverMask = null;
		if (transparentVideo) {
			File maskFile = new File(AppHelpers.videoTrimDir(this), "trim_mask" + sceneNumber + ".mp4");
			retrieverMask = new MediaMetadataRetriever();

			retrieverMask.setDataSource(this, Uri.fromFile(maskFile));

		}
		Bitmap framePhotoTemp=null;
		Bitmap frameMaskTemp=null;



        String time =  retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Example: a 3250 ms clip gives 3250 / 100 + 1 = 33 frames, at 0, 100, ..., 3200 ms.
        int numThumbs= (int)((Integer.parseInt(time)/100)+1);

        int maxTrys;
        // Clips needing more than 100 frames are limited to the first 99, so sampling stops at 9.8
        // seconds in.
        if (numThumbs> 100){
            maxTrys=99;
        }
        else{
            maxTrys=numThumbs;
        }

        // Frame sampling fills the first 65 percent of the bar.
        progressScale=65;
        progressOffset=0;
        int numThumbsLoop=0;
        for (numThumbsLoop=0;numThumbsLoop<maxTrys;numThumbsLoop++){
			if (cancelled) break;
			int progress=(int) ((numThumbsLoop*100.0f)/ maxTrys);
			updateProgress(progress);

			// Times are in microseconds, hence the extra factor of 1000. OPTION_CLOSEST_SYNC takes
			// the nearest sync frame, so neighbouring samples may repeat.
			framePhotoTemp = retriever.getFrameAtTime(numThumbsLoop * 100 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

			if (retrieverMask!=null) {
				frameMaskTemp = retrieverMask.getFrameAtTime(numThumbsLoop * 100 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				// overlayMask recycles the frame it receives and returns a new bitmap.
				framePhotoTemp=overlayMask(framePhotoTemp,frameMaskTemp);
			}

			if (framePhotoTemp != null) {
				try {
					Bitmap  framePhotoTempBase = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(framePhotoTempBase);
					final Rect wholeImage = new Rect(0, 0, framePhotoTemp.getWidth() - 1, framePhotoTemp.getHeight() - 1);

					// fits the frame centered into the 512x512 sticker
					Rect r;
					// Portrait frames fill the height and are centred horizontally: 720x1280
					// scales to 512 * 720 / 1280 = 288 wide, starting at (512 - 288) / 2 = 112.
					if(framePhotoTemp.getWidth()<framePhotoTemp.getHeight()){


						float wNew=(int)(framePhotoTemp.getWidth()*512);
						float hNew=(int)(wNew*(1.0f/framePhotoTemp.getHeight()));

						int leftx=(int)(( 512-hNew)/2);

						r=new Rect(leftx, 0, (int)(leftx+hNew-1), 511);
					}
					else{
						// Landscape and square frames fill the width and are centred vertically:
						// 1280x720 scales to 288 high, starting at top 112.
						float hNew=framePhotoTemp.getHeight()*512;
						float nWnew=(int)(hNew*(1.0f/framePhotoTemp.getWidth()));
						int topY=(int)(( 512-nWnew)/2);

						r=new Rect(0, topY, (int)(512-1), topY+(int)(nWnew)-1);

					}

					canvas.drawBitmap(framePhotoTemp, wholeImage,r  , null);

					//appende el frame temporal a la lista de frames
					encoder.addFrame(framePhotoTempBase, 0, 0, 100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The pixels are already drawn onto framePhotoTempBase, so the source frame can be
				// freed.
				framePhotoTemp.recycle();
        	}
			if (frameMaskTemp != null) frameMaskTemp.recycle();
        }
        try {
            retriever.release();
            if (retrieverMask != null) retrieverMask.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

		int quality=0;
        // Quality drops by 10 for every 20 frames. Example: 5 frames give 0 and quality 80, 45
        // frames give 40 and quality 70, and 99 frames give 90 and quality 40.
        int rest=(int) (numThumbsLoop/10.0f);
        int rest10 = (int) (rest*10);
        if (rest10>90) rest10=90;
        switch (rest10)
        {
            case 10:
            case 20:
                quality=80;
                break;
            case 30:
            case 40:
                quality=70;
                break;
            case 50:
            case 60:
                quality=60;
                break;
            case 70:
            case 80:
                quality=50;
                break;
            case 90:
                quality=40;
                break;
            default:
                quality=80;
        }


        // A cancel during sampling stops before the costly encode.
        if (cancelled)  return null;

        byte[] ret = encoder.encode(quality);

		progressScale=0;
		progressOffset=0;

		// The first encode ends at 70 percent, and the size retries then fill 70 to 100.
		updateProgress(70);


		progressScale=30;
		progressOffset=70;
		int qualityTry=quality;
		int numTrys=1;
        // Each retry lowers quality by 10 until the result fits or quality would drop below 0; in
        // that case the last, oversized result is kept and saveAsWebP rejects it. Example:
        // starting at 70, the tries are 60, 50 and so on down to 0.
        while (ret.length>512000) {
        	qualityTry-=10;
        	if (qualityTry<0) break;
			if (cancelled)  return null;
			ret = encoder.encode(qualityTry);
            // The retry count as a share of the tries possible from the start quality; at quality
            // 70, each try adds about 14.
            float fProgress=((numTrys*100.0f)/ (quality/10));
            int progressResult=(int)(fProgress);

            updateProgress(progressResult);


			numTrys++;
        }

		progressScale=0;
		progressOffset=0;

		if (cancelled)  return null;


		try {
			// An existing file is deleted and then recreated by FileOutputStream, while a missing
			// one is created first.
			if (!destFile.exists()) {
				destFile.createNewFile();
			} else {
				destFile.delete();
			}
			FileOutputStream fo = new FileOutputStream(destFile);
			fo.write(ret);
			fo.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		updateProgress(100);

        return ret;

    }

	/**
	 * Example: with scale 65 and offset 0, progress 50 shows as 32; with scale 30 and offset 70,
	 * progress 50 shows as 85.
	 */
	public static void updateProgress(int progress) {
		int progressFixed;
		if (progressScale!=0) progressFixed = (int) (progressOffset+(progressScale/100.0f)* progress);
		else progressFixed=progress;
		if (currentProgress==progressFixed) return;
		currentProgress=progressFixed;
		Runnable myRunnable = new Runnable() {
			public void run() {

				ProgressDialogHelper.getInstance().setProgress(currentProgress);

			}
		};
		mainHandler.post(myRunnable);
	}

	public Bitmap rotatedBitmap=null;
	/**
	 * Returns a copy of bmp whose alpha is the mask's red channel, after turning the mask by
	 * rotation degrees so it matches a rotated video. It returns null for a missing frame and the
	 * frame unchanged for a missing mask; otherwise bmp is recycled. The size comes from the
	 * rotated mask, so bmp must be at least that large.
	 */
	public Bitmap overlayMask(Bitmap bmp, Bitmap bmpMedia) {
		if (bmp ==null) return null;
		if (bmpMedia ==null) return bmp;
		Bitmap bmpOverlay;



		if (rotation != 0) { //skip if default position
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			rotatedBitmap = Bitmap.createBitmap(bmpMedia, 0, 0, bmpMedia.getWidth(), bmpMedia.getHeight(), matrix, true);
		}
		else{
			rotatedBitmap=bmpMedia;
		}
		int w, h;
		w =rotatedBitmap.getWidth();
		h =rotatedBitmap.getHeight();

		int[] pixelsMedia = new int[w * h ];
		rotatedBitmap.getPixels(pixelsMedia, 0, w /* width*canales */, 0, 0, w, h);

		int[] pixels = new int[w * h ];
		bmp.getPixels(pixels, 0, w /* width*canales */, 0, 0, w, h);

		// the red channel of the mask becomes the alpha of the frame
		for (int i = 0; i < pixels.length; i++) {
			// Example: a mask pixel with red 255 keeps the frame pixel opaque, red 0 makes it
			// fully transparent, and grey values give partial alpha.
			pixels[i] = Color.argb(Color.red(pixelsMedia[i]), Color.red(pixels[i]), Color.green(pixels[i]), Color.blue(pixels[i]));
        }

		// The rotated copy is freed, but bmpMedia is left to the caller, which recycles
		// frameMaskTemp.
		if (rotatedBitmap!= bmpMedia) rotatedBitmap.recycle();

		bmpOverlay=Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		bmp.recycle();

		return bmpOverlay;
	}

	/**
	 * Reports presence by whether getPackageInfo finds the package; only NameNotFoundException is
	 * turned into false.
	 */
	public final boolean isPackageInstalled(String packageName, PackageManager packageManager) {
		try {
			packageManager.getPackageInfo(packageName, 1);
			return true;
		} catch (PackageManager.NameNotFoundException b) {

			return false;
		}

	}

	/**
	 * Inserts a new video row under DCIM in the folder given by RELATIVE_PATH, then streams
	 * finalVideoFile into it. A null insert result stops without a message, and an IOException
	 * deletes the inserted row.
	 */
	public void saveVideoToMediaStore(Context context) {
		String folder = Environment.DIRECTORY_DCIM +  File.separator + "BraveNo";
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String filename = timeStamp + ".mp4";

		ContentValues contentValues = new ContentValues();
		contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
		contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
		contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
		ContentResolver resolver = context.getContentResolver();
		Uri uri = null;

		try {
			uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);

			if (uri == null)  return;

			OutputStream stream = resolver.openOutputStream(uri);
			try {
				copyStreamSkipping(new FileInputStream(finalVideoFile), stream, false);
				Toaster.show(getApplicationContext(), getResources().getString(R.string.videosavedok), Toast.LENGTH_SHORT);
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// Here the scan broadcast gets the content URI rather than a file URI.
				mediaScanIntent.setData(uri);
				sendBroadcast(mediaScanIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch (IOException e)
		{

			if (uri != null) {
				resolver.delete(uri, null, null);
			}

		}
	}




}
