/*
 * Builds two Morpho Challenge style answer keys for a list of Spanish word forms by looking each
 * form up in a FreeLing Maco lexicon. main checks for three arguments, the constructor opens the
 * wordlist and both output files and loads the whole lexicon into a map keyed by word form,
 * analyze turns each listed word into an entry, and writeMorphoChallengeAnswerKeys prints and
 * closes both outputs, so the three steps must run in that order. Each entry collects analyses
 * from an exact lexicon match and from stripping a known clitic group off a stem read as an
 * infinitive or gerund. Every analysis keeps two tag lists, morpheme-like and feature-like, which
 * feed the two files line for line.
 */
package fensazo.morphologyChallengeUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the readers, the writers, the loaded lexicon and the computed entries for a single run;
 * the lexicon load and analyze close their readers and writeMorphoChallengeAnswerKeys closes the
 * writers, so an instance serves exactly one pass.
 */
public class AnalyzeASpanishWordlistIntoAMorphoChallengeAnswerKeyUsingMacoAndFreeLingData
{
	//
	// The file of Spanish word forms to analyze.
	// A single word form on each line.
	//
	private BufferedReader spanishWordlistToAnalyze_BufferedReader = null;

	//
	// The Spanish Morpho Challenge answer key output files:
	// one with morpheme-like tags ("-morphemeLike.txt")
	// and one with feature-like tags ("-featureLike.txt").
	//
	private PrintWriter morphoChallengeAnswerKey_morphemeLike_PrintWriter = null;
    /**
     * Opened by the constructor with ISO-8859-1 and autoflush, in step with the morpheme-like
     * writer: line n of each file describes the same word form, and both are closed together at
     * the end of writeMorphoChallengeAnswerKeys.
     */
    private PrintWriter morphoChallengeAnswerKey_featureLike_PrintWriter = null;

	//
	// The Spanish Maco lexicon from FreeLing.
	//
	private BufferedReader macoLexiconBufferedReader = null;

	//
	// A MacoWordFormData instance has a list of MacoAnalysis instances.
	//
	private static class MacoWordFormData
	{
		String wordform;
		/**
		 * Gets one pair for each lexicon line that lists this word form, in file order, so a line
		 * repeated in the lexicon adds the same pair twice; an entry is only created together with
		 * its first pair, so the list is never empty.
		 */
		List<MacoAnalysis> macoAnalyses = new ArrayList<MacoAnalysis>();

		public void addMacoAnalysis(MacoAnalysis macoAnalysis)
		{
			macoAnalyses.add(macoAnalysis);
		}

		@Override
		public String toString()
		{
			String toReturn = "";
			toReturn += wordform;
			for (MacoAnalysis macoAnalysis : macoAnalyses)
			{
				toReturn += " " + macoAnalysis.toString();
			}
			return toReturn;
		}
	}

	//
	// A MacoAnalysis instance is a (citationForm, macoFeatureString) pair.
	//
	private static class MacoAnalysis
	{
		String citationForm = null;		// i.e., "dar"
		String macoFeatureString = null;	// i.e., "VMIP2P0"

		private MacoAnalysis(String citationForm, String macoFeatureString)
		{
			this.citationForm = citationForm;
			this.macoFeatureString = macoFeatureString;
		}

		@Override
		public String toString()
		{
			// Renders the pair as citation form, "#", feature string, e.g. dar#VMN0000, which is
			// the layout of the first two fields of a lexicon line; used only in diagnostics on
			// stderr.
			return citationForm + "#" + macoFeatureString;
		}
	}


	//
	// A MorphoChallengeAnswerKeyEntry instance has a wordForm and a list of MorphoChallengeAnalysis instances.
	//
	private static class MorphoChallengeAnswerKeyEntry
	{
		/**
		 * The exact token taken from the wordlist, with case and accents kept; every lexicon
		 * lookup below uses it, or a stem cut from it, with exact, case-sensitive matching.
		 */
		String wordForm = null;
		/**
		 * A HashSet, so analyses that are equal under MorphoChallengeAnalysis.equals collapse into
		 * one, e.g. the same lexicon pair listed twice; the printed order of analyses follows
		 * hashing, not the order in which they were found.
		 */
		Set<MorphoChallengeAnalysis> morphoChallengeAnalyses = new HashSet<MorphoChallengeAnalysis>();

		//
		// Determine whether the MorphoChallengeAnswerKeyEntry is valid.
		// It becomes invalid if neither the complete word form nor a stem
		// with a stripped clitic group yielded any MorphoChallengeAnalysis.
		//
		private boolean isValid = true;


		//
		// Clitic groups that may be attached to a verb stem,
		// each mapped to the clitic features it contributes.
		//
		private Map<String, List<String>> cliticGroups = null;


		// Constructor
		public MorphoChallengeAnswerKeyEntry(String wordForm, Map<String, MacoWordFormData> macoLexiconByWordForm)
		{
			// The clitic map must exist before calculateMorphoChallengeAnalyses runs, since the
			// clitic pass iterates it; all analysis happens inside this constructor, so isValid is
			// final as soon as it returns.
			initClitics();
			this.wordForm = wordForm;
			calculateMorphoChallengeAnalyses(macoLexiconByWordForm);
		}


