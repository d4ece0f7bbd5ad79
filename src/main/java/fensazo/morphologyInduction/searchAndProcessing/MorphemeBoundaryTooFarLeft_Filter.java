package fensazo.morphologyInduction.searchAndProcessing;

import fensazo.morphologyInduction.morphemes.Affix;
import fensazo.morphologyInduction.morphemes.Context;
import fensazo.morphologyInduction.networks.PartialOrderNetwork;

import java.io.Serializable;

/**
 * Drops a cluster whose non-null c-suffixes all begin with one character that belongs to the
 * stem: too few of its c-stems form a type with a c-suffix that does not begin with it
 * ("wal" + "k ked king ks").
 */
public class MorphemeBoundaryTooFarLeft_Filter {

	public static class Parameters implements Serializable {
		private static final long serialVersionUID = 1L;

		// The least fraction of c-stems that must also take a c-suffix not beginning with the character.
		double threshold = 0.5;

		public Parameters() {
		}

		@Override
		public String toString() {
			return "MorphemeBoundaryTooFarLeft_Filter(threshold=" + threshold + ")";
		}
	}

	static boolean keeps(BottomUpSearchResultCluster cluster, PartialOrderNetwork network, Parameters parameters) {
		Character sharedFirstCharacter = null;
		for (Affix cSuffix : cluster.getCoveredAffixes()) {
			if (BottomUpSearchResultCluster.NULL_SUFFIX.equals(cSuffix))
				continue;
			char firstCharacter = cSuffix.toString().charAt(0);
			if (sharedFirstCharacter == null)
				sharedFirstCharacter = firstCharacter;
			else if (sharedFirstCharacter != firstCharacter)
				return true;
		}
		if (sharedFirstCharacter == null)
			return true;

		int cStemsWithOtherCSuffixes = 0;
		for (Context cStem : cluster.getCoveredStems()) {
			for (Affix cSuffix : network.getCSuffixesOf(cStem)) {
				if (BottomUpSearchResultCluster.NULL_SUFFIX.equals(cSuffix)
						|| cSuffix.toString().charAt(0) != sharedFirstCharacter) {
					cStemsWithOtherCSuffixes++;
					break;
				}
			}
		}
		return cStemsWithOtherCSuffixes >= parameters.threshold * cluster.getCoveredStems().size();
	}
}
