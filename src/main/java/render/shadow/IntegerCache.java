/*
 * Hands out boxed Integers from a prebuilt table for -2000 through 1999, found at index i + 2000.
 * Values outside that range are autoboxed.
 */
package render.shadow;

public class IntegerCache 
{
	//boxed values for -2000..1999
	public static final Integer[] cache = new Integer[4000];

	static 
	{
		for (int i = 0; i < cache.length; i++)
		{
			cache[i] = Integer.valueOf(i-2000);
		}
	}
	
	public static Integer valueOf(final int i)
	{
		if (i<-2000 || i>1999)
		{
			return i;
		}
		
		return cache[i+2000];
	}

}
