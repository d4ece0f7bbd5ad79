/*
 * Reads a lemma lexicon and a wordform lexicon, both backslash-delimited text in ISO-8859-1, and
 * turns them into an answer key with one tab-separated line per wordform. The constructor opens
 * all three files and fills a lemma map keyed by lemma ID, then a wordform map keyed by wordform
 * ID whose records point at their lemma records. main must then call three steps in order.
 * Conversion turns each wordform's comma-separated feature codes into analyses (citation form plus
 * inflectional tags) and groups them by wordform. Lowercasing replaces that map with one keyed by
 * lowercased wordform, merging entries that collide. Writing prints each entry in key order.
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

/**
 * Converts the German Celex lemma and wordform lexicons into a Morphology
 * Challenge answer key.
 */
public class AnalyzeCelexGermanIntoAMorphoChallengeAnswerKey {
  /**
   * Opened by the constructor and read to its end once by readCelexLemmaLexicon.
   */
  private BufferedReader celexLemmaLexicon_BufferedReader;

  /**
   * Opened by the constructor and read to its end once by readCelexWordformLexicon, which runs
   * after the lemma map is filled.
   */
  private BufferedReader celexWordformsLexicon_BufferedReader;

  /**
   * Created with autoflush on, so each println in writeMorphoChallengeAnswerKeys is flushed as it
   * is written.
   */
  private PrintWriter morphoChallengeAnswerKey_PrintWriter;

  /**
   * Holds one accepted line of the wordform lexicon: its ID, the form itself, the lemma record
   * found by lemma ID, and the raw feature field.
   */
  private static class CelexWordformData {
    int wordformID;

    String wordform;

    /**
     * Comes from celexLemmaLexiconByLemmaID.get, so it is null when the wordform's lemma ID has no
     * line in the lemma lexicon.
     */
    CelexLemmaData lemmaData;

    /**
     * Everything after the fourth backslash of the line, for example "13PIE,13PKE";
     * convertToListOfMorphoChallengeAnalyses splits it on commas.
     */
    String celexFeatureString;

    private CelexWordformData(int wordformID, String wordForm,
        CelexLemmaData lemmaData, String celexFeatureString) {
      super();
      this.wordformID = wordformID;
      this.wordform = wordForm;
      this.lemmaData = lemmaData;
      this.celexFeatureString = celexFeatureString;
    }

    @Override
    public String toString() {
      // Used in warning messages; the lemma part expands through CelexLemmaData.toString, so the
      // result holds five '#'-joined fields.
      return wordform + '#' + lemmaData + '#' + celexFeatureString;
    }
  }

  /**
   * A "CelexLemmaData" is a record of a single entry from the Celex Lemma
   * lexicon, with just the three pieces of data that we care about for our
   * purposes at the moment
   */
  @SuppressWarnings("unused")
  private static class CelexLemmaData {
    String citationForm;

    int lemmaID;

    /**
     * Group 4 of the lemma-line pattern, i.e. the fourteenth backslash-separated field; only
     * getDerivationalFeatures reads it.
     */
    private String derivationalStructure;

    private CelexLemmaData(String citationForm, int lemmaID,
        String derivationalStructure) {
      this.citationForm = citationForm;
      this.lemmaID = lemmaID;
      this.derivationalStructure = derivationalStructure;
    }

    @Override
    public String toString() {
      return citationForm + '#' + lemmaID + '#' + derivationalStructure;
    }
  }

  /**
   * One line of the answer key: a wordform followed by its comma separated
   * analyses.
   */
  private static class MorphoChallengeAnswerKeyEntry {
    String wordform;

    /**
     * A HashSet, so an analysis equal to one already present (same wordform, citation form and
     * inflectional tags) is stored only once.
     */
    Set<MorphoChallengeAnalysis> morphoChallengeAnalyses = new HashSet<MorphoChallengeAnalysis>();

    public MorphoChallengeAnswerKeyEntry(String wordForm) {
      wordform = wordForm;
    }

    public void addMorphoChallengeAnalysis(
        MorphoChallengeAnalysis morphoChallengeAnalysis) {
      morphoChallengeAnalyses.add(morphoChallengeAnalysis);
    }

    /**
     * Builds a new entry rather than changing this one. Because the analyses go into a fresh set,
     * two analyses that differ only in the case of their wordform or citation form can collapse
     * into one here.
     */
    public MorphoChallengeAnswerKeyEntry toLowerCase() {
      MorphoChallengeAnswerKeyEntry lowerCasedAnswerKeyEntry = new MorphoChallengeAnswerKeyEntry(
          wordform.toLowerCase());

      for (MorphoChallengeAnalysis morphoChallengeAnalysis : morphoChallengeAnalyses) {
        MorphoChallengeAnalysis lowerCasedMorphoChallengeAnalysis = morphoChallengeAnalysis
            .toLowerCase();
        lowerCasedAnswerKeyEntry
            .addMorphoChallengeAnalysis(lowerCasedMorphoChallengeAnalysis);
      }
      return lowerCasedAnswerKeyEntry;
    }

