/*
 * Runs each corpus and answer-key utility end to end through its main method. Each test writes
 * UTF-8 input lines to a temporary folder, passes the paths as arguments, and compares the output
 * file line by line. The expected lines pin down the formats: which input lines are skipped, how
 * morphemes are marked with + and tags, how analyses of one word are joined with ", ", and in
 * which order words come out.
 */
package fensazo.morphologyChallengeUtilities;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilitiesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes one line per argument and returns the path as a string, the form the main methods
	 * take.
	 */
	private String write(String name, String... lines) throws IOException {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return file.getPath();
	}

	/**
	 * Only builds the path; the utility under test creates the file.
	 */
	private String out(String name) {
		return new File(folder.getRoot(), name).getPath();
	}

	private List<String> read(String path) throws IOException {
		return Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void morfessorProcessorWritesEachStemWithItsSuffixes() throws IOException {
		// Stems are written joined to the suffixes after them, with prefixes dropped, so do+ing+s
		// gives doings; the line without a leading count and the untagged "table" give nothing.
		String in = write("in", "3 un/PRE + do/STM + ing/SUF + s/SUF + re/PRE + play/STM", "no count here", "4 table",
				"2 walk/STM + ed/SUF");
		MorfessorProcessor.main(new String[] {in, out("out")});
		assertEquals(Arrays.asList("doings", "play", "walked"), read(out("out")));
	}

	@Test
	public void leaveOnlyFinalSuffixKeepsTheFinalSuffixApart() throws IOException {
		// The last /SUF morpheme stays apart and the rest joins into walk; the one-token line is
		// dropped, and undone, whose last morpheme is not a suffix, stays whole.
		String in = write("in", "walked walk/STM +ed/SUF", "lonetoken", "undone un/PRE do/STM +ne/STM");
		MorfessorProcessor_LeaveOnlyFinalSufix.main(new String[] {in, out("out")});
		assertEquals(Arrays.asList("walked\twalk +ed/SUF", "undone\tundone"), read(out("out")));
	}

	@Test
	public void morfessorToMorphoChallengeMarksPrefixesAndSuffixes() throws IOException {
		String in = write("in", "5 un/PRE + do/STM + ing/SUF");
		MorfessorToMorphoChallengeAnalysis.main(new String[] {in, out("out")});
		assertEquals(Arrays.asList("undoing\t+un/PRE do/STM +ing/SUF"), read(out("out")));
	}

	@Test
	public void malformedLineIsSkippedAndTheRestIsConverted() throws IOException {
		String in = write("in", "1 walk/STM + s/SUF", "no count here", "2 talk/STM + ed/SUF");
		MorfessorToMorphoChallengeAnalysis.main(new String[] {in, out("out")});
		assertEquals(Arrays.asList("walks\twalk/STM +s/SUF", "talked\ttalk/STM +ed/SUF"), read(out("out")));
	}

	@Test
	public void combinerJoinsTheTwoAnalysesOfEachWord() throws IOException {
		// Output comes sorted by word, and each line gives the Morfessor analysis before the
		// ParaMor one.
		String morfessor = write("morfessor", "walked\twalk/STM +ed/SUF", "dogs\tdog/STM +s/SUF");
		String paraMor = write("paramor", "walked\twalk +ed", "dogs\tdog +s");
		MorphoChallengeAnalysisCombiner.main(new String[] {morfessor, paraMor, out("out")});
		assertEquals(Arrays.asList("dogs\tdog/STM +s/SUF, dog +s", "walked\twalk/STM +ed/SUF, walk +ed"),
				read(out("out")));
	}

	@Test
	public void finalizerJoinsTheAnalysesOfThePiecesOfEachWord() throws IOException {
		// dog's is analyzed through its pieces dog and s from the analyses file, joined with ", ";
		// counts are dropped and the wordlist order is kept.
		String wordlist = write("wordlist", "12 walked", "3 dog's");
		String analyses = write("analyses", "walked walk +ed", "dog dog", "s +s");
		ParaMorFinalizer.main(new String[] {"-english", wordlist, analyses, out("out")});
		assertEquals(Arrays.asList("walked\twalk +ed", "dog's\tdog, +s"), read(out("out")));
	}

	@Test
	public void recombinerPutsPrefixesBeforeEveryAnalysisOfTheRoot() throws IOException {
		// Each ParaMor analysis of walked gets the un prefix, in either order, and play, absent
		// from the roots file, keeps its bare stem.
		String roots = write("roots", "walked walk +ed, walked");
		String morfessor = write("morfessor", "1 un/PRE + walk/STM + ed/SUF", "2 re/PRE + play/STM");
		RecombineParaMorAndMorfessorSegmentations.main(new String[] {roots, morfessor, out("out")});
		String[] wordAndAnalyses = read(out("out")).get(0).split("\t");
		assertEquals("unwalked", wordAndAnalyses[0]);
		assertEquals(new HashSet<String>(Arrays.asList("+un/PRE walk +ed", "+un/PRE walked")),
				new HashSet<String>(Arrays.asList(wordAndAnalyses[1].split(", "))));
		// ParaMor did not analyze "play", so it stands as its own analysis.
		assertEquals("replay\t+re/PRE play", read(out("out")).get(1));
	}

	@Test
	public void turkishOrthographyConvertsBothWays() throws IOException {
		// The expected lines show ç written as C and ğ as G, and the reverse run restores the
		// input.
		String in = write("in", "çiçek ağaç");
		Turkish_convertBetweenStandardAndMorphoChallenge2007Orthographies.main(
				new String[] {"-inputOrthography", "standard", in, out("mc")});
		assertEquals(Arrays.asList("CiCek aGaC"), read(out("mc")));
		Turkish_convertBetweenStandardAndMorphoChallenge2007Orthographies.main(
				new String[] {"-inputOrthography", "MorphoChallenge2007", out("mc"), out("standard")});
		assertEquals(Arrays.asList("çiçek ağaç"), read(out("standard")));
	}

	@Test
	public void uniqueTurkishCharsAreListedSorted() throws IOException {
		// Only lines with a leading count are read, and only their word field: abca and ça give a,
		// b, c and ç, each once, sorted with ç after c and a trailing space.
		String in = write("in", "1 abca x", "zzz", "2 ça");
		Turkish_extractAllUniqueTurkishCharsFromTurkishFreqFile.main(new String[] {in, out("out")});
		assertEquals(Arrays.asList("a b c ç "), read(out("out")));
	}

	@Test
	public void bareWordlistKeepsTheFirstField() throws IOException {
		// Leading spaces are dropped before the first field is taken.
		String in = write("in", "kitap 3 0.1", "  ev 2");
		Turkish_extractBareWordlist.main(new String[] {in, out("out")});
		assertEquals(Arrays.asList("kitap", "ev"), read(out("out")));
	}

	@Test
	public void morfessorStyleWordlistTurnsFrequenciesBackIntoCounts() throws IOException {
		// The line with no frequency is skipped; the two frequencies stand about three to one
		// (0.0000254 / 0.0000084773 ≈ 2.996), as do the counts 3 and 1.
		String in = write("in", "kitap x 0.0000254", "kalem x", "ev y 0.00000847732852929");
		Turkish_extractMorfessorStyleInputWordlist.main(new String[] {in, out("out")});
		assertEquals(Arrays.asList("3 kitap", "1 ev"), read(out("out")));
	}

	@Test
	public void kemalsAnalysesAreGroupedByWordform() throws IOException {
		// kitap's two analyses are joined though another line falls between them, and the double
		// space inside the first is lost.
		String in = write("in", "kitap kitap+Noun  +A3sg", "kalem", "kitap kitap+Verb", "ev ev+Noun");
		Turkish_kemalsMorphologicallyAnalysesToMorphoChallenge2007Style.main(new String[] {in, out("out")});
		assertEquals(Arrays.asList("", "kitap\tkitap +Noun +A3sg, kitap +Verb", "ev\tev +Noun"), read(out("out")));
	}

	@Test
	public void celexEnglishAnswerKey() throws IOException {
		// Fields are split at backslashes, and the runs of 19 backslashes pad the lemma lines with
		// empty fields. cats with code P gives +PL, Dog's is lowercased and given the genitive of
		// dog, and the three walked rows yield just two analyses.
		String types = write("types", "1 cats", "2 Dog's", "3 walked", "4 ghost");
		String lemmas = write("lemmas", "5\\cat\\" + "\\".repeat(19) + "(cat)[N]", "6\\dog\\" + "\\".repeat(19),
				"7\\walk\\" + "\\".repeat(19));
		// "walked" is both the past participle and the past; "ghost" names a lemma that is not listed.
		String wordforms = write("wordforms", "10\\cats\\3\\5\\P\\", "11\\Dog\\3\\6\\S\\", "12\\walked\\3\\7\\pa\\",
				"13\\walked\\3\\7\\a1S\\", "14\\walked\\3\\7\\a3S\\", "15\\ghost\\3\\99\\S\\");
		AnalyzeCelexEnglishIntoAMorphoChallengeAnswerKey.main(new String[] {types, lemmas, wordforms, out("out")});
		assertEquals(Arrays.asList("cats\tcat +PL", "dog's\tdog +GEN", "walked\twalk +PAST, walk +PCP2"), read(out("out")));
	}

	@Test
	public void celexGermanAnswerKey() throws IOException {
		// Haeuser with nP gives +PL and Hause with dS gives +DAT; the word is lowercased, but the
		// lemma keeps its capital.
		String lemmas = write("lemmas", "7\\Haus\\" + "\\".repeat(11) + "(Haus)[N]");
		String wordforms = write("wordforms", "100\\Haeuser\\1\\7\\nP", "101\\Hause\\1\\7\\dS");
		AnalyzeCelexGermanIntoAMorphoChallengeAnswerKey.main(new String[] {lemmas, wordforms, out("out")});
		assertEquals(Arrays.asList("haeuser\tHaus +PL", "hause\tHaus +DAT"), read(out("out")));
	}

	@Test
	public void celexGermanAnswerKeyForEmnlp2007() throws IOException {
		// This version lowercases the lemma and turns nP into the single feature nom_pl.
		String lemmas = write("lemmas", "7\\Haus\\rest");
		String wordforms = write("wordforms", "100\\Haeuser\\1\\7\\nP");
		AnalyzeCelexGermanIntoAMorphoChallengeAnswerKey_versionForEMNLP2007.main(
				new String[] {lemmas, wordforms, out("out")});
		assertEquals(Arrays.asList("haeuser\thaus +nom_pl"), read(out("out")));
	}

	@Test
	public void spanishAnswerKeysFromTheMacoLexicon() throws IOException {
		// xyz, absent from the lexicon, gets no line; the two outputs are named from the given
		// prefix and render the tag VMIP3S0 as one joined morpheme or as four separate features.
		String words = write("words", "habla", "casas", "xyz");
		String lexicon = write("lexicon", "hablar#VMIP3S0 habla", "casa#NCFP000 casas");
		AnalyzeASpanishWordlistIntoAMorphoChallengeAnswerKeyUsingMacoAndFreeLingData.main(
				new String[] {words, out("es"), lexicon});
		assertEquals(Arrays.asList("casas\tcasa +pl", "habla\thablar +indic_pres_3rd_sg"),
				read(out("es-morphemeLike.txt")));
		assertEquals(Arrays.asList("casas\tcasa +pl", "habla\thablar +indic +pres +3rd +sg"),
				read(out("es-featureLike.txt")));
	}

	@Test
	public void batchEvaluatorSummarizesEachSegmentationFile() throws Exception {
		String gold = write("gold.txt", "walks\twalk +PL", "talks\ttalk +PL", "walked\twalk +PAST", "jumped\tjump +PAST");
		String sampleWordPairs = new File("stubs/eval/sample_word_pairs.pl").getAbsolutePath();
		String evalMorphemes = new File("stubs/eval/eval_morphemes.pl").getAbsolutePath();
		// Runs the Perl stubs under stubs/eval, resolved from the working directory, and requires
		// the pair sampler to exit with status 0.
		assertEquals(0, new ProcessBuilder(sampleWordPairs, "-n", "100", "-refwords", gold, "-segmentations", gold,
				"-wordpairs", out("gold.pairs")).start().waitFor());
		folder.newFolder("segs");
		String same = write("segs/same-paramor.segmentation", read(gold).toArray(new String[0]));
		// Stems right, suffixes wrong: of the pairs drawn from it 2 of 4 share a gold morpheme, and
		// it joins 2 of the 6 gold pairs (both drawn on a stem).
		String wrong = write("segs/wrong-paramor.segmentation", "walks\twalk s", "talks\ttalk ed", "walked\twalk ed",
				"jumped\tjumped");

		// A second run over the same folder leaves out the files the first one wrote.
		for (int run = 0; run < 2; run++)
			MorphologyChallengeBatchEvaluator.main(new String[] {"-paramor", "-npairs", "100", "-npartitions", "1",
					out("segs"), sampleWordPairs, evalMorphemes, out("gold.pairs"), gold});

		List<String> summary = read(out("segs/evaluationSummary.csv"));
		// A first line plus one row for each of the two segmentation files.
		assertEquals(3, summary.size());
		assertEquals(same + ".evaluated, 1.0000, 0.0000, 1.0000, 0.0000, 1.0000, 0.0000, 1.0000, 0.0000, 1.0000, 0.0000, "
				+ "1.0000, 0.0000, 1.0000, 0.0000, 1.0000, 0.0000, 1.0000, 0.0000", summary.get(1));
		// The first, third and fifth values follow the counts above: 2/4 = 0.5000, 2/6 = 0.3333,
		// and their harmonic mean 2 × 0.5 × 0.3333 / 0.8333 = 0.4000.
		assertEquals(wrong + ".evaluated, 0.5000, 0.0000, 0.3333, 0.0000, 0.4000, 0.0000, 0.5000, 0.0000, 1.0000, 0.0000, "
				+ "0.6667, 0.0000, 0.0000, 0.0000, 0.0000, 0.0000, 0.0000, 0.0000", summary.get(2));
	}
}
