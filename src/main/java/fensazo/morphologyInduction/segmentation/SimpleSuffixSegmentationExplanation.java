package fensazo.morphologyInduction.segmentation;

import fensazo.morphologyInduction.morphemes.Affix;
import fensazo.morphologyInduction.morphemes.Context;
import fensazo.morphologyInduction.searchAndProcessing.BottomUpSearchResultCluster;

/**
 * Why a word has a morpheme boundary: a cluster holds the c-suffix that ends the word, and the
 * stem before it takes another c-suffix of that cluster in the evidence.
 */
public class SimpleSuffixSegmentationExplanation {

	private final BottomUpSearchResultCluster cluster;
	private final Context stem;
	private final Affix suffix;

	public SimpleSuffixSegmentationExplanation(BottomUpSearchResultCluster cluster, Context stem, Affix suffix) {
		this.cluster = cluster;
		this.stem = stem;
		this.suffix = suffix;
	}

	public BottomUpSearchResultCluster getCluster() {
		return cluster;
	}

	int getBoundary() {
		return stem.getInitialString().length();
	}

	@Override
	public String toString() {
		return stem + "+" + suffix;
	}
}
