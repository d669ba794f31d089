package render.shadow;

/**
 * Implemented by objects whose resources must be released explicitly.
 */
public interface Disposable
{
	/**
	 * Releases all resources allocated by this object.
	 */
	void dispose();
}