    @Override
    public String toString() {
      // Produces "wordform<TAB>analysis, analysis", e.g. "hauses\tHaus +GEN". Analyses follow
      // HashSet iteration order, which is not sorted.
      String toReturn = "";
      toReturn += wordform + "\t";
      boolean first = true;
      for (MorphoChallengeAnalysis morphoChallengeAnalysis : morphoChallengeAnalyses) {
        if (first) {
          first = false;
        } else {
          toReturn += ", ";
        }
        toReturn += morphoChallengeAnalysis.getFeatureString();
      }
      return toReturn;
    }

    /**
     * Merges the analyses of two entries with the same wordform; returns null
     * if the wordforms differ.
     */
    public static MorphoChallengeAnswerKeyEntry combineTwoAnswerKeyEntries(
        MorphoChallengeAnswerKeyEntry answerKeyEntry1,
        MorphoChallengeAnswerKeyEntry answerKeyEntry2) {
      // Only lowercaseMorphoChallengeAnswerKeyEntries calls this, and always with two entries
      // filed under the same lowercased key. The null branch therefore does not occur on that
      // path.
      if (!answerKeyEntry1.wordform.equals(answerKeyEntry2.wordform)) {
        System.err.println();
        System.err
            .println("ERROR: Can't combine MorphoChallengeAnswerKeyEntry's");
        System.err.println("  with different 'wordforms': ");
        System.err.println("    " + answerKeyEntry1.wordform);
        System.err.println("    " + answerKeyEntry2.wordform);
        System.err.println();
        return null;
      }
      // The result is a new entry holding the union of both analysis sets; neither input is
      // modified.
      MorphoChallengeAnswerKeyEntry combinedAnswerKeyEntry = new MorphoChallengeAnswerKeyEntry(
          answerKeyEntry1.wordform);

      for (MorphoChallengeAnalysis morphoChallengeAnalysis : answerKeyEntry1.morphoChallengeAnalyses) {
        combinedAnswerKeyEntry
            .addMorphoChallengeAnalysis(morphoChallengeAnalysis);
      }
      for (MorphoChallengeAnalysis morphoChallengeAnalysis : answerKeyEntry2.morphoChallengeAnalyses) {
        combinedAnswerKeyEntry
            .addMorphoChallengeAnalysis(morphoChallengeAnalysis);
      }
      return combinedAnswerKeyEntry;
    }
  }

  /**
   * One analysis of a wordform. It pairs the morpheme list printed first (here only the citation
   * form) with the ordered inflectional tags printed after it. The constants are the tags produced
   * for adjectives.
   */
  private static class MorphoChallengeAnalysis {
    private static final String COMPARATIVE = "+CMP";

    private static final String SUPERLATIVE = "+SUP";

    private static final String ADJ_SUFF_E = "+ADJ_e";

    private static final String ADJ_SUFF_EN = "+ADJ_en";

    private static final String ADJ_SUFF_ER = "+ADJ_er";

    private static final String ADJ_SUFF_EM = "+ADJ_em";

    private static final String ADJ_SUFF_ES = "+ADJ_es";

    private static final String ADJ_SUFF_S = "+ADJ_s";

    /** the word form */
    String wordform;

    /** the citation form of the lemma */
    String citationForm;

    /**
     * derivationalFeatures has a single morpheme in it, i.e., the "citation
     * form"
     */
    List<String> derivationalFeatures = new ArrayList<String>();

    /**
     * the inflectionalFeatures (which include case agr tense etc.)
     */
    List<String> inflectionalFeatures = new ArrayList<String>();

    public MorphoChallengeAnalysis(String wordForm, String citationForm,
        List<String> inflectionalFeatures, List<String> derivationalFeatures) {
      // Stores the given lists by reference, replacing the empty lists created by the field
      // initializers.
      super();
      this.wordform = wordForm;
      this.citationForm = citationForm;
      this.inflectionalFeatures = inflectionalFeatures;
      this.derivationalFeatures = derivationalFeatures;
    }

