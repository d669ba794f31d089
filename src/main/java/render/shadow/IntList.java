/*
 * Growable list of ints backed by a public array. add grows the array by its current size, adding
 * at most 32768 slots at once, and get rejects indices at or past size.
 */
package render.shadow;

public class IntList 
{
	public int[] values = new int[10];
	public int size = 0;

	public IntList() 
	{
	}

	public void add(int i) {
		if (size >= values.length) 
		{
			//grow by the current size, at most by 32768
			int newCapacity = size;
			newCapacity += Math.min(32768, newCapacity);
			int[] grown = new int[newCapacity];
			System.arraycopy(values, 0, grown, 0, size);
			values = grown;
		}
		values[size++] = i;
	}

	public int get(int i) 
	{
		if (i >= size)
			throw new ArrayIndexOutOfBoundsException(i);
		return values[i];
	}
}
