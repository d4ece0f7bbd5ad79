package fensazo.morphologyInduction.networks;

import fensazo.morphologyInduction.morphemes.Affix;
import fensazo.morphologyInduction.morphemes.Context;
import fensazo.morphologyInduction.morphemes.SetOfMorphemes;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A network whose schemes are not stored but computed on demand from two indexes built once from
 * the corpus types: c-suffix to its c-stems, and c-stem to its c-suffixes.
 */
public class VirtualPartialOrderNetwork extends PartialOrderNetwork {
	private static final long serialVersionUID = 1L;

	private final Map<Affix, Set<Context>> cStemsByCSuffix = new TreeMap<Affix, Set<Context>>();
	private final Map<Context, Set<Affix>> cSuffixesByCStem = new HashMap<Context, Set<Affix>>();

	/**
	 * Indexes every split of every type into a non-empty c-stem and a c-suffix.
	 */
	public VirtualPartialOrderNetwork(Identifier identifier) {
		this(identifier, null);
	}

	/**
	 * Indexes only the splits whose c-suffix is one of the given affixes.
	 */
	public VirtualPartialOrderNetwork(Identifier identifier, SetOfMorphemes<Affix> affixes) {
		super(identifier);
		for (String type : identifier.corpus.getTypes()) {
			for (int stemLength = 1; stemLength <= type.length(); stemLength++) {
				Affix cSuffix = new Affix(stemLength == type.length() ? null : type.substring(stemLength));
				if (affixes != null && !affixes.contains(cSuffix))
					continue;
				Context cStem = new Context(type.substring(0, stemLength));
				cStemsByCSuffix.computeIfAbsent(cSuffix, k -> new HashSet<Context>()).add(cStem);
				cSuffixesByCStem.computeIfAbsent(cStem, k -> new HashSet<Affix>()).add(cSuffix);
			}
		}
	}

	@Override
	public Set<Affix> getCSuffixes() {
		return Collections.unmodifiableSet(cStemsByCSuffix.keySet());
	}

	@Override
	public Set<Context> getCStemsOf(Collection<Affix> cSuffixes) {
		Set<Context> cStems = null;
		for (Affix cSuffix : cSuffixes) {
			Set<Context> cStemsOfCSuffix = cStemsByCSuffix.getOrDefault(cSuffix, Collections.<Context>emptySet());
			if (cStems == null)
				cStems = new HashSet<Context>(cStemsOfCSuffix);
			else
				cStems.retainAll(cStemsOfCSuffix);
		}
		return cStems == null ? new HashSet<Context>() : cStems;
	}

	@Override
	public Set<Affix> getCSuffixesOf(Context cStem) {
		return Collections.unmodifiableSet(cSuffixesByCStem.getOrDefault(cStem, Collections.<Affix>emptySet()));
	}
}
