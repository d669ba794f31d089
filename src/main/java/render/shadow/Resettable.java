/*
 * Contract for objects that can be reset and stopped.
 */
package render.shadow;

public interface Resettable 
{
	public void reset();
	
	public void stop();
}
