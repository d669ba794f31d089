// Stand-in for jPCT-AE (3-D engine, not served here): reads the ASC and OBJ models' vertices and faces.
package com.threed.jpct;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads only vertex positions and faces. The materials stream is never read, and only the index
 * before the first slash of an OBJ face is used, so textures, texture coordinates and normals are
 * lost, where jPCT-AE reads them. Every OBJ group and object ends up in the one Object3D returned.
 */
public class Loader {
    /** The stream's lines; a read error is thrown unchecked, as the engine's loader does. */
    static List<String> lines(InputStream in) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line.trim());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return lines;
    }

    static Object3D build(List<float[]> vertices, List<int[]> faces, float scale, boolean swap) {
        Object3D object = new Object3D(Math.max(1, faces.size()));
        for (int[] face : faces) {
            SimpleVector[] corners = new SimpleVector[3];
            for (int i = 0; i < 3; i++) {
                float[] v = vertices.get(face[i]);
                corners[i] = swap ? new SimpleVector(v[0] * scale, v[2] * scale, v[1] * scale) : new SimpleVector(v[0] * scale, v[1] * scale, v[2] * scale);
            }
            object.addTriangle(corners[0], corners[1], corners[2]);
        }
        return object;
    }

    /** A 3D Studio ASCII model: "Vertex n: X:x Y:y Z:z" and "Face n: A:a B:b C:c" lines. */
    public static Object3D loadASC(InputStream in, float scale, boolean swap) {
        Pattern vertex = Pattern.compile("Vertex\\s+\\d+:\\s*X:\\s*(\\S+)\\s+Y:\\s*(\\S+)\\s+Z:\\s*(\\S+)");
        Pattern face = Pattern.compile("Face\\s+\\d+:\\s*A:\\s*(\\d+)\\s+B:\\s*(\\d+)\\s+C:\\s*(\\d+)");
        List<float[]> vertices = new ArrayList<>();
        List<int[]> faces = new ArrayList<>();
        for (String line : lines(in)) {
            Matcher m = vertex.matcher(line);
            if (m.find()) {
                vertices.add(new float[]{Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)), Float.parseFloat(m.group(3))});
            } else if ((m = face.matcher(line)).find()) {
                faces.add(new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))});
            }
        }
        return build(vertices, faces, scale, swap);
    }

    /** A Wavefront OBJ model ("v" and "f" lines; polygons become fans of triangles); one object. */
    public static Object3D[] loadOBJ(InputStream in, InputStream materials, float scale) {
        List<float[]> vertices = new ArrayList<>();
        List<int[]> faces = new ArrayList<>();
        for (String line : lines(in)) {
            String[] parts = line.split("\\s+");
            if (parts[0].equals("v")) {
                vertices.add(new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])});
            } else if (parts[0].equals("f")) {
                int first = Integer.parseInt(parts[1].split("/")[0]) - 1;
                for (int i = 2; i + 1 < parts.length; i++) {
                    faces.add(new int[]{first, Integer.parseInt(parts[i].split("/")[0]) - 1, Integer.parseInt(parts[i + 1].split("/")[0]) - 1});
                }
            }
        }
        return new Object3D[]{build(vertices, faces, scale, false)};
    }
}
