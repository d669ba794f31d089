/*
 * Builds a key from a sequence of floats by storing each float's raw bit pattern in a growable int
 * array and keeping an alternating sum of those bits as a running hash. equals and hashCode use
 * the count, the hash and the stored bits, so two signatures built from the same floats in the
 * same order match. compareTo orders first by count, then by the bit patterns compared as signed
 * ints.
 */
package render.shadow;

public class FloatSignature implements Comparable
{
	public int[] values = null;
	public int count = 0;
	public int hash = 0;
	
	public FloatSignature(final int n)
	{
		values = new int[n];		
	}

	public FloatSignature() 
	{
		values = new int[4];
	}

	public void appendFloat(final float value) 
	{
		//store the raw bit pattern of the float
		int valueInt = Float.floatToRawIntBits(value);
		
		//grow the storage when full
		if (count == values.length)
		{
			int[] morevalues = new int[values.length * 2];
			for (int i = 0; i < count; i++) 
			{
				morevalues[i] = values[i];
			}
			values = morevalues;
		}

		values[count] = valueInt;
		count++;
		//alternating sum of the stored values as hash
		if ((count&0x1) == 1) 
		{
			hash += valueInt;
		} 
		else 
		{
			hash -= valueInt;
		}
	}

	@Override
	public int compareTo(Object other) 
	{
		FloatSignature otherSignature = (FloatSignature) other;
		if (count != otherSignature.count)
			return count - otherSignature.count;
		
		int[] values = otherSignature.values;
		for (int i = 0; i < count; i++) 
		{
			int diff = Integer.compare(this.values[i], values[i]);
			if (diff != 0)
				return diff;
		}
		return 0;
	}

	@Override
	public boolean equals(Object other) 
	{
		if (!(other instanceof FloatSignature))
			return false;
		FloatSignature fs = (FloatSignature) other;
		// The count and hash checks reject most mismatches before any stored values are compared.
		if (fs.count != count || fs.hash != hash)
			return false;
		for (int i = 0; i < count; i++) 
		{
			if (values[i] != fs.values[i]) 
			{
				return false;
			}
		}
		return true;
	}
	
	@Override
	public int hashCode() 
	{
		return hash;
	}
	
	@Override
	public String toString() 
	{
		return hash + "";
	}
}
