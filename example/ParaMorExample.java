/*
 * Reads the word list named by the first argument, induces paradigms from its tokens with a
 * ParaMor built from fixed settings, and prints them. It then segments each further argument,
 * saves the model to a temporary file, loads it into a second ParaMor and segments the second
 * argument again.
 */
import edu.cmu.cs.lti.avenue.morphology.ParaMor;
import edu.cmu.cs.lti.avenue.morphology.Paradigm;
import edu.cmu.cs.lti.avenue.morphology.Segmenter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Induces paradigms from a word list, segments the given words, and segments the first one again
 * with the model saved and loaded:
 *   java -cp target/classes example/ParaMorExample.java word-list.txt walking jumped
 */
public class ParaMorExample {

	public static void main(String[] args) throws Exception {
		// The file is decoded as UTF-8; after trim, splitting on runs of white space yields no
		// empty tokens, except that a blank file yields one empty token.
		String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		List<String> tokens = Arrays.asList(text.trim().split("\\s+"));

		Properties props = new Properties();
		props.setProperty("ParaMor.maxTypes", "100000");
		props.setProperty("ParaMor.preserveCase", "false");
		props.setProperty("ParaMor.languageName", "english");
		props.setProperty("ParaMor.throwOutDigits", "true");

		Segmenter segmenter = new ParaMor(props);
		segmenter.induceMorphology(tokens);
		for (Paradigm paradigm : segmenter.getAllParadigms())
			System.out.println("Paradigm " + paradigm);

		// Set after induction and before any segmentation; the reloaded segmenter below is given
		// the same tokens again.
		segmenter.setEvidenceCorpus(tokens);
		for (int i = 1; i < args.length; i++) {
			System.out.println(args[i] + " -> " + Arrays.toString(segmenter.getCombinedSegmentation(args[i]))
					+ " paradigms " + segmenter.getParadigms(args[i]));
		}

		File model = File.createTempFile("paraMorModel", ".gz");
		model.deleteOnExit();
		segmenter.saveSegmentationModel(model);
		Segmenter reloaded = new ParaMor(props);
		reloaded.loadSegmentationModel(model);
		reloaded.setEvidenceCorpus(tokens);
		// Needs at least two arguments, since args[1] is read here.
		System.out.println("After reloading: " + args[1] + " -> "
				+ Arrays.toString(reloaded.getCombinedSegmentation(args[1])));
	}
}
