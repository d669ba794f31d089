// Stand-in for TensorFlow Lite's Interpreter (its native runtime has no build for this host): it does not
// read the model file; each input pixel is labelled foreground where its colour differs from every colour
// met along the image's border, written in the output layouts the segmentation code reads (scores with
// 15 for a person, or two-class probabilities).
package org.tensorflow.lite;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Interpreter implements AutoCloseable {
    public static class Options {
        int numThreads = 1;
        boolean cancellable;

        public Options setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }

        public Options setCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }
    }

    public Interpreter(File modelFile) {
        this(modelFile, new Options());
    }

    public Interpreter(File modelFile, Options options) {
        if (modelFile == null || !modelFile.isFile()) {
            throw new IllegalArgumentException("Model file not found: " + modelFile);
        }
    }

    /** Foreground flags of an n x n x 3 float image laid out pixel after pixel. */
    static boolean[][] foreground(ByteBuffer input) {
        ByteBuffer data = input.duplicate().order(input.order());
        data.rewind();
        int n = (int) Math.round(Math.sqrt(data.remaining() / 12.0));
        float[][][] rgb = new float[n][n][3];
        float range = 0;
        for (int a = 0; a < n; a++) {
            for (int b = 0; b < n; b++) {
                for (int c = 0; c < 3; c++) {
                    rgb[a][b][c] = data.getFloat();
                    range = Math.max(range, Math.abs(rgb[a][b][c]));
                }
            }
        }
        // Colours come as 0..255, or as -1..1 for the GPU model
        double threshold = range > 1.01f ? 48 : 0.38;
        // The colours met along the border (the photo's background and the padding around it)
        List<float[]> border = new ArrayList<>();
        for (int a = 0; a < n; a++) {
            for (int b = 0; b < n; b++) {
                if ((a == 0 || b == 0 || a == n - 1 || b == n - 1) && distance(rgb[a][b], border) > threshold) {
                    border.add(rgb[a][b]);
                }
            }
        }
        boolean[][] fg = new boolean[n][n];
        for (int a = 0; a < n; a++) {
            for (int b = 0; b < n; b++) {
                fg[a][b] = distance(rgb[a][b], border) > threshold;
            }
        }
        return fg;
    }

    static double distance(float[] colour, List<float[]> colours) {
        double nearest = Double.MAX_VALUE;
        for (float[] other : colours) {
            double d = 0;
            for (int c = 0; c < 3; c++) {
                d += (colour[c] - other[c]) * (colour[c] - other[c]);
            }
            nearest = Math.min(nearest, Math.sqrt(d));
        }
        return nearest;
    }

    public void run(Object input, Object output) {
        boolean[][] fg = foreground((ByteBuffer) input);
        if (output instanceof float[][]) {
            float[][] out = (float[][]) output;
            for (int a = 0; a < Math.min(out.length, fg.length); a++) {
                for (int b = 0; b < Math.min(out[a].length, fg.length); b++) {
                    out[a][b] = fg[a][b] ? 15f : 0f;
                }
            }
        } else if (output instanceof float[][][][]) {
            float[][][] out = ((float[][][][]) output)[0];
            for (int a = 0; a < Math.min(out.length, fg.length); a++) {
                for (int b = 0; b < Math.min(out[a].length, fg.length); b++) {
                    out[a][b][15] = fg[a][b] ? 20f : 0f;
                }
            }
        } else if (output instanceof float[][][]) {
            float[][][] out = (float[][][]) output;
            for (int a = 0; a < Math.min(out.length, fg.length); a++) {
                for (int b = 0; b < Math.min(out[a].length, fg.length); b++) {
                    out[a][b][1] = fg[a][b] ? 1f : 0f;
                    out[a][b][0] = 1f - out[a][b][1];
                }
            }
        }
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        run(inputs[0], outputs.get(0));
    }

    @Override
    public void close() {
    }
}
