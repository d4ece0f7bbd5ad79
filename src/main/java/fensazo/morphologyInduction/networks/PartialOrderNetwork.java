package fensazo.morphologyInduction.networks;

import fensazo.morphologyInduction.Corpus;
import fensazo.morphologyInduction.morphemes.Affix;
import fensazo.morphologyInduction.morphemes.Context;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

/**
 * The partial order of schemes over the types of one corpus. A scheme is a set of c-suffixes
 * together with every c-stem that forms a type with each of them; its parents hold one more
 * c-suffix.
 */
public abstract class PartialOrderNetwork implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum MorphemicAnalysis { SUFFIX }

	/**
	 * Names the network to build: its class, the corpus it is built over and how words are split.
	 */
	public static class Identifier implements Serializable {
		private static final long serialVersionUID = 1L;

		private Class<? extends PartialOrderNetwork> theNetworkClass;
		final Corpus corpus;
		private final MorphemicAnalysis morphemicAnalysis;
		private final boolean flag;

		public Identifier(Class<? extends PartialOrderNetwork> theNetworkClass, Corpus corpus,
				MorphemicAnalysis morphemicAnalysis, boolean flag) {
			this.theNetworkClass = theNetworkClass;
			this.corpus = corpus;
			this.morphemicAnalysis = morphemicAnalysis;
			this.flag = flag;
		}

		public void setTheNetworkClass(Class<? extends PartialOrderNetwork> theNetworkClass) {
			this.theNetworkClass = theNetworkClass;
		}
	}

	protected final Identifier identifier;

	protected PartialOrderNetwork(Identifier identifier) {
		this.identifier = identifier;
	}

	/**
	 * Builds the identifier's network class through its (Identifier) constructor.
	 */
	public static PartialOrderNetwork factory(Identifier identifier) {
		try {
			return identifier.theNetworkClass.getConstructor(Identifier.class).newInstance(identifier);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot build the network " + identifier.theNetworkClass, e);
		}
	}

	/**
	 * Every c-suffix of the network, in sorted order.
	 */
	public abstract Set<Affix> getCSuffixes();

	/**
	 * The c-stems that form a type with every one of the given c-suffixes.
	 */
	public abstract Set<Context> getCStemsOf(Collection<Affix> cSuffixes);

	/**
	 * The c-suffixes that form a type with the given c-stem.
	 */
	public abstract Set<Affix> getCSuffixesOf(Context cStem);
}
