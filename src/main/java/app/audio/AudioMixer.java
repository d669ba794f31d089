package app.audio;


import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AudioMixer {
  /**
   * Output is stereo 16-bit PCM. If only one file exists it goes through the same read and
   * duplication steps alone; if neither exists, nothing is written.
   */
  public void mixFiles(File file1, File file2, File outfile, float ratio1, float ratio2, boolean esMono1, boolean esMono2, long duracion, float posInicial1, float posInicial2, ArrayList<Integer> vectorReset) throws IOException {
    if (!((file1 == null || !file1.exists()) && (file2 == null || !file2.exists()))) {
      if (file1 != null && file1.exists()) {
        if (file2 != null && file2.exists()) {
          FileInputStream fs1 = new FileInputStream(file1);

          FileInputStream fs2 = new FileInputStream(file2);

          byte[] c = readWithResets(fs1, posInicial1, vectorReset, duracion, esMono1);
          if (esMono1) {
            c = duplicateFrames(c);
          }


          byte[] c2 = readWithResets(fs2, posInicial2, vectorReset, duracion, esMono2);
          if (esMono2) {
            c2 = duplicateFrames(c2);
          }

          // The output takes the longer length, and past the shorter stream's end the other stream
          // is copied unchanged.
          int d = 0;
          if (c.length > c2.length) {
            d = c.length;
          } else {
            d = c2.length;
          }

          byte[] d3 = new byte[d];

          if (ratio1 != 1f) {
            c = scaleVolume(c, ratio1);
          }
          if (ratio2 != 1f) {
            c2 = scaleVolume(c2, ratio2);
          }

          //the 16-bit samples of both streams are added; where one stream ends the other is copied
          //0,2 ,4 ,6 ,...
          for (int i = 0; i < d; i = i + 2) {
            if (i >= c.length) {
              d3[i] = c2[i];
              d3[i + 1] = c2[i + 1];
            } else if (i >= c2.length) {
              d3[i] = c[i];
              d3[i + 1] = c[i + 1];
            } else {
              // The two samples are added and clipped to 16 bits; 20000 + 20000 is stored as 32767.
              int sum = (short) ((c[i] & 0xff) | (c[i + 1] << 8)) + (short) ((c2[i] & 0xff) | (c2[i + 1] << 8));
              short mixed = (short) Math.max(-32768, Math.min(32767, sum));
              d3[i] = (byte) mixed;
              d3[i + 1] = (byte) (mixed >> 8);
            }
          }
          fs1.close();
          fs2.close();               //at this moment we have the d3 byte vector which merge the two pistes
          writeBytes(d3, outfile);

        } else {
          FileInputStream fs1 = new FileInputStream(file1);
          byte[] c = readWithResets(fs1, posInicial1, vectorReset, duracion, esMono1);
          if (esMono1) {
            c = duplicateFrames(c);
          }
          writeBytes(c, outfile);
          fs1.close();
        }
      } else {
        FileInputStream fs2 = new FileInputStream(file2);
        byte[] c2 = readWithResets(fs2, posInicial2, vectorReset, duracion, esMono2);
        if (esMono2) {
          c2 = duplicateFrames(c2);
        }
        writeBytes(c2, outfile);
        fs2.close();
      }
    }
  }

  /**
   * Turns mono into stereo by writing each 2-byte sample twice, so left equals right and the
   * length doubles.
   */
  public final byte[] duplicateFrames(byte[] emisora1) {
    int LONGITUD = emisora1.length;
    byte[] resultado = new byte[emisora1.length * 2];
    for (int i = 0; i < LONGITUD; i += 2) {
      resultado[4 * (i / 2) + 0] = emisora1[i];
      resultado[4 * (i / 2) + 1] = emisora1[i + 1];
      resultado[4 * (i / 2) + 2] = emisora1[i];
      resultado[4 * (i / 2) + 3] = emisora1[i + 1];
    }
    return resultado;
  }

  public final byte[] scaleVolume(byte[] c, double ratio) {
    byte[] volumeScaled = new byte[c.length];
    for (int i = 0; i < volumeScaled.length; i = i + 2) {
      int sample = 0;
      // Rebuilds the little-endian sample, scales it and clips it to 16 bits; ratio 0.5 turns
      // 1000 into 500.
      sample = (int) Math.max(-32768, Math.min(32767, (short) ((c[i] & 0xFF) | ((c[i + 1] & 0xFF) << 8)) * ratio));
      volumeScaled[i] = (byte) sample;
      volumeScaled[i + 1] = (byte) (sample >> 8);
    }
    return volumeScaled;
  }

  /*
  reads the whole stream and returns duracion milliseconds of 16 bit PCM starting at posInicial
  (a fraction of the data), looping at the end and starting again at each time in vectorReset
   */
  public static byte[] readWithResets(InputStream fs, float posInicial, ArrayList<Integer> vectorReset, float duracion, boolean esMono) throws IOException {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    int nRead;
    byte[] data = new byte[10240];

    while ((nRead = fs.read(data, 0, data.length)) > 0) {
      buffer.write(data, 0, nRead);
    }
    byte[] leidos = buffer.toByteArray();
    int divisor;
    if (esMono) {
      divisor = 1;//un canal
    } else {
      divisor = 2;//dos canales
    }
    // The start position is a fraction of the data, rounded down to a whole frame (2 bytes times the
    // channels) so it falls on the first channel's sample; 0.5 of 1001 mono bytes starts at 500.
    int i = (int) (leidos.length * posInicial);
    i = i - i % (2 * divisor);
    // One second is 88200 bytes mono or 176400 stereo, so 500 ms of stereo is 88200 bytes.
    int bytesin1Second = 44100 * 2 * divisor;//dos bytes por canal
    int tamano = (int) ((duracion * bytesin1Second) / 1000);//duracion en milisegundos
    tamano = tamano - tamano % 2;//tambien asgurate que es par
    byte[] resultado = new byte[tamano];
    int tiempoReset;
    if (vectorReset != null) {
      for (int k : vectorReset) {
      }
    }

    //un bucle para leer resultado.length bytes
    if (vectorReset == null || vectorReset.size() <= 0) {
      for (int k = 0; k < resultado.length; k++) {
        resultado[k] = leidos[i];
        i++;
        // Wraps to the start when the data runs out, so the result is always tamano bytes.
        if (i >= leidos.length) {
          i = 0;
        }
      }
    } else {
      int contadorReset = 0;
      tiempoReset = vectorReset.get(contadorReset);
      for (int k = 0; k < resultado.length; k++) {//los bytes destino
        if (k % 1000 == 0) {
        }
        float actual = (i * 1000f) / ((float) bytesin1Second);//pasamos bytes atiempo en milisegundo
        // Once the read position passes the current reset time in milliseconds, reading jumps back
        // to the start. This happens only on a whole frame of k (2 bytes times the channels), so
        // each channel's samples stay together and in their channel. The last reset time stays in
        // force after the list runs out.
        if ((actual > (float) tiempoReset) && (k % (2 * divisor)) == 0)
        {

          //leer de nuevo
          if ((contadorReset + 1) < vectorReset.size()) {
            contadorReset++;
            tiempoReset = vectorReset.get(contadorReset);
          }
          i = 0;
        }

        resultado[k] = leidos[i];

        i++;
        if (i >= leidos.length) {
          i = 0;
        }
      }
    }//else

    return resultado;
  }

  /**
   * Write errors are only printed and are not passed to the caller.
   */
  public static void writeBytes(byte[] data, File outfile) throws FileNotFoundException {
    BufferedOutputStream ostream = new BufferedOutputStream(new FileOutputStream(outfile));
    try {
      ostream.write(data);
      ostream.flush();
      ostream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
