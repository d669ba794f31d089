package render.shadow;

import com.threed.jpct.GLSLShader;
import com.threed.jpct.Object3D;

/**
 * Common interface for targets that take Object3D instances and a GLSLShader.
 */
public interface ShaderTarget 
{
	public void addObject(Object3D object3D);
	
	public boolean isEnabled();
	
	public void setShader(GLSLShader shader);
	
	public void setMode(int mode);	
	
	public void update();

	public void setAlpha(float alpha);
	
	public void setFlags(int flags);
}