		/**
		 * The map is built anew for every entry. Keys are the suffix strings to try; values list
		 * the clitic tags, in the order the clitics appear in the suffix, that get appended to the
		 * stem's analysis, e.g. "semelo" gives +clitic_se +clitic_me +clitic_lo. Keys are pasted
		 * into a regular expression unescaped, so they must stay plain letters.
		 */
		private void initClitics()
		{
			cliticGroups = new HashMap<String, List<String>>();
			cliticGroups.put("lo",    	new ArrayList<String>());
			cliticGroups.put("los",   	new ArrayList<String>());
			cliticGroups.put("la",    	new ArrayList<String>());
			cliticGroups.put("las",   	new ArrayList<String>());
			cliticGroups.put("le",    	new ArrayList<String>());
			cliticGroups.put("les",   	new ArrayList<String>());
			cliticGroups.put("me",    	new ArrayList<String>());
			cliticGroups.put("te",    	new ArrayList<String>());
			cliticGroups.put("nos",   	new ArrayList<String>());
			cliticGroups.put("os",    	new ArrayList<String>());
			cliticGroups.put("se",    	new ArrayList<String>());

			cliticGroups.put("mela",  	new ArrayList<String>());
			cliticGroups.put("melas", 	new ArrayList<String>());
			cliticGroups.put("melo",  	new ArrayList<String>());
			cliticGroups.put("melos", 	new ArrayList<String>());
			cliticGroups.put("tela",  	new ArrayList<String>());
			cliticGroups.put("telas", 	new ArrayList<String>());
			cliticGroups.put("telo",  	new ArrayList<String>());
			cliticGroups.put("telos", 	new ArrayList<String>());
			cliticGroups.put("nosla", 	new ArrayList<String>());
			cliticGroups.put("noslas",	new ArrayList<String>());
			cliticGroups.put("noslo", 	new ArrayList<String>());
			cliticGroups.put("noslos", 	new ArrayList<String>());
			cliticGroups.put("osla",  	new ArrayList<String>());
			cliticGroups.put("oslas", 	new ArrayList<String>());
			cliticGroups.put("oslo",  	new ArrayList<String>());
			cliticGroups.put("oslos", 	new ArrayList<String>());

			cliticGroups.put("seme",  	new ArrayList<String>());
			cliticGroups.put("sete",  	new ArrayList<String>());
			cliticGroups.put("senos", 	new ArrayList<String>());
			cliticGroups.put("seos",  	new ArrayList<String>());
			cliticGroups.put("sela",  	new ArrayList<String>());
			cliticGroups.put("selas", 	new ArrayList<String>());
			cliticGroups.put("selo",  	new ArrayList<String>());
			cliticGroups.put("selos", 	new ArrayList<String>());
			cliticGroups.put("sele",  	new ArrayList<String>());
			cliticGroups.put("seles", 	new ArrayList<String>());
			cliticGroups.put("nosle", 	new ArrayList<String>());
			cliticGroups.put("nosles", 	new ArrayList<String>());
			cliticGroups.put("osle",  	new ArrayList<String>());
			cliticGroups.put("osles", 	new ArrayList<String>());
			cliticGroups.put("semela", 	new ArrayList<String>());
			cliticGroups.put("semelas", new ArrayList<String>());
			cliticGroups.put("semelo", 	new ArrayList<String>());
			cliticGroups.put("semelos", new ArrayList<String>());
			cliticGroups.put("setela", 	new ArrayList<String>());
			cliticGroups.put("setelas", new ArrayList<String>());
			cliticGroups.put("setelo", 	new ArrayList<String>());
			cliticGroups.put("setelos", new ArrayList<String>());
			cliticGroups.put("senosla",  new ArrayList<String>());
			cliticGroups.put("senoslas", new ArrayList<String>());
			cliticGroups.put("senoslo", 	 new ArrayList<String>());
			cliticGroups.put("senoslos", 	 new ArrayList<String>());
			cliticGroups.put("seosla",  	 new ArrayList<String>());
			cliticGroups.put("seoslas", 	 new ArrayList<String>());
			cliticGroups.put("seoslo",  	 new ArrayList<String>());
			cliticGroups.put("seoslos", 	 new ArrayList<String>());

			// Combined groups repeat the single clitic tags in surface order; adding a new group
			// needs both a put above and add calls here, since a group left with an empty list
			// would still match but contribute no clitic tags.
			cliticGroups.get("lo").add("+clitic_lo");
			cliticGroups.get("los").add("+clitic_los");
			cliticGroups.get("la").add("+clitic_la");
			cliticGroups.get("las").add("+clitic_las");
			cliticGroups.get("le").add("+clitic_le");
			cliticGroups.get("les").add("+clitic_les");
			cliticGroups.get("me").add("+clitic_me");
			cliticGroups.get("te").add("+clitic_te");
			cliticGroups.get("nos").add("+clitic_nos");
			cliticGroups.get("os").add("+clitic_os");
			cliticGroups.get("se").add("+clitic_se");
			cliticGroups.get("mela").add("+clitic_me");
			cliticGroups.get("mela").add("+clitic_la");
			cliticGroups.get("melas").add("+clitic_me");
			cliticGroups.get("melas").add("+clitic_las");
			cliticGroups.get("melo").add("+clitic_me");
			cliticGroups.get("melo").add("+clitic_lo");
			cliticGroups.get("melos").add("+clitic_me");
			cliticGroups.get("melos").add("+clitic_los");
			cliticGroups.get("tela").add("+clitic_te");
			cliticGroups.get("tela").add("+clitic_la");
			cliticGroups.get("telas").add("+clitic_te");
			cliticGroups.get("telas").add("+clitic_las");
			cliticGroups.get("telo").add("+clitic_te");
			cliticGroups.get("telo").add("+clitic_lo");
			cliticGroups.get("telos").add("+clitic_te");
			cliticGroups.get("telos").add("+clitic_los");
			cliticGroups.get("nosla").add("+clitic_nos");
			cliticGroups.get("nosla").add("+clitic_la");
			cliticGroups.get("noslas").add("+clitic_nos");
			cliticGroups.get("noslas").add("+clitic_las");
			cliticGroups.get("noslo").add("+clitic_nos");
			cliticGroups.get("noslo").add("+clitic_lo");
			cliticGroups.get("noslos").add("+clitic_nos");
			cliticGroups.get("noslos").add("+clitic_los");
			cliticGroups.get("osla").add("+clitic_os");
			cliticGroups.get("osla").add("+clitic_la");
			cliticGroups.get("oslas").add("+clitic_os");
			cliticGroups.get("oslas").add("+clitic_las");
			cliticGroups.get("oslo").add("+clitic_os");
			cliticGroups.get("oslo").add("+clitic_lo");
			cliticGroups.get("oslos").add("+clitic_os");
			cliticGroups.get("oslos").add("+clitic_los");
			cliticGroups.get("seme").add("+clitic_se");
			cliticGroups.get("seme").add("+clitic_me");
			cliticGroups.get("sete").add("+clitic_se");
			cliticGroups.get("sete").add("+clitic_te");
			cliticGroups.get("senos").add("+clitic_se");
			cliticGroups.get("senos").add("+clitic_nos");
			cliticGroups.get("seos").add("+clitic_se");
			cliticGroups.get("seos").add("+clitic_os");
			cliticGroups.get("sela").add("+clitic_se");
			cliticGroups.get("sela").add("+clitic_la");
			cliticGroups.get("selas").add("+clitic_se");
			cliticGroups.get("selas").add("+clitic_las");
			cliticGroups.get("selo").add("+clitic_se");
			cliticGroups.get("selo").add("+clitic_lo");
			cliticGroups.get("selos").add("+clitic_se");
			cliticGroups.get("selos").add("+clitic_los");
			cliticGroups.get("sele").add("+clitic_se");
			cliticGroups.get("sele").add("+clitic_le");
			cliticGroups.get("seles").add("+clitic_se");
			cliticGroups.get("seles").add("+clitic_les");
			cliticGroups.get("nosle").add("+clitic_nos");
			cliticGroups.get("nosle").add("+clitic_le");;
			cliticGroups.get("nosles").add("+clitic_nos");
			cliticGroups.get("nosles").add("+clitic_les");
			cliticGroups.get("osle").add("+clitic_os");
			cliticGroups.get("osle").add("+clitic_le");
			cliticGroups.get("osles").add("+clitic_os");
			cliticGroups.get("osles").add("+clitic_les");
			cliticGroups.get("semela").add("+clitic_se");
			cliticGroups.get("semela").add("+clitic_me");;
			cliticGroups.get("semela").add("+clitic_la");
			cliticGroups.get("semelas").add("+clitic_se");
			cliticGroups.get("semelas").add("+clitic_me");
			cliticGroups.get("semelas").add("+clitic_las");
			cliticGroups.get("semelo").add("+clitic_se");
			cliticGroups.get("semelo").add("+clitic_me");
			cliticGroups.get("semelo").add("+clitic_lo");
			cliticGroups.get("semelos").add("+clitic_se");
			cliticGroups.get("semelos").add("+clitic_me");
			cliticGroups.get("semelos").add("+clitic_los");
			cliticGroups.get("setela").add("+clitic_se");
			cliticGroups.get("setela").add("+clitic_te");
			cliticGroups.get("setela").add("+clitic_la");
			cliticGroups.get("setelas").add("+clitic_se");
			cliticGroups.get("setelas").add("+clitic_te");
			cliticGroups.get("setelas").add("+clitic_las");
			cliticGroups.get("setelo").add("+clitic_se");
			cliticGroups.get("setelo").add("+clitic_te");
			cliticGroups.get("setelo").add("+clitic_lo");
			cliticGroups.get("setelos").add("+clitic_se");
			cliticGroups.get("setelos").add("+clitic_te");
			cliticGroups.get("setelos").add("+clitic_los");
			cliticGroups.get("senosla").add("+clitic_se");
			cliticGroups.get("senosla").add("+clitic_nos");
			cliticGroups.get("senosla").add("+clitic_la");
			cliticGroups.get("senoslas").add("+clitic_se");
			cliticGroups.get("senoslas").add("+clitic_nos");
			cliticGroups.get("senoslas").add("+clitic_las");
			cliticGroups.get("senoslo").add("+clitic_se");
			cliticGroups.get("senoslo").add("+clitic_nos");
			cliticGroups.get("senoslo").add("+clitic_lo");
			cliticGroups.get("senoslos").add("+clitic_se");
			cliticGroups.get("senoslos").add("+clitic_nos");
			cliticGroups.get("senoslos").add("+clitic_los");
			cliticGroups.get("seosla").add("+clitic_se");
			cliticGroups.get("seosla").add("+clitic_os");
			cliticGroups.get("seosla").add("+clitic_la");
			cliticGroups.get("seoslas").add("+clitic_se");
			cliticGroups.get("seoslas").add("+clitic_os");
			cliticGroups.get("seoslas").add("+clitic_las");
			cliticGroups.get("seoslo").add("+clitic_se");
			cliticGroups.get("seoslo").add("+clitic_os");
			cliticGroups.get("seoslo").add("+clitic_lo");
			cliticGroups.get("seoslos").add("+clitic_se");
			cliticGroups.get("seoslos").add("+clitic_os");
			cliticGroups.get("seoslos").add("+clitic_los");

		}