    public static List<MorphoChallengeAnalysis> convertToListOfMorphoChallengeAnalyses(
        CelexWordformData celexWordformData) {
      // Yields at most one analysis per comma-separated code. A code is dropped when its helper
      // returns null because a sibling code already covers it.
      List<MorphoChallengeAnalysis> morphoChallengeAnalyses = new ArrayList<MorphoChallengeAnalysis>();

      String wordform = celexWordformData.wordform;
      String citationForm = celexWordformData.lemmaData.citationForm;
      // Example: "13PIE , 13PKE" splits into "13PIE" and "13PKE", because whitespace around each
      // comma is absorbed.
      String[] celexFeatureStringsArray = celexWordformData.celexFeatureString
          .split("\\s*,\\s*");
      // Built before the loop so each helper can check which other codes the same wordform
      // carries.
      Set<String> celexFeatureStringsAsSet = new HashSet<String>();
      for (String celexFeatureString : celexFeatureStringsArray) {
        celexFeatureStringsAsSet.add(celexFeatureString);
      }

      for (String celexFeatureString : celexFeatureStringsArray) {
        ArrayList<String> features = new ArrayList<String>();
        // The category is chosen by testing the whole field, not the current code, so every code
        // of a wordform goes through the same helper. The checks run in the order verbal, nominal,
        // adjectival. Any field holding a verbal letter is treated as verbal even if it also holds
        // nominal or adjectival letters.
        if (celexWordformData.celexFeatureString
            .matches("^.*(i|z|p|E|A|1|2|3|I|K|r).*$")) {
          features = MorphoChallengeAnalysis
              .celexFeatureCombinationToMorphoChallengeFeatures_verbal(
                  celexFeatureString, celexFeatureStringsAsSet,
                  celexWordformData);
        } else if (celexWordformData.celexFeatureString
            .matches("^.*(n|g|d|a).*$")) {
          features = MorphoChallengeAnalysis
              .celexFeatureCombinationToMorphoChallengeFeatures_nominal(
                  celexFeatureString, celexFeatureStringsAsSet,
                  celexWordformData);
        } else if (celexWordformData.celexFeatureString
            .matches("^.*(o|c|u).*$")) {
          features = MorphoChallengeAnalysis
              .celexFeatureCombinationToMorphoChallengeFeatures_adjectival(
                  celexFeatureString, celexFeatureStringsAsSet,
                  celexWordformData);
        } else if (celexWordformData.celexFeatureString
            .matches("^.*X.*$")) {
          // forms marked X keep an empty list of inflectional features
        }

        // null means this feature string is covered by another one
        if (features != null) {
          // If no category matched, or the field is marked X, features stays empty and the
          // analysis prints as the citation form alone.
          ArrayList<String> derivationalFeatures = new ArrayList<String>();
          // The only morpheme recorded is the citation form; it is what getFeatureString prints
          // before the tags.
          derivationalFeatures.add(citationForm);
          MorphoChallengeAnalysis morphoChallengeAnalysis = new MorphoChallengeAnalysis(
              wordform, citationForm, features, derivationalFeatures);
          morphoChallengeAnalyses.add(morphoChallengeAnalysis);
        }
      }

      return morphoChallengeAnalyses;
    }

    /**
     * Maps one verbal code to tags. String.matches on these literal patterns is a whole-string
     * equality test. A subjunctive code (K) returns null whenever its indicative twin (I) with the
     * same person, number and tense is also present, so a form shared by both moods yields one
     * analysis without +CONJ. "rP" always returns null. An unknown code logs a warning and returns
     * an empty list, which still yields a citation-form-only analysis.
     */
    private static ArrayList<String> celexFeatureCombinationToMorphoChallengeFeatures_verbal(
        String celexFeatureString, Set<String> celexFeatureStringsAsSet,
        CelexWordformData celexWordformData) {
      ArrayList<String> features = new ArrayList<String>();

      if (celexFeatureString.matches("pE")) {
        features.add("+PCP1");
      } else if (celexFeatureString.matches("pA")) {
        features.add("+PCP2");
      } else if (celexFeatureString.matches("i")) {
        features.add("+INF");
      } else if (celexFeatureString.matches("z")) { // infinitive + "zu"
        features.add("+INF");
      } else if (celexFeatureString.matches("rS")) { // command
        features.add("+IMPV2SG");
      } else if (celexFeatureString.matches("rP")) { // command
        // A null return means the code gets no analysis of its own.
        return null;
      } else if (celexFeatureString.matches("1SIE")) {
        features.add("+13SG");
      } else if (celexFeatureString.matches("13SKE")) {
        features.add("+CONJ");
      } else if (celexFeatureString.matches("2SIE")) {
        features.add("+2SG");
      } else if (celexFeatureString.matches("2SKE")) {
        features.add("+2SG");
        features.add("+CONJ");
      } else if (celexFeatureString.matches("3SIE")) {
        features.add("+3SG");
      } else if (celexFeatureString.matches("13PIE")) {
        features.add("+13PL");
      } else if (celexFeatureString.matches("13PKE")) {
        // Example: "13PIE,13PKE" gives "+13PL" from the first code, and null here for the second,
        // so one analysis results.
        if (celexFeatureStringsAsSet.contains("13PIE")) {
          return null;
        } else {
          features.add("+13PL");
          features.add("+CONJ");
        }
      } else if (celexFeatureString.matches("2PIE")) {
        features.add("+2PL");
      } else if (celexFeatureString.matches("2PKE")) {
        if (celexFeatureStringsAsSet.contains("2PIE")) {
          return null;
        } else {
          features.add("+2PL");
          features.add("+CONJ");
        }
      } else if (celexFeatureString.matches("13SIA")) { // 1st/3rd singular
                                                        // indicative past
        features.add("+PAST");
        // Example: "13SIA,13SKA" gives "+PAST +13SG" here and null for 13SKA. "13SIA" alone gives
        // only "+PAST".
        if (celexFeatureStringsAsSet.contains("13SKA")) {
          features.add("+13SG");
        }
      } else if (celexFeatureString.matches("13SKA")) { // 1st/3rd singular
                                                        // subjunctive past
        if (celexFeatureStringsAsSet.contains("13SIA")) {
          return null;
        } else {
          features.add("+CONJ");
          features.add("+PAST");
          features.add("+13SG");
        }
      } else if (celexFeatureString.matches("2SIA")) { // 2nd singular
                                                       // indicative past
        features.add("+PAST");
        features.add("+2SG");
      } else if (celexFeatureString.matches("2SKA")) { // 2nd singular
                                                       // subjunctive past
        if (celexFeatureStringsAsSet.contains("2SIA")) {
          return null;
        } else {
          features.add("+CONJ");
          features.add("+PAST");
          features.add("+2SG");
        }
      } else if (celexFeatureString.matches("13PIA")) {
        features.add("+PAST");
        features.add("+13PL");
      } else if (celexFeatureString.matches("13PKA")) {
        if (celexFeatureStringsAsSet.contains("13PIA")) {
          return null;
        } else {
          features.add("+CONJ");
          features.add("+PAST");
          features.add("+13PL");
        }
      } else if (celexFeatureString.matches("2PIA")) {
        features.add("+PAST");
        features.add("+2PL");
      } else if (celexFeatureString.matches("2PKA")) {
        if (celexFeatureStringsAsSet.contains("2PIA")) {
          return null;
        } else {
          features.add("+CONJ");
          features.add("+PAST");
          features.add("+2PL");
        }
      } else {
        System.err.println();
        System.err.println(" Strange verbal form encountered:");
        System.err.println("   the offending celex feature string is: "
            + celexFeatureString);
        System.err.println("   from the celexWordformData: "
            + celexWordformData);
        System.err.println();
      }

      return features;
    }

