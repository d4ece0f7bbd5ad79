package fensazo.morphologyInduction.segmentation;

import java.util.ArrayList;
import java.util.List;

/**
 * One morpheme boundary of a word, with the explanations of it.
 */
public class Segmentation {

	private final List<SimpleSuffixSegmentationExplanation> explanations =
			new ArrayList<SimpleSuffixSegmentationExplanation>();

	public List<SimpleSuffixSegmentationExplanation> getExplanations() {
		return explanations;
	}
}