		private void calculateMorphoChallengeAnalyses(Map<String, MacoWordFormData> macoLexiconByWordForm)
		{
			// The entry is invalid only if both the complete word form match
			// and every clitic group match fail to build an analysis.

			boolean completeMatchSucceeded = calculateCompleteMatchMorphoChallengeAnalyses(macoLexiconByWordForm);
			// Runs even when the complete match succeeded, so a word with its own lexicon entry
			// can also collect clitic readings in the same set; validity fails only when both
			// passes added nothing.
			boolean cliticMatchSucceeded = calculateCliticMatchingMorphoChallengeAnalyses(macoLexiconByWordForm);

			if (!completeMatchSucceeded && !cliticMatchSucceeded)
			{
				isValid = false;
			}
		}


		//
		// calculateCompleteMatchMorphoChallengeAnalyses(...)
		//
		// Returns true if it was successful
		//
		private boolean calculateCompleteMatchMorphoChallengeAnalyses(Map<String, MacoWordFormData> macoLexiconByWordForm)
		{
			// A word absent from the lexicon is not an error here; it just leaves the decision to
			// the clitic pass.
			if (!macoLexiconByWordForm.containsKey(wordForm))
			{
				return false;
			}
			MacoWordFormData macoWordFormData = macoLexiconByWordForm.get(wordForm);
			boolean successfullyBuiltAMorphoChallengeAnalysis = false;
			// Each lexicon pair gets its own fresh analysis object. incorporate returns true on
			// every path, so every pair listed for the word form becomes an analysis and this pass
			// succeeds whenever the word is in the lexicon.
			for (MacoAnalysis macoAnalysis : macoWordFormData.macoAnalyses)
			{
				MorphoChallengeAnalysis morphoChallengeAnalysis = new MorphoChallengeAnalysis();
				boolean successfullyIncorporated = morphoChallengeAnalysis.incorporate(macoAnalysis, macoLexiconByWordForm);
				if (successfullyIncorporated)
				{
					successfullyBuiltAMorphoChallengeAnalysis = true;
					morphoChallengeAnalyses.add(morphoChallengeAnalysis);
				}
			}
			if (successfullyBuiltAMorphoChallengeAnalysis)
			{
				return true;
			}
			else
			{
				System.err.println();
				System.err.println("Odd... failed to successfully build a Morpho Challenge Analysis");
				System.err.println("  for the word form: " + wordForm);
				return false;
			}
		}


		//
		// calculateCliticMatchingMorphoChallengeAnalyses(...)
		//
		// Returns true if it was successful
		//
		private boolean calculateCliticMatchingMorphoChallengeAnalyses(Map<String, MacoWordFormData> macoLexiconByWordForm)
		{
			boolean successfullyBuiltAMorphoChallengeAnalysis = false;
			Pattern cliticGroupPattern = null;
			Matcher cliticGroupMatcher = null;
			// Groups are tried independently in HashMap order and a word can match several, e.g.
			// "dándoselo" ends with both "lo" and "selo"; every group whose stem is found and
			// accepted adds its own analyses to the same set.
			for (String cliticGroup : cliticGroups.keySet())
			{
				// The greedy (.*) before the anchored suffix makes the stem everything in front of
				// the group, so "dármelo" with the group "melo" gives the stem "dár" and with "lo"
				// gives "dárme"; a new Pattern is compiled for each group on each word.
				cliticGroupPattern = Pattern.compile("^(.*)"+cliticGroup+"$");
				cliticGroupMatcher = cliticGroupPattern.matcher(wordForm);
				boolean matched = cliticGroupMatcher.matches();
				if (matched)
				{
					String stem = cliticGroupMatcher.group(1);
					// The accent-stripped stem is tried only when the stem as written is missing;
					// a stem that is present, even with only non-verb readings, is never retried
					// without accents.
					if (!macoLexiconByWordForm.containsKey(stem))
					{
						// Maybe we need to strip the accents (i.e., [áéí]) from the stem
						stem = stem.replaceAll("á", "a");
						// Only á, é and í are mapped back to plain vowels; ó, ú and capital
						// accented letters stay as they are. Example: "dármelo" with "melo" gives
						// "dár", which becomes "dar" here.
						stem = stem.replaceAll("é", "e");
						stem = stem.replaceAll("í", "i");
						if (!macoLexiconByWordForm.containsKey(stem))
						{
							// Neither spelling of the stem is in the lexicon, so this group
							// contributes nothing for this word and the loop moves to the next
							// group.
							continue;
						}
						// Reports the stripped stem that was found, together with the original
						// word form, on stderr.
						System.err.println("After stripping accents, we found a clitic match for: " + stem +
										   " from: " +wordForm);
						System.err.println();
					}
					MacoWordFormData macoWordFormDataOfStem = macoLexiconByWordForm.get(stem);
					// Each reading of the stem is judged on its own, so a stem with a verb reading
					// and a noun reading yields analyses only from the readings that pass the
					// check below.
					for (MacoAnalysis macoAnalysisOfStem : macoWordFormDataOfStem.macoAnalyses)
					{
						if (!stemAllowsCliticAttachment(macoAnalysisOfStem))
						{
							// Non-verb readings and verb tags not exactly seven characters long
							// are skipped silently; the stderr report appears only for
							// seven-character verb tags whose mood letter is none of I, S, M or P,
							// since N and G have already passed the check.
							if (macoAnalysisOfStem.macoFeatureString.matches("V......"))
							{
							if 	(!macoAnalysisOfStem.macoFeatureString.matches("V.I....") &&
								 !macoAnalysisOfStem.macoFeatureString.matches("V.S....") &&
								 !macoAnalysisOfStem.macoFeatureString.matches("V.M....") &&
								 !macoAnalysisOfStem.macoFeatureString.matches("V.P...."))
							{
								System.err.println();
								System.err.println(wordForm + " matched the clitic group: " + cliticGroup);
								System.err.println(" but the stem: " + stem + " analyzed as: " + macoAnalysisOfStem.toString());
								System.err.println(" does not permit clitic attachment");
								System.err.println();
							}
							}
							continue;
						}
						// The analysis starts from the stem's own lemma and tags and then gets the
						// group's clitic tags appended; e.g. if "dando" is listed as dar#VMG0000,
						// "dándoselo" with the group "selo" gets dar +gerund +clitic_se +clitic_lo
						// in both lists.
						MorphoChallengeAnalysis morphoChallengeAnalysis = new MorphoChallengeAnalysis();
						boolean successfullyIncorporated = morphoChallengeAnalysis.incorporate(macoAnalysisOfStem, macoLexiconByWordForm);

						morphoChallengeAnalysis.addFeatures(cliticGroups.get(cliticGroup));
						if (successfullyIncorporated)
						{
							successfullyBuiltAMorphoChallengeAnalysis = true;
							morphoChallengeAnalyses.add(morphoChallengeAnalysis);
						}
					}
				}
			}
			// True when at least one group, through any stem reading, added an analysis to the
			// set.
			if (successfullyBuiltAMorphoChallengeAnalysis)
			{
				return true;
			}
			else
			{
				return false;
			}
		}


