// Stand-in for jPCT-AE (3-D engine, not served here): a polygon's texture coordinates and texture ids, one entry per texture stage.
package render.shadow;

public class TextureCoordData {
    public int stageCount;
    public float[] u0, u1, u2, v0, v1, v2;
    public int[] textureIds;
    public int[] modes;

    public TextureCoordData(int stageCount) {
        this.stageCount = stageCount;
        u0 = new float[stageCount];
        u1 = new float[stageCount];
        u2 = new float[stageCount];
        v0 = new float[stageCount];
        v1 = new float[stageCount];
        v2 = new float[stageCount];
        textureIds = new int[stageCount];
        modes = new int[stageCount];
    }
}
