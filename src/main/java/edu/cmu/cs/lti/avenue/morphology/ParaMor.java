/*
 * Learns suffix paradigms from a token list and then segments single words against them.
 * induceMorphology writes the tokens to a temporary corpus, runs a bottom-up search, clusters and
 * filters the results, and turns each cluster into a numbered Paradigm. setEvidenceCorpus then
 * builds a second network over the induction tokens plus the evidence tokens. Only after both
 * calls, in that order, do getCombinedSegmentation and getParadigms work, and the inductionDone
 * and evidenceDone flags enforce that order. saveSegmentationModel and loadSegmentationModel store
 * and restore the SearchBatch and the induction tokens, so a loaded model still needs
 * setEvidenceCorpus before it can segment.
 */
package edu.cmu.cs.lti.avenue.morphology;

import fensazo.morphologyInduction.Corpus;
import fensazo.morphologyInduction.morphemes.Affix;
import fensazo.morphologyInduction.morphemes.Context;
import fensazo.morphologyInduction.morphemes.SetOfMorphemes;
import fensazo.morphologyInduction.networks.PartialOrderNetwork;
import fensazo.morphologyInduction.networks.VirtualPartialOrderNetwork;
import fensazo.morphologyInduction.searchAndProcessing.BottomUpSearch;
import fensazo.morphologyInduction.searchAndProcessing.BottomUpSearchResultCluster;
import fensazo.morphologyInduction.searchAndProcessing.BottomUpSearchResultClustering;
import fensazo.morphologyInduction.searchAndProcessing.MorphemeBoundaryTooFarLeft_Filter;
import fensazo.morphologyInduction.searchAndProcessing.MorphemeBoundaryTooFarRight_Filter;
import fensazo.morphologyInduction.searchAndProcessing.SearchBatch;
import fensazo.morphologyInduction.segmentation.Segmentation;
import fensazo.morphologyInduction.segmentation.SegmentedWord;
import fensazo.morphologyInduction.segmentation.SimpleSuffixSegmentationExplanation;