		/**
		 * Accepts only seven-character verb tags whose third letter marks an infinitive (N) or a
		 * gerund (G), e.g. VMN0000 or VMG0000; finite forms, participles, other parts of speech
		 * and tags of other lengths are refused.
		 */
		private boolean stemAllowsCliticAttachment(MacoAnalysis macoAnalysisOfStem)
		{
			if (macoAnalysisOfStem.macoFeatureString.matches("V.N....") ||
				macoAnalysisOfStem.macoFeatureString.matches("V.G....")	)
			{
				return true;
			}
			return false;
		}


		/**
		 * Builds one answer-key line: the word form, a tab, then each analysis as space-separated
		 * tags, analyses joined by ", ", e.g. "dármelo<TAB>dar +inf +clitic_me +clitic_lo".
		 * Entries that reach the writer always have at least one analysis, since isValid stays
		 * true only when one was added.
		 */
		public String getMorphoChallengeAnalyses_morphemeLike()
		{
			String toReturn = "";

			// First, the word form and a tab character
			toReturn += wordForm + "\t";

			// Now, the answer keys, on a single line, separated by ", "
			boolean first = true;
			for (MorphoChallengeAnalysis morphoChallengeAnalysis : morphoChallengeAnalyses)
			{
				if (first)
				{
					first = false;
				}
				else
				{
					toReturn += ", ";
				}
 				toReturn += morphoChallengeAnalysis.getMorphemeLikeString();
			}
			return toReturn;
		}


		/**
		 * Same layout as the morpheme-like line and iterates the same unchanged set, so the
		 * analyses appear in the same order on the matching lines of the two files.
		 */
		public String getMorphoChallengeAnalyses_featureLike()
		{
			String toReturn = "";

			// First, the word form and a tab character
			toReturn += wordForm + "\t";

			// Now, the answer keys, on a single line, separated by ", "
			boolean first = true;
			for (MorphoChallengeAnalysis morphoChallengeAnalysis : morphoChallengeAnalyses)
			{
				if (first)
				{
					first = false;
				}
				else
				{
					toReturn += ", ";
				}
 				toReturn += morphoChallengeAnalysis.getFeatureLikeString();
			}
			return toReturn;
		}


		/**
		 * Joins the two answer-key lines with the platform line separator; the writer calls the
		 * two getters directly, so this is for diagnostics only.
		 */
		@Override
		public String toString()
		{
			String toReturn = "";
			toReturn += getMorphoChallengeAnalyses_morphemeLike();
			toReturn += String.format("%n");
			toReturn += getMorphoChallengeAnalyses_featureLike();
			return toReturn;
		}
	}


	//
	// A single Morpho Challenge analysis of a word form: the citation form
	// followed by space separated tags, where tags begin with "+".
	//
	private static class MorphoChallengeAnalysis
	{
		//
		// These are the +morpheme-like features that get output to the "-morphemeLike.txt" answer key.
		//
		List<String> features_morphemeLike = new ArrayList<String>();

		//
		// These are the +feature-like features that get output to the "-featureLike.txt" answer key.
		//
		List<String> features_featureLike = new ArrayList<String>();


		/**
		 * Tag spellings shared by both lists; when a finite verb's tags are folded into one
		 * morpheme-like tag, the leading "+" of each tense, person and number tag is turned into
		 * "_".
		 */
		private static final String SINGULAR = "+sg";
		private static final String PLURAL = "+pl";
		private static final String FIRST_PERSON = "+1st";
		private static final String SECOND_PERSON = "+2nd";
		private static final String THIRD_PERSON = "+3rd";
		private static final String MASCULINE = "+masc";
		private static final String FEMININE = "+fem";
		private static final String INDICATIVE = "+indic";
		private static final String SUBJUNCTIVE = "+subjunc";
		private static final String IMPERATIVE = "+imperative";
		private static final String INFINITIVE = "+inf";
		private static final String GERUND = "+gerund";
		private static final String PARTICIPLE = "+part";
		private static final String PRESENT = "+pres";
		private static final String IMPERFECT = "+imperf";
		private static final String FUTURE = "+future";
		private static final String PAST = "+past";
		private static final String CONDITIONAL = "+cond";


		/**
		 * The lists start empty; incorporate must be called before addFeatures so that the
		 * citation form becomes the first element of both lists.
		 */
		public MorphoChallengeAnalysis()
		{

		}


		/**
		 * Appends the same tags to both lists; it is used for clitic tags after incorporate, so
		 * they always follow the part-of-speech tags.
		 */
		public void addFeatures(List<String> features)
		{
			features_morphemeLike.addAll(features);
			features_featureLike.addAll(features);
		}


