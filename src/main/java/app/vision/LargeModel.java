/*
 * Configures the base model for a 513-pixel square input read from its own model file, and accepts
 * only the scores 5, 8, 12 and 15 as exact float matches.
 */
package app.vision;

/**
 * Procesa el modelo de mayor tamaño
 */
public class LargeModel extends SegmentationModel {

    public LargeModel(){
        super();
        this.modelFile = "acc_prueba2.tflite";
        this.inputSize = 513;
    }

    @Override
    public int getInputSize() {
        return this.inputSize;
    }

    @Override
    public boolean acceptsScore(float z) {
        if(z == 15.f)
            return true;
        if(z == 5.f)
            return true;
        if(z == 8.f)
            return true;
        if(z == 12.f)
            return true;
        return false;
    }
}
