package fensazo.morphologyInduction.searchAndProcessing;

import fensazo.morphologyInduction.morphemes.Affix;
import fensazo.morphologyInduction.morphemes.Context;
import fensazo.morphologyInduction.networks.PartialOrderNetwork;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Searches the network bottom up: from each one-suffix scheme it climbs to the parent scheme that
 * keeps the most c-stems, for as long as that parent keeps enough of them, and more c-stems than it
 * has c-suffixes.
 */
public class BottomUpSearch {

	public static class BottomUpParameters implements Serializable {
		private static final long serialVersionUID = 1L;

		// A parent must keep at least this fraction of the current scheme's c-stems...
		double stemRatioThreshold = 0.25;
		// ...and at least this many c-stems.
		int minimumStemCount = 2;

		public BottomUpParameters() {
		}

		@Override
		public String toString() {
			return "BottomUpSearch(stemRatioThreshold=" + stemRatioThreshold + ", minimumStemCount="
					+ minimumStemCount + ")";
		}
	}

	/**
	 * The scheme each search stops at, as a one-scheme cluster. Schemes with fewer than two
	 * c-suffixes are dropped, and equal schemes are kept once.
	 */
	static List<BottomUpSearchResultCluster> search(PartialOrderNetwork network, BottomUpParameters parameters) {
		Set<BottomUpSearchResultCluster> searchResults = new LinkedHashSet<BottomUpSearchResultCluster>();
		for (Affix startingCSuffix : network.getCSuffixes()) {
			Set<Affix> cSuffixes = new TreeSet<Affix>(Collections.singleton(startingCSuffix));
			Set<Context> cStems = network.getCStemsOf(cSuffixes);
			if (cStems.size() < parameters.minimumStemCount)
				continue;

			while (true) {
				// Count, for every other c-suffix, the current c-stems it forms a type with: that
				// is the c-stem count of the parent scheme that adds it.
				Map<Affix, Integer> parentCStemCounts = new HashMap<Affix, Integer>();
				for (Context cStem : cStems)
					for (Affix cSuffix : network.getCSuffixesOf(cStem))
						if (!cSuffixes.contains(cSuffix))
							parentCStemCounts.merge(cSuffix, 1, Integer::sum);

				Affix bestCSuffix = null;
				int bestCount = 0;
				for (Map.Entry<Affix, Integer> parent : parentCStemCounts.entrySet()) {
					// Among c-suffixes counted as often, the first in sorted order is taken.
					if (parent.getValue() > bestCount
							|| (parent.getValue() == bestCount && parent.getKey().compareTo(bestCSuffix) < 0)) {
						bestCSuffix = parent.getKey();
						bestCount = parent.getValue();
					}
				}
				// The parent must also keep more c-stems than its c-suffixes: two short c-stems form
				// a type with nearly every c-suffix.
				if (bestCSuffix == null || bestCount < parameters.minimumStemCount
						|| bestCount <= cSuffixes.size() + 1
						|| (double) bestCount / cStems.size() < parameters.stemRatioThreshold)
					break;

				cSuffixes.add(bestCSuffix);
				Affix addedCSuffix = bestCSuffix;
				cStems.removeIf(cStem -> !network.getCSuffixesOf(cStem).contains(addedCSuffix));
			}

			if (cSuffixes.size() >= 2) {
				BottomUpSearchResultCluster searchResult = new BottomUpSearchResultCluster();
				searchResult.addScheme(cSuffixes, cStems);
				searchResults.add(searchResult);
			}
		}
		return new ArrayList<BottomUpSearchResultCluster>(searchResults);
	}
}
