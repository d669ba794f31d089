// Stand-in for jPCT-AE (3-D engine, not served here): a mesh with its texture, shader, scale and rotation.
package com.threed.jpct;

/**
 * Turns and scaling are only counted in rotationX, rotationY and scale until rotateMesh bakes them
 * into the vertices. Unlike jPCT-AE, getRotationMatrix never reflects them, build() only sets a
 * flag, and getTransformedCenter is the plain mean of the untransformed mesh vertices.
 */
public class Object3D {
    public final Mesh objMesh;
    public final Vectors objVectors;
    public int[] texture;
    public int[][] multiTex;
    public int[][] multiMode;
    public boolean hasBeenStripped = false;
    public boolean usesMultiTexturing = false;
    public int maxStagesUsed = 1;
    public String textureName;
    public GLSLShader shader;
    public boolean culling = true;
    public float scale = 1;
    public Matrix rotationMatrix = new Matrix();
    public float rotationX = 0;
    public float rotationY = 0;
    public boolean built = false;

    public Object3D(int maxTriangles) {
        objMesh = new Mesh(maxTriangles);
        objVectors = new Vectors(maxTriangles * 3);
        texture = new int[maxTriangles];
    }

    public void addTriangle(SimpleVector a, SimpleVector b, SimpleVector c) {
        objMesh.addTriangle(a, b, c);
    }

    public void build() {
        built = true;
    }

    public void setCulling(boolean culling) {
        this.culling = culling;
    }

    public void setTexture(String name) {
        textureName = name;
    }

    public void setShader(GLSLShader shader) {
        this.shader = shader;
    }

    public void scale(float factor) {
        scale *= factor;
    }

    public void rotateX(float angle) {
        rotationX += angle;
    }

    public void rotateY(float angle) {
        rotationY += angle;
    }

    public Matrix getRotationMatrix() {
        return rotationMatrix;
    }

    /** Applies the scale and the turns about x and y to the vertices themselves. */
    public void rotateMesh() {
        for (SimpleVector vertex : objMesh.vertices) {
            vertex.rotateX(rotationX);
            vertex.rotateY(rotationY);
            vertex.set(vertex.x * scale, vertex.y * scale, vertex.z * scale);
        }
        rotationX = 0;
        rotationY = 0;
        scale = 1;
    }

    /** Texture coordinates wrapped around the object as around a sphere. */
    public void calcTextureWrapSpherical() {
        for (int i = 0; i < objMesh.vertices.size() && i < objVectors.nuOrg.length; i++) {
            SimpleVector v = objMesh.vertices.get(i);
            double length = Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
            objVectors.nuOrg[i] = (float) (0.5 + Math.atan2(v.z, v.x) / (2 * Math.PI));
            objVectors.nvOrg[i] = length == 0 ? 0.5f : (float) (0.5 - Math.asin(v.y / length) / Math.PI);
        }
    }

    public SimpleVector getTransformedCenter() {
        SimpleVector center = new SimpleVector();
        int n = objMesh.vertices.size();
        for (SimpleVector v : objMesh.vertices) {
            center.set(center.x + v.x / n, center.y + v.y / n, center.z + v.z / n);
        }
        return center;
    }
}