import info.jonclark.stat.SecondTimer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ParaMor implements Segmenter, Serializable {

	private static final long serialVersionUID = -5817477261846383351L;

	private static final transient boolean DEBUG = false;
	private static final transient boolean ALLOW_EMPTY_STEMS = false;

	/**
	 * Read by writeDummyCorpus for the ParaMor.maxTypes, ParaMor.preserveCase,
	 * ParaMor.languageName and ParaMor.throwOutDigits keys.
	 */
	private Properties props;

	private boolean inductionDone = false;
	private List<String> inductionTokens;
	private List<Paradigm> allParadigms = new ArrayList<Paradigm>();
	private Corpus inductionCorpus;
	/**
	 * Holds the search results that clustering, segmentation, evidence setup and saving all read,
	 * so it must be set by induction or loading before any of those.
	 */
	private SearchBatch searchBatch;
	
	private boolean evidenceDone = false;
	/**
	 * Transient, so these are not written when this object itself is serialized, and
	 * saveSegmentationModel does not store them either; that is why loading clears evidenceDone.
	 */
	private transient Corpus evidenceCorpus;
	private transient PartialOrderNetwork evidenceNetwork;
	
	private int nextId = 0;
	/**
	 * Maps each cluster to a number that stays the same for it; nextId is the next unused number
	 * and so also counts the distinct clusters seen so far.
	 */
	private final HashMap<BottomUpSearchResultCluster, Integer> paradigmIds = new HashMap<BottomUpSearchResultCluster, Integer>();
	
	public ParaMor(Properties props) throws IOException {
		this.props = props;
	}

	@Override
	public void induceMorphology(List<String> tokens) throws SegmenterException {
		try {
			// Step 1. Read data
			inductionTokens = tokens;
			inductionCorpus = writeDummyCorpus(tokens);

			SecondTimer timer2 = new SecondTimer();
			timer2.go();

			PartialOrderNetwork.Identifier networkIdentifier = new PartialOrderNetwork.Identifier(
					VirtualPartialOrderNetwork.class,
	                inductionCorpus,
	                PartialOrderNetwork.MorphemicAnalysis.SUFFIX,
	                // TODO: What is this?
	                false);
			networkIdentifier.setTheNetworkClass(VirtualPartialOrderNetwork.class);
	
			PartialOrderNetwork inductionNetwork = PartialOrderNetwork.factory(networkIdentifier);
	
			searchBatch = new SearchBatch(inductionNetwork, inductionCorpus.getLanguage());
			
			// Step 2. Search
			BottomUpSearch.BottomUpParameters bottomUpParameters =	new BottomUpSearch.BottomUpParameters();
			searchBatch.performSearchStep(bottomUpParameters);
			
			// magic number for minimum cluster size
			BottomUpSearchResultClustering.Parameters clusteringParameters = 
				new BottomUpSearchResultClustering.Parameters();
			ArrayList<Integer> childTypeCoveredCutoffs = new ArrayList<Integer>(1);

			// Passed as the only entry of the child-types-covered cutoff list.
			final int CORRECT_VALUE_FOR_SEARCH = 37;
			childTypeCoveredCutoffs.add(CORRECT_VALUE_FOR_SEARCH);
			clusteringParameters.setChildTypesCoveredCutoffs(childTypeCoveredCutoffs);

			// Step 3. Cluster
			searchBatch.cluster(clusteringParameters);
			
			// Step 4. Filter clusters
			MorphemeBoundaryTooFarLeft_Filter.Parameters filterParameters =
				new MorphemeBoundaryTooFarLeft_Filter.Parameters();
			
			// Each filter reports failure by returning false, which aborts induction before any
			// paradigm is recorded.
			boolean filteringSucceeded = searchBatch.doMorphemeBoundaryTooFarLeftFilterOnClusters(
					filterParameters);
			
			if (!filteringSucceeded) {
				throw new SegmenterException("Error doing MorphemeBoundaryTooFarLeft filtering.");
			}
			
			MorphemeBoundaryTooFarRight_Filter.Parameters filterParameters2 =
				new MorphemeBoundaryTooFarRight_Filter.Parameters();
			
			filteringSucceeded = searchBatch.doMorphemeBoundaryTooFarRightFilterOnClusters(
					filterParameters2);
			
			if (!filteringSucceeded) {
				throw new SegmenterException("Error doing MorphemeBoundaryTooFarRight filtering.");
			}
			
			// Enumerate found clusters
			for (BottomUpSearchResultCluster paradigm : searchBatch.getAllClusters()) {
				// For example, clusters A, B and then one the map already holds as A get ids 0, 1,
				// 0, leaving nextId at 2.
				Integer id = paradigmIds.get(paradigm);
				if (id == null) {
					id = nextId;
					paradigmIds.put(paradigm, id);
					nextId++;
				}
				// The id is stored on the cluster itself, so makeParadigm, getParadigms and a
				// reloaded model read it back through getParadigmId.
				paradigm.setParadigmId(id);
				Paradigm par = makeParadigm(paradigm);
				allParadigms.add(par);
			}
			
			// With the clusters above this prints "Found 3 clusters of which 2 are unique."
			System.out.println("Found "+searchBatch.getAllClusters().size()+" clusters of which "+
					nextId+" are unique.");
			
			System.out.println("Trained corpus in: "+timer2.getSecondsFormatted());
			// Set only after every step has succeeded, so a thrown exception leaves it false.
			inductionDone = true;
		} catch (IOException e) {
			throw new SegmenterException(e);
		}
	}

	/**
	 * Writes every token of every list, in order, one per line, to a UTF-8 temp file deleted at
	 * JVM exit, and points a new Corpus at that file. A missing maxTypes property makes
	 * Integer.parseInt throw NumberFormatException, while a missing boolean property reads as
	 * false.
	 */
	private Corpus writeDummyCorpus(List<String>... tokenLists) throws IOException,
	FileNotFoundException {
		SecondTimer timer1 = new SecondTimer();
		timer1.go();

		Corpus corpus = new Corpus();
		corpus.setTypesToRead(Integer.parseInt(props.getProperty("ParaMor.maxTypes")));
		corpus.setCaseSensitivity(Boolean.parseBoolean(props.getProperty("ParaMor.preserveCase")));
		corpus.setLanguage(props.getProperty("ParaMor.languageName"));
		corpus.setThrowOutNumbers(Boolean.parseBoolean(props.getProperty("ParaMor.throwOutDigits")));

		File trainingTempFile = File.createTempFile("paraMorTemp", ".txt");
		trainingTempFile.deleteOnExit();

		PrintWriter out = new PrintWriter(trainingTempFile, "UTF-8");
		for (List<String> list : tokenLists) {
			for (String tok : list) {
				out.println(tok);
			}
		}
		out.close();
		corpus.setPathToCorpus(trainingTempFile.getAbsolutePath());

		corpus.setIgnoreSGMLTags(false);
		corpus.collateTypes(null);
		System.out.println("Read corpus in: "+timer1.getSecondsFormatted());
		return corpus;
	}

	@Override
	public void setEvidenceCorpus(List<String> evidenceTokens) throws SegmenterException {

		if (!inductionDone) {
			throw new SegmenterException("induceMorphology() must be called first.");
		}

		try {
			// The induction tokens are written before the evidence tokens, so the evidence network
			// is built over both sets of words.
			evidenceCorpus = writeDummyCorpus(inductionTokens, evidenceTokens);

			PartialOrderNetwork.Identifier evidenceNetworkIdentifier = new PartialOrderNetwork.Identifier(
					VirtualPartialOrderNetwork.class,
	                evidenceCorpus,
	                PartialOrderNetwork.MorphemicAnalysis.SUFFIX,
	                // TODO: What is this?
	                false);
			evidenceNetworkIdentifier.setTheNetworkClass(VirtualPartialOrderNetwork.class);

			// Only the first search-step sequence instantiation is used, and its covered affixes
			// are handed to the evidence network constructor.
			SearchBatch.SearchStepSequenceInstantiation searchStepKey =
				searchBatch.getIteratorOverCurrentSearchStepSequenceInstantiations().next();
			SetOfMorphemes<Affix> affixesInParadigms = searchBatch.getAllCoveredAffixes(searchStepKey);

			evidenceNetwork = new VirtualPartialOrderNetwork(evidenceNetworkIdentifier,
					affixesInParadigms);
	                
			evidenceDone = true;
		} catch (FileNotFoundException e) {
			throw new SegmenterException(e);
		} catch (IOException e) {
			throw new SegmenterException(e);
		}
	}

	@Override
	public String[] getCombinedSegmentation(String word) throws SegmenterException {

		if (!inductionDone) {
			throw new SegmenterException("induceMorphology() must be called first.");
		}
		if (!evidenceDone) {
			throw new SegmenterException("setEvidenceCorpus() must be called first.");
		}

		// This takes the same first instantiation as setEvidenceCorpus, so the word is segmented
		// under the step whose affixes built evidenceNetwork.
		SearchBatch.SearchStepSequenceInstantiation searchStepSequenceInstantiation =
			searchBatch.getIteratorOverCurrentSearchStepSequenceInstantiations().next();
		
		SegmentedWord segmentedWord =
			searchBatch.segmentOneWord(word, searchStepSequenceInstantiation, evidenceNetwork);

		String[] segmentation = segmentedWord.getCombinedSegmentation();

		return segmentation;
	}

	@Override
	public List<Paradigm> getAllParadigms() throws SegmenterException {
		// There is no induction check here: before induceMorphology this returns the empty initial
		// list, and it hands back the field itself rather than a copy.
		return allParadigms;
	}

	@Override
	public List<Paradigm> getParadigms(String word) throws SegmenterException {

		if (!inductionDone) {
			throw new SegmenterException("induceMorphology() must be called first.");
		}
		if (!evidenceDone) {
			throw new SegmenterException("setEvidenceCorpus() must be called first.");
		}

		ArrayList<Paradigm> paradigms = new ArrayList<Paradigm>();

		SearchBatch.SearchStepSequenceInstantiation searchStepSequenceInstantiation =
			searchBatch.getIteratorOverCurrentSearchStepSequenceInstantiations().next();
		
		SegmentedWord segmentedWord =
			searchBatch.segmentOneWord(word, searchStepSequenceInstantiation, evidenceNetwork);

		// One Paradigm is added per explanation across all segmentations, so a cluster that
		// explains several segmentations appears more than once, and a word with no segmentations
		// gives an empty list.
		for (Segmentation seg : segmentedWord.getSegmentations()) {
			for (SimpleSuffixSegmentationExplanation exp : seg.getExplanations()) {
				BottomUpSearchResultCluster cluster = exp.getCluster();
				Paradigm paradigm = makeParadigm(cluster);
				paradigms.add(paradigm);
			}
		}

		return paradigms;
	}

	/**
	 * Copies the cluster's stems, by initial string, and its affixes, by toString, into arrays in
	 * set iteration order, and tags them with the id already set on the cluster.
	 */
	private Paradigm makeParadigm(BottomUpSearchResultCluster cluster) {

		Set<Affix> affixes = cluster.getCoveredAffixes();
		Set<Context> stems = cluster.getCoveredStems();
		// gather stems
		String[] stemArray = new String[stems.size()];
		int i = 0;
		for (Context stem : stems) {
			stemArray[i] = stem.getInitialString();
			i++;
		}

		// gather affixes
		String[] affixArray = new String[affixes.size()];
		i = 0;
		for (Affix affix : affixes) {
			affixArray[i] = affix.toString();
			i++;
		}

		Paradigm paradigm = new Paradigm(stemArray, affixArray, cluster.getParadigmId());
		return paradigm;
	}

	@Override
	public void saveSegmentationModel(File path) throws SegmenterException, IOException {

		if (!inductionDone) {
			throw new SegmenterException("induceMorphology() must be called first.");
		}

		// The gzip stream holds one serialized SearchBatch followed by the induction tokens as
		// text lines, and loadSegmentationModel reads them back in that same order. Flushing the
		// object stream before the PrintWriter writes keeps the object bytes ahead of the token
		// text.
		try (GZIPOutputStream gzOut = new GZIPOutputStream(
				new BufferedOutputStream(
						new FileOutputStream(path)))) {
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(gzOut);

			objectOutputStream.writeObject(searchBatch);
			objectOutputStream.flush();

			PrintWriter pw = new PrintWriter(gzOut);
			for (String tok : inductionTokens) {
				pw.println(tok);
			}
			pw.flush();
		}
	}

	@Override
	public void loadSegmentationModel(File path) throws SegmenterException, IOException {

		FileInputStream fileIn = new FileInputStream(path);
		try {
			GZIPInputStream gzIn = new GZIPInputStream(
					new BufferedInputStream(fileIn));
			ObjectInputStream objectInputStream = new ObjectInputStream(gzIn);

			searchBatch = (SearchBatch) objectInputStream.readObject();
			BufferedReader br = new BufferedReader(new InputStreamReader(gzIn));

			inductionTokens = new ArrayList<String>();
			String line;
			while((line = br.readLine()) != null) {
				inductionTokens.add(line);
			}

			// Paradigms are rebuilt from the restored clusters, reusing the ids stored on them
			// during induction.
			allParadigms = new ArrayList<Paradigm>();
			for (BottomUpSearchResultCluster paradigm : searchBatch.getAllClusters()) {
				allParadigms.add(makeParadigm(paradigm));
			}

			inductionDone = true;
			// evidenceNetwork is not saved, so setEvidenceCorpus must run again before segmenting.
			evidenceDone = false;
		} catch (ClassNotFoundException e) {
			// This should never happen
			throw new Error(e);
		} finally {
			// Closing in finally releases the file even when reading or casting fails.
			fileIn.close();
		}

	}
}
