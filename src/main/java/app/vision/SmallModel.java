/*
 * Configures the base model for a 129-pixel input, which selects the cancellable two-output path
 * unless GPU is on, and accepts only a score of 1.0.
 */
package app.vision;

/**
 * Procesa el modelo de menor tamaño
 */
public class SmallModel extends SegmentationModel {

    public SmallModel(){
        super();
        this.modelFile = "prueba3.tflite";
        this.inputSize = 129;
    }

    @Override
    public int getInputSize() {
        return this.inputSize;
    }

    @Override
    public boolean acceptsScore(float z) {
        return z == 1.0f;
    }
}
