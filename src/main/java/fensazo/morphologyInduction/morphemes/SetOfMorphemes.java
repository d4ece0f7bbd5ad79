package fensazo.morphologyInduction.morphemes;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * A sorted set of morphemes, so that paradigms print in a stable order.
 */
public class SetOfMorphemes<M> extends TreeSet<M> {
	private static final long serialVersionUID = 1L;

	public SetOfMorphemes(M[] morphemes) {
		addAll(Arrays.asList(morphemes));
	}

	/**
	 * Builds each morpheme with the (String) constructor of the given class, e.g. Affix or Context.
	 */
	@SuppressWarnings("unchecked")
	public static <M> SetOfMorphemes<M> stringsToSetOfMorphemes(Class<M> morphemeClass, String[] strings) {
		SetOfMorphemes<M> setOfMorphemes = new SetOfMorphemes<M>((M[]) new Object[0]);
		try {
			for (String string : strings) {
				setOfMorphemes.add(morphemeClass.getConstructor(String.class).newInstance(string));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(morphemeClass + " has no usable (String) constructor", e);
		}
		return setOfMorphemes;
	}
}
