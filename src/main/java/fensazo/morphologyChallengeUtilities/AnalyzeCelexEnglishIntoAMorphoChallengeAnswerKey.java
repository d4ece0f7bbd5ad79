/*
 * Builds a Morpho Challenge style answer key for a list of English surface forms from two
 * backslash-separated Celex lexicon files, writing one tab-separated line per lowercased wordform.
 * The constructor opens every file and reads the types list, the lemma lexicon and then the
 * wordform lexicon into maps. main then calls convertFromCelexToMorphoChallenge,
 * lowercaseMorphoChallengeAnswerKeyEntries and writeMorphoChallengeAnswerKeys in that order, and
 * each stage works on the map the previous one filled. For each surface form, matching wordform
 * rows are found directly or by stripping a trailing apostrophe or apostrophe-s. Their feature
 * codes become features such as +PL or +PAST, and each kept row becomes an analysis made of the
 * lemma's citation form plus those features.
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
 * An instance holds the open readers, the output writer and every lexicon map; all reading happens
 * during construction, so a built instance is ready for conversion.
 */
public class AnalyzeCelexEnglishIntoAMorphoChallengeAnswerKey
    {

      // Inner Classes
      private static class CelexWordformData
        {
          /**
           * One wordform-lexicon row whose lemma ID is in the lemma lexicon.
           */
          int wordformID;
          String wordform;
          /**
           * The lemma row this wordform points to, found by lemma ID while reading; rows whose
           * lemma ID is unknown never reach the maps, so this is set for every stored row.
           */
          CelexLemmaData lemmaData;
          /**
           * The raw feature-code field of the row, for example P, which
           * celexFeatureCombinationToMorphoChallengeFeatures turns into +PL.
           */
          String celexFeatureString;
          private CelexWordformData(int wordFormID, String wordForm,
              CelexLemmaData lemmaData,
              String celexFeatureString)
            {
              this.wordformID = wordFormID;
              this.wordform = wordForm;
              this.lemmaData = lemmaData;
              this.celexFeatureString = celexFeatureString;
            }

          @Override
          public String toString()
            {
              // Uses the lemma's own toString, so the text holds the wordform, citation form,
              // lemma ID and derivational structure joined by '#'.
              return wordform+"#"+lemmaData+"#"+celexFeatureString;
            }

          @Override
          public int hashCode()
            {
              // Multiplies the wordform ID into the hash of the text; as equals is not overridden,
              // a HashSet still compares rows by identity, so every row object added stays its own
              // member.
              int hashCode = wordformID*this.toString().hashCode();
              return hashCode;
            }
        }

      private static class CelexLemmaData
        {
          String citationForm;
          int lemmaID;
          /**
           * Raw text of the lemma row's last captured field; it may be empty, and
           * getWordformDatasThatCorrespondTo treats an empty value as allowing a genitive match.
           */
          private String derivationalStructure;
          private CelexLemmaData(String citationForm, int lemmaID,
            String derivationalStructure)
            {
              this.citationForm = citationForm;
              this.lemmaID = lemmaID;
              this.derivationalStructure = derivationalStructure;
            }

          @Override
          public String toString()
            {
              return citationForm+"#"+lemmaID+"#"+derivationalStructure;
            }
        }

      /**
       * All analyses gathered for one surface form; the HashSet drops analyses that equals reports
       * as the same, and its iteration order sets the order they are printed in.
       */
      private static class MorphoChallengeAnswerKeyEntry
        {
          String wordform;
          Set<MorphoChallengeAnalysis> morphoChallengeAnalyses = new HashSet();

          public MorphoChallengeAnswerKeyEntry(String wordform)
            {
              this.wordform = wordform;
            }

          public void addMorphoChallengeAnalysis(MorphoChallengeAnalysis
              morphoChallengeAnalysis)
            {
              morphoChallengeAnalyses.add(morphoChallengeAnalysis);
            }

          /**
           * Builds a fresh entry whose wordform and every analysis are lowercased; analyses that
           * become equal after lowercasing collapse into one set member.
           */
          public MorphoChallengeAnswerKeyEntry toLowerCase()
            {
              MorphoChallengeAnswerKeyEntry lowerCasedAnswerKeyEntry
                  = new
                  MorphoChallengeAnswerKeyEntry(wordform.toLowerCase());
              for (MorphoChallengeAnalysis morphoChallengeAnalysis :
                  morphoChallengeAnalyses)
                {
                  MorphoChallengeAnalysis lowerCasedMorphoChallengeAnalysis =
                      morphoChallengeAnalysis.toLowerCase();
                  lowerCasedAnswerKeyEntry.addMorphoChallengeAnalysis
                      (lowerCasedMorphoChallengeAnalysis);
                }
              return lowerCasedAnswerKeyEntry;
            }

          @Override
          public String toString()
            {
              String toReturn = "";
              // The wordform and its analyses are separated by a tab and the analyses by a comma
              // and space; for example cats with the single analysis cat +PL prints as cats, a
              // tab, then cat +PL.
              toReturn += wordform + "\t";
              boolean first = true;
              for (MorphoChallengeAnalysis morphoChallengeAnalysis
                  : this.morphoChallengeAnalyses)
                {
                  // The flag suppresses the separator before the first analysis only.
                  if (first)
                    {
                      first = false;
                    }
                  else
                    {
                      toReturn += ", ";
                    }
                  toReturn += morphoChallengeAnalysis.getFeatureString();
                }
              return toReturn;
            }

          public static MorphoChallengeAnswerKeyEntry combineTwoAnswerKeyEntries
              (MorphoChallengeAnswerKeyEntry answerKeyEntry1, MorphoChallengeAnswerKeyEntry answerKeyEntry2)
            {
              // Only entries for the same wordform can merge; on a mismatch the error is printed
              // and null is returned, which lowercaseMorphoChallengeAnswerKeyEntries does not
              // trigger because both entries it passes carry the same lowercased wordform.
              if (!answerKeyEntry1.wordform.equals(answerKeyEntry2.wordform))
                {
                  System.err.println();
                  System.err.println("ERROR: Can't combine MorphoChallengeAnswerKeyEntry's");
                  System.err.println("  with different 'wordforms': ");
                  System.err.println("    "+answerKeyEntry1.wordform);
                  System.err.println("    "+answerKeyEntry2.wordform);
                  System.err.println();
                  return null;
                }
              // The result is a new entry and both inputs are left unchanged; an analysis present
              // in both appears once because the set removes duplicates.
              MorphoChallengeAnswerKeyEntry combinedAnswerKeyEntry = new
                  MorphoChallengeAnswerKeyEntry(answerKeyEntry1.wordform);
              for (MorphoChallengeAnalysis morphoChallengeAnalysis
                  : answerKeyEntry1.morphoChallengeAnalyses)
                {
                  combinedAnswerKeyEntry.addMorphoChallengeAnalysis(morphoChallengeAnalysis);
                }
              for (MorphoChallengeAnalysis morphoChallengeAnalysis
                  : answerKeyEntry2.morphoChallengeAnalyses)
                {
                  combinedAnswerKeyEntry.addMorphoChallengeAnalysis(morphoChallengeAnalysis);
                }
              return combinedAnswerKeyEntry;
            }



          }

      /**
       * One reading of a surface form: its citation form and inflectional features, with equality
       * decided by wordform, citation form and the members of both feature lists.
       */
      private static class MorphoChallengeAnalysis
        {
          String wordform;
          String citationForm;
          /**
           * Inflectional features such as +PL or +PAST, each printed with a leading space after
           * the derivational part.
           */
          List<String> inflectionalFeatures = new ArrayList();
          /**
           * Printed first, joined by single spaces; convertToListOfMorphoChallengeAnalyses fills
           * it with just the citation form.
           */
          List<String> derivationalFeatures = new ArrayList();

          public MorphoChallengeAnalysis(String wordform, String citationForm,
              List<String> inflectionalFeatures, List<String> derivationalFeatures)
            {
              this.wordform = wordform;
              this.citationForm = citationForm;
              this.inflectionalFeatures = inflectionalFeatures;
              this.derivationalFeatures = derivationalFeatures;
            }

          /**
           * Turns every Celex row of one surface form into analyses; the codes of all rows are
           * gathered first because choosing among alternative codes depends on which codes the
           * other rows carry.
           */
          public static List<MorphoChallengeAnalysis>
            convertToListOfMorphoChallengeAnalyses(Set<CelexWordformData>
              celexWordformDatasThatCorrespondToSurfaceForm, String
              surfaceForm)
            {
              List<MorphoChallengeAnalysis> morphoChallengeAnalyses = new ArrayList();
              Set<String> celexFeatureStrings = new HashSet();
              for (CelexWordformData celexWordformData :
                  celexWordformDatasThatCorrespondToSurfaceForm)
                {
                  celexFeatureStrings.add(celexWordformData.celexFeatureString);
                }
              for (CelexWordformData celexWordformData :
                  celexWordformDatasThatCorrespondToSurfaceForm )
                {
                  String celexFeatureString = celexWordformData.
                      celexFeatureString;

                  ArrayList<String> features = new ArrayList();
                  // For example, rows coded a1S, a3S and pa give the set {a1S, a3S, pa}; a1S
                  // yields +PAST, a3S yields null because a1S is preferred, and pa yields +PCP2,
                  // leaving two analyses.
                  features
                      =
                      celexFeatureCombinationToMorphoChallengeFeatures
                      (celexFeatureString, celexFeatureStrings,
                        celexWordformData, surfaceForm);
                  // A null result means another row's code was preferred, so this row produces no
                  // analysis; an empty list still produces one, holding just the citation form.
                  if (features != null)
                    {
                      ArrayList<String> derivationalFeatures
                          = new
                          ArrayList();
                      // Only the citation form is used as the derivational part, so a printed
                      // analysis looks like walk +PAST.
                      derivationalFeatures.add(celexWordformData.lemmaData.
                          citationForm);
                      String citationForm = celexWordformData.lemmaData.
                          citationForm;
                      MorphoChallengeAnalysis morphoChallengeAnalysis = new
                          MorphoChallengeAnalysis(surfaceForm, citationForm,
                          features, derivationalFeatures);
                      // List.contains uses equals, so rows of two lemmas with the same citation
                      // form and the same feature members yield a single analysis.
                      if (!morphoChallengeAnalyses.contains(morphoChallengeAnalysis))
                        {
                          morphoChallengeAnalyses.add(morphoChallengeAnalysis);
                        }
                    }

                }
              return morphoChallengeAnalyses;
            }


// Maps a Celex feature code to Morpho Challenge features:
//   pa -> +PCP2, pe -> +PCP1, e3S -> +3SG,
//   c -> +CMP, s -> +SUP, P -> +PL,
//   the preferred 'a' form -> +PAST.
// A surface form ending in an apostrophe (optionally followed by 's')
// also gets +GEN.
// Returns null when another code of the same surface form is preferred.
private static ArrayList<String>
  celexFeatureCombinationToMorphoChallengeFeatures
  (String celexFeatureString, Set<String>
      celexFeatureStringsAsSet,
  CelexWordformData celexWordformData, String
  surfaceForm)
    {
      // Features collect here and +GEN may be appended at the end; null comes only from the
      // preference checks below.
      ArrayList<String> features = new ArrayList();

      // The regex must match the whole string, so this tests whether the code contains 'a'; 'a' is
      // tested before 'e', so a code holding both is handled only as an 'a' code.
      if (celexFeatureString.matches(".*a.*"))
        {
          // Celex Feature String contains 'a', so...

          // Add Features Starting with PCP2
          if (celexFeatureString.matches("pa"))
            {
              features.add("+PCP2");
            }

          // Only one person/number variant of the other 'a' forms is kept,
          // chosen in this order of preference.
          else if (celexFeatureStringsAsSet.contains("a1S"))
            {
              // First Person Singular
              if (!celexFeatureString.matches("a1S"))
                {
                  return null;
                  }
              features.add("+PAST");
            }
          else if (celexFeatureStringsAsSet.contains("a2S"))
            {
              // Second Person Singular
              if (!celexFeatureString.matches("a2S"))
                {
                  return null;
                  }
              features.add("+PAST");
            }
          else if (celexFeatureStringsAsSet.contains("a3S"))
            {
              // Third Person Singular
              if (!celexFeatureString.matches("a3S"))
                {
                  return null;
                  }
              features.add("+PAST");
            }
          else if (celexFeatureStringsAsSet.contains("aP"))
            {
              // Plural
              if (!celexFeatureString.matches("aP"))
                {
                  return null;
                  }
              // If the set holds none of a1S, a2S, a3S and aP, any 'a' code other than pa leaves
              // this branch with an empty list, so its row still gives an analysis with no
              // inflectional feature.
              features.add("+PAST");
            }
        }
      else if (celexFeatureString.matches(".*e.*"))
        {
          // Celex Feature String contains 'e', so...
          // Add Features Starting with PCP1
          if (celexFeatureString.matches("pe"))
            {
              features.add("+PCP1");
            }

          if (celexFeatureString.matches("e3S"))
            {
              features.add("+3SG");
            }
          if (celexFeatureStringsAsSet.contains("i"))
            {
              if (!celexFeatureString.matches("i"))
                {
                  return null;
                  }
              // No Morpho Challenge Feature Here to disambiguate Participals and PAST
              }
            else if (celexFeatureStringsAsSet.contains("e1S"))
              {
                if (!celexFeatureString.matches("e1S"))
                  {
                    return null;
                    }
                // No Morpho Challenge Feature Here to disambiguate Participals and PAST
                }
              else if (celexFeatureStringsAsSet.contains("e2S"))
                {
                  if (!celexFeatureString.matches("e2S"))
                    {
                      return null;
                      }
                  // No Morpho Challenge Feature Here to disambiguate Participals and PAST
                  }
                else if (celexFeatureStringsAsSet.contains("eP"))
                  {
                    if (!celexFeatureString.matches("eP"))
                      {
                        return null;
                        }
                    // No Morpho Challenge Feature Here to disambiguate Participals and PAST
                    }
          }
        else
          {
            // Deal with other Celex Features, when not 'a' and not 'e'
            if (celexFeatureString.matches("b"))
              {
                // Bare stem: no feature
                }
            else if (celexFeatureString.matches("c"))
              {
                features.add("+CMP");
                }
              else if (celexFeatureString.matches("s"))
                {
                  features.add("+SUP");
                  }
                else if (celexFeatureString.matches("P"))
                  {
                    // Codes c, s and P map one to one; any other code outside the 'a' and 'e'
                    // groups adds nothing but is not rejected, so its row still yields an
                    // analysis.
                    features.add("+PL");
                    }
          }

        // If the Surface Form of This Wordform Ends with an
        // apostrophe (optionally followed by 's') add the genitive feature
        if (surfaceForm.matches(".*'s?"))
          {
            // The test reads the surface form, not the Celex row, so a form found by stripping 's
            // and an exact Celex wordform ending in an apostrophe both get +GEN.
            features.add("+GEN");
            }
          return features;
        }

// Parses the derivationalStructure of the Lemma into
// morpheme_POS features; a morpheme whose POS contains '|'
// gets the suffix "_s".
private static ArrayList<String> getDerivationalFeatures(CelexLemmaData lemmaData)
  {
    // Each parenthesised morpheme followed by a bracketed POS becomes one feature; for the text
    // (kind)[A](ness)[N|A.] the result is kind_A then ness_s.
    ArrayList<String> derivationalFeatures = new ArrayList();
    String derivationalStruture = lemmaData.derivationalStructure;
    // In Java, \w without flags covers only ASCII letters, digits and underscore, so a morpheme
    // holding a hyphen, apostrophe or accented letter is not matched and is left out.
    Pattern morphemeAndPOSPattern = Pattern.compile
        ("\\((\\w+)\\)\\[([^\\]]+)\\]");
    Matcher citationFormMatcher =
        morphemeAndPOSPattern.matcher(derivationalStruture);
    boolean found = true;
    // Each find resumes after the previous match, so features come out left to right and the loop
    // ends at the first search that fails.
    while (found)
      {
        found = citationFormMatcher.find();
        if (found)
          {
            String morpheme = citationFormMatcher.group(1);
            String POSString = citationFormMatcher.group(2);
            String derivationalFeature = morpheme;
            if (POSString.contains("|"))
              {
                derivationalFeature += "_s";
                }
              else
                {
                  derivationalFeature += "_"+POSString;
                  }
                derivationalFeatures.add(derivationalFeature);
              }
          }
        // If nothing was parsed, just use the
        // citation form.
        if (derivationalFeatures.size() == 0)
          {
            derivationalFeatures.add(lemmaData.citationForm);
            }
          return derivationalFeatures;
        }

/**
 * The derivational part comes first; each inflectional feature carries its own leading space, so
 * [cat] and [+PL] join as cat +PL with no extra separator.
 */
public String getFeatureString()
  {
    String featureString = "";
    featureString += getDerivationalFeatureString();
    featureString += getInflectionalFeatureString();
    return featureString;
  }

/**
 * Each feature is preceded by one space, so an empty list gives an empty string and a non-empty
 * one starts with a space.
 */
public String getInflectionalFeatureString()
  {
    String inflectionalFeatureString = "";
    for (String feature : inflectionalFeatures)
      {
        inflectionalFeatureString += " ";
        inflectionalFeatureString += feature;
      }
    return inflectionalFeatureString;
  }

/**
 * Features are joined by single spaces with no leading or trailing space.
 */
public String getDerivationalFeatureString()
  {
    String derivationalFeatureString = "";
    boolean first = true;
    for (String feature : derivationalFeatures)
      {
        if (first)
          {
            first = false;
            }
          else
            {
              derivationalFeatureString += " ";
              }
            derivationalFeatureString += feature;
          }
        return derivationalFeatureString;
      }

    /**
     * The feature lists are handed over as the same list objects, so the lowercased analysis
     * shares them with this one, and the features themselves keep their case.
     */
    public MorphoChallengeAnalysis toLowerCase()
      {
        MorphoChallengeAnalysis lowerCasedMorphoChallengeAnalysis = new
            MorphoChallengeAnalysis(wordform.toLowerCase(),
            citationForm.toLowerCase(), inflectionalFeatures,
            derivationalFeatures);
        return lowerCasedMorphoChallengeAnalysis;
      }

    @Override
    public String toString()
      {
        // Unlike getFeatureString this includes the wordform and a space before the features; the
        // answer key lines use getFeatureString through the entry's toString instead.
        String toReturn = "";
        toReturn += wordform;
        toReturn += " ";
        toReturn += getDerivationalFeatureString();
        toReturn += getInflectionalFeatureString();
        return toReturn;
      }

    @Override
    public int hashCode()
      {
        // Built from the citation form and the inflectional list only; the wordform and
        // derivational features are checked in equals.
        return citationForm.hashCode()*inflectionalFeatures.hashCode();
      }

    @Override
    public boolean equals(Object object_that)
      {
        // Feature lists are compared by containsAll in both directions, so the order and
        // repetition of features do not affect equality.
        if (!(object_that instanceof MorphoChallengeAnalysis))
          {
            return false;
            }
          MorphoChallengeAnalysis that
              = (MorphoChallengeAnalysis) object_that;
          if (!this.wordform.equals(that.wordform))
            {
              return false;
              }
            if (!this.citationForm.equals(that.citationForm))
              {
                return false;
                }
              if (!this.inflectionalFeatures.containsAll(that.inflectionalFeatures))
                {
                  return false;
                  }
                if (!that.inflectionalFeatures.containsAll(this.inflectionalFeatures))
                  {
                    return false;
                    }
                  if (!this.derivationalFeatures.containsAll(that.derivationalFeatures))
                    {
                      return false;
                      }
                    if (!that.derivationalFeatures.containsAll(this.derivationalFeatures))
                      {
                        return false;
                        }
                      return true;
                    }


                }

            // Data Members
            private BufferedReader englishTypes_BufferedReader;
            private BufferedReader celexLemmaLexicon_BufferedReader;
            private BufferedReader celexWordformsLexicon_BufferedReader;
            private PrintWriter morphoChallengeAnswerKey_PrintWriter;

            /**
             * Every distinct second-column token of the types file; the set drops repeats, and
             * each token is one surface form to analyse.
             */
            Set<String> surfaceForms = new HashSet();

            private Map<Integer, CelexLemmaData> celexLemmaLexiconByLemmaID = new TreeMap();

            /**
             * Keyed by exact, case-sensitive wordform; each value holds every stored row spelled
             * that way.
             */
            private Map<String, Set<CelexWordformData>> celexWordformsByWordform = new TreeMap();

            /**
             * Filled by convertFromCelexToMorphoChallenge with case-sensitive keys, then replaced
             * by the lowercased map; TreeMap keeps keys in String order, which is the order lines
             * are written in.
             */
            private Map<String, MorphoChallengeAnswerKeyEntry> morphoChallengeAnswerKeyEntriesByWordform = new TreeMap();

            /**
             * If any file cannot be opened, the process exits before anything is read.
             */
            public AnalyzeCelexEnglishIntoAMorphoChallengeAnswerKey(File
                englishCorpusTypesFile, File celexLemmaLexiconFile, File
                celexWordFormsLexiconFile, File morphoChallengeAnswerKeyFile)
                throws IOException
              {
                this.englishTypes_BufferedReader = openFileForReading
                    (englishCorpusTypesFile);
                this.celexLemmaLexicon_BufferedReader = openFileForReading
                    (celexLemmaLexiconFile);
                this.celexWordformsLexicon_BufferedReader =
                    openFileForReading(celexWordFormsLexiconFile);
                // FileOutputStream truncates an existing file, so the output is emptied before any
                // input is read.
                this.morphoChallengeAnswerKey_PrintWriter
                    = openFileForWriting(morphoChallengeAnswerKeyFile, "ISO-8859-1");
                readDataFiles();
              }

            private void readDataFiles() throws IOException
              {
                readEnglishTypes();
                readCelexLemmaLexicon();
                readCelexWordformLexicon();
              }

            // Each line holds the surface form in its second
            // whitespace-separated column.
            private void readEnglishTypes()
              throws NumberFormatException, IOException
              {
                System.err.println();
                System.err.println("Reading the English Types File...");
                System.err.println();
                String lineFromEnglishTypesFile;
                int lineCounter = 0;
                while ((lineFromEnglishTypesFile = englishTypes_BufferedReader.readLine())
                    != null)
                  {
                    // Blank lines are skipped before counting, so the progress counter counts only
                    // non-blank lines.
                    if (lineFromEnglishTypesFile.matches("^\\s*$"))
                      {
                        continue;
                      }
                    lineCounter++;
                    if (lineCounter % 10000 == 0)
                      {
                        System.err.println("  " + lineCounter + " " + lineFromEnglishTypesFile);
                        System.err.flush();
                      }
                    // The full match fails on a line with leading whitespace or a single column,
                    // which ends the run; text after the second column is ignored, so 57 cats x
                    // yields cats.
                    Pattern surfaceFormPattern
                        = Pattern.compile("^\\S+\\s+(\\S+).*$");
                    Matcher surfaceFormMatcher
                        = surfaceFormPattern.matcher(lineFromEnglishTypesFile);
                    boolean matches = surfaceFormMatcher.matches();
                    if (!matches)
                      {
                        System.err.println("The English types file is bad");
                        System.err.println(" line: " + lineFromEnglishTypesFile);
                        System.err.println("  EXITING...");
                        System.err.println();
                        // The program exits with status 1 on a bad line.
                        System.exit(1);
                      }
                    String surfaceForm = surfaceFormMatcher.group(1);
                    surfaceForms.add(surfaceForm);
                  }
              }


  // Backslash-separated lines: lemma ID, citation form, and the
  // derivational structure in the 22nd field.
private void readCelexLemmaLexicon() throws IOException
  {
    System.err.println();
    System.err.println("Reading the English Celex Lemma Lexicon...");
    System.err.println();
    String lineFromCelexLemmaLexicon;
    int lineCounter = 0;
    while ((lineFromCelexLemmaLexicon = celexLemmaLexicon_BufferedReader.readLine())
        != null)
      {
        if (lineFromCelexLemmaLexicon.matches("^\\s*$"))
          {
            continue;
          }
        lineCounter++;
    if (lineCounter % 10000 == 0)
      {
        System.err.println("  " + lineCounter + " " + lineFromCelexLemmaLexicon);
        System.err.flush();
      }
    Pattern citationFormPattern
        = Pattern.compile("^(\\d+)\\\\([^\\\\]+)\\\\([^\\\\]*\\\\){19}([^\\\\]*).*$");
    Matcher citationFormMatcher
        = citationFormPattern.matcher(lineFromCelexLemmaLexicon);
    boolean matches = citationFormMatcher.matches();
    if (!matches)
      {
        System.err.println("The Celex Lexicon file is bad");
        System.err.println(" line: " + lineFromCelexLemmaLexicon);
        System.err.println("  EXITING...");
        System.err.println();
        System.exit(1);
      }
    String lemmaIDAsString = citationFormMatcher.group(1);
    // An ID too large for int makes Integer.valueOf throw NumberFormatException, which propagates
    // out of the constructor.
    int lemmaID = Integer.valueOf(lemmaIDAsString);
    String citationForm = citationFormMatcher.group(2);
    String derivationalStructure = citationFormMatcher.group(4);
    CelexLemmaData celexLemmaData
        = new CelexLemmaData(citationForm, lemmaID, derivationalStructure);
    // A later row with the same lemma ID replaces the earlier one.
    celexLemmaLexiconByLemmaID.put(lemmaID, celexLemmaData);
  }
}

/*
 English Wordform Lexicon File, backslash-separated:
   wordform ID \ wordform \ number \ lemma ID \ feature codes \ rest
 Wordforms containing whitespace are skipped.
 */
private void readCelexWordformLexicon() throws NumberFormatException, IOException
  {
    System.err.println();
    System.err.println("Reading the English Celex Wordform Lexicon...");
    System.err.println();
    String lineFromCelexWordformLexicon;
    int lineCounter = 0;
    while ((lineFromCelexWordformLexicon = celexWordformsLexicon_BufferedReader.readLine())
        != null)
      {
        if (lineFromCelexWordformLexicon.matches("^\\s*$"))
          {
            continue;
          }
        lineCounter++;
        if (lineCounter % 10000 == 0)
          {
            System.err.println("  " + lineCounter + " " + lineFromCelexWordformLexicon);
            System.err.flush();
          }
        Pattern wordformPattern
            = Pattern.compile("^(\\d+)\\\\([^\\\\]+)\\\\(\\d+)\\\\(\\d+)\\\\([^\\\\]+)\\\\(.*)$");
        Matcher wordformMatcher
            = wordformPattern.matcher(lineFromCelexWordformLexicon);
        boolean matches = wordformMatcher.matches();
        if (!matches)
          {
            System.err.println("The Celex Wordform lexiconfile is bad");
            System.err.println(" line: " + lineFromCelexWordformLexicon);
            System.err.println("  SKIPPING it...");
            System.err.println();
            // A malformed line is skipped, and reading goes on with the lines after it.
            continue;
          }
        String wordformIDAsString = wordformMatcher.group(1);
        int wordformID = Integer.valueOf(wordformIDAsString);
        String wordform = wordformMatcher.group(2);
        if (wordform.matches("^.*\\s.*$"))
          {
            continue;
            }

        String lemmaIDAsString = wordformMatcher.group(4);
        int lemmaID = Integer.valueOf(lemmaIDAsString);
        // A row whose lemma ID is not in the lemma lexicon has no citation form and is skipped.
        // It relies on readCelexLemmaLexicon having run first.
        CelexLemmaData celexLemmaDataOfWordForm = celexLemmaLexiconByLemmaID.get(lemmaID);
        if (celexLemmaDataOfWordForm == null)
          {
            continue;
          }
        String celexFeatureCodesAsString = wordformMatcher.group(5);

        // The set is created on first sight of a wordform, so every key maps to a non-empty set.
        if (!celexWordformsByWordform.containsKey(wordform))
          {
            celexWordformsByWordform.put(wordform, new HashSet());
          }
        Set<CelexWordformData> celexWordforms = celexWordformsByWordform.get(wordform);
        CelexWordformData celexWordformData = new CelexWordformData(wordformID, wordform, celexLemmaDataOfWordForm, celexFeatureCodesAsString);
        celexWordforms.add(celexWordformData);
      }
  }


  // HELPER METHODS
  public BufferedReader openFileForReading(File fileToOpen)
    {
     // Input is decoded as ISO-8859-1, one byte per character, the same encoding the constructor
     // uses for the output file.
     BufferedReader bufferedReaderToReturn = null;
      try
        {
          bufferedReaderToReturn = new BufferedReader(new InputStreamReader
              (new FileInputStream(fileToOpen), "ISO-8859-1"));
        }
      catch (FileNotFoundException e)
        {
          System.err.println();
          System.err.println("  Sorry.  The file: "+fileToOpen.getAbsolutePath());
          System.err.println(  "    could not be read.  Here is the full Java error:");
          System.err.println();
          System.err.println(e.getMessage());
          System.err.println();
          System.err.println("  Did NOT successfully set the corpus path.");
          System.err.println();
          System.exit(1);
        }
        catch (Exception e)
      {
        // This catches any other failure while opening, such as an UnsupportedEncodingException,
        // and ends the process the same way.
        System.err.println();
        System.err.println("  Sorry.  While opening the file: "+fileToOpen.getAbsolutePath());
        System.err.println(  "    an error was encountered.  Here is the full Java error:");
        System.err.println();
        System.err.println(e.getMessage());
        System.err.println();
        System.err.println("  Did NOT successfully set the corpus path.");
        System.err.println();
        System.exit(1);
      }
    // System.exit does not return, so the method either returns an open reader or ends the
    // process; callers never receive null from it.
    return bufferedReaderToReturn;
  }

  private PrintWriter openFileForWriting(File fileToOpen, String encoding)
    {
      PrintWriter printWriterToReturn = null;
      try
        {
          // Autoflush is on, so each println flushes the writer and lines reach the file as they
          // are written.
          printWriterToReturn = new PrintWriter(new BufferedWriter(new
              OutputStreamWriter(new FileOutputStream(fileToOpen), encoding)),
              true);
        }
      catch (FileNotFoundException e)
        {
          System.err.println();
          System.err.println("Cannot set the output file:");
          System.err.println("  "+fileToOpen.getAbsolutePath());
          System.err.println();
          System.exit(1);
        }
      catch (IOException e)
        {
          // An IOException here can be an UnsupportedEncodingException from the OutputStreamWriter
          // constructor when the encoding name is unknown.
          System.err.println("Failed to open the output file because");
          System.err.println("  of the following internal error:");
          e.printStackTrace();
          System.err.println();
          System.exit(1);
        }
      return printWriterToReturn;
    }

  /**
   *  The English Types file is the list of English words supplied by the MorphoChallenge 2007.
   *    This list of words contains words with 'Genetive' markers, 's, or just, ', attached.
   *    Celex itself does not list words with these quasi-morphological markers attached, but
   *    MorphoChallenge 2007 does include them.
   */
  public static void main(String[] args) throws IOException
    {
      // Any argument count other than four prints the usage to standard output and exits with
      // status 0.
      if (args.length != 4)
        {
          System.out.println("The command line must look like:");
          System.out.println("    java AnalyzeCelexEnglishIntoAMorphoChallengeAnswerKey "+String.format("%n")+
              "        <path-to-EnglishCorpusTypesFile> "+String.format("%n")+
              "        <path-to-CelexLemmaLexiconFile> "+String.format("%n")+
              "        <path-to-CelexWordformsLexiconFile>"+String.format("%n")+
              "        <path-to-MorphoChallengeAnswerKeyOutputFile>"+String.format("%n%n")+
              "        The English Types file is the list of English words supplied by the"+String.format("%n")+
              "          MorphoChallenge 2007. This list of words contains words with 'Genetive'"+String.format("%n")+
              "          markers, 's, or just, ', attached. Celex itself does not list words"+String.format("%n")+
              "          with these quasi-morphological markers attached, but MorphoChallenge 2007"+String.format("%n")+
              "          does include them."+String.format("%n%n")
              );
          System.out.println("    Exiting...");
          System.out.println();
          System.out.println();
          System.exit(0);
        }
      AnalyzeCelexEnglishIntoAMorphoChallengeAnswerKey converter = new
          AnalyzeCelexEnglishIntoAMorphoChallengeAnswerKey(new File(args[0]), new
          File(args[1]), new File(args[2]), new File(args[3]));
      // The stages must run in this order: conversion fills the case-sensitive map, lowercasing
      // replaces it, and writing prints whichever map is current.
      converter.convertFromCelexToMorphoChallenge();
      converter.lowercaseMorphoChallengeAnswerKeyEntries();
      converter.writeMorphoChallengeAnswerKeys();
    }

  /**
   * A surface form with no Celex rows, either directly or through the genitive fallback, produces
   * no analyses and so no entry, so it is absent from the answer key.
   */
  public void convertFromCelexToMorphoChallenge()
    {
      System.err.println();
      System.err.println("Converting from Celex style features to " +
          "Morphology Challenge Style answer key format");
      System.err.println();
      int surfaceFormCounter = 0;
      for (String surfaceForm : surfaceForms)
        {
          surfaceFormCounter++;
          if (surfaceFormCounter % 10000 == 0)
            {
              System.err.println("  " + surfaceFormCounter + " surface " +
                  "forms converted");
            }
          Set<CelexWordformData> wordformDatasThatCorrespondToSurfaceForm =
              getWordformDatasThatCorrespondTo(surfaceForm);
          List<MorphoChallengeAnalysis>
              morphoChallengeAnalysesForThisCelexWordformData
              = MorphoChallengeAnalysis.
              convertToListOfMorphoChallengeAnalyses(wordformDatasThatCorrespondToSurfaceForm,
                  surfaceForm);
          for (MorphoChallengeAnalysis morphoChallengeAnalysis :
              morphoChallengeAnalysesForThisCelexWordformData)
            {
              // The analysis wordform is the surface form that was passed in, so all analyses of
              // one surface form go into one entry.
              String wordform = morphoChallengeAnalysis.wordform;
              if (!morphoChallengeAnswerKeyEntriesByWordform.containsKey
                  (wordform))
                {
                  morphoChallengeAnswerKeyEntriesByWordform.put
                      (wordform, new MorphoChallengeAnswerKeyEntry(wordform));
                }
              MorphoChallengeAnswerKeyEntry
                  morphoChallengeAnswerKeyEntry
                  =
                  morphoChallengeAnswerKeyEntriesByWordform.get(wordform);
              morphoChallengeAnswerKeyEntry.addMorphoChallengeAnalysis(morphoChallengeAnalysis);
            }
        }
    }

  private Set<CelexWordformData>
    getWordformDatasThatCorrespondTo(String surfaceForm)
    {
      // On an exact, case-sensitive hit the map's own set is returned rather than a copy.
      if (celexWordformsByWordform.containsKey(surfaceForm))
        {
          return celexWordformsByWordform.get(surfaceForm);
        }
      else
        {
          Set<CelexWordformData> correspondingWordformDatas = new HashSet();
          // The greedy first group backtracks until ' or 's ends the string, so dog's gives dog
          // and dogs' gives dogs; a form not ending that way does not match and gets an empty set.
          Pattern genetivePattern = Pattern.compile("(^.*)('s?)");
          Matcher genetiveMatcher =
              genetivePattern.matcher(surfaceForm);
          boolean matches = genetiveMatcher.matches();
          if (!matches)
            {
              return correspondingWordformDatas;
            }
          String wordform = genetiveMatcher.group(1);
          if (!celexWordformsByWordform.containsKey(wordform))
            {
              return correspondingWordformDatas;
            }
          Set<CelexWordformData> tempCorrespondingWordformDatas
              = celexWordformsByWordform.get(wordform);
          for (CelexWordformData celexWordformData :
              tempCorrespondingWordformDatas)
            {
              String lemmaDataDerivation
                  = celexWordformData.lemmaData.derivationalStructure;
              // Only rows whose lemma has an empty structure field or one ending in [N] are kept,
              // so for dog's the rows spelled dog are narrowed to those lemmas.
              if (lemmaDataDerivation.length() == 0
                || lemmaDataDerivation.matches("^.*\\[N\\]"))
                {
                  correspondingWordformDatas.add(celexWordformData);
                }
            }
          return correspondingWordformDatas;
        }
    }

  private void lowercaseMorphoChallengeAnswerKeyEntries()
    {
      System.err.println();
      System.err.println("Lower casing the MorpholChallengeAnswerKeyEntries");
      System.err.println();
      Map<String, MorphoChallengeAnswerKeyEntry>
          lowerCasedEntriesByLowerCasedWordform =
          new TreeMap();
      int answerKeyEntryCounter = 0;
      // TreeMap iteration follows String order, where uppercase letters sort before lowercase, so
      // March is visited before march.
      for (String caseSensitiveWordform : morphoChallengeAnswerKeyEntriesByWordform.keySet())
        {
          answerKeyEntryCounter++;
          if (answerKeyEntryCounter % 10000 == 0)
            {
              System.err.println(answerKeyEntryCounter + " " +
                  "Morphology Challenge Answer Key Entries have been lower cased");
            }
          String lowerCasedWordform = caseSensitiveWordform.toLowerCase();
          MorphoChallengeAnswerKeyEntry caseSensitiveAnswerKeyEntry
              = morphoChallengeAnswerKeyEntriesByWordform.get(caseSensitiveWordform);
          MorphoChallengeAnswerKeyEntry lowerCasedAnswerKeyEntry
              = caseSensitiveAnswerKeyEntry.toLowerCase();
          // The first variant of a lowercased key takes the slot; later variants are merged into
          // it.
          if (!lowerCasedEntriesByLowerCasedWordform.containsKey
              (lowerCasedWordform))
            {
              lowerCasedEntriesByLowerCasedWordform.put(lowerCasedWordform, lowerCasedAnswerKeyEntry);
            }
          else
            {
              // Merging unions the analyses, so March and march end as one entry holding the
              // analyses of both, and analyses that became equal after lowercasing appear once.
              MorphoChallengeAnswerKeyEntry squattingAnswerKeyEntry
                  = lowerCasedEntriesByLowerCasedWordform.get(lowerCasedWordform);
              MorphoChallengeAnswerKeyEntry compositeAnswerKeyEntry
                  =
                  MorphoChallengeAnswerKeyEntry.combineTwoAnswerKeyEntries
                      (squattingAnswerKeyEntry, lowerCasedAnswerKeyEntry);
              lowerCasedEntriesByLowerCasedWordform.put(lowerCasedWordform,compositeAnswerKeyEntry);
            }
        }
      // Later stages see only the merged map; the case-sensitive keys are no longer reachable.
      this.morphoChallengeAnswerKeyEntriesByWordform =
          lowerCasedEntriesByLowerCasedWordform;
    }

  private void writeMorphoChallengeAnswerKeys()
    {
      System.err.println();
      System.err.println("Writing out the Morphology Challenge answer key");
      System.err.println();
      int wordformCounter = 0;
      // Values come out in lowercased key order, giving a sorted answer key.
      for (MorphoChallengeAnswerKeyEntry
          morphoChallengeAnswerKeyEntry :
          morphoChallengeAnswerKeyEntriesByWordform.values())
        {
          wordformCounter++;
          if (wordformCounter % 10000 == 0)
            {
              System.err.println
                  ("  " + wordformCounter + " wordforms written");
            }
          // Each entry becomes one line: the wordform, a tab, then its analyses separated by
          // commas.
          morphoChallengeAnswerKey_PrintWriter
              .println(morphoChallengeAnswerKeyEntry.toString());
        }
    }

}
