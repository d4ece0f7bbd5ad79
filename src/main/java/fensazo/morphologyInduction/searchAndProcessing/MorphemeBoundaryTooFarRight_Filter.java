package fensazo.morphologyInduction.searchAndProcessing;

import fensazo.morphologyInduction.morphemes.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Drops a cluster whose c-stems mostly end in one same character: that character belongs to the
 * suffixes.
 */
public class MorphemeBoundaryTooFarRight_Filter {

	public static class Parameters implements Serializable {
		private static final long serialVersionUID = 1L;

		// The fraction of c-stems ending in one character at which the cluster is dropped.
		double threshold = 0.75;

		public Parameters() {
		}

		@Override
		public String toString() {
			return "MorphemeBoundaryTooFarRight_Filter(threshold=" + threshold + ")";
		}
	}

	static boolean keeps(BottomUpSearchResultCluster cluster, Parameters parameters) {
		Map<Character, Integer> cStemCountsByFinalCharacter = new HashMap<Character, Integer>();
		int mostCStemsEndingAlike = 0;
		for (Context cStem : cluster.getCoveredStems()) {
			String stem = cStem.getInitialString();
			mostCStemsEndingAlike = Math.max(mostCStemsEndingAlike,
					cStemCountsByFinalCharacter.merge(stem.charAt(stem.length() - 1), 1, Integer::sum));
		}
		return mostCStemsEndingAlike < parameters.threshold * cluster.getCoveredStems().size();
	}
}