    /**
     * Maps one nominal code to tags. If the field has "nS", only that code survives, with no tags
     * at all. Otherwise a two-character code ending in S gets its case tag. If "nP" is present,
     * only nP survives among plural codes, as +PL. Otherwise each plural code gets case plus +PL.
     * Example: "gS,nP,dP,aP" yields two analyses, "+GEN" and "+PL".
     */
    private static ArrayList<String> celexFeatureCombinationToMorphoChallengeFeatures_nominal(
        String celexFeatureString, Set<String> celexFeatureStringsAsSet,
        CelexWordformData celexWordformData) {
      ArrayList<String> features = new ArrayList<String>();

      // Checked before any per-code test, so the set decides for every code, including the
      // singular ones.
      if (celexFeatureStringsAsSet.contains("nS")) {
        if (celexFeatureString.matches("nS")) {
          return features;
        } else {
          return null;
        }
      }
      // Singular codes are tested before the nP check, so a singular code still gets its case tag
      // when nP is present.
      if (celexFeatureString.matches("^.S$")) {
        if (celexFeatureString.matches("aS")) {
          features.add("+ACC");
        } else if (celexFeatureString.matches("dS")) {
          features.add("+DAT");
        } else if (celexFeatureString.matches("gS")) {
          features.add("+GEN");
        } else {
          System.err.println();
          System.err
              .println("WARNING: found a Singular noun that doesn't");
          System.err.println("  match normal cases! " + celexFeatureString);
          System.err.println("    from: " + celexWordformData);
        }
      } else if (celexFeatureStringsAsSet.contains("nP")) {
        if (!celexFeatureString.matches("nP")) {
          return null;
        } else {
          features.add("+PL");
        }
      } else if (celexFeatureString.matches("aP")) {
        features.add("+ACC");
        features.add("+PL");
      } else if (celexFeatureString.matches("dP")) {
        features.add("+DAT");
        features.add("+PL");
      } else if (celexFeatureString.matches("gP")) {
        features.add("+GEN");
        features.add("+PL");
      } else {
        System.err.println();
        System.err.println("WARNING: found a Plural noun that doesn't");
        System.err.println("  match normal cases! " + celexFeatureString);
        System.err.println("    from: " + celexWordformData);
      }
      return features;
    }

    /**
     * Maps one adjectival code to tags. 'o' marks degree without a tag, while 'c' adds +CMP and
     * 'u' adds +SUP. A second degree letter logs an error but its tag is still added. Digits 4 to
     * 9 each add one suffix tag, tested independently in that fixed order. Example: "c5" gives
     * "+CMP +ADJ_en", and "o45" gives "+ADJ_e +ADJ_en".
     */
    private static ArrayList<String> celexFeatureCombinationToMorphoChallengeFeatures_adjectival(
        String celexFeatureString, Set<String> celexFeatureStringsAsSet,
        CelexWordformData celexWordformData) {
      ArrayList<String> features = new ArrayList<String>();
      boolean degreeMarked = false;

      // this handles positive, comparative and superlative forms
      if (celexFeatureString.matches("^.*o.*$")) {
        degreeMarked = true;
      }

      if (celexFeatureString.matches("^.*c.*$")) {
        if (degreeMarked) {
          System.err.println();
          System.err
              .println("ERROR: Degree has already been specified! "
                  + celexFeatureString);
          System.err.println();
        }
        features.add(COMPARATIVE);
        degreeMarked = true;
      }
      if (celexFeatureString.matches("^.*u.*$")) {
        if (degreeMarked) {
          System.err.println();
          System.err
              .println("ERROR: Degree has already been specified! "
                  + celexFeatureString);
          System.err.println();
        }
        features.add(SUPERLATIVE);
        degreeMarked = true;
      }

      // adjectival inflection suffixes
      if (celexFeatureString.matches("^.*4.*$")) {
        features.add(MorphoChallengeAnalysis.ADJ_SUFF_E);
      }
      if (celexFeatureString.matches("^.*5.*$")) {
        features.add(MorphoChallengeAnalysis.ADJ_SUFF_EN);
      }
      if (celexFeatureString.matches("^.*6.*$")) {
        features.add(MorphoChallengeAnalysis.ADJ_SUFF_ER);
      }
      if (celexFeatureString.matches("^.*7.*$")) {
        features.add(MorphoChallengeAnalysis.ADJ_SUFF_EM);
      }
      if (celexFeatureString.matches("^.*8.*$")) {
        features.add(MorphoChallengeAnalysis.ADJ_SUFF_ES);
      }
      if (celexFeatureString.matches("^.*9.*$")) {
        features.add(MorphoChallengeAnalysis.ADJ_SUFF_S);
      }
      return features;
    }

