package fensazo.morphologyInduction.segmentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A word with the morpheme boundaries found in it, left to right.
 */
public class SegmentedWord {

	private final String word;
	private final Map<Integer, Segmentation> segmentationsByBoundary = new TreeMap<Integer, Segmentation>();

	public SegmentedWord(String word, List<SimpleSuffixSegmentationExplanation> explanations) {
		this.word = word;
		for (SimpleSuffixSegmentationExplanation explanation : explanations)
			segmentationsByBoundary.computeIfAbsent(explanation.getBoundary(), boundary -> new Segmentation())
					.getExplanations().add(explanation);
	}

	public Collection<Segmentation> getSegmentations() {
		return segmentationsByBoundary.values();
	}

	/**
	 * The word cut at every boundary found: "walkers" with the boundaries walk|ers and walker|s
	 * gives [walk, er, s].
	 */
	public String[] getCombinedSegmentation() {
		List<String> morphemes = new ArrayList<String>();
		int start = 0;
		for (int boundary : segmentationsByBoundary.keySet()) {
			morphemes.add(word.substring(start, boundary));
			start = boundary;
		}
		morphemes.add(word.substring(start));
		return morphemes.toArray(new String[0]);
	}
}
