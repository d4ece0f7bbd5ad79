/*
 * Gathers schemes into one cluster. addScheme and merge grow three shared structures: the sorted
 * covered c-suffixes, the covered c-stems, and a map from each c-stem to its c-suffixes. The
 * cluster's analyses are therefore only the pairs that came from some scheme, not every covered
 * stem with every covered suffix. getAnalyses flattens that map into pairs, and
 * getCoveredTypeCount spells words from those pairs. Equality and hashing use only the two covered
 * sets, so paradigmId and the per-stem map are ignored.
 */
package fensazo.morphologyInduction.searchAndProcessing;

import fensazo.morphologyInduction.morphemes.Affix;
import fensazo.morphologyInduction.morphemes.Context;
import fensazo.morphologyInduction.morphemes.SetOfMorphemes;

import java.io.Serializable;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A cluster of search results: schemes that analyse largely the same words at the same place. It
 * covers the c-suffixes and c-stems of its schemes, and the types c-stem + c-suffix of each scheme.
 */
public class BottomUpSearchResultCluster implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Equals every Affix built from null, since Affix compares its strings with Objects.equals.
	 */
	static final Affix NULL_SUFFIX = new Affix(null);

	private final SetOfMorphemes<Affix> coveredAffixes = new SetOfMorphemes<Affix>(new Affix[0]);
	private final SetOfMorphemes<Context> coveredStems = new SetOfMorphemes<Context>(new Context[0]);

	// The analyses of the cluster: the c-suffixes each c-stem takes in some scheme of the cluster.
	private final Map<Context, Set<Affix>> cSuffixesByCStem = new TreeMap<Context, Set<Affix>>();

	private int paradigmId;

	void addScheme(Collection<Affix> cSuffixes, Collection<Context> cStems) {
		coveredAffixes.addAll(cSuffixes);
		coveredStems.addAll(cStems);
		// For example, addScheme({Ø, s}, {walk, jump}) and then addScheme({ed}, {walk}) give walk
		// {Ø, ed, s} and jump {Ø, s}, so jump+ed is no analysis.
		for (Context cStem : cStems)
			cSuffixesByCStem.computeIfAbsent(cStem, k -> new TreeSet<Affix>()).addAll(cSuffixes);
	}

	void merge(BottomUpSearchResultCluster other) {
		coveredAffixes.addAll(other.coveredAffixes);
		coveredStems.addAll(other.coveredStems);
		for (Map.Entry<Context, Set<Affix>> analyses : other.cSuffixesByCStem.entrySet())
			cSuffixesByCStem.computeIfAbsent(analyses.getKey(), k -> new TreeSet<Affix>()).addAll(analyses.getValue());
	}

	/**
	 * Each (c-stem, c-suffix) analysis of the cluster.
	 */
	Set<Map.Entry<Context, Affix>> getAnalyses() {
		Set<Map.Entry<Context, Affix>> analyses = new HashSet<Map.Entry<Context, Affix>>();
		for (Map.Entry<Context, Set<Affix>> cSuffixesOfCStem : cSuffixesByCStem.entrySet())
			for (Affix cSuffix : cSuffixesOfCStem.getValue())
				analyses.add(new SimpleImmutableEntry<Context, Affix>(cSuffixesOfCStem.getKey(), cSuffix));
		return analyses;
	}

	int getCoveredTypeCount() {
		Set<String> types = new HashSet<String>();
		// A null suffix adds nothing, so walk+Ø gives "walk"; analyses spelling the same word,
		// such as walk+ed and walke+d, count once.
		for (Map.Entry<Context, Affix> analysis : getAnalyses())
			types.add(analysis.getKey().getInitialString()
					+ (NULL_SUFFIX.equals(analysis.getValue()) ? "" : analysis.getValue().toString()));
		return types.size();
	}

	public SetOfMorphemes<Affix> getCoveredAffixes() {
		return coveredAffixes;
	}

	public SetOfMorphemes<Context> getCoveredStems() {
		return coveredStems;
	}

	public void setParadigmId(int paradigmId) {
		this.paradigmId = paradigmId;
	}

	public int getParadigmId() {
		return paradigmId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BottomUpSearchResultCluster))
			return false;
		BottomUpSearchResultCluster that = (BottomUpSearchResultCluster) obj;
		return coveredAffixes.equals(that.coveredAffixes) && coveredStems.equals(that.coveredStems);
	}

	@Override
	public int hashCode() {
		// Built from the same two sets as equals; it changes when addScheme or merge runs, so a
		// cluster held in a hash-based set should not be grown.
		return 31 * coveredAffixes.hashCode() + coveredStems.hashCode();
	}

	@Override
	public String toString() {
		return coveredAffixes + " " + coveredStems;
	}
}