    /**
     * Retrieves the derivationalFeatures from the given lemmaData
     */
    private static ArrayList<String> getDerivationalFeatures(
        CelexLemmaData lemmaData) {
      ArrayList<String> derivationalFeatures = new ArrayList<String>();

      String derivationalStruture = lemmaData.derivationalStructure;
      Pattern morphemeAndPOSPattern = Pattern
          .compile("\\((\\w+)\\)\\[([^\\]]+)\\]");
      Matcher citationFormMatcher = morphemeAndPOSPattern
          .matcher(derivationalStruture);
      boolean found = true;
      // Each find() resumes after the previous match; the loop ends on the first failed search.
      while (found) {
        found = citationFormMatcher.find();
        if (found) {
          String morpheme = citationFormMatcher.group(1);
          String POSString = citationFormMatcher.group(2);
          String derivationalFeature = morpheme;
          // Example: "(haus)[N]" gives "haus_N", but "(haus)[N|V]" gives just "haus", since a POS
          // holding '|' is left off.
          if (!POSString.contains("|")) {
            derivationalFeature += '_' + POSString;
          }
          derivationalFeatures.add(derivationalFeature);
        }
      }
      // If no pair matched, the citation form is used, so the list is never empty.
      if (derivationalFeatures.size() == 0) {
        derivationalFeatures.add(lemmaData.citationForm);
      }

      return derivationalFeatures;
    }

    /**
     * Derivational morphemes come first, then one space and the tags only if there are any.
     * Example: ["Haus"] with ["+GEN"] gives "Haus +GEN"; with no tags it gives "Haus".
     */
    public String getFeatureString() {
      String featureString = "";
      featureString += this.getDerivationalFeatureString();
      String inflectionalFeatureString = this
          .getInflectionalFeatureString();
      if (inflectionalFeatureString.length() > 0) {
        featureString += " ";
        featureString += this.getInflectionalFeatureString();
      }
      return featureString;
    }

    /**
     * Joins the tags with single spaces in list order; an empty list gives "".
     */
    public String getInflectionalFeatureString() {
      String inflectionalFeatureString = "";
      boolean first = true;
      for (String feature : inflectionalFeatures) {
        if (first) {
          first = false;
        } else {
          inflectionalFeatureString += " ";
        }
        inflectionalFeatureString += feature;

      }
      return inflectionalFeatureString;
    }

    public String getDerivationalFeatureString() {
      String derivationalFeatureString = "";

      boolean first = true;
      for (String feature : derivationalFeatures) {
        if (first) {
          first = false;
        } else {
          derivationalFeatureString += " ";
        }
        derivationalFeatureString += feature;
      }
      return derivationalFeatureString;
    }

    /**
     * Only wordform and citationForm are lowercased. The lists are passed through unchanged and
     * shared with this object, so getFeatureString still prints the morpheme in its original case.
     */
    public MorphoChallengeAnalysis toLowerCase() {
      MorphoChallengeAnalysis lowerCasedMorphoChallengeAnalysis = new MorphoChallengeAnalysis(
          wordform.toLowerCase(), citationForm.toLowerCase(),
          inflectionalFeatures, derivationalFeatures);
      return lowerCasedMorphoChallengeAnalysis;
    }

    @Override
    public String toString() {
      // Joins the three parts with no separators between them.
      String toReturn = "";
      toReturn += wordform;
      toReturn += getDerivationalFeatureString();
      toReturn += getInflectionalFeatureString();

      return toReturn;
    }

    @Override
    public int hashCode() {
      // Combines citation form and tag list but not wordform; objects that equals accepts also
      // agree on citation form.
      int result = 1;
      result = citationForm.hashCode()
          * inflectionalFeatures.hashCode();
      return result;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof MorphoChallengeAnalysis)) {
        return false;
      }
      MorphoChallengeAnalysis that = (MorphoChallengeAnalysis) o;
      if (!this.wordform.equals(that.wordform)) {
        return false;
      }
      if (!this.citationForm.equals(that.citationForm)) { // notice
        // "citationForm"
        // vs.
        // derivationalFeatures
        return false;
      }

