/*
 * Holds one shared constant: half the square root of two, as a float.
 */
package render.shadow;

public class Constants 
{	
	public static final float HALF_SQRT_TWO = (float)Math.sqrt(2d) * 0.5f;
	
}
