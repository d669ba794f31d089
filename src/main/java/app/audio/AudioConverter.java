/*
 * Converts an audio file to headerless PCM at 44100 Hz, and separately puts a WAV header in front
 * of PCM data. convertToWav takes samples from the first audio track through a MediaExtractor and
 * feeds them to a MediaCodec decoder. It writes the decoded bytes to a temporary file named after
 * the output plus "m", then renames, resamples with SSRC, or deletes that file depending on the
 * track's sample rate. writeWavFile puts a 44-byte RIFF header, built by the little-endian helpers
 * writeInt, writeShort and writeString, in front of the bytes of a PCM file.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import app.text.TextHelper;

import vavi.sound.pcm.resampling.ssrc.SSRC;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes audio files to raw 16-bit PCM and writes WAV files.
 */

public class AudioConverter {

/*
this function decodes the audio of inputFile to raw 16 bit PCM at 44100 hz in outputFile
 returns true if it is a mono file, false otherwise or if no audio track was found
 */

  public boolean convertToWav(String inputFile, String outputFile) {
    // These defaults decide the post-processing path and the return value when an exception stops
    // the decode before a track format is read: 44100 leads to the rename branch, and 1 makes the
    // method return true.
    int channelCount = 1;
    int samplingRate = 44100;
    try {
      FileOutputStream outputStream = new FileOutputStream(outputFile + "m");
      MediaExtractor extractor = new MediaExtractor();
      extractor.setDataSource(inputFile);
      int trackCount = extractor.getTrackCount();

      MediaCodec codec = null;
      // Set up the tracks.
      for (int i = 0; i < trackCount; i++) {
        MediaFormat format = extractor.getTrackFormat(i);
        String mime_type = format.getString(MediaFormat.KEY_MIME);
        // Only the first track whose MIME type starts with "audio/" is selected and decoded,
        // because of the break below.
        if (mime_type.startsWith("audio/")) {
          extractor.selectTrack(i);
          samplingRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
          channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

          codec = MediaCodec.createDecoderByType(mime_type);
          codec
              .configure(format, null /* surface */, null /* crypto */, 0 /* flags */);
          // cuando llega aquí ya tiene los datos necesarios
          break;
        }
      }

      // With no audio track, the empty temporary file is closed and deleted and the method returns
      // before any post-processing.
      if (codec == null) {
        Log.e("Converter", "Can't find audio info");
        outputStream.close();
        extractor.release();
        new File(outputFile + "m").delete();
        return false;
      }

      codec.start();
      MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
      ByteBuffer[] inputBuffers = codec.getInputBuffers();
      ByteBuffer[] outputBuffers = codec.getOutputBuffers();

      boolean sawInputEOS = false;
      // Each pass offers at most one input sample and drains at most one output buffer, waiting up
      // to 10000 microseconds for each. The loop ends only when an output buffer carries the
      // end-of-stream flag.
      while (true) {
        if (!sawInputEOS) {
          int inBufIndex = codec.dequeueInputBuffer(10000);
          if (inBufIndex >= 0) {
            ByteBuffer dstBuf = inputBuffers[inBufIndex];

            // read a buffer before feeding it to the decoder
            //raw sample data
            int sampleSize = extractor.readSampleData(dstBuf, 0);
            // A negative size means the extractor has no more samples, so an empty buffer flagged
            // end-of-stream is queued once and input feeding stops.
            if (sampleSize < 0) {
              Log.d("Converter", "InputBuffer BUFFER_FLAG_END_OF_STREAM");
              codec.queueInputBuffer(inBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              sawInputEOS = true;
            } else {
              long presentationTimeUs = extractor.getSampleTime();
              codec.queueInputBuffer(inBufIndex, 0, sampleSize, presentationTimeUs, 0);
              extractor.advance();
            }
          }
        }

        int res = codec.dequeueOutputBuffer(info, 10000);
        if (res >= 0) {

          int outputBufIndex = res;

          ByteBuffer buf = outputBuffers[outputBufIndex];

          // Only the info.size valid bytes starting at info.offset are copied, then the buffer is
          // handed back to the codec for reuse.
          final byte[] chunk = new byte[info.size];
          buf.position(info.offset);
          buf.get(chunk); // Read the buffer all at once

          buf.clear();


          if (chunk.length > 0) {
            outputStream.write(chunk, 0, info.size);
          }

          codec.releaseOutputBuffer(outputBufIndex, true);
          if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            Log.d("Converter", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
            break;
          }
        } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
          Log.d("Converter", "INFO_OUTPUT_BUFFERS_CHANGED");
          outputBuffers = codec.getOutputBuffers();
        } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
          MediaFormat oformat = codec.getOutputFormat();
          Log.d("Converter", "New format " + oformat);
        } else if (res == MediaCodec.INFO_TRY_AGAIN_LATER) {
          Log.d("Converter", "dequeueOutputBuffer timed out!");
        }
      }

      outputStream.flush();
      outputStream.close();


      codec.stop();
      codec.release();
      extractor.release();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    File archivoinicial = new File(TextHelper.concatStrStr(outputFile, "m"));
    // For example, 22050 Hz is resampled to 44100 Hz into outputFile, 96000 Hz deletes both files
    // and leaves no output, and 44100 Hz renames the temporary file. This also runs after a caught
    // exception.
    if (samplingRate != 44100) {
      if (samplingRate > 48000) {
        File eliminar = new File(outputFile);
        eliminar.delete();
        archivoinicial.delete();
      } else {
        File archi = new File(outputFile);
        int audioformat;
        // Any channel count other than 2, such as 1 or 6, is resampled as a single channel.
        if (channelCount != 2) {
          audioformat = AudioFormat.CHANNEL_IN_MONO;
        } else {
          audioformat = AudioFormat.CHANNEL_IN_STEREO;
        }
        int bytesPerSample = 2;
        int targetSampleRate = 44100;
        String inAudioFilePath = archivoinicial.getAbsolutePath();
        String outAudioFilePath = archi.getAbsolutePath();

        File inAudioFile = new File(inAudioFilePath);
        File outAudioFile = new File(outAudioFilePath);

        int channels;

        if (audioformat == AudioFormat.CHANNEL_IN_MONO)//16
        {
          channels = 1;
        } else if (audioformat == AudioFormat.CHANNEL_IN_STEREO)//12
        {
          channels = 2;
        } else {
          throw new IllegalArgumentException(
              "Error: The value AudioFormat in AudioFileConfig should be AudioFormat.CHANNEL_IN_MONO or AudioFormat.CHANNEL_IN_STEREO");
        }

        try {

          FileInputStream fis = new FileInputStream(inAudioFile);
          FileOutputStream fos = new FileOutputStream(outAudioFile);

          // SSRC reads the temporary PCM at the track's rate and writes it at 44100 Hz, with 2
          // bytes per sample in and out and the channel count chosen above.
          new SSRC(fis, fos, samplingRate, targetSampleRate, bytesPerSample, bytesPerSample, channels, Integer.MAX_VALUE, 0.0, 0, false);

        } catch (Exception e) {
          e.printStackTrace();
        }
        // The temporary file is removed even if resampling threw.
        archivoinicial.delete();
      }
    } else {
      // Any earlier output is removed before the temporary file takes its name.
      File elarchivofinal = new File(outputFile);
      if (elarchivofinal.exists()) {
        elarchivofinal.delete();
      }
      archivoinicial.renameTo(elarchivofinal);
    }

    // The result depends only on the track's channel count, so a mono track at 96000 Hz still
    // returns true even though no output file remains.
    return channelCount == 1;
  }

