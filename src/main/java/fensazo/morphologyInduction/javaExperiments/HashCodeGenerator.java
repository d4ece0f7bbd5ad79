/*
 * Wraps a single int that serves directly as both the hash code and the printed text, so the int
 * 42 gives hash 42 and prints "42".
 */
package fensazo.morphologyInduction.javaExperiments;

import java.io.Serializable;

public class HashCodeGenerator implements Serializable
{
	private static final long serialVersionUID = 1L;

	int hashCode;

	public HashCodeGenerator(int hashCode)
	{
		this.hashCode = hashCode;
	}

	@Override
	public String toString()
	{
		String toReturn = "";
		toReturn += hashCode;

		return toReturn;
	}

	@Override
	public int hashCode()
	{
		return hashCode;
	}

}
