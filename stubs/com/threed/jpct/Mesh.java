// Stand-in for jPCT-AE (3-D engine, not served here): an object's triangles.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class Mesh {
    public final List<SimpleVector> vertices = new ArrayList<>();
    public int[][] points;
    public int anzTri;

    public Mesh(int maxTriangles) {
        points = new int[maxTriangles][3];
    }

    public void addTriangle(SimpleVector a, SimpleVector b, SimpleVector c) {
        SimpleVector[] corners = {a, b, c};
        for (int i = 0; i < 3; i++) {
            points[anzTri][i] = vertices.size();
            vertices.add(new SimpleVector(corners[i]));
        }
        anzTri++;
    }
}