		/**
		 * Dispatches on the first letter of the feature string, since each pattern must match the
		 * whole string; only the first matching branch runs. The per-part-of-speech patterns also
		 * require a fixed tag length, so a tag of unexpected length gets nothing but the citation
		 * form.
		 */
		public boolean incorporate(MacoAnalysis macoAnalysis, Map<String, MacoWordFormData> macoLexiconByWordForm)
		{
			// Add the words's citation form
			incorporateCitationForm(macoAnalysis, macoLexiconByWordForm);

			// Then the features marked for the part of speech
			if (macoAnalysis.macoFeatureString.matches("A.*"))
			{
				incorporateMorphoSyntacticFeaturesMarkedOnAdjective(macoAnalysis.macoFeatureString);
			}
			else if (macoAnalysis.macoFeatureString.matches("R.*"))
			{
				incorporateMorphoSyntacticFeaturesMarkedOnAdverb(macoAnalysis.macoFeatureString);
			}
			else if (macoAnalysis.macoFeatureString.matches("D.*"))
			{
				incorporateMorphoSyntacticFeaturesMarkedOnDeterminer(macoAnalysis.macoFeatureString);
			}
			else if (macoAnalysis.macoFeatureString.matches("N.*"))
			{
				incorporateMorphoSyntacticFeaturesMarkedOnNoun(macoAnalysis.macoFeatureString);
			}
			else if (macoAnalysis.macoFeatureString.matches("V.*"))
			{
				incorporateMorphoSyntacticFeaturesMarkedOnVerb(macoAnalysis.macoFeatureString);
			}
			else if (macoAnalysis.macoFeatureString.matches("P.*"))
			{
				incorporateMorphoSyntacticFeaturesMarkedOnPronoun(macoAnalysis.macoFeatureString);
			}
			else if (macoAnalysis.macoFeatureString.matches("C.*"))
			{
				incorporateMorphoSyntacticFeaturesMarkedOnConjunction(macoAnalysis.macoFeatureString);
			}
			else if (macoAnalysis.macoFeatureString.matches("I.*"))
			{
				incorporateMorphoSyntacticFeaturesMarkedOnInterjection(macoAnalysis.macoFeatureString);
			}
			else if (macoAnalysis.macoFeatureString.matches("S.*"))
			{
				incorporateMorphoSyntacticFeaturesMarkedOnPreposition(macoAnalysis.macoFeatureString);
			}
			else if (macoAnalysis.macoFeatureString.matches("Y.*"))
			{
				// Punctuation adds no features
			}
			else
			{
				// An unknown first letter is reported but still counts as a success, leaving an
				// analysis that holds only the citation form.
				System.err.println(" OOPS. We matched some strange thing in the maco lexicon:");
				System.err.println();
				System.err.println(macoAnalysis.toString());
				System.err.println();
				System.err.println();
			}
			return true;
		}


		/**
		 * The citation form goes first in both lists, which makes it the first word of each
		 * printed analysis.
		 */
		private void incorporateCitationForm(MacoAnalysis macoAnalysis, Map<String, MacoWordFormData> macoLexiconByWordForm)
		{
			//
			// Add the words's citation form
			//
			features_morphemeLike.add(macoAnalysis.citationForm);
			features_featureLike.add(macoAnalysis.citationForm);
		}


		/**
		 * Needs a six-character tag; the fourth letter is gender and the fifth number. Example:
		 * "AQ0FP0" gives +fem +pl, while "AQ0CS0" adds nothing, because singular number is never
		 * tagged.
		 */
		private void incorporateMorphoSyntacticFeaturesMarkedOnAdjective(String macoFeatureString)
		{
			// A..M.. masculine, A..F.. feminine, A...P. plural

			if (macoFeatureString.matches("A..M.."))
			{
				features_morphemeLike.add(MASCULINE);
				features_featureLike.add(MASCULINE);
			}
			if (macoFeatureString.matches("A..F.."))
			{
				features_morphemeLike.add(FEMININE);
				features_featureLike.add(FEMININE);
			}
			if (macoFeatureString.matches("A...P."))
			{
				features_morphemeLike.add(PLURAL);
				features_featureLike.add(PLURAL);
			}
		}


		private void incorporateMorphoSyntacticFeaturesMarkedOnAdverb(String macoFeatureString)
		{
			// Adverbs add no features
		}

		/**
		 * Same six-character layout as adjectives: singular number and gender letters other than M
		 * or F add nothing, so "DA0MS0" gives just +masc.
		 */
		private void incorporateMorphoSyntacticFeaturesMarkedOnDeterminer(String macoFeatureString)
		{
			// D..M.. masculine, D..F.. feminine, D...P. plural

			if (macoFeatureString.matches("D..M.."))
			{
				features_morphemeLike.add(MASCULINE);
				features_featureLike.add(MASCULINE);
			}
			if (macoFeatureString.matches("D..F.."))
			{
				features_morphemeLike.add(FEMININE);
				features_featureLike.add(FEMININE);
			}
			if (macoFeatureString.matches("D...P."))
			{
				features_morphemeLike.add(PLURAL);
				features_featureLike.add(PLURAL);
			}
		}

		/**
		 * Needs a seven-character tag whose fourth letter is P; e.g. "NCMP000" gives +pl, and
		 * "NCFS000" adds nothing since gender is not tagged on nouns.
		 */
		private void incorporateMorphoSyntacticFeaturesMarkedOnNoun(String macoFeatureString)
		{
			// Only plural number is marked on nouns: N..P...

			if (macoFeatureString.matches("N..P..."))
			{
				features_morphemeLike.add(PLURAL);
				features_featureLike.add(PLURAL);
			}
		}

