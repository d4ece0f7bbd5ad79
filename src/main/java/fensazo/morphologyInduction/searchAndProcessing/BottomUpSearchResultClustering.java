package fensazo.morphologyInduction.searchAndProcessing;

import fensazo.morphologyInduction.morphemes.Affix;
import fensazo.morphologyInduction.morphemes.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Clusters search results bottom up: the two clusters that are most alike merge, again and again,
 * while they are alike enough.
 */
public class BottomUpSearchResultClustering {

	public static class Parameters implements Serializable {
		private static final long serialVersionUID = 1L;

		// Clusters merge while shared analyses / analyses of the larger cluster reach this, so a small
		// scheme does not merge into a much larger cluster that happens to hold all its analyses.
		double minimumSimilarity = 0.5;
		// For each cutoff, the clusters that cover at least that many types are kept.
		List<Integer> childTypesCoveredCutoffs = new ArrayList<Integer>();

		public Parameters() {
		}

		public void setChildTypesCoveredCutoffs(List<Integer> childTypesCoveredCutoffs) {
			this.childTypesCoveredCutoffs = childTypesCoveredCutoffs;
		}

		@Override
		public String toString() {
			return "BottomUpSearchResultClustering(minimumSimilarity=" + minimumSimilarity + ")";
		}
	}

	/**
	 * Every search result starts as its own cluster. Only clusters that share an analysis are
	 * compared, so clusters that cut the same words at another place never merge.
	 */
	static List<BottomUpSearchResultCluster> cluster(List<BottomUpSearchResultCluster> searchResults,
			Parameters parameters) {
		int clusterCount = searchResults.size();
		List<BottomUpSearchResultCluster> clusters = new ArrayList<BottomUpSearchResultCluster>();
		List<Set<Map.Entry<Context, Affix>>> analysesOfClusters = new ArrayList<Set<Map.Entry<Context, Affix>>>();
		Map<Map.Entry<Context, Affix>, Set<Integer>> clustersByAnalysis = new HashMap<Map.Entry<Context, Affix>, Set<Integer>>();
		for (int clusterIndex = 0; clusterIndex < clusterCount; clusterIndex++) {
			BottomUpSearchResultCluster cluster = new BottomUpSearchResultCluster();
			cluster.merge(searchResults.get(clusterIndex));
			clusters.add(cluster);
			analysesOfClusters.add(cluster.getAnalyses());
			for (Map.Entry<Context, Affix> analysis : analysesOfClusters.get(clusterIndex))
				clustersByAnalysis.computeIfAbsent(analysis, k -> new HashSet<Integer>()).add(clusterIndex);
		}

		// The most similar pair first; among equally similar pairs, the one of the earliest clusters.
		PriorityQueue<CandidatePair> candidatePairs = new PriorityQueue<CandidatePair>(
				Comparator.comparingDouble((CandidatePair pair) -> -pair.similarity())
						.thenComparingInt(CandidatePair::first).thenComparingInt(CandidatePair::second));
		int[] versions = new int[clusterCount];
		for (int clusterIndex = 0; clusterIndex < clusterCount; clusterIndex++)
			addCandidatePairs(clusterIndex, analysesOfClusters, clustersByAnalysis, versions, candidatePairs, true);

		while (!candidatePairs.isEmpty()) {
			CandidatePair pair = candidatePairs.poll();
			int first = pair.first(), second = pair.second();
			// A pair queued before either cluster last changed is stale.
			if (clusters.get(first) == null || clusters.get(second) == null
					|| versions[first] != pair.firstVersion() || versions[second] != pair.secondVersion())
				continue;
			if (pair.similarity() < parameters.minimumSimilarity)
				break;

			clusters.get(first).merge(clusters.get(second));
			for (Map.Entry<Context, Affix> analysis : analysesOfClusters.get(second)) {
				clustersByAnalysis.get(analysis).remove(second);
				if (analysesOfClusters.get(first).add(analysis))
					clustersByAnalysis.get(analysis).add(first);
			}
			clusters.set(second, null);
			versions[first]++;
			addCandidatePairs(first, analysesOfClusters, clustersByAnalysis, versions, candidatePairs, false);
		}

		List<BottomUpSearchResultCluster> mergedClusters = new ArrayList<BottomUpSearchResultCluster>();
		for (BottomUpSearchResultCluster cluster : clusters)
			if (cluster != null)
				mergedClusters.add(cluster);
		return mergedClusters;
	}

	private record CandidatePair(double similarity, int first, int second, int firstVersion, int secondVersion) {
	}

	/**
	 * Queues the pairs of the given cluster with each cluster it shares an analysis with (only the
	 * later ones when onlyLaterClusters).
	 */
	private static void addCandidatePairs(int clusterIndex, List<Set<Map.Entry<Context, Affix>>> analysesOfClusters,
			Map<Map.Entry<Context, Affix>, Set<Integer>> clustersByAnalysis, int[] versions,
			PriorityQueue<CandidatePair> candidatePairs, boolean onlyLaterClusters) {
		Map<Integer, Integer> sharedAnalysisCounts = new HashMap<Integer, Integer>();
		for (Map.Entry<Context, Affix> analysis : analysesOfClusters.get(clusterIndex))
			for (int otherIndex : clustersByAnalysis.get(analysis))
				if (otherIndex != clusterIndex && (otherIndex > clusterIndex || !onlyLaterClusters))
					sharedAnalysisCounts.merge(otherIndex, 1, Integer::sum);
		for (Map.Entry<Integer, Integer> otherAndShared : sharedAnalysisCounts.entrySet()) {
			int otherIndex = otherAndShared.getKey();
			int first = Math.min(clusterIndex, otherIndex), second = Math.max(clusterIndex, otherIndex);
			double similarity = (double) otherAndShared.getValue() / Math.max(
					analysesOfClusters.get(clusterIndex).size(), analysesOfClusters.get(otherIndex).size());
			candidatePairs.add(new CandidatePair(similarity, first, second, versions[first], versions[second]));
		}
	}

	/**
	 * The clusters that cover at least the given number of types.
	 */
	static List<BottomUpSearchResultCluster> coveringAtLeast(List<BottomUpSearchResultCluster> clusters,
			int typesCoveredCutoff) {
		List<BottomUpSearchResultCluster> clustersKept = new ArrayList<BottomUpSearchResultCluster>();
		for (BottomUpSearchResultCluster cluster : clusters)
			if (cluster.getCoveredTypeCount() >= typesCoveredCutoff)
				clustersKept.add(cluster);
		return clustersKept;
	}
}
