package app.egl;

import com.recording.gles.Drawable2d;
import com.recording.gles.GlUtil;
import com.recording.gles.Texture2dProgram;

/**
 * 全画面矩形を Texture2dProgram で描画する.
 */
public class FullFrameRect
{
	/**
	 * Created once per instance and reused by every draw call, which always starts at vertex 0 and
	 * passes transformMatrix through unchanged.
	 */
	public final Drawable2d fullRectangle = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);

	public Texture2dProgram program;

	/**
	 * Prepares the object.
	 * @param program   The program to use.
	 */
	public FullFrameRect(Texture2dProgram program)
	{
		this.program = program;

	}

	/**
	 * Draws a viewport-filling rect, texturing it with the specified texture object.
	 */
	public void draw(int textureId, float[] transformMatrix)
	{
		// Use the identity matrix for MVP so our 2x2 FULL_RECTANGLE covers the viewport.
		program.draw(GlUtil.IDENTITY_MATRIX,
		fullRectangle.vertexArray,
		0,
		fullRectangle.vertexCount,
		fullRectangle.coordsPerVertex,
		fullRectangle.vertexStride,
		transformMatrix,
		fullRectangle.texCoordArray,
		textureId,
		fullRectangle.texCoordStride);
	}

}