		private void incorporateMorphoSyntacticFeaturesMarkedOnVerb(String macoFeatureString)
		{
			//
			// Finite moods (V.I.... indicative, V.S.... subjunctive, V.M.... imperative)
			// gather mood, tense, person and number into a single morpheme-like tag,
			// i.e., "+indic_pres_3rd_sg".
			//
			// Infinitives (V.N....), gerunds (V.G....) and participles (V.P....)
			// get their features as separate morpheme-like tags.
			//
			// Position 4 is tense, position 5 person, position 6 number and position 7 gender.
			//

			boolean buildMorphemeLikeFeatureString = false;
    		// Only the finite moods fold into one combined tag; this flag decides, for every later
    		// letter, whether the tag is appended to that combined string or emitted on its own.
    		if (macoFeatureString.matches("V.I....") ||
    			macoFeatureString.matches("V.S....") ||
    			macoFeatureString.matches("V.M...."))
    		{
    			buildMorphemeLikeFeatureString = true;
    		}


			// Traced for "VMSI1P0": the combined tag grows from +subjunc to +subjunc_imperf,
			// +subjunc_imperf_1st and +subjunc_imperf_1st_pl, while the feature-like list gets
			// +subjunc +imperf +1st +pl as separate tags.
			String morphemeLikeFeatureString = "";

    		if (macoFeatureString.matches("V.I...."))
    		{
				morphemeLikeFeatureString += INDICATIVE;
				features_featureLike.add(INDICATIVE);
    		}

			if (macoFeatureString.matches("V.S...."))
			{
				morphemeLikeFeatureString += SUBJUNCTIVE;
				features_featureLike.add(SUBJUNCTIVE);
			}
			if (macoFeatureString.matches("V.M...."))
			{
				morphemeLikeFeatureString += IMPERATIVE;
				features_featureLike.add(IMPERATIVE);
			}

			// Non-finite moods put their mood tag straight into both lists, because no combined
			// tag is built for them.
			if (macoFeatureString.matches("V.N...."))
			{
				features_morphemeLike.add(INFINITIVE);
				features_featureLike.add(INFINITIVE);
			}
			if (macoFeatureString.matches("V.G...."))
			{
				features_morphemeLike.add(GERUND);
				features_featureLike.add(GERUND);
			}
			if (macoFeatureString.matches("V.P...."))
			{
				features_morphemeLike.add(PARTICIPLE);
				features_featureLike.add(PARTICIPLE);
			}


			// Tense and person letters are expected only on finite forms; on a non-finite form
			// they print a diagnostic and reach only the feature-like list.
			if (macoFeatureString.matches("V..P..."))
			{
				if (buildMorphemeLikeFeatureString)
				{
					String feature = PRESENT.replaceAll("\\+","_");
					morphemeLikeFeatureString += feature;
				}
				else
				{
					System.err.println("Should never get here!! (present)");
				}
				features_featureLike.add(PRESENT);
			}
			if (macoFeatureString.matches("V..I..."))
			{
				if (buildMorphemeLikeFeatureString)
				{
					String feature = IMPERFECT.replaceAll("\\+","_");
					morphemeLikeFeatureString += feature;
				}
				else
				{
					System.err.println("Should never get here!! (imperfect)");
				}
				features_featureLike.add(IMPERFECT);
			}
			if (macoFeatureString.matches("V..F..."))
			{
				if (buildMorphemeLikeFeatureString)
				{
					String feature = FUTURE.replaceAll("\\+","_");
					morphemeLikeFeatureString += feature;
				}
				else
				{
					System.err.println("Should never get here!! (future)");
				}
				features_featureLike.add(FUTURE);
			}
			if (macoFeatureString.matches("V..S..."))
			{
				if (buildMorphemeLikeFeatureString)
				{
					String feature = PAST.replaceAll("\\+","_");
					morphemeLikeFeatureString += feature;
				}
				else
				{
					System.err.println("Should never get here!! (past)");
				}
				features_featureLike.add(PAST);
			}
			if (macoFeatureString.matches("V..C..."))
			{
				if (buildMorphemeLikeFeatureString)
				{
					String feature = CONDITIONAL.replaceAll("\\+","_");
					morphemeLikeFeatureString += feature;
				}
				else
				{
					System.err.println("Should never get here!! (conditional)");
				}
				features_featureLike.add(CONDITIONAL);
			}
			if (macoFeatureString.matches("V...1.."))
			{
				if (buildMorphemeLikeFeatureString)
				{
					String feature = FIRST_PERSON.replaceAll("\\+","_");
					morphemeLikeFeatureString += feature;
				}
				else
				{
					System.err.println("Should never get here!! (first person)");
				}
				features_featureLike.add(FIRST_PERSON);
			}
			if (macoFeatureString.matches("V...2.."))
			{
				if (buildMorphemeLikeFeatureString)
				{
					String feature = SECOND_PERSON.replaceAll("\\+","_");
					morphemeLikeFeatureString += feature;
				}
				else
				{
					System.err.println("Should never get here!! (second person)");
				}
				features_featureLike.add(SECOND_PERSON);
			}
			if (macoFeatureString.matches("V...3.."))
			{
				if (buildMorphemeLikeFeatureString)
				{
					String feature = THIRD_PERSON.replaceAll("\\+","_");
					morphemeLikeFeatureString += feature;
				}
				else
				{
					System.err.println("Should never get here!! (third person)");
				}
				features_featureLike.add(THIRD_PERSON);
			}
			// Singular becomes "_sg" in the combined tag of finite forms; infinitives and gerunds
			// get +sg only in the feature-like list, and participles get no number tag, so
			// "VMP00SF" gives +part +fem in both lists.
			if (macoFeatureString.matches("V....S."))
			{
				if (buildMorphemeLikeFeatureString)
				{
					String feature = SINGULAR.replaceAll("\\+","_");
					morphemeLikeFeatureString += feature;
				}
				if (!macoFeatureString.matches("V.P...."))
				{
					features_featureLike.add(SINGULAR);
				}
			}
			// Unlike singular, plural on a non-finite form goes to both lists, so "VMP00PM" gives
			// +part +pl +masc in both lists.
			if (macoFeatureString.matches("V....P."))
			{
				if (buildMorphemeLikeFeatureString)
				{
					String feature = PLURAL.replaceAll("\\+","_");
					morphemeLikeFeatureString += feature;
				}
				else
				{
					features_morphemeLike.add(PLURAL);
				}
				features_featureLike.add(PLURAL);
			}
			// A gender letter on a finite form prints a diagnostic and is kept only in the
			// feature-like list; on participles it goes to both lists.
			if (macoFeatureString.matches("V.....M"))
			{
				if (buildMorphemeLikeFeatureString)
				{
					// This should never arise!!!
					System.err.println("Should never get here!! (masculine)");
				}
				else
				{
					features_morphemeLike.add(MASCULINE);
				}
				features_featureLike.add(MASCULINE);
			}
			if (macoFeatureString.matches("V.....F"))
			{
				if (buildMorphemeLikeFeatureString)
				{
					// This should never arise!!!
					System.err.println("Should never get here!! (feminine)");
				}
				else
				{
					features_morphemeLike.add(FEMININE);
				}
				features_featureLike.add(FEMININE);
			}


			// Added last, so for a finite verb the morpheme-like list ends up as the citation form
			// plus exactly one combined tag, e.g. "dar +indic_fut..." style strings; a finite tag
			// whose other letters are all 0 leaves just the mood tag.
			if (buildMorphemeLikeFeatureString)
			{
				features_morphemeLike.add(morphemeLikeFeatureString);
			}
		}


		/**
		 * Needs an eight-character tag; the fourth letter is gender and the fifth number, so
		 * "PP3FP000" gives +fem +pl.
		 */
		private void incorporateMorphoSyntacticFeaturesMarkedOnPronoun(String macoFeatureString)
		{
			// P..M.... masculine, P..F.... feminine, P...P... plural

			if (macoFeatureString.matches("P..M...."))
			{
				features_morphemeLike.add(MASCULINE);
				features_featureLike.add(MASCULINE);
			}
			if (macoFeatureString.matches("P..F...."))
			{
				features_morphemeLike.add(FEMININE);
				features_featureLike.add(FEMININE);
			}
			if (macoFeatureString.matches("P...P..."))
			{
				features_morphemeLike.add(PLURAL);
				features_featureLike.add(PLURAL);
			}
		}

		private void incorporateMorphoSyntacticFeaturesMarkedOnConjunction(String macoFeatureString)
		{
			// Conjunctions add no features
		}

		private void incorporateMorphoSyntacticFeaturesMarkedOnInterjection(String macoFeatureString)
		{
			// Interjections add no features
		}

		private void incorporateMorphoSyntacticFeaturesMarkedOnPreposition(String macoFeatureString)
		{
			// Prepositions add no features
		}


		/**
		 * Joins the morpheme-like list with single spaces, e.g. ["dar", "+inf", "+clitic_me"]
		 * becomes "dar +inf +clitic_me"; an empty list gives an empty string.
		 */
		public String getMorphemeLikeString()
		{
			String morphoChallengeAnalysisString = "";
			boolean first = true;
			for (String feature : features_morphemeLike)
			{
				if (first)
				{
					first = false;
				}
				else
				{
					morphoChallengeAnalysisString += " ";
				}
				morphoChallengeAnalysisString += feature;
			}
			return morphoChallengeAnalysisString;
		}


		/**
		 * Same join over the feature-like list, so the citation form also leads each feature-like
		 * analysis.
		 */
		public String getFeatureLikeString()
		{
			String morphoChallengeAnalysisString = "";
			boolean first = true;
			for (String feature : features_featureLike)
			{
				if (first)
				{
					first = false;
				}
				else
				{
					morphoChallengeAnalysisString += " ";
				}
				morphoChallengeAnalysisString += feature;
			}
			return morphoChallengeAnalysisString;
		}


		@Override
		public String toString()
		{
			String toReturn = "";

			 // First the answer keys' morpheme-like tags
			toReturn += getMorphemeLikeString();

			toReturn += String.format("%n");

	 		// Now, the answer keys' feature-like tags
  			toReturn += getFeatureLikeString();

			return toReturn;
		}


