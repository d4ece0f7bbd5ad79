/*
 * Holds one HashCodeGenerator and delegates its hash code and text to it, so an instance built
 * with 42 hashes to 42.
 */
package fensazo.morphologyInduction.javaExperiments;

import java.io.Serializable;

public class SerializeThisObjectToo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private HashCodeGenerator hashCodeGenerator;

	public SerializeThisObjectToo(int fieldToo)
	{
		hashCodeGenerator = new HashCodeGenerator(fieldToo);
	}

	/**
	 * Leaves the generator null, so hashCode throws NullPointerException until
	 * setHashCodeGenerator is called.
	 */
	public SerializeThisObjectToo()
	{
	}

	/**
	 * The Integer is unboxed for the int constructor, so a null argument throws
	 * NullPointerException.
	 */
	public void setHashCodeGenerator(Integer hashCode)
	{
		hashCodeGenerator = new HashCodeGenerator(hashCode);
	}

	public HashCodeGenerator getHashCodeGenerator()
	{
		return hashCodeGenerator;
	}

	@Override
	public String toString()
	{
		String toReturn = "";

		toReturn += "hashCodeGenerator: " + hashCodeGenerator;

		return toReturn;
	}

	@Override
	public int hashCode()
	{
		return hashCodeGenerator.hashCode();
	}

}
