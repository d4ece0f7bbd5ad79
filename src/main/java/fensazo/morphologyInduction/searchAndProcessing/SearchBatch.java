/*
 * Drives paradigm induction over one suffix network as a chain of steps, and files the result list
 * of every step sequence under a key built from the steps' parameter strings. performSearchStep
 * starts a new chain, cluster forks each current chain once per covered-types cutoff, and the two
 * filters extend each current chain by one step. currentInstantiations holds the chains the next
 * step extends, while resultsByInstantiation also keeps every earlier result. Filters run only
 * after cluster, which the flag enforces, and a new search resets it; segmentOneWord cuts a word
 * using a chosen chain's clusters and an evidence network.
 */
package fensazo.morphologyInduction.searchAndProcessing;

import fensazo.morphologyInduction.languages.Language;
import fensazo.morphologyInduction.morphemes.Affix;
import fensazo.morphologyInduction.morphemes.Context;
import fensazo.morphologyInduction.morphemes.SetOfMorphemes;
import fensazo.morphologyInduction.networks.PartialOrderNetwork;
import fensazo.morphologyInduction.segmentation.SegmentedWord;
import fensazo.morphologyInduction.segmentation.SimpleSuffixSegmentationExplanation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Runs the steps of paradigm induction over one network (search, clustering, filters) and keeps
 * the results of each sequence of steps.
 */
