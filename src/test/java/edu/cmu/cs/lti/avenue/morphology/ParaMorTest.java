/*
 * Exercises the ParaMor front end on sixty tokens, the bare, -s, -ed and -ing forms of fifteen
 * verb stems. It covers induction, segmentation and paradigm lookup against an evidence corpus,
 * saving and reloading a model, and the exceptions for calls made out of order. The tests call
 * induceMorphology or loadSegmentationModel first, then setEvidenceCorpus, then the lookups.
 * getCombinedSegmentation, setEvidenceCorpus and saveSegmentationModel throw before induction, and
 * getParadigms throws while no evidence corpus is set.
 */
package edu.cmu.cs.lti.avenue.morphology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParaMorTest {

	private static final String[] VERB_STEMS = {"walk", "jump", "play", "kill", "open", "paint", "help", "start",
			"rest", "turn", "learn", "call", "look", "talk", "stalk"};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static List<String> verbForms() {
		List<String> tokens = new ArrayList<String>();
		for (String stem : VERB_STEMS)
			tokens.addAll(Arrays.asList(stem, stem + "s", stem + "ed", stem + "ing"));
		return tokens;
	}

	private static Properties props() {
		Properties props = new Properties();
		props.setProperty("ParaMor.maxTypes", "100000");
		props.setProperty("ParaMor.preserveCase", "false");
		props.setProperty("ParaMor.languageName", "english");
		props.setProperty("ParaMor.throwOutDigits", "true");
		return props;
	}

	/**
	 * Each test builds its own model, so no state passes between tests.
	 */
	private static ParaMor induced() throws Exception {
		ParaMor paraMor = new ParaMor(props());
		paraMor.induceMorphology(verbForms());
		return paraMor;
	}

	@Test
	public void inducesTheVerbParadigmFromTheTokens() throws Exception {
		List<Paradigm> paradigms = induced().getAllParadigms();
		assertEquals(1, paradigms.size());
		// The expected affixes are sorted with Ø, the bare form's empty suffix, first; the stems
		// are checked against VERB_STEMS in sorted order.
		assertArrayEquals(new String[] {"Ø", "ed", "ing", "s"}, paradigms.get(0).getAffixes());
		assertEquals(Arrays.asList(VERB_STEMS).stream().sorted().toList(), Arrays.asList(paradigms.get(0).getStems()));
	}

	@Test
	public void segmentsKnownWordsAndLeavesUnknownOnesWhole() throws Exception {
		ParaMor paraMor = induced();
		// Neither evidence word was in training; climb with and without ing is what lets climbed
		// be cut as climb+ed.
		paraMor.setEvidenceCorpus(Arrays.asList("climb", "climbing"));
		assertArrayEquals(new String[] {"walk", "ing"}, paraMor.getCombinedSegmentation("walking"));
		assertArrayEquals(new String[] {"climb", "ed"}, paraMor.getCombinedSegmentation("climbed"));
		assertArrayEquals(new String[] {"table"}, paraMor.getCombinedSegmentation("table"));
		// "s" takes no other suffix of the paradigm, so "sing" is not cut.
		assertArrayEquals(new String[] {"sing"}, paraMor.getCombinedSegmentation("sing"));
	}

	@Test
	public void givesTheParadigmsThatExplainAWord() throws Exception {
		ParaMor paraMor = induced();
		// Even an empty evidence corpus must be set before getParadigms.
		paraMor.setEvidenceCorpus(new ArrayList<String>());
		List<Paradigm> paradigms = paraMor.getParadigms("jumped");
		assertEquals(1, paradigms.size());
		assertEquals(paraMor.getAllParadigms().get(0), paradigms.get(0));
		assertTrue(paraMor.getParadigms("table").isEmpty());
	}

	@Test
	public void aReloadedModelSegmentsAsBeforeSaving() throws Exception {
		File model = folder.newFile("model.gz");
		ParaMor saved = induced();
		saved.saveSegmentationModel(model);

		ParaMor reloaded = new ParaMor(props());
		reloaded.loadSegmentationModel(model);
		// Paradigms are compared by printed form, across two separate instances.
		assertEquals(saved.getAllParadigms().toString(), reloaded.getAllParadigms().toString());
		// Evidence of climb alone is enough here for climbing to be cut.
		reloaded.setEvidenceCorpus(Arrays.asList("climb"));
		assertArrayEquals(new String[] {"talk", "s"}, reloaded.getCombinedSegmentation("talks"));
		assertArrayEquals(new String[] {"climb", "ing"}, reloaded.getCombinedSegmentation("climbing"));
	}

	/**
	 * Passes only if the call throws a SegmenterException with exactly this message; any other
	 * exception escapes the test.
	 */
	private static void assertThrowsSegmenterException(String message, Callable call) throws Exception {
		try {
			call.run();
			fail("expected a SegmenterException");
		} catch (SegmenterException e) {
			assertEquals(message, e.getMessage());
		}
	}

	/**
	 * Lets the lambdas below throw checked exceptions, which Runnable does not allow.
	 */
	private interface Callable {
		void run() throws Exception;
	}

	@Test
	public void callsOutOfOrderThrowSegmenterException() throws Exception {
		ParaMor fresh = new ParaMor(props());
		assertThrowsSegmenterException("induceMorphology() must be called first.", () -> fresh.getCombinedSegmentation("walks"));
		assertThrowsSegmenterException("induceMorphology() must be called first.", () -> fresh.setEvidenceCorpus(verbForms()));
		assertThrowsSegmenterException("induceMorphology() must be called first.",
				() -> fresh.saveSegmentationModel(new File(folder.getRoot(), "never")));
		// getParadigms still throws after induction while no evidence corpus has been set.
		ParaMor induced = induced();
		assertThrowsSegmenterException("setEvidenceCorpus() must be called first.", () -> induced.getParadigms("walks"));
	}
}