      // The two containsAll checks compare the tags as sets, ignoring order and repeats. For
      // example, ["+PAST","+2SG"] equals ["+2SG","+PAST"]. Derivational features take no part in
      // equality.
      if (!this.inflectionalFeatures
          .containsAll(that.inflectionalFeatures)) {
        return false;
      }
      if (!that.inflectionalFeatures
          .containsAll(this.inflectionalFeatures)) {
        return false;
      }
      return true;
    }
  }

  /**
   * Filled by readCelexLemmaLexicon; a repeated lemma ID keeps the later line.
   */
  private Map<Integer, CelexLemmaData> celexLemmaLexiconByLemmaID = new TreeMap<Integer, CelexLemmaData>();

  /**
   * A TreeMap, so conversion visits wordforms in ascending ID order.
   */
  private Map<Integer, CelexWordformData> celexWordformsByWordformID = new TreeMap<Integer, CelexWordformData>();

  /**
   * Keyed by the exact wordform until lowercaseMorphoChallengeAnswerKeyEntries replaces it with a
   * map keyed by lowercased forms. String ordering is by UTF-16 code units, so uppercase initials
   * sort before lowercase ones.
   */
  private Map<String, MorphoChallengeAnswerKeyEntry> morphoChallengeAnswerKeyEntriesByWordform = new TreeMap<String, MorphoChallengeAnswerKeyEntry>();

  /**
   * Any file that cannot be opened ends the process with status 1. The output file is opened, and
   * so truncated, before either lexicon is read.
   */
  public AnalyzeCelexGermanIntoAMorphoChallengeAnswerKey(
      File celexLemmaLexiconFile, File celexWordFormsLexiconFile,
      File morphoChallengeAnswerKeyFile) throws IOException {
    celexLemmaLexicon_BufferedReader = openFileForReading(celexLemmaLexiconFile);
    celexWordformsLexicon_BufferedReader = openFileForReading(celexWordFormsLexiconFile);
    morphoChallengeAnswerKey_PrintWriter = openFileForWriting(
        morphoChallengeAnswerKeyFile, "ISO-8859-1");

    readCelexLexicons();
  }

  /**
   * The lemma lexicon must be read first, because each wordform looks up its lemma in the lemma
   * map as it is read.
   */
  private void readCelexLexicons() throws IOException {
    readCelexLemmaLexicon();
    readCelexWordformLexicon();
  }

  /**
   * Reads every line. Blank lines are skipped without being counted, and a progress line goes to
   * stderr every 10000 counted lines.
   */
  private void readCelexLemmaLexicon() throws IOException {
    System.err.println();
    System.err.println("Reading the German Celex Lemma Lexicon...");
    System.err.println();
    String lineFromCelexLemmaLexicon;
    int lineCounter = 0;
    while ((lineFromCelexLemmaLexicon = celexLemmaLexicon_BufferedReader
        .readLine()) != null) {
      if (lineFromCelexLemmaLexicon.matches("^\\s*$")) { // skip blank lines
        continue;
      }

      lineCounter++;
      if (lineCounter % 10000 == 0) {
        System.err.println("  " + lineCounter + " "
            + lineFromCelexLemmaLexicon);
        System.err.flush();
      }

      Pattern citationFormPattern = Pattern
          .compile("^(\\d+)\\\\([^\\\\]+)\\\\([^\\\\]*\\\\){11}([^\\\\]*).*$");
      Matcher citationFormMatcher = citationFormPattern
          .matcher(lineFromCelexLemmaLexicon);
      boolean matches = citationFormMatcher.matches();
      // A single malformed line ends the whole program, with exit status 1.
      if (!matches) {
        System.err.println("The Celex Lexicon file is bad");
        System.err.println(" line: " + lineFromCelexLemmaLexicon);
        System.err.println("  EXITING...");
        System.err.println();
        System.exit(1);
      }

      String lemmaIDAsString = citationFormMatcher.group(1);
      // The group holds only digits, so this fails only when the ID exceeds Integer.MAX_VALUE,
      // throwing NumberFormatException.
      int lemmaID = Integer.valueOf(lemmaIDAsString);
      String citationForm = citationFormMatcher.group(2);
      String derivationalStructure = citationFormMatcher.group(4);

      CelexLemmaData celexLemmaData = new CelexLemmaData(citationForm,
          lemmaID, derivationalStructure);

      celexLemmaLexiconByLemmaID.put(lemmaID, celexLemmaData);
    }
  }

  /**
   * Accepts lines of the form ID\form\number\lemmaID\features. A malformed line stops reading, but
   * wordforms already stored are kept and the program goes on, unlike the lemma reader, which
   * exits.
   */
  private void readCelexWordformLexicon() throws java.lang.NumberFormatException, IOException {
    System.err.println();
    System.err.println("Reading the German Celex Wordform Lexicon...");
    System.err.println();
    int lineCounter = 0;
    String lineFromCelexWordformLexicon;
    while ((lineFromCelexWordformLexicon = celexWordformsLexicon_BufferedReader
        .readLine()) != null) {
      if (lineFromCelexWordformLexicon.matches("^\\s*$")) { // skip blank lines
        continue;
      }

      lineCounter++;
      if (lineCounter % 10000 == 0) {
        System.err.println("  " + lineCounter + " "
            + lineFromCelexWordformLexicon);
        System.err.flush();
      }

      Pattern wordformPattern = Pattern
          .compile("^(\\d+)\\\\([^\\\\]+)\\\\(\\d+)\\\\(\\d+)\\\\(.*)$");
      Matcher wordformMatcher = wordformPattern
          .matcher(lineFromCelexWordformLexicon);
      boolean matches = wordformMatcher.matches();
      if (!matches) {
        System.err.println("The Celex Wordform lexiconfile is bad");
        System.err.println(" line: " + lineFromCelexWordformLexicon);
        System.err.println("  EXITING...");
        System.err.println();
        return;
      }

      String wordformIDAsString = wordformMatcher.group(1);
      int wordformID = Integer.valueOf(wordformIDAsString);

      String wordform = wordformMatcher.group(2);
      // exclude multi word entries
      if (wordform.matches("^.*\\s.*$")) {
        continue;
      }

      // Group 3 is required to be digits but is not used.
      String lemmaIDAsString = wordformMatcher.group(4);
      int lemmaID = Integer.valueOf(lemmaIDAsString);

      CelexLemmaData celexLemmaDataOfWordForm = celexLemmaLexiconByLemmaID
          .get(lemmaID);

      String celexFeatureCodesAsString = wordformMatcher.group(5);

      // A repeated wordform ID logs a warning, and the put below then replaces the earlier record.
      if (celexWordformsByWordformID.containsKey(wordformID)) {
        System.err.println();
        System.err
            .println("Two words in the Celex wordform lexicon had the same");
        System.err.println("  wordformID -- this should not happen");
        System.err.println("    line: " + lineFromCelexWordformLexicon);
        System.err.println();
      }

      CelexWordformData celexWordformData = new CelexWordformData(
          wordformID, wordform, celexLemmaDataOfWordForm,
          celexFeatureCodesAsString);

      celexWordformsByWordformID.put(wordformID, celexWordformData);
    }

  }

  /**
   * Opens the file for reading in the ISO-8859-1 encoding; exits if it cannot
   * be opened.
   * 
   * @param fileToOpen
   *          the file to open
   * @return BufferedReader of the file
   */
  public BufferedReader openFileForReading(File fileToOpen) {

    BufferedReader bufferedReaderToReturn = null;
    try {
      // The charset is fixed to ISO-8859-1 for both lexicons. An unsupported charset name would be
      // caught by the generic catch and also exits.
      bufferedReaderToReturn = new BufferedReader(new InputStreamReader(
          new FileInputStream(fileToOpen), "ISO-8859-1"));
    } catch (FileNotFoundException e) {
      System.err.println();
      System.err.println("  Sorry.  The file: "
          + fileToOpen.getAbsolutePath());
      System.err.println("    could not be read.  Here is the "
          + "full Java error:");
      System.err.println();
      System.err.println(e.getMessage());
      System.err.println();
      System.err.println("  Did NOT successfully set the corpus path.");
      System.err.println();
      // Because failure exits (with status 1), callers never get null back.
      System.exit(1);
    } catch (Exception e) {
      System.err.println();
      System.err.println("  Sorry.  While opening the file: "
          + fileToOpen.getAbsolutePath());
      System.err.println("    an error was encountered.  Here is the "
          + "full Java error:");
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
   * Autoflush is on. An unsupported encoding name raises an IOException subclass, caught by the
   * second clause, so every failure exits with status 1.
   */
  private PrintWriter openFileForWriting(File fileToOpen, String encoding) {
    PrintWriter printWriterToReturn = null;

    try {
      printWriterToReturn = new PrintWriter(new BufferedWriter(
          new OutputStreamWriter(new FileOutputStream(fileToOpen),
              encoding)), true);
    } catch (FileNotFoundException e) {
      System.err.println();
      System.err.println("Cannot set the output file:");
      System.err.println("  " + fileToOpen.getAbsolutePath());
      System.err.println();
      System.exit(1);
    } catch (IOException e) {
      System.err.println("Failed to open the output file because");
      System.err.println("  of the following internal error:");
      e.printStackTrace();
      System.err.println();
      System.exit(1);
    }

    return printWriterToReturn;
  }

  public static void main(String[] args) throws IOException {
    // Any argument count other than three prints usage to stdout and exits with status 0.
    if (args.length != 3) {
      System.out.println("The command line must look like:");
      System.out
          .println("    java AnalyzeCelexGermanIntoAMorphoChallengeAnswerKey "
              + String.format("%n")
              + "        <path-to-CelexLemmaLexiconFile> "
              + String.format("%n")
              + "        <path-to-CelexWordformsLexiconFile>"
              + String.format("%n")
              + "        <path-to-MorphoChallengeAnswerKeyOutputFile>"
              + String.format("%n%n"));
      System.out.println("    Exiting...");
      System.out.println();
      System.out.println();
      System.exit(0);
    }

    AnalyzeCelexGermanIntoAMorphoChallengeAnswerKey converter = new AnalyzeCelexGermanIntoAMorphoChallengeAnswerKey(
        new File(args[0]), new File(args[1]), new File(args[2]));

    // The three steps share the entry map and must run in this order: convert fills it, lowercase
    // replaces it, write prints it.
    converter.convertFromCelexToMorphoChallenge();
    converter.lowercaseMorphoChallengeAnswerKeyEntries();
    converter.writeMorphoChallengeAnswerKeys();
  }

  /**
   * Each analysis is filed under its exact-case wordform; an entry is created the first time a
   * wordform is seen.
   */
  public void convertFromCelexToMorphoChallenge() {
    System.err.println();
    System.err
        .println("Converting from Celex style features to Morphology Challenge Style answer key format");
    System.err.println();
    int wordformCounter = 0;
    for (Integer wordformID : celexWordformsByWordformID.keySet()) {
      wordformCounter++;
      if (wordformCounter % 10000 == 0) {
        System.err.println("  " + wordformCounter
            + " wordforms converted");
      }
      CelexWordformData celexWordformData = celexWordformsByWordformID
          .get(wordformID);

      List<MorphoChallengeAnalysis> morphoChallengeAnalysesForThisCelexWordformData = MorphoChallengeAnalysis
          .convertToListOfMorphoChallengeAnalyses(celexWordformData);

      for (MorphoChallengeAnalysis morphoChallengeAnalysis : morphoChallengeAnalysesForThisCelexWordformData) {
        String wordform = morphoChallengeAnalysis.wordform;
        if (!morphoChallengeAnswerKeyEntriesByWordform
            .containsKey(wordform)) {
          morphoChallengeAnswerKeyEntriesByWordform.put(wordform,
              new MorphoChallengeAnswerKeyEntry(wordform));
        }
        MorphoChallengeAnswerKeyEntry morphoChallengeAnswerKeyEntry = morphoChallengeAnswerKeyEntriesByWordform
            .get(wordform);
        morphoChallengeAnswerKeyEntry
            .addMorphoChallengeAnalysis(morphoChallengeAnalysis);
      }
    }
  }

  /**
   * Wordforms differing only in case end up under one key. Example: "Essen" sorts before "essen",
   * so its lowered entry is stored first, and the entry for "essen" is then merged into it by set
   * union.
   */
  private void lowercaseMorphoChallengeAnswerKeyEntries() {
    System.err.println();
    System.err.println("Lower casing the MorpholChallengeAnswerKeyEntries");
    System.err.println();

    Map<String, MorphoChallengeAnswerKeyEntry> lowerCasedEntriesByLowerCasedWordform = new TreeMap<String, MorphoChallengeAnswerKeyEntry>();
    int answerKeyEntryCounter = 0;
    for (String caseSensitiveWordform : morphoChallengeAnswerKeyEntriesByWordform
        .keySet()) {
      answerKeyEntryCounter++;
      if (answerKeyEntryCounter % 10000 == 0) {
        System.err.println(answerKeyEntryCounter
            + " Morphology Challenge Answer Key Entries have been lower cased");
      }

      String lowerCasedWordform = caseSensitiveWordform.toLowerCase();
      MorphoChallengeAnswerKeyEntry caseSensitiveAnswerKeyEntry = morphoChallengeAnswerKeyEntriesByWordform
          .get(caseSensitiveWordform);
      MorphoChallengeAnswerKeyEntry lowerCasedAnswerKeyEntry = caseSensitiveAnswerKeyEntry
          .toLowerCase();

      if (!lowerCasedEntriesByLowerCasedWordform
          .containsKey(lowerCasedWordform)) {
        lowerCasedEntriesByLowerCasedWordform.put(lowerCasedWordform,
            lowerCasedAnswerKeyEntry);
      } else { // pre-existing MorphoChallengeAnswerKeyEntry, so we need to
               // combine it with the new one
        MorphoChallengeAnswerKeyEntry squattingAnswerKeyEntry = lowerCasedEntriesByLowerCasedWordform
            .get(lowerCasedWordform);
        MorphoChallengeAnswerKeyEntry compositeAnswerKeyEntry = MorphoChallengeAnswerKeyEntry
            .combineTwoAnswerKeyEntries(squattingAnswerKeyEntry,
                lowerCasedAnswerKeyEntry);
        lowerCasedEntriesByLowerCasedWordform.put(lowerCasedWordform,
            compositeAnswerKeyEntry);
      }
    }
    // The case-sensitive map is dropped; from here on, keys are lowercased wordforms.
    morphoChallengeAnswerKeyEntriesByWordform = lowerCasedEntriesByLowerCasedWordform;
  }

  /**
   * Writes one line per entry in ascending order of lowercased wordform, using the ISO-8859-1
   * writer opened by the constructor.
   */
  private void writeMorphoChallengeAnswerKeys() {
    System.err.println();
    System.err.println("Writing out the Morphology Challenge answer key");
    System.err.println();
    int wordformCounter = 0;
    for (MorphoChallengeAnswerKeyEntry morphoChallengeAnswerKeyEntry : morphoChallengeAnswerKeyEntriesByWordform
        .values()) {
      wordformCounter++;
      if (wordformCounter % 10000 == 0) {
        System.err.println("  " + wordformCounter
            + " wordforms written");
      }
      morphoChallengeAnswerKey_PrintWriter.println(morphoChallengeAnswerKeyEntry
          .toString());
    }
  }
}