		/**
		 * The product of the two list hash codes; analyses built from the same lexicon pair with
		 * the same clitic tags have identical lists, hash alike and are kept once in the entry's
		 * HashSet.
		 */
		@Override
		public int hashCode()
		{
			return features_morphemeLike.hashCode() * features_featureLike.hashCode();
		}


		/**
		 * Compares each pair of lists by mutual containsAll, so two analyses match when their
		 * lists hold the same strings, whatever their order or repeats.
		 */
		@Override
		public boolean equals(Object o)
		{
			// must be a MorphoChallengeAnalysis instance to have any chance to be equal
			if (!(o instanceof MorphoChallengeAnalysis))
			{
				return false;
			}
			MorphoChallengeAnalysis that = (MorphoChallengeAnalysis)o;

			// Now check that they contain the same features_morphemeLike
			if (!this.features_morphemeLike.containsAll(that.features_morphemeLike))
			{
				return false;
			}
			if (!that.features_morphemeLike.containsAll(this.features_morphemeLike))
			{
				return false;
			}

			// And now check that they contain the same features_featureLike
			if (!this.features_featureLike.containsAll(that.features_featureLike))
			{
				return false;
			}
			if (!that.features_featureLike.containsAll(this.features_featureLike))
			{
				return false;
			}

			return true;
		}
	}


	// The Maco analyses read from the maco lexicon, by word form
	private Map<String, MacoWordFormData> macoLexiconByWordForm = new TreeMap<String, MacoWordFormData>();

	// A mapping of Spanish word forms to their Morpho Challenge Answer Keys
	private Map<String, MorphoChallengeAnswerKeyEntry> morphoChallengeAnswerKeyEntriesByWordForm = new TreeMap<String, MorphoChallengeAnswerKeyEntry>();


	//
	// Constructor taking a File object for the Spanish wordlist to Analyze
	//                    a prefix for the answer key files to be built
	//                    a Freeling Maco Lexicon File
	//
	public AnalyzeASpanishWordlistIntoAMorphoChallengeAnswerKeyUsingMacoAndFreeLingData(File spanishWordlistFileToAnalyze,
																						String prefixToMorphoChallengeAnswerKeyFileNames,
																						File macoLexiconFile)
	throws IOException
	{
		// Order matters: the wordlist reader and both output files are opened first, and
		// FileOutputStream replaces any existing file, so output files are emptied even before the
		// lexicon is read. With the prefix "out/es" the files are "out/es-morphemeLike.txt" and
		// "out/es-featureLike.txt".
		spanishWordlistToAnalyze_BufferedReader = openFileForReading(spanishWordlistFileToAnalyze);
		File morphoChallengeAnswerKeyFile = new File(prefixToMorphoChallengeAnswerKeyFileNames + "-morphemeLike.txt");
		// Both answer keys are written in ISO-8859-1, the same charset the inputs are read with,
		// so accented letters pass through with the same bytes.
		morphoChallengeAnswerKey_morphemeLike_PrintWriter = openFileForWriting(morphoChallengeAnswerKeyFile, "ISO-8859-1");
		morphoChallengeAnswerKeyFile = new File(prefixToMorphoChallengeAnswerKeyFileNames + "-featureLike.txt");
		morphoChallengeAnswerKey_featureLike_PrintWriter = openFileForWriting(morphoChallengeAnswerKeyFile, "ISO-8859-1");

		macoLexiconBufferedReader = openFileForReading(macoLexiconFile);

		// The whole lexicon is loaded here, before analyze runs, because every entry's lookups and
		// stem checks need the complete map.
		readMacoLexicon();
	}


	/**
	 * Reads each lexicon line into the word-form map. Traced for the line "dar#VMN0000 dar": the
	 * citation form is "dar", the feature string is "VMN0000" and the single word form "dar" gets
	 * the pair dar#VMN0000.
	 */
	private void readMacoLexicon()
	throws IOException
	{
		System.err.println();
		System.err.println("Reading the Spanish Maco Lexicon...");
		System.err.println();

		int lineCounter = 0;

		String lineFromMacoLexicon = null;
		while ((lineFromMacoLexicon = macoLexiconBufferedReader.readLine()) != null)
		{
			// ignore blank lines
			if (lineFromMacoLexicon.matches("^\\s*$"))
			{
				continue;
			}

			// -------------------------------------------------------------------------
			// Each Maco Lexicon line holds a citation form, a "#",
			// a feature string and then any number of whitespace separated word forms,
			// including none.
			// -------------------------------------------------------------------------
			lineCounter++;
			// Counts every line that is not blank, including malformed ones skipped below, and
			// prints one progress line per 100000.
			if (lineCounter % 100000 == 0)
			{
				System.err.println("  " + lineCounter + " " + lineFromMacoLexicon);
				System.err.flush();
			}

			//
			// CITATION FORM
			//
			Pattern citationFormPattern = Pattern.compile("^\\s*([^#]+)(.*)$");
			// The citation form is everything before the first "#" after leading whitespace, so it
			// can contain spaces; a line with no "#" still matches here but leaves rest empty, so
			// the feature-string step skips it instead.
			Matcher citationFormMatcher = citationFormPattern.matcher(lineFromMacoLexicon);
			boolean matches = citationFormMatcher.matches();
			if (!matches)
			{
				System.err.println("The Maco Lexicon file is bad, no citation form found");
				System.err.println("  SKIPPING the line...");
				System.err.println();
				// A malformed line is skipped, and the later lines are still loaded.
				continue;
			}
			String citationForm = citationFormMatcher.group(1);
			String rest = citationFormMatcher.group(2);


			//
			// MACO FEATURE STRING
			//
			Pattern macoFeatureStringPattern = Pattern.compile("^#(\\S+)(.*)$");
			// The feature string must follow the "#" directly and ends at the first whitespace, so
			// "dar# VMN0000" is skipped as having no feature string.
			Matcher macoFeatureStringMatcher = macoFeatureStringPattern.matcher(rest);
			matches = macoFeatureStringMatcher.matches();
			if (!matches)
			{
				System.err.println("The Maco Lexicon file is bad, no feature string found");
				System.err.println("  SKIPPING the line...");
				System.err.println();
				continue;
			}
			String macoFeatureString = macoFeatureStringMatcher.group(1);
			rest = macoFeatureStringMatcher.group(2);


			//
			// WORD FORMS
			//
			Pattern analysisPattern = Pattern.compile("(\\S+)");
			// Every remaining whitespace-separated token is a word form; each gets its own
			// MacoAnalysis holding the line's pair, and a line with no tokens adds nothing to the
			// map.
			Matcher analysisMatcher = analysisPattern.matcher(rest);
			boolean continueFindingWordForms = true;
			while (continueFindingWordForms)
			{
				boolean foundAWordForm = analysisMatcher.find();
				if (foundAWordForm)
				{
					String wordForm = analysisMatcher.group(1);
					MacoAnalysis macoAnalysis = new MacoAnalysis(citationForm, macoFeatureString);
					// Map entries are created on first sight, so a word form listed on several
					// lines accumulates one pair per line in file order.
					if (!macoLexiconByWordForm.containsKey(wordForm))
					{
						macoLexiconByWordForm.put(wordForm, new MacoWordFormData());
					}
					MacoWordFormData macoWordFormData = macoLexiconByWordForm.get(wordForm);
					macoWordFormData.addMacoAnalysis(macoAnalysis);
				}
				else
				{
					continueFindingWordForms = false;
				}
			}
		}
		// The lexicon reader is closed once fully read, so the lexicon is loaded only once per
		// instance.
		macoLexiconBufferedReader.close();
	}