public class SearchBatch implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The steps done so far, each with its parameter values.
	 */
	public static class SearchStepSequenceInstantiation implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Each entry is the toString of one step's parameters, in the order the steps ran; the
		 * list is the key's identity, so it must not change once the instantiation is in the map.
		 */
		private final List<String> steps;

		private SearchStepSequenceInstantiation(List<String> steps) {
			this.steps = steps;
		}

		/**
		 * Copies before adding so the parent key keeps its list and hash code; mutating a shared
		 * list would strand the parent's entry in the map.
		 */
		private SearchStepSequenceInstantiation withStep(String step) {
			List<String> stepsWithThisOne = new ArrayList<String>(steps);
			stepsWithThisOne.add(step);
			return new SearchStepSequenceInstantiation(stepsWithThisOne);
		}

		/**
		 * Equality and hash code come only from the step list, so a sequence rebuilt from the same
		 * step strings finds the same entry, and repeating an identical step replaces that entry's
		 * results.
		 */
		@Override
		public boolean equals(Object obj) {
			return obj instanceof SearchStepSequenceInstantiation
					&& steps.equals(((SearchStepSequenceInstantiation) obj).steps);
		}

		@Override
		public int hashCode() {
			return steps.hashCode();
		}

		@Override
		public String toString() {
			return String.join(" -> ", steps);
		}
	}

	private final PartialOrderNetwork network;
	private final Language<?> language;

	/**
	 * Insertion ordered and never pruned: it holds the results of every instantiation made so far,
	 * not only the current ones.
	 */
	private final Map<SearchStepSequenceInstantiation, List<BottomUpSearchResultCluster>> resultsByInstantiation =
			new LinkedHashMap<SearchStepSequenceInstantiation, List<BottomUpSearchResultCluster>>();
	/**
	 * Every instantiation listed here is also a key of resultsByInstantiation, since each method
	 * puts the key before listing it; empty until the first search, so clustering or reading
	 * before then finds nothing.
	 */
	private List<SearchStepSequenceInstantiation> currentInstantiations = new ArrayList<SearchStepSequenceInstantiation>();
	// The search gives schemes; only once they are clustered is there anything to filter.
	private boolean currentResultsAreClusters = false;

	public SearchBatch(PartialOrderNetwork network, Language<?> language) {
		this.network = network;
		this.language = language;
	}

	/**
	 * Replaces the current instantiations with one new one-step sequence; earlier results stay in
	 * the map and can still be read by key.
	 */
	public void performSearchStep(BottomUpSearch.BottomUpParameters parameters) {
		SearchStepSequenceInstantiation instantiation =
				new SearchStepSequenceInstantiation(new ArrayList<String>()).withStep(parameters.toString());
		resultsByInstantiation.put(instantiation, BottomUpSearch.search(network, parameters));
		currentInstantiations = List.of(instantiation);
		currentResultsAreClusters = false;
	}

	/**
	 * Clusters the current results once, then keeps one instantiation for each covered-types cutoff.
	 */
	public void cluster(BottomUpSearchResultClustering.Parameters parameters) {
		// Clustering runs once per current instantiation and each cutoff only selects from that
		// result: two current instantiations and cutoffs {2, 5} give four new ones.
		List<SearchStepSequenceInstantiation> clusteredInstantiations = new ArrayList<SearchStepSequenceInstantiation>();
		for (SearchStepSequenceInstantiation instantiation : currentInstantiations) {
			List<BottomUpSearchResultCluster> clusters =
					BottomUpSearchResultClustering.cluster(resultsByInstantiation.get(instantiation), parameters);
			// With no cutoffs nothing is added, and the batch is left with no current
			// instantiations.
			for (int cutoff : parameters.childTypesCoveredCutoffs) {
				SearchStepSequenceInstantiation clusteredInstantiation =
						instantiation.withStep(parameters + " typesCoveredCutoff=" + cutoff);
				resultsByInstantiation.put(clusteredInstantiation,
						BottomUpSearchResultClustering.coveringAtLeast(clusters, cutoff));
				clusteredInstantiations.add(clusteredInstantiation);
			}
		}
		currentInstantiations = clusteredInstantiations;
		currentResultsAreClusters = true;
	}

	/**
	 * Returns false, and changes nothing, when there are no clusters to filter yet.
	 */
	public boolean doMorphemeBoundaryTooFarLeftFilterOnClusters(MorphemeBoundaryTooFarLeft_Filter.Parameters parameters) {
		return filterClusters(parameters.toString(),
				cluster -> MorphemeBoundaryTooFarLeft_Filter.keeps(cluster, network, parameters));
	}

	/**
	 * Returns false, and changes nothing, when there are no clusters to filter yet.
	 */
	public boolean doMorphemeBoundaryTooFarRightFilterOnClusters(MorphemeBoundaryTooFarRight_Filter.Parameters parameters) {
		return filterClusters(parameters.toString(), cluster -> MorphemeBoundaryTooFarRight_Filter.keeps(cluster, parameters));
	}

	/**
	 * Keeps each cluster that passes the predicate, under the current key extended by the step, so
	 * a sequence may end with an empty list. The flag stays set, so filters can be chained, each
	 * extending the last.
	 */
	private boolean filterClusters(String step, Predicate<BottomUpSearchResultCluster> keeps) {
		if (!currentResultsAreClusters)
			return false;
		List<SearchStepSequenceInstantiation> filteredInstantiations = new ArrayList<SearchStepSequenceInstantiation>();
		for (SearchStepSequenceInstantiation instantiation : currentInstantiations) {
			List<BottomUpSearchResultCluster> clustersKept = new ArrayList<BottomUpSearchResultCluster>();
			for (BottomUpSearchResultCluster cluster : resultsByInstantiation.get(instantiation))
				if (keeps.test(cluster))
					clustersKept.add(cluster);
			SearchStepSequenceInstantiation filteredInstantiation = instantiation.withStep(step);
			resultsByInstantiation.put(filteredInstantiation, clustersKept);
			filteredInstantiations.add(filteredInstantiation);
		}
		currentInstantiations = filteredInstantiations;
		return true;
	}

	/**
	 * The instantiations of the last step done.
	 */
	public Iterator<SearchStepSequenceInstantiation> getIteratorOverCurrentSearchStepSequenceInstantiations() {
		return currentInstantiations.iterator();
	}

	/**
	 * The clusters of the current instantiations.
	 */
	public List<BottomUpSearchResultCluster> getAllClusters() {
		// Concatenates in the order of the current instantiations without merging, so a cluster
		// listed under two instantiations is added once for each.
		List<BottomUpSearchResultCluster> allClusters = new ArrayList<BottomUpSearchResultCluster>();
		for (SearchStepSequenceInstantiation instantiation : currentInstantiations)
			allClusters.addAll(resultsByInstantiation.get(instantiation));
		return allClusters;
	}

	/**
	 * Accepts any instantiation made by this batch, current or not; a key never made gives null
	 * from the map, and the loop then throws a NullPointerException.
	 */
	public SetOfMorphemes<Affix> getAllCoveredAffixes(SearchStepSequenceInstantiation instantiation) {
		SetOfMorphemes<Affix> allCoveredAffixes = new SetOfMorphemes<Affix>(new Affix[0]);
		for (BottomUpSearchResultCluster cluster : resultsByInstantiation.get(instantiation))
			allCoveredAffixes.addAll(cluster.getCoveredAffixes());
		return allCoveredAffixes;
	}

	/**
	 * A cluster explains a boundary before each of its non-null c-suffixes that ends the word after
	 * a non-empty stem, when that stem forms a type in the evidence network with another c-suffix of
	 * the cluster.
	 */
	public SegmentedWord segmentOneWord(String word, SearchStepSequenceInstantiation instantiation,
			PartialOrderNetwork evidenceNetwork) {
		List<SimpleSuffixSegmentationExplanation> explanations = new ArrayList<SimpleSuffixSegmentationExplanation>();
		// For "walked" and a cluster covering Ø, ed and s: Ø is skipped, ed matches with stem walk
		// (boundary 4), and if the evidence network gives walk the c-suffix s, the explanation
		// walk+ed is added.
		for (BottomUpSearchResultCluster cluster : resultsByInstantiation.get(instantiation)) {
			for (Affix cSuffix : cluster.getCoveredAffixes()) {
				String suffix = cSuffix.toString();
				// Skips the null suffix, suffixes the word does not end with, and a suffix equal
				// to the whole word, which would leave an empty stem.
				if (BottomUpSearchResultCluster.NULL_SUFFIX.equals(cSuffix) || !word.endsWith(suffix)
						|| word.length() == suffix.length())
					continue;
				Context stem = new Context(word.substring(0, word.length() - suffix.length()));
				Set<Affix> evidencedCSuffixes = evidenceNetwork.getCSuffixesOf(stem);
				for (Affix otherCSuffix : cluster.getCoveredAffixes()) {
					// The matched c-suffix does not count as its own evidence, and the break adds
					// at most one explanation per cluster and c-suffix, however many others are
					// evidenced.
					if (!otherCSuffix.equals(cSuffix) && evidencedCSuffixes.contains(otherCSuffix)) {
						explanations.add(new SimpleSuffixSegmentationExplanation(cluster, stem, cSuffix));
						break;
					}
				}
			}
		}
		// Explanations from several clusters or suffixes that cut at the same place share one
		// Segmentation in SegmentedWord.
		return new SegmentedWord(word, explanations);
	}
}