  /**
   * Writes a Wav File<br>
   * <br>
   * This method writes a wav file.
   */
  public void writeWavFile(File iFile, File oFile, int iNumChannels) throws IOException {
    // The whole input is held in memory, so its length must fit in an int.
    byte[] iAudioData = new byte[(int) iFile.length()];

    DataInputStream iInputStream = null;
    try {
      iInputStream = new DataInputStream(new FileInputStream(iFile));
      iInputStream.read(iAudioData);
    } finally {
      if (iInputStream != null) iInputStream.close();
    }

    DataOutputStream iOutputStream = null;

    try {
      iOutputStream = new DataOutputStream(new FileOutputStream(oFile));

      writeString(iOutputStream, "RIFF"); // chunk id
      //sumamos la cabecera y sumamos el total de las muestras
      writeInt(iOutputStream, 36 + iAudioData.length); // chunk size
      writeString(iOutputStream, "WAVE"); // format
      writeString(iOutputStream, "fmt "); // subchunk 1 id
      writeInt(iOutputStream, 16); // subchunk 1 size
      writeShort(iOutputStream, (short) 1); // audio format (1 = PCM)
      writeShort(iOutputStream, (short) iNumChannels); // number of channels
      // The rate and 16-bit depth are fixed, so the data must already be 44100 Hz 16-bit PCM.
      // Stereo gives a byte rate of 44100 * 2 * 2 = 176400 and a block align of 4.
      writeInt(iOutputStream, 44100); // sample rate
      writeInt(iOutputStream, 44100 * iNumChannels * 2); // byte rate
      writeShort(iOutputStream, (short) (iNumChannels * 2)); // block align
      writeShort(iOutputStream, (short) 16); // bits per sample
      writeString(iOutputStream, "data"); // subchunk 2 id
      writeInt(iOutputStream, iAudioData.length); // subchunk 2 size


      //OBTENER LAS MUESTRAS e Incluirlas
      short[] puntuales1 = new short[iAudioData.length / 2];
      ByteBuffer.wrap(iAudioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(puntuales1);

      ByteBuffer bb = ByteBuffer.allocate(puntuales1.length * 2);

      for (short s : puntuales1) {
        bb.putShort(s);
      }


      // The file is read a second time, looping on short reads until all bytes are in, and these
      // bytes become the data chunk.
      int tamano = (int) iFile.length();
      byte[] bytes = new byte[tamano];
      byte[] bPart = new byte[tamano];
      FileInputStream f = new FileInputStream(iFile);
      try {
        int read = f.read(bytes, 0, tamano);
        if (read < tamano) {
          int remain = tamano - read;
          // read the remaining bytes
          while (remain > 0) {
            read = f.read(bPart, 0, remain);
            System.arraycopy(bPart, 0, bytes, tamano - remain, read);
            remain -= read;
          }
        }
      } catch (IOException e) {
        throw e;
      } finally {
        f.close();
      }
      iOutputStream.write(bytes);
    } finally {
      if (iOutputStream != null) iOutputStream.close();
    }
  }

  /**
   * DataOutputStream.write keeps only the low 8 bits, so the bytes go out lowest first
   * (little-endian). For example, 16 becomes 10 00 00 00 in hex.
   */
  public final void writeInt(DataOutputStream output, int value) throws IOException {
    output.write(value >> 0);
    output.write(value >> 8);
    output.write(value >> 16);
    output.write(value >> 24);


  }

  public final void writeShort(DataOutputStream output, short value) throws IOException {

    output.write(value >> 0);
    output.write(value >> 8);

  }

  /**
   * Only the low byte of each char is written, which suits ASCII chunk tags such as "RIFF".
   */
  public final void writeString(DataOutputStream output, String value) throws IOException {

    for (int i = 0; i < value.length(); i++) {
      output.write(value.charAt(i));
    }

  }

}
