/*
 * Tests bottom-up search, clustering, the two boundary filters and SearchBatch on tiny inputs:
 * networks built from temporary corpus files of made-up words, and single-scheme clusters built by
 * hand. Expected clusters are compared as sets of printed affix sets, so their order does not
 * matter.
 */
package fensazo.morphologyInduction.searchAndProcessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fensazo.morphologyInduction.Corpus;
import fensazo.morphologyInduction.morphemes.Affix;
import fensazo.morphologyInduction.morphemes.Context;
import fensazo.morphologyInduction.morphemes.SetOfMorphemes;
import fensazo.morphologyInduction.networks.PartialOrderNetwork;
import fensazo.morphologyInduction.networks.VirtualPartialOrderNetwork;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SearchAndProcessingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the words one per line and builds a virtual suffix network over the types of that
	 * corpus, read as the generic language.
	 */
	private PartialOrderNetwork network(String... words) throws Exception {
		File corpusFile = folder.newFile();
		Files.write(corpusFile.toPath(), Arrays.asList(words));
		Corpus corpus = new Corpus();
		corpus.setLanguage("generic");
		corpus.setPathToCorpus(corpusFile.getPath());
		corpus.collateTypes(null);
		return PartialOrderNetwork.factory(new PartialOrderNetwork.Identifier(VirtualPartialOrderNetwork.class, corpus,
				PartialOrderNetwork.MorphemicAnalysis.SUFFIX, false));
	}

	/**
	 * Ø in the argument becomes null, the empty suffix, which the clusters print back as Ø.
	 */
	private static BottomUpSearchResultCluster scheme(String cSuffixes, String cStems) {
		BottomUpSearchResultCluster scheme = new BottomUpSearchResultCluster();
		scheme.addScheme(SetOfMorphemes.stringsToSetOfMorphemes(Affix.class,
				Arrays.stream(cSuffixes.split(" ")).map(s -> s.equals("Ø") ? null : s).toArray(String[]::new)),
				SetOfMorphemes.stringsToSetOfMorphemes(Context.class, cStems.split(" ")));
		return scheme;
	}

	private static Set<String> affixSets(List<BottomUpSearchResultCluster> clusters) {
		Set<String> affixSets = new HashSet<String>();
		for (BottomUpSearchResultCluster cluster : clusters)
			affixSets.add(cluster.getCoveredAffixes().toString());
		return affixSets;
	}

	@Test
	public void searchStopsWhereTheParentKeepsTooFewStems() throws Exception {
		// Ten stems take Ø and s; four of them also take t, and three of those also u.
		PartialOrderNetwork network = network("ba", "bas", "bat", "bau", "ca", "cas", "cat", "cau", "da", "das", "dat",
				"dau", "fa", "fas", "fat", "ga", "gas", "ha", "has", "ja", "jas", "ka", "kas", "la", "las", "ma", "mas");
		BottomUpSearch.BottomUpParameters parameters = new BottomUpSearch.BottomUpParameters();
		List<BottomUpSearchResultCluster> results = BottomUpSearch.search(network, parameters);
		assertTrue(results.contains(scheme("Ø s t", "ba ca da fa")));
		// Adding u would keep three c-stems for four c-suffixes.
		assertFalse(affixSets(results).contains("[Ø, s, t, u]"));

		// At 0.5 the expected result is Ø s with all ten stems, since the step to t would keep
		// only 4 of its 10 c-stems, 0.4.
		parameters.stemRatioThreshold = 0.5;
		assertTrue(BottomUpSearch.search(network, parameters).contains(scheme("Ø s", "ba ca da fa ga ha ja ka la ma")));
	}

	@Test
	public void clustersMergeOnSharedAnalysesAndSmallOnesAreCutOff() {
		List<BottomUpSearchResultCluster> clusters = BottomUpSearchResultClustering.cluster(Arrays.asList(
				scheme("Ø s", "walk jump talk"),
				scheme("Ø ed", "walk jump talk"), // shares half its analyses with the first
				scheme("k ks", "wal jum"),        // the same words, cut at another place
				scheme("Ø ing", "walk sit tap"),  // shares one of six analyses
				scheme("ed s", "walk jump")),     // all its analyses lie in the larger merged cluster
				new BottomUpSearchResultClustering.Parameters());
		assertEquals(new HashSet<String>(Arrays.asList("[Ø, ed, s]", "[k, ks]", "[Ø, ing]", "[ed, s]")),
				affixSets(clusters));

		// [Ø, ed, s] comes from merging the first two schemes. With cutoff 6 it covers 3 × 3 = 9
		// word types and [Ø, ing] covers 2 × 3 = 6, while [k, ks] and [ed, s] cover 2 × 2 = 4 and
		// drop out.
		assertEquals(new HashSet<String>(Arrays.asList("[Ø, ed, s]", "[Ø, ing]")),
				affixSets(BottomUpSearchResultClustering.coveringAtLeast(clusters, 6)));
	}

	@Test
	public void leftFilterDropsClustersWhoseSuffixesStartWithAStemCharacter() throws Exception {
		// In both schemes tested below the c-suffixes share a first letter; the network tells them
		// apart, since every word after wal or tal goes on with k, but hablo continues habl with
		// o.
		PartialOrderNetwork network = network("walk", "walks", "walked", "walking", "talk", "talks", "talked",
				"talking", "habla", "hablaba", "hablada", "hablar", "hablo", "canta", "cantaba", "cantada", "cantar");
		MorphemeBoundaryTooFarLeft_Filter.Parameters parameters = new MorphemeBoundaryTooFarLeft_Filter.Parameters();
		assertFalse(MorphemeBoundaryTooFarLeft_Filter.keeps(scheme("k ked king ks", "wal tal"), network, parameters));
		assertTrue(MorphemeBoundaryTooFarLeft_Filter.keeps(scheme("a aba ada ar", "habl cant"), network, parameters));
	}

	@Test
	public void rightFilterDropsClustersWhoseStemsMostlyEndAlike() {
		MorphemeBoundaryTooFarRight_Filter.Parameters parameters = new MorphemeBoundaryTooFarRight_Filter.Parameters();
		// Three of the four stems end in alk here, against two of four in the kept scheme.
		assertFalse(MorphemeBoundaryTooFarRight_Filter.keeps(scheme("Ø s", "walk talk balk jump"), parameters));
		assertTrue(MorphemeBoundaryTooFarRight_Filter.keeps(scheme("Ø s", "walk talk jump play"), parameters));
	}

	@Test
	public void filtersReturnFalseBeforeClustering() throws Exception {
		// The language can be null because no SearchBatch method reads it.
		SearchBatch searchBatch = new SearchBatch(network("walk", "walks", "talk", "talks"), null);
		searchBatch.performSearchStep(new BottomUpSearch.BottomUpParameters());
		List<BottomUpSearchResultCluster> searchResults = searchBatch.getAllClusters();
		assertFalse(searchBatch.doMorphemeBoundaryTooFarLeftFilterOnClusters(new MorphemeBoundaryTooFarLeft_Filter.Parameters()));
		assertFalse(searchBatch.doMorphemeBoundaryTooFarRightFilterOnClusters(new MorphemeBoundaryTooFarRight_Filter.Parameters()));
		// The refused filters left the current results untouched.
		assertEquals(searchResults, searchBatch.getAllClusters());
	}
}