	//
	// openFileForReading(...)
	// opens a File
	// returns a BufferedReader to read from the File
	//
	public BufferedReader openFileForReading(File fileToOpen)
	{
		BufferedReader bufferedReaderToReturn = null;
		try
		{
			// On any failure this exits the JVM with status 1 rather than returning, so callers
			// never see a null reader.
			bufferedReaderToReturn = new BufferedReader(new InputStreamReader(new FileInputStream(fileToOpen), "ISO-8859-1"));
		}
		catch (FileNotFoundException e)
		{
			System.err.println();
			System.err.println("  Sorry.  The file: " + fileToOpen.getAbsolutePath());
			System.err.println("    could not be read.  Here is the full Java error:");
			System.err.println();
			System.err.println(e.getMessage());
			System.err.println();
			System.err.println("  Did NOT successfully set the corpus path.");
			System.err.println();
			System.exit(1);
		}
		catch (Exception e)
		{
			// Reached for failures other than a missing or unreadable file, such as an unsupported
			// charset name; it also ends the run with exit status 1.
			System.err.println();
			System.err.println("  Sorry.  While opening the file: " + fileToOpen.getAbsolutePath());
			System.err.println("    an error was encountered.  Here is the full Java error:");
			System.err.println();
			System.err.println(e.getMessage());
			System.err.println();
			System.err.println("  Did NOT successfully set the corpus path.");
			System.err.println();
			System.exit(1);
		}
		return bufferedReaderToReturn;
	}


	//
	// openFileForWriting(...)
	// opens a File
	// returns a PrintWriter to write to the data to the File
	//
	private PrintWriter openFileForWriting(File fileToOpen, String encoding)
	{
		PrintWriter printWriterToReturn = null;
		try
		{
       		// Autoflush is on, so each println flushes its line as it is written; the charset name
       		// comes from the caller.
       		printWriterToReturn = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileToOpen), encoding)), true);
		}
		catch (FileNotFoundException e)
		{
			System.err.println();
			System.err.println("Cannot set the output file:");
			System.err.println("  " + fileToOpen.getAbsolutePath());
			System.err.println();
			// The whole run ends here with exit status 1 if an output file cannot be created.
			System.exit(1);
		}
		catch (IOException e)
		{
			// An unsupported charset name ends up here, since UnsupportedEncodingException is an
			// IOException.
			System.err.println("Failed to open the output file because");
			System.err.println("  of the following internal error:");
			e.printStackTrace();
			System.err.println();
			System.exit(1);
		}
		return printWriterToReturn;
	}


	public static void main(String[] args)
	throws IOException
	{
		// Any argument count other than three prints the usage text to stdout and exits with
		// status 0.
		if (args.length != 3)
		{
			System.out.println("The command line must look like:");
			System.out.println("    java AnalyzeASpanishWordlistIntoAMorphoChallengeAnswerKeyUsingMacoAndFreeLingData " + String.format("%n") +
							   "        <path-to-SpanishWordListToAnalyze> " + String.format("%n") +
							   "        <path-to-MorphoChallengeAnswerKeyOutputFile-PREFIX>  <-- NOTE: Prefix" + String.format("%n") +
                               "        <path-to-MacoLexiconFile>" + String.format("%n%n"));
			System.out.println("    Exiting...");
			System.out.println();
			System.out.println();
			System.exit(0);
		}

		// The constructor already loads the lexicon, so analyze and then
		// writeMorphoChallengeAnswerKeys must follow in this order; the writer step closes both
		// output files.
		AnalyzeASpanishWordlistIntoAMorphoChallengeAnswerKeyUsingMacoAndFreeLingData analyzer =
			new AnalyzeASpanishWordlistIntoAMorphoChallengeAnswerKeyUsingMacoAndFreeLingData(new File(args[0]), args[1], new File(args[2]));

		analyzer.analyze();
		analyzer.writeMorphoChallengeAnswerKeys();
	}


	/**
	 * Turns each wordlist line into an entry and keeps only the valid ones; the wordlist reader is
	 * closed at the end, so this runs once per instance.
	 */
	private void analyze()
	throws IOException
	{
		System.err.println();
		System.err.println("Analyzing the Spanish wordlist:");
		int wordFormCounter = 0;

		String lineFromSpanishWordlistToAnalyze = null;
		while ((lineFromSpanishWordlistToAnalyze = spanishWordlistToAnalyze_BufferedReader.readLine()) != null)
		{
			// ignore blank lines
			if (lineFromSpanishWordlistToAnalyze.matches("^\\s*$"))
			{
				continue;
			}

			// Only the first whitespace-free token at the very start of a line is used: "hola 123"
			// yields "hola", while "  hola" fails the match and is skipped as a bad line.
			Pattern wordFormPattern = Pattern.compile("^(\\S+)(.*)");
			Matcher wordFormMatcher = wordFormPattern.matcher(lineFromSpanishWordlistToAnalyze);
			boolean matches = wordFormMatcher.matches();
			if (!matches)
			{
				System.err.println("The list of Spanish word forms is bad");
				System.err.println("  SKIPPING the line...");
				System.err.println();
				// A bad line is skipped, and analysis goes on with the lines after it.
				continue;
			}
			String wordForm = wordFormMatcher.group(1);

			wordFormCounter++;
			// Counts only the word forms taken from good lines and prints one progress line per
			// 1000.
			if (wordFormCounter % 1000 == 0)
			{
				System.err.println("  " + wordFormCounter + " " + wordForm);
			}

			MorphoChallengeAnswerKeyEntry morphoChallengeAnswerKeyEntry = new MorphoChallengeAnswerKeyEntry(wordForm, macoLexiconByWordForm);
			// Entries whose passes both failed are dropped and never written; a word listed twice
			// is analyzed twice, and the later entry replaces the earlier one under the same key.
			if (morphoChallengeAnswerKeyEntry.isValid)
			{
				morphoChallengeAnswerKeyEntriesByWordForm.put(wordForm, morphoChallengeAnswerKeyEntry);
			}
		}
		spanishWordlistToAnalyze_BufferedReader.close();
	}


	private void writeMorphoChallengeAnswerKeys()
	{
		// TreeMap values come out in ascending String order, which compares UTF-16 code units, so
		// "zorro" precedes "ágil"; both files are written in that same order.
		for (MorphoChallengeAnswerKeyEntry morphoChallengeAnswerKeyEntry : morphoChallengeAnswerKeyEntriesByWordForm.values())
		{
			String morphoChallengeAnswerKeyEntryString_morphemeLike = morphoChallengeAnswerKeyEntry.getMorphoChallengeAnalyses_morphemeLike();
			String morphoChallengeAnswerKeyEntryString_featureLike = morphoChallengeAnswerKeyEntry.getMorphoChallengeAnalyses_featureLike();

			morphoChallengeAnswerKey_morphemeLike_PrintWriter.println(morphoChallengeAnswerKeyEntryString_morphemeLike);
			morphoChallengeAnswerKey_featureLike_PrintWriter.println(morphoChallengeAnswerKeyEntryString_featureLike);
		}
		// Closing both writers completes the files, so this method is meant to run once, at the
		// end of the run.
		morphoChallengeAnswerKey_morphemeLike_PrintWriter.close();
		morphoChallengeAnswerKey_featureLike_PrintWriter.close();
	}
}
