/*
 * Builds a tab-separated morphology answer key from two backslash-delimited CELEX German lexicon
 * files and writes it in ISO-8859-1. The constructor opens both inputs and the output, then loads
 * the lemma file into a map from lemma ID to citation form and the wordform file into a map from
 * wordform to its per-feature-code analyses, which point at those lemma records.
 * convertFromCelexToMorphoChallenge turns each feature code into a MorphoChallengeAnalysis
 * (citation form plus feature tags), gathered per wordform in a set.
 * lowercaseMorphoChallengeAnswerKeyEntries then merges wordforms that differ only in case, and
 * writeMorphoChallengeAnswerKeys prints one line per entry and closes the output; each step reads
 * the map the step before filled.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnalyzeCelexGermanIntoAMorphoChallengeAnswerKey_versionForEMNLP2007 {
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//    CLASS MEMBER VARIABLES
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// these point to Celex lemma and word form lexicons; we are pulling morphological info from these resources
	private BufferedReader celexLemmaLexicon_BufferedReader;
	/**
	 * Both readers are fully consumed and then closed inside readCelexLexicons, so nothing after
	 * the constructor can read from them.
	 */
	private BufferedReader celexWordformsLexicon_BufferedReader;  
	
	// this is the destination for the processed morphological analyses in a MorphoChallenge style answer key
	private PrintWriter morphoChallengeAnswerKey_PrintWriter;

	
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//    PRIVATE CLASSES USED FOR CELEX LEXICON READING
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// class to hold CELEX Word Forms info
	private static class AllCelexInfoForAWordform {
		String wordform;
		/**
		 * Holds one CelexAnalysis per comma-separated feature code, in file order; when the same
		 * wordform appears on several lines, their codes accumulate here even if the lines name
		 * different lemmas.
		 */
		List<CelexAnalysis> celexAnalzses;
		
		public AllCelexInfoForAWordform(String wordform) {
			celexAnalzses = new ArrayList<CelexAnalysis>();
			
			this.wordform = wordform;
		}
		
		public void addCelexAnalysis(CelexAnalysis celexAnalysis) {
			celexAnalzses.add(celexAnalysis);
		}
		
		/**
		 * Debug form, space-separated, e.g. "Haus Haus#Haus#42#nS"; the answer key output never
		 * goes through it.
		 */
		public String toString() {
			String toReturn = "";
			
			toReturn += wordform;
			
			for (CelexAnalysis celexAnalysis : celexAnalzses) {
				toReturn += " " + celexAnalysis.toString();
			}

			return toReturn;
		}
	}
	
	// class to hold data for a single analysis of a wordform, in terms CELEX style lemma and feature codes
	private static class CelexAnalysis {
		String      wordForm;
		/**
		 * Comes from the lemma map by lemma ID and is null when the wordform line names an ID the
		 * lemma file did not define; MorphoChallengeAnalysis reads its citationForm, so the lemma
		 * file must cover every ID used.
		 */
		CelexLemmaData lemmaData;
		/**
		 * A single code, already split out of the comma-separated list, so the letter tests in
		 * MorphoChallengeAnalysis see one analysis at a time.
		 */
		String      celexFeatureString;
		
		private CelexAnalysis(String wordForm, CelexLemmaData lemmaData, String featureString) {
			this.wordForm = wordForm;
			this.lemmaData = lemmaData;
			celexFeatureString = featureString;
		}
		
		public String toString() {
			return wordForm + "#" + lemmaData + "#" + celexFeatureString;
		}
	}
	
	// class for info about a word's lemma
	private static class CelexLemmaData {
		String citationForm;
		int    lemmaID;
		private CelexLemmaData(String citationForm, int lemmaID) {
			this.citationForm = citationForm;
			this.lemmaID = lemmaID;
		}
		public String toString() {
			return citationForm + "#" + lemmaID;
		}
	}  
	
	

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//    PRIVATE CLASSES TO REPRESENT A MORPHOLOGY CHALLENGE ANSWER KEY ENTRY
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private static class MorphoChallengeAnswerKeyEntry {
		// a clean wordform to be analyzed; this wordform should already
		//   have any junk characters stripped off 
		String wordform;
		
		// container to hold all of the analyzes of this wordform;
		//   a hashset so as to prevent redundancy
		Set<MorphoChallengeAnalysis> morphoChallengeAnalyses;
		
		public MorphoChallengeAnswerKeyEntry(String wordForm) {
			morphoChallengeAnalyses = new HashSet<MorphoChallengeAnalysis>();
			
			this.wordform = wordForm;
		}
		
		/**
		 * Analyses equal under MorphoChallengeAnalysis.equals collapse into one, so identical
		 * CELEX readings of a wordform appear only once in the output line.
		 */
		public void addMorphoChallengeAnalysis(MorphoChallengeAnalysis morphoChallengeAnalysis) {
			morphoChallengeAnalyses.add(morphoChallengeAnalysis);
		}
		
		/**
		 * Builds a new entry rather than changing this one; analyses that become equal once
		 * lowercased merge in the new set.
		 */
		public MorphoChallengeAnswerKeyEntry toLowerCase() {
			MorphoChallengeAnswerKeyEntry lowerCasedAnswerKeyEntry = new MorphoChallengeAnswerKeyEntry(wordform.toLowerCase());
			
			for (MorphoChallengeAnalysis morphoChallengeAnalysis : morphoChallengeAnalyses) {
				MorphoChallengeAnalysis lowerCasedMorphoChallengeAnalysis = morphoChallengeAnalysis.toLowerCase();
				
				lowerCasedAnswerKeyEntry.addMorphoChallengeAnalysis(lowerCasedMorphoChallengeAnalysis);
			}
			
			return lowerCasedAnswerKeyEntry;
		}
		
		/**
		 * Produces "wordform<TAB>analysis, analysis", e.g. "haeuser\thaus +dat_pl, haus +nom_pl";
		 * analyses follow HashSet iteration order, so their order on the line is not sorted.
		 */
		public String toString() {
			String toReturn = "";
			
			toReturn += wordform + "\t";
			
			boolean first = true;
			
			for (MorphoChallengeAnalysis morphoChallengeAnalysis : morphoChallengeAnalyses) {
				
				if (first) {
					first = false;
				}
				else {
					toReturn += ", ";
				}
				toReturn += morphoChallengeAnalysis.getFeatureString();
			}
			
			return toReturn;
		}
		
		/**
		 * Returns a fresh entry holding the union of both analysis sets, leaving both inputs
		 * unchanged.
		 */
		public static MorphoChallengeAnswerKeyEntry combineTwoAnswerKeyEntries(MorphoChallengeAnswerKeyEntry answerKeyEntry1, MorphoChallengeAnswerKeyEntry answerKeyEntry2) {
			if (! answerKeyEntry1.wordform.equals(answerKeyEntry2.wordform)) {
				System.err.println();
				System.err.println("ERROR: Can't combine MorphoChallengeAnswerKeyEntry's");
				System.err.println("  with different 'wordforms': ");
				System.err.println("    " + answerKeyEntry1.wordform);
				System.err.println("    " + answerKeyEntry2.wordform);
				
				System.err.println();
				// Callers get null for mismatched wordforms;
				// lowercaseMorphoChallengeAnswerKeyEntries only combines entries under the same
				// lowercased key, so it never reaches this branch.
				return null;
			}
			
			MorphoChallengeAnswerKeyEntry combinedAnswerKeyEntry = new MorphoChallengeAnswerKeyEntry(answerKeyEntry1.wordform);
			
			for (MorphoChallengeAnalysis morphoChallengeAnalysis : answerKeyEntry1.morphoChallengeAnalyses) {
				combinedAnswerKeyEntry.addMorphoChallengeAnalysis(morphoChallengeAnalysis);
			}
			
			for (MorphoChallengeAnalysis morphoChallengeAnalysis : answerKeyEntry2.morphoChallengeAnalyses) {
				combinedAnswerKeyEntry.addMorphoChallengeAnalysis(morphoChallengeAnalysis);
			}
			
			return combinedAnswerKeyEntry;
		}
		
		
	}
	
	/**
	 * Converts one CELEX feature code into tags of the form citation form followed by features;
	 * the first tag in a combined token keeps its "+" and later ones are joined with "_", as in
	 * "+dat_pl".
	 */
	private static class MorphoChallengeAnalysis {
		private static final String SINGULAR = "+sg";
		private static final String PLURAL = "+pl";
		
		private static final String NOMINATIVE = "+nom";
		private static final String ACCUSATIVE = "+acc";
		private static final String DATIVE = "+dat";
		private static final String GENATIVE = "+gen";

		private static final String FIRST_PERSON = "+1st";
		private static final String SECOND_PERSON = "+2nd";
		private static final String THIRD_PERSON = "+3rd";
		
		private static final String INDICATIVE = "+indic";
		private static final String SUBJUNCTIVE = "+subjunc";
		private static final String IMPERATIVE = "+imperative";
		
		private static final String INFINITIVE = "+inf";
		private static final String PARTICIPLE = "+part";		
		private static final String PRESENT = "+pres";
		private static final String PAST = "+past";
		
		private static final String COMPARATIVE = "+comparative";
		private static final String SUPERLATIVE = "+superlative";
		
		private static final String ADJ_SUFF_E = "+ADJ_e";
		private static final String ADJ_SUFF_EN = "+ADJ_en";
		private static final String ADJ_SUFF_ER = "+ADJ_er";
		private static final String ADJ_SUFF_EM = "+ADJ_em";
		private static final String ADJ_SUFF_ES = "+ADJ_es";
		private static final String ADJ_SUFF_S = "+ADJ_s";

		
		String wordForm;
		String citationForm;
		/**
		 * Nouns and verbs add exactly one element (all their tags concatenated into one token),
		 * while adjectives add one element per tag; lemma-form nouns and adjectives, and codes
		 * matching no branch, leave it empty.
		 */
		List<String> features;
		
		public MorphoChallengeAnalysis(CelexAnalysis celexAnalysis) {
			features = new ArrayList<String>();
			
			wordForm = celexAnalysis.wordForm;
			citationForm = celexAnalysis.lemmaData.citationForm;
			
			// The checks run in this order and only the first matching branch applies, so a code
			// containing any of n, g, d or a is treated as a noun even if it also holds verb
			// letters; the letter match is case-sensitive, so "A" does not count as "a".
			if (celexAnalysis.celexFeatureString.matches("^.*(n|g|d|a).*$")) {
				// then it is a noun
				if (! celexAnalysis.wordForm.equals(
						celexAnalysis.lemmaData.citationForm)) {
					// then don't consider the analysis of the lemma;
					//   ONLY consider analyses of non-lemmas
					
					incorporateMorphoSyntacticFeaturesMarkedOnNoun(celexAnalysis.celexFeatureString);
				}
			}
			else if (celexAnalysis.celexFeatureString.matches("^.*(i|z|p|E|A|1|2|3|I|K|r).*$")) {
				// then it is a verb
				incorporateMorphoSyntacticFeaturesMarkedOnVerb(celexAnalysis.celexFeatureString);
			}
			else if (celexAnalysis.celexFeatureString.matches("^.*(o|c|u).*$")) {
				// then it is an adjective
				if (! celexAnalysis.wordForm.equals(
						celexAnalysis.lemmaData.citationForm)) {
					// then don't consider the analysis of the lemma;
					//   ONLY consider analyses of non-lemmas
					
					incorporateMorphoSyntacticFeaturesMarkedOnAdjective(celexAnalysis.celexFeatureString);
				}
			}
			else if (celexAnalysis.celexFeatureString.matches("^.*X.*$")) {
				// don't do anything for the X case
			}
		}
		
		/**
		 * Stores the given list reference directly; toLowerCase relies on this to reuse the
		 * original features list.
		 */
		public MorphoChallengeAnalysis(String wordForm, String citationForm, List<String> features) {
			this.wordForm = wordForm;
			this.citationForm = citationForm;
			this.features = features;
		}
		
		/**
		 * Appends case tags in the fixed order nom, acc, dat, gen, then "_pl" if "P" is present,
		 * and adds the result as one feature; e.g. "dP" gives "+dat_pl" and "nS" gives "+nom".
		 */
		private void incorporateMorphoSyntacticFeaturesMarkedOnNoun(String celexFeatureString) {
			boolean caseSpecified = false;
			String featureString = "";
			
			if (celexFeatureString.matches("^.*n.*$")) {
				featureString += NOMINATIVE;
				caseSpecified = true;
			}
			
			// A second case letter is reported but still appended, so "na" yields "+nom+acc".
			if (celexFeatureString.matches("^.*a.*$")) {
				if (caseSpecified) {
					System.err.println();
					System.err.println("ERROR: Case has already been specified! " + celexFeatureString);
					System.err.println();
				}
				featureString += ACCUSATIVE;
				caseSpecified = true;
			}
			
			if (celexFeatureString.matches("^.*d.*$")) {
				if (caseSpecified) {
					System.err.println();
					System.err.println("ERROR: Case has already been specified! " + celexFeatureString);
					System.err.println();
				}
				featureString += DATIVE;
				caseSpecified = true;
			}
			
			if (celexFeatureString.matches("^.*g.*$")) {
				if (caseSpecified) {
					System.err.println();
					System.err.println("ERROR: Case has already been specified! " + celexFeatureString);
					System.err.println();
				}
				featureString += GENATIVE;
				caseSpecified = true;
			}			
			
			// The feature is added anyway, so a code with no case letter yields "" or "_pl" as its
			// single feature.
			if (! caseSpecified) {
				System.err.println();
				System.err.println("ERROR: No case specified! " + celexFeatureString);
			}
			
			if (celexFeatureString.matches("^.*P.*$")) {
				// Always underscored, because a case tag is expected to precede it.
				String feature = PLURAL.replaceAll("\\+", "_");
				
				featureString += feature;
			}
			
			features.add(featureString);
		}

		/**
		 * Concatenates person, number, mood, tense and non-finite tags in that order into one
		 * token; e.g. "3SIE" gives "+3rd_sg_indic_pres" and "pA" gives "+past_part". Because the
		 * verb branch needs at least one handled letter, the result is never empty.
		 */
		private void incorporateMorphoSyntacticFeaturesMarkedOnVerb(String celexFeatureString) {
			String featureString = "";
			
			if (celexFeatureString.matches("^.*1.*$")) {
				featureString += FIRST_PERSON;
			}
			
			if (celexFeatureString.matches("^.*2.*$")) {
				String feature = SECOND_PERSON;
				
				// Only the first tag in the token keeps its "+"; every later tag has it replaced
				// by "_", so "12" gives "+1st_2nd".
				if (featureString.length() > 0) {
					feature = feature.replaceAll("\\+", "_");
				}
				
				featureString += feature;
			}
			
			if (celexFeatureString.matches("^.*3.*$")) {
				String feature = THIRD_PERSON;
				
				if (featureString.length() > 0) {
					feature = feature.replaceAll("\\+", "_");
				}

				featureString += feature;
			}
			
			////////////////////////////////////////////////
			
			if (celexFeatureString.matches("^.*S.*$")) {
				String feature = SINGULAR;
				
				if (featureString.length() > 0) {
					feature = feature.replaceAll("\\+", "_");
				}

				featureString += feature;
			}
			
			if (celexFeatureString.matches("^.*P.*$")) {
				String feature = PLURAL;
				
				if (featureString.length() > 0) {
					feature = feature.replaceAll("\\+", "_");
				}

				featureString += feature;
			}			
			
			////////////////////////////////////////////////
			
			if (celexFeatureString.matches("^.*I.*$")) {
				String feature = INDICATIVE;
				
				if (featureString.length() > 0) {
					feature = feature.replaceAll("\\+", "_");
				}

				featureString += feature;
			}
			
			if (celexFeatureString.matches("^.*K.*$")) {
				String feature = SUBJUNCTIVE;
				
				if (featureString.length() > 0) {
					feature = feature.replaceAll("\\+", "_");
				}

				featureString += feature;
			}
			
			if (celexFeatureString.matches("^.*r.*$")) {
				String feature = IMPERATIVE;
				
				if (featureString.length() > 0) {
					feature = feature.replaceAll("\\+", "_");
				}

				featureString += feature;
			}
			
			////////////////////////////////////////////////
			
			if (celexFeatureString.matches("^.*E.*$")) {
				String feature = PRESENT;
				
				if (featureString.length() > 0) {
					feature = feature.replaceAll("\\+", "_");
				}

				featureString += feature;
			}
			
			if (celexFeatureString.matches("^.*A.*$")) {
				String feature = PAST;
				
				if (featureString.length() > 0) {
					feature = feature.replaceAll("\\+", "_");
				}

				featureString += feature;
			}
			
			////////////////////////////////////////////////
			
			if (celexFeatureString.matches("^.*i.*$")) {
				String feature = INFINITIVE;
				
				if (featureString.length() > 0) {
					feature = feature.replaceAll("\\+", "_");
				}

				featureString += feature;
			}
			
			if (celexFeatureString.matches("^.*z.*$")) {
				// "z" maps to the same infinitive tag as "i", so a code holding both yields
				// "+inf_inf".
				String feature = INFINITIVE;
				
				if (featureString.length() > 0) {
					feature = feature.replaceAll("\\+", "_");
				}

				featureString += feature;
			}	
			
			if (celexFeatureString.matches("^.*p.*$")) {
				String feature = PARTICIPLE;
				
				if (featureString.length() > 0) {
					feature = feature.replaceAll("\\+", "_");
				}

				featureString += feature;
			}	
			
			///////////////////////////////////////////////
			
			features.add(featureString);
		}
		
		/**
		 * Adds each degree and suffix tag as its own feature, so "c6" gives features
		 * "+comparative" and "+ADJ_er", printed as "citation +comparative +ADJ_er".
		 */
		private void incorporateMorphoSyntacticFeaturesMarkedOnAdjective(String celexFeatureString) {
			boolean degreeMarked = false;
			
			// "o" sets the flag without adding any tag, so a positive-degree form contributes only
			// its suffix tags.
			if (celexFeatureString.matches("^.*o.*$")) {
				// positive is the default case
				degreeMarked = true;
			}
			
			if (celexFeatureString.matches("^.*c.*$")) {
				if (degreeMarked) {
					System.err.println();
					System.err.println("ERROR: Degree has already been specified! " + celexFeatureString);
					System.err.println();
				}
				// A second degree letter is reported but its tag is still added.
				features.add(COMPARATIVE);
				degreeMarked = true;
			}
			
			if (celexFeatureString.matches("^.*u.*$")) {
				if (degreeMarked) {
					System.err.println();
					System.err.println("ERROR: Degree has already been specified! " + celexFeatureString);
					System.err.println();
				}
				features.add(SUPERLATIVE);
				degreeMarked = true;
			}
			
			// Digits 4 to 9 each add one suffix tag independently, so several digits yield several
			// suffix features.
			if (celexFeatureString.matches("^.*4.*$")) {
				features.add(ADJ_SUFF_E);
			}
			
			if (celexFeatureString.matches("^.*5.*$")) {
				features.add(ADJ_SUFF_EN);
			}
			
			if (celexFeatureString.matches("^.*6.*$")) {
				features.add(ADJ_SUFF_ER);
			}
			
			if (celexFeatureString.matches("^.*7.*$")) {
				features.add(ADJ_SUFF_EM);
			}
			
			if (celexFeatureString.matches("^.*8.*$")) {
				features.add(ADJ_SUFF_ES);
			}
			
			if (celexFeatureString.matches("^.*9.*$")) {
				features.add(ADJ_SUFF_S);
			}
		}
		
		/**
		 * Joins the citation form and each feature with single spaces, e.g. "Haus" with
		 * ["+dat_pl"] gives "Haus +dat_pl"; an empty feature list gives the bare citation form.
		 */
		public String getFeatureString() {
			String morphoChallengeAnalysisString = "";
			
			morphoChallengeAnalysisString += citationForm;
			for (String feature : features) {
				morphoChallengeAnalysisString += " ";
				morphoChallengeAnalysisString += feature;
			}
			
			return morphoChallengeAnalysisString;
		}
		
		/**
		 * The lowered copy shares this object's features list, and the feature strings themselves
		 * keep their case, such as "+ADJ_e".
		 */
		public MorphoChallengeAnalysis toLowerCase() {
			MorphoChallengeAnalysis lowerCasedMorphoChallengeAnalysis = new MorphoChallengeAnalysis(wordForm.toLowerCase(), citationForm.toLowerCase(), features);
			
			return lowerCasedMorphoChallengeAnalysis;
		}
		
		public String toString() {
			String toReturn = "";
			
			toReturn += wordForm;
			toReturn += getFeatureString();
			
			return toReturn;
		}
		
		/**
		 * An empty features list hashes to 1, so a bare-lemma analysis hashes to its citation
		 * form's hash; wordForm does not take part in the hash.
		 */
		public int hashCode() {
			return citationForm.hashCode() * features.hashCode();
		}
		
		/**
		 * Two analyses match when wordForm and citationForm are equal and each features list
		 * contains every element of the other, so element count does not matter.
		 */
		public boolean equals(Object o) {
			if (! (o instanceof MorphoChallengeAnalysis)) {
				return false;
			}
			
			MorphoChallengeAnalysis that = (MorphoChallengeAnalysis)o;
			
			if (! (this.wordForm.equals(that.wordForm))) {
				return false;
			}
			
			if (! (this.citationForm.equals(that.citationForm))) {
				return false;
			}
			
			if (! (this.features.containsAll(that.features))) {
				return false;
			}
			
			if (! (that.features.containsAll(this.features))) {
				return false;
			}
			
			return true;
		}
		
		
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//    CLASS MEMBER VARIABLES (CONT): BOOK KEEPING
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private Map<Integer, CelexLemmaData>                 celexLemmaLexiconByLemmaID = new TreeMap<Integer, CelexLemmaData>();
	/**
	 * TreeMaps keep wordforms in String natural order, which sets both the conversion order and
	 * the order of output lines.
	 */
	private Map<String, AllCelexInfoForAWordform>         celexLexiconByWordForm                  = new TreeMap<String, AllCelexInfoForAWordform>();
	
	/**
	 * Filled by convertFromCelexToMorphoChallenge and replaced wholesale by
	 * lowercaseMorphoChallengeAnswerKeyEntries, then read by writeMorphoChallengeAnswerKeys.
	 */
	private Map<String, MorphoChallengeAnswerKeyEntry> morphoChallengeAnswerKeyEntriesByWordform = new TreeMap<String, MorphoChallengeAnswerKeyEntry>();
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//    CONSTRUCTOR AND INIT ROUTINES 
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	
	public AnalyzeCelexGermanIntoAMorphoChallengeAnswerKey_versionForEMNLP2007(File    celexLemmaLexiconFile, 
	                                                   File    celexWordFormsLexiconFile,	
	                                                   File    morphoChallengeAnswerKeyFile) 
	  throws IOException {

			                                       	
		// Both inputs are opened before the output, so a missing input exits the program before
		// the output file is created or truncated.
		celexLemmaLexicon_BufferedReader = openFileForReading(celexLemmaLexiconFile);
		celexWordformsLexicon_BufferedReader = openFileForReading(celexWordFormsLexiconFile);
		
		// FileOutputStream truncates an existing file here, before any lexicon line is read.
		morphoChallengeAnswerKey_PrintWriter = openFileForWriting(morphoChallengeAnswerKeyFile, "ISO-8859-1");
		
		// READ IN THE CELEX LEXICONS)
		readCelexLexicons();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//    CELEX LEXICON READING METHODS 
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////

	
	
	/**
	 * readCelexLexicons loads data from both the Celex German Lemma Lexicon and the Celex German Wordform Lexicon.
	 * The lemma lexicon must be read first, since wordforms refer to their lemmas by lemma ID.
	 */
	private void readCelexLexicons() 
	  throws IOException {
		
		// Wordform lines resolve their lemma by ID through the map this call fills, so swapping
		// the two calls would leave every lemmaData null.
		readCelexLemmaLexicon();
		
		readCelexWordFormLexicon();

		// Closed here because nothing reads these files after loading.
		celexLemmaLexicon_BufferedReader.close();
		celexWordformsLexicon_BufferedReader.close();
	}


	/**
	 * Reads each non-blank line's leading number as lemma ID and the text up to the next backslash
	 * as citation form, storing them by ID.
	 */
	private void readCelexLemmaLexicon() 
	  throws IOException {
		
		String lineFromCelexLemmaLexicon;
		
		System.err.println();
		System.err.println("Reading the German Celex Lemma Lexicon...");
		System.err.println();
		
		
		int lineCounter = 0;
		
		while ((lineFromCelexLemmaLexicon = celexLemmaLexicon_BufferedReader.readLine ()) != null) {
			// Blank lines are skipped before counting, so the progress counter reports non-blank
			// lines only.
			if (lineFromCelexLemmaLexicon.matches("^\\s*$")) {
				// this line is just white space; skip it and move on
				
				continue;
			}
			
			lineCounter++;
			
			if ((lineCounter % 10000) == 0) {
				System.err.println("  " + lineCounter + " " + lineFromCelexLemmaLexicon);
				System.err.flush();
			}
			
			// ok, parse out the citation form and the lemma ID
			
			Pattern citationFormPattern = Pattern.compile("^(\\d+)\\\\([^\\\\]+).*$");
			// For a line such as "42\Haus\..." group 1 is "42" and group 2 is "Haus"; anything
			// after the second field is ignored.
			Matcher citationFormMatcher = citationFormPattern.matcher(lineFromCelexLemmaLexicon);
			
			boolean matches = citationFormMatcher.matches();
			if (! matches) {
				System.err.println("The Celex Lexicon file is bad");
				System.err.println(" line: " +  lineFromCelexLemmaLexicon);
				System.err.println("  EXITING...");
				System.err.println();
				// Stops reading this file at the first bad line, keeping the lemmas already
				// loaded; the wordform file is still read afterwards.
				return;
			}
			
			String lemmaIDAsString = citationFormMatcher.group(1);
			// The digits are parsed as int, so an ID too large for int throws
			// NumberFormatException out of the constructor.
			int lemmaID = Integer.valueOf(lemmaIDAsString);
			
			String citationForm = citationFormMatcher.group(2);
			
			CelexLemmaData celexLemmaData = new CelexLemmaData(citationForm, lemmaID);
			
			// A repeated lemma ID replaces the earlier record.
			celexLemmaLexiconByLemmaID.put(lemmaID, celexLemmaData);
		}
		
	}

	/**
	 * Parses each non-blank line into a wordform, lemma ID and comma-separated feature codes,
	 * creating one CelexAnalysis per code under that wordform.
	 */
	private void readCelexWordFormLexicon() 
	  throws NumberFormatException, IOException {
		
		String lineFromCelexWordformLexicon;
		
		System.err.println();
		System.err.println("Reading the German Celex Wordform Lexicon...");
		System.err.println();
		
		
		int lineCounter = 0;
		
		while ((lineFromCelexWordformLexicon = celexWordformsLexicon_BufferedReader.readLine ()) != null) {
			if (lineFromCelexWordformLexicon.matches("^\\s*$")) {
				// this line is just white space; skip it and move on
				
				continue;
			}
			
			lineCounter++;
			
			if ((lineCounter % 10000) == 0) {
				System.err.println("  " + lineCounter + " " + lineFromCelexWordformLexicon);
				System.err.flush();
			}
			
			// ok, parse out the wordform, the lemma ID and the feature codes
			
			Pattern wordformPattern = Pattern.compile("^(\\d+)\\\\([^\\\\]+)\\\\(\\d+)\\\\(\\d+)\\\\(.*)$");
			// For "7\Haeuser\3\42\nP, dP" group 2 is "Haeuser", group 4 is lemma ID "42" and group
			// 5 is "nP, dP"; the first and third numbers are matched but not used.
			Matcher wordformMatcher = wordformPattern.matcher(lineFromCelexWordformLexicon);
			
			boolean matches = wordformMatcher.matches();
			if (! matches) {
				System.err.println("The Celex Wordform lexiconfile is bad");
				System.err.println(" line: " +  lineFromCelexWordformLexicon);
				System.err.println("  EXITING...");
				System.err.println();
				return;
			}
			
			String wordform = wordformMatcher.group(2);

			// Wordforms containing any whitespace are dropped here, before any lemma lookup.
			if (wordform.matches("^.*\\s.*$")) {
				// skip this, as it is a multi-word expression

				continue;
			}

			
			
			String lemmaIDAsString = wordformMatcher.group(4);
			int lemmaID = Integer.valueOf(lemmaIDAsString);
			
			// Returns null for an ID absent from the lemma map; the null is stored and only
			// dereferenced later, during conversion.
			CelexLemmaData celexLemmaDataOfWordForm = celexLemmaLexiconByLemmaID.get(lemmaID);
			
			String celexFeatureCodesAsString = wordformMatcher.group(5);
			// Splitting "nP, dP" yields ["nP", "dP"]; an empty group 5 yields one empty code,
			// which matches no branch and becomes a bare-citation analysis.
			String[] celexFeatureCodes = celexFeatureCodesAsString.split("\\s*,\\s*");
			
			// The first line for a wordform creates its holder; later lines with the same wordform
			// append to it.
			if (! celexLexiconByWordForm.containsKey(wordform)) {
				celexLexiconByWordForm.put(wordform, new AllCelexInfoForAWordform(wordform));
			}
			
			AllCelexInfoForAWordform allCelexInfoForWordform = celexLexiconByWordForm.get(wordform);
			
			for (String celexFeatureCode : celexFeatureCodes) {
				CelexAnalysis aCelexAnalysisOfWordform = new CelexAnalysis(wordform, celexLemmaDataOfWordForm, celexFeatureCode);
				
				allCelexInfoForWordform.addCelexAnalysis(aCelexAnalysisOfWordform);
			}
		}
		
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//    USE IO ROUTINES METHODS 
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	
	/**
	 * initializes and opens {fileToOpen}
	 * 
	 * The routine fails outright.
	 */
	public BufferedReader openFileForReading(File fileToOpen) {
		BufferedReader bufferedReaderToReturn = null;

		try {
			// Inputs are decoded as ISO-8859-1, the same encoding used for the output.
			bufferedReaderToReturn = new BufferedReader(
					new InputStreamReader(new FileInputStream(fileToOpen), "ISO-8859-1"));
		} 
		catch (FileNotFoundException e) {
			System.err.println();
			System.err.println("  Sorry.  The file: " + fileToOpen.getAbsolutePath());
			System.err.println("    could not be read.  Here is the full Java error:");
			System.err.println();
			System.err.println(e.getMessage());
			System.err.println();
			System.err.println("  Did NOT successfully set the corpus path.");
			System.err.println();
			// Any open failure exits the program with status 1, so the returned reader is never
			// null.
			System.exit(1);
		} 
		catch (Exception e) {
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

	/**
	 * Replaces the answer key entries with lower cased ones; entries whose wordforms
	 * only differ in case are merged into a single entry.
	 */
	private void lowercaseMorphoChallengeAnswerKeyEntries() {
		System.err.println();
		System.err.println("Lower casing the MorpholChallengeAnswerKeyEntries");
		System.err.println();
		
		Map<String, MorphoChallengeAnswerKeyEntry> lowerCasedEntriesByLowerCasedWordform = new TreeMap<String, MorphoChallengeAnswerKeyEntry>();
		
		int answerKeyEntryCounter = 0;
		
		for (String caseSensitiveWordform : morphoChallengeAnswerKeyEntriesByWordform.keySet()) {
			answerKeyEntryCounter++;

			if (answerKeyEntryCounter % 10000 == 0) {
				System.err.println(answerKeyEntryCounter + " Morphology Challenge Answer Key Entries have been lower cased");
			}
			
			
			// Uses the default locale's lowercase rules, and the same call is used for the entry's
			// wordform, so map key and entry wordform always agree.
			String lowerCasedWordform = caseSensitiveWordform.toLowerCase();
			
			MorphoChallengeAnswerKeyEntry caseSensitiveAnswerKeyEntry = morphoChallengeAnswerKeyEntriesByWordform.get(caseSensitiveWordform);
			
			// Lowercases the wordform and each analysis's wordForm and citation form, leaving
			// feature tags as they are.
			MorphoChallengeAnswerKeyEntry lowerCasedAnswerKeyEntry = caseSensitiveAnswerKeyEntry.toLowerCase();
			
			if (! lowerCasedEntriesByLowerCasedWordform.containsKey(lowerCasedWordform)) {
				lowerCasedEntriesByLowerCasedWordform.put(lowerCasedWordform, lowerCasedAnswerKeyEntry);
			}
			else {
				// then combine the current answer key entry with the one which is already in the map
				
				MorphoChallengeAnswerKeyEntry squattingAnswerKeyEntry = lowerCasedEntriesByLowerCasedWordform.get(lowerCasedWordform);
				
				// Both entries carry the same lowercased wordform here, so the combination never
				// returns null; e.g. "Essen" and "essen" become one "essen" entry holding the
				// union of their analyses.
				MorphoChallengeAnswerKeyEntry compositeAnswerKeyEntry = MorphoChallengeAnswerKeyEntry.combineTwoAnswerKeyEntries(squattingAnswerKeyEntry, lowerCasedAnswerKeyEntry);
				
				lowerCasedEntriesByLowerCasedWordform.put(lowerCasedWordform, compositeAnswerKeyEntry);
			}
		}
		
		// Case-distinct entries are gone after this, so it must run after conversion and before
		// writing.
		morphoChallengeAnswerKeyEntriesByWordform = lowerCasedEntriesByLowerCasedWordform;
	}
			
	private PrintWriter openFileForWriting(File fileToOpen, String encoding) {
		PrintWriter printWriterToReturn = null;

		try {
		
			// Autoflush is on, so each println in writeMorphoChallengeAnswerKeys is flushed as
			// written.
			printWriterToReturn = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(fileToOpen),
							encoding)), true);		
		} 
		catch (FileNotFoundException e) {
			System.err.println();
			System.err.println("Cannot set the output file:");
			System.err.println("  " + fileToOpen.getAbsolutePath());
			System.err.println();
			// As with reading, failure exits with status 1, so the returned writer is never null.
			System.exit(1);
		}
	    catch (IOException e) {
		    System.err.println("Failed to open the output file because");
		    System.err.println("  of the following internal error:");
		    e.printStackTrace();
		    System.err.println();
			System.exit(1);
	    }

		return printWriterToReturn;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//    main()   
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void main(String[] args) 
	  throws IOException {
		
		// Any other argument count prints usage to standard output and exits with status 0,
		// without opening any file.
		if (args.length != 3) {
			System.out.println("The command line must look like:");
			System.out.println("    java AnalyzeCelexGermanIntoAMorphoChallengeAnswerKey_versionForEMNLP2007 " + String.format("%n") + 
			                      "        <path-to-CelexLemmaLexiconFile> " + String.format("%n") + 
			                   "        <path-to-CelexWordformsLexiconFile>" + String.format("%n") + 
					           "        <path-to-MorphoChallengeAnswerKeyOutputFile>" + String.format("%n%n"));
			System.out.println("    Exiting...");
			System.out.println();
			System.out.println();
			System.exit(0);
		}
		
		AnalyzeCelexGermanIntoAMorphoChallengeAnswerKey_versionForEMNLP2007 converter
			= new AnalyzeCelexGermanIntoAMorphoChallengeAnswerKey_versionForEMNLP2007(new File(args[0]), new File(args[1]), new File(args[2]));
		
		// Conversion must precede lowercasing, and lowercasing must precede writing, because each
		// reads the map the previous step produced.
		converter.convertFromCelexToMorphoChallenge();
		
		converter.lowercaseMorphoChallengeAnswerKeyEntries();
		
		converter.writeMorphoChallengeAnswerKeys();
	}

	/**
	 * Creates one answer key entry per wordform, even when every analysis ends up with no
	 * features, so each loaded wordform produces an output line.
	 */
	public void convertFromCelexToMorphoChallenge() {
		System.err.println();
		System.err.println("Converting from Celex style features to Morphology Challenge Style answer key format");
		System.err.println();
		
		
		int wordformCounter = 0;
		
		for (String wordform : celexLexiconByWordForm.keySet()) {
			wordformCounter++;
			
			if (wordformCounter % 10000 == 0) {
				System.err.println("  " + wordformCounter + " wordforms converted");
			}
			
			AllCelexInfoForAWordform celexInfoForAWordForm = celexLexiconByWordForm.get(wordform);
			
			MorphoChallengeAnswerKeyEntry morphoChallengeAnswerKeyEntry = new MorphoChallengeAnswerKeyEntry(wordform);
			// The entry goes into the map before being filled; it is the same object, so later
			// additions show up in the map.
			morphoChallengeAnswerKeyEntriesByWordform.put(wordform, morphoChallengeAnswerKeyEntry);
			
			for (CelexAnalysis celexAnalysis : celexInfoForAWordForm.celexAnalzses) {
				// A null lemmaData from the wordform reader fails here, where the constructor
				// reads the citation form.
				MorphoChallengeAnalysis morphoChallengeAnalysis = new MorphoChallengeAnalysis(celexAnalysis);
				
				morphoChallengeAnswerKeyEntry.addMorphoChallengeAnalysis(morphoChallengeAnalysis);
			}
		}
	}
	
	private void writeMorphoChallengeAnswerKeys() {
		System.err.println();
		System.err.println("Writing out the Morphology Challenge answer key");
		System.err.println();
		
		int wordformCounter = 0;
		
		// Entries come out in sorted lowercased-wordform order, one line each in the format built
		// by MorphoChallengeAnswerKeyEntry.toString.
		for (MorphoChallengeAnswerKeyEntry morphoChallengeAnswerKeyEntry : morphoChallengeAnswerKeyEntriesByWordform.values()) {
			wordformCounter++;
			
			if (wordformCounter % 10000 == 0) {
				System.err.println("  " + wordformCounter + " wordforms written");
			}
			
			morphoChallengeAnswerKey_PrintWriter.println(morphoChallengeAnswerKeyEntry.toString());
		}
		// Closing the writer here means this method can run only once per converter.
		morphoChallengeAnswerKey_PrintWriter.close();
	}


}
