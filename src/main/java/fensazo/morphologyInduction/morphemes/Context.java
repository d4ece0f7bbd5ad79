/*
 * Wraps a c-stem string as a value: equality, hashing and ordering all come from that string, so
 * equal texts act as one key in maps and sorted sets.
 */
package fensazo.morphologyInduction.morphemes;

import java.io.Serializable;

/**
 * A c-stem: the initial string of a word type that a c-suffix follows.
 */
public class Context implements Comparable<Context>, Serializable {
	private static final long serialVersionUID = 1L;

	private final String initialString;

	public Context(String initialString) {
		this.initialString = initialString;
	}

	public String getInitialString() {
		return initialString;
	}

	@Override
	public String toString() {
		return initialString;
	}

	@Override
	public boolean equals(Object obj) {
		// The initial string must be non-null, because equals, hashCode and compareTo all call
		// methods on it.
		return obj instanceof Context && initialString.equals(((Context) obj).initialString);
	}

	@Override
	public int hashCode() {
		return initialString.hashCode();
	}

	@Override
	public int compareTo(Context that) {
		return initialString.compareTo(that.initialString);
	}
}
