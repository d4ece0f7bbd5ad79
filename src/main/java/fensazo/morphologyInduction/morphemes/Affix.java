package fensazo.morphologyInduction.morphemes;

import java.io.Serializable;
import java.util.Objects;

/**
 * A c-suffix: the part of a word type that follows a c-stem. The string null stands for the null
 * suffix, printed as "Ø".
 */
public class Affix implements Comparable<Affix>, Serializable {
	private static final long serialVersionUID = 1L;

	private final String affix;

	public Affix(String affix) {
		this.affix = affix;
	}

	@Override
	public String toString() {
		return affix == null ? "Ø" : affix;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Affix && Objects.equals(affix, ((Affix) obj).affix);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(affix);
	}

	// The null suffix sorts before every other suffix.
	@Override
	public int compareTo(Affix that) {
		if (affix == null || that.affix == null)
			return (affix == null ? 0 : 1) - (that.affix == null ? 0 : 1);
		return affix.compareTo(that.affix);
	}
}
