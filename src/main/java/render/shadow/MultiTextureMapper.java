/*
 * Writes a polygon's texture ids, blend modes and per-vertex texture coordinates from a
 * TextureCoordData into an Object3D's arrays. The first time a coords with more than one stage
 * arrives, it also sets up one extra multi-texture stage. getPolygonTexture reads the base texture
 * id back. Stage 0 goes into the base texture array and nuOrg/nvOrg, while later stages go into
 * multiTex, multiMode, uMul and vMul. The uCoords and vCoords scratch arrays are shared, so
 * setPolygonTexture locks on the mapper.
 */
package render.shadow;

import com.threed.jpct.Object3D;
import com.threed.jpct.Vectors;

/**
 * Used to map a TextureCoordData across polygons.
 */
public class MultiTextureMapper 
{
	public Object3D object3D = null;
	public float[] uCoords = new float[3];
	public float[] vCoords = new float[3];
	
	public MultiTextureMapper(Object3D objectToMap)
	{
		object3D = objectToMap;
	}
	
	/**
	 * Maps the data from a given texture coordinate data to the given Object3D polygon.
	 * If coords is null it will NOT replace texture coordinates.
	 * If the object is already stripped nothing will happen.
	 * @param polygon
	 * @param coords
	 */
	public void setPolygonTexture(int polygon, TextureCoordData coords) 
	{
		synchronized (this) 
		{
			if (!object3D.hasBeenStripped) 
			{
				if (coords != null) 
				{
					// The extra-stage arrays are created once, with one row sized to the polygon
					// count, and only when coords has more than one stage; later calls reuse them.
					if (object3D.multiTex == null
							&& coords.stageCount > 1) 
					{
						object3D.multiTex = new int[1][object3D.texture.length];
						object3D.multiMode = new int[1][object3D.texture.length];				
						for (int t = 0; t < object3D.texture.length; t++)
						{
							for (int ms = 0; ms < 1; ms++) 
							{
								// -1 marks a stage that has no texture.
								object3D.multiTex[ms][t] = -1;
							}
						}
						object3D.objVectors.createMultiCoords();
						object3D.usesMultiTexturing = true;
					}
					
					Vectors vectors = object3D.objVectors;
					
					uCoords[0] = coords.u0[0];
					uCoords[1] = coords.u1[0];
					uCoords[2] = coords.u2[0];
					
					vCoords[0] = coords.v0[0];
					vCoords[1] = coords.v1[0];
					vCoords[2] = coords.v2[0];
					
					int tid = coords.textureIds[0];
					
					if (object3D.maxStagesUsed < coords.stageCount)
					{
						object3D.maxStagesUsed = coords.stageCount;
					}
					
					boolean multiTextured = object3D.usesMultiTexturing;
					
					object3D.texture[polygon] = tid;
					
					if (multiTextured) 
					{
						// Row ms takes stage ms + 1 of coords; with stageCount 2, only
						// textureIds[1] and modes[1] are copied into row 0.
						for (int ms = 0; ms < coords.stageCount - 1; ms++)
						{
							object3D.multiTex[ms][polygon] = coords.textureIds[ms + 1];
							object3D.multiMode[ms][polygon] = coords.modes[ms + 1];
						}						

						//clearing unused texture stages
						int stageLimit = Math.min(object3D.multiTex.length, 1);
						// Because stageLimit is at most 1, row 0 is cleared only when stageCount
						// is 1, so a single-stage coords leaves no stale extra texture on this
						// polygon.
						for (int ms = coords.stageCount - 1; ms < stageLimit; ms++) 
						{
							object3D.multiTex[ms][polygon] = -1;
						}
					}
					
					float[] u = null;
					float[] v = null;
					
					for (int vidx = 0; vidx < 3; vidx++) 
					{
						// points maps a corner of the polygon to a vertex index, so a vertex
						// shared between polygons keeps the coordinates written last.
						int vindex = object3D.objMesh.points[polygon][vidx];
						vectors.nuOrg[vindex] = uCoords[vidx];
						vectors.nvOrg[vindex] = vCoords[vidx];
						
						switch (vidx) 
						{
							case 0:
								u = coords.u0;
								v = coords.v0;
								break;

							case 1:
								u = coords.u1;
								v = coords.v1;
								break;

							case 2:
								u = coords.u2;
								v = coords.v2;
								break;
						}

						for (int ms = 0; ms < coords.stageCount - 1; ms++)
						{
							vectors.uMul[ms][vindex] = u[ms + 1];
							vectors.vMul[ms][vindex] = v[ms + 1];
						}
					}			
				}
			}
		}
	}
	
	/**
	 * Returns the texture id the given polygon uses.
	 * @param polygon
	 * @return
	 */
	public int getPolygonTexture(int polygon)
	{
		boolean error = false;
		
		// An out-of-range index is logged and gives -1 instead of throwing.
		if (polygon < 0 || polygon >= object3D.objMesh.anzTri)
		{
			error = true;
			ShaderLog.log("No such polygon!", 0);
		}
		
		if (!error)
		{
			return object3D.texture[polygon];
		}
		
		return -1;
	}
}
