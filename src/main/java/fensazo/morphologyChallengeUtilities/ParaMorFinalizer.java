/*
 * Turns analyses of word pieces into one answer per word of an official wordlist. The constructor
 * picks the language from a flag, reads the wordlist (a number, then the word) into an ordered
 * list, and reads the analyses file (a word, then its analyses) into a map.
 * finalizeParaMorSegmentations splits each official word into pieces with the language's tokenizer
 * and joins the pieces' analyses. writeOutFinalizedParaMorSegmentations then prints one word, a
 * tab and the answer per line, in wordlist order. The two calls must come in that order after
 * construction, because the writer only reads the map that finalizing fills.
 */
package fensazo.morphologyChallengeUtilities;

import fensazo.morphologyInduction.languages.English;
import fensazo.morphologyInduction.languages.German;
import fensazo.morphologyInduction.languages.Language;
import fensazo.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParaMorFinalizer {
    /**
     * Set from the first constructor argument; finalizeParaMorSegmentations uses its tokenize
     * method to split each official word into pieces.
     */
    Language<?> language;

    // Variables used to record the wordlist and the ParaMor-style analyses of each word
    BufferedReader officialMorphoChallenge2007WordlistReader = null;
    /**
     * Both readers are read to the end and closed inside the constructor, so they are not usable
     * after it returns.
     */
    BufferedReader paraMorAnalysesReader = null;
    /**
     * Stays open after the constructor and is closed only at the end of
     * writeOutFinalizedParaMorSegmentations.
     */
    PrintWriter officialFinalAnswersOutputWriter = null;

    // The official Morpho Challenge 2007 words to analyze, in the order they appear in the wordlist.
    List<String> officialMorphoChallenge2007Words = new ArrayList<String>();

    // The ParaMor analyses, keyed by the analyzed string.
    Map<String, String> paraMorAnalysesByAnalyzedString = new HashMap<String, String>();

    // The finalized answers in Morpho Challenge 2007 official answer file format, keyed by the official word.
    Map<String, String> finalizedParaMorAnalysesByOfficialWord = new HashMap<String, String>();

    /**
     * Sets up the official Morpho Challenge 2007 type wordlist.
     *
     * @param languageAsString The language of the words, either "-english" or "-german".
     * @param officialMorphoChallenge2007WordlistFile The file containing the final, unordered word list.
     * @param paraMorStyleAnalysesFile The file containing ParaMor-style analyses of a wordlist.
     * @param officialFinalAnswersOutputFile The file into which the finalized, official answers should be written, in Morpho Challenge 2007 style.
     *
     * 
     */
    public ParaMorFinalizer(String languageAsString, File officialMorphoChallenge2007WordlistFile,
                            File paraMorStyleAnalysesFile, File officialFinalAnswersOutputFile) throws IOException {
        // The language flag is matched case-insensitively, so "-English" is accepted. An unknown
        // flag exits with status 1 before any file is opened.
        languageAsString = languageAsString.toLowerCase();
        if      (languageAsString.equals("-english"))
            language = new English();
        else if (languageAsString.equals("-german"))
            language = new German();
        else {
            System.err.println();
            System.err.println("ERROR: The first parameter must be <-english|-german>");
            System.err.println("  But was: |" + languageAsString + "| instead.");
            System.err.println();
            System.err.println("Exiting...");
            System.exit(1);
        }

        officialMorphoChallenge2007WordlistReader = FileUtils.openFileForReading(officialMorphoChallenge2007WordlistFile, "ISO-8859-1");
        paraMorAnalysesReader = FileUtils.openFileForReading(paraMorStyleAnalysesFile, "ISO-8859-1");
        officialFinalAnswersOutputWriter =
            FileUtils.openFileForWriting(officialFinalAnswersOutputFile, "ISO-8859-1");

        // Both reads must run here, before the two readers are closed below.
        readOfficialMorphoChallenge2007Wordlist();

        readParaMorAnalyses();

        officialMorphoChallenge2007WordlistReader.close();
        paraMorAnalysesReader.close();
    }

    /**
     * Exactly four arguments are required: the language flag, then the wordlist, analyses and
     * output paths. Any other count prints the usage and exits with status 0.
     */
    public static void main(String args[]) throws IOException {

        if (args.length != 4) {
            System.out.println("The command line must look like:");
            System.out.println(
                "    java ParaMorFinalizer " + String.format("%n") +
                "        <-english|-german>" + String.format("%n") +
                "        <path-to-official-list-of-words-to-segment-for-Morpho-Challenge-2007" + String.format("%n") +
                "        <path-to-file-of-ParaMor-analyses> " + String.format("%n") +
                "        <path-to-output-file-containing-official-final-analyses>" + String.format("%n%n"));
            System.out.println("    Exiting...");
            System.out.println();		
            System.out.println();		
            System.exit(0);
        }

        ParaMorFinalizer paraMorFinalizer =
            new ParaMorFinalizer(args[0], new File(args[1]), new File(args[2]), new File(args[3]));
        // This must run before writing. Otherwise each map lookup returns null and every output
        // line ends in the text "null".
        paraMorFinalizer.finalizeParaMorSegmentations();
        paraMorFinalizer.writeOutFinalizedParaMorSegmentations();
    }

    /**
     * Keeps only the first non-space token after a leading number, so "12 house-boat extra" adds
     * "house-boat". Blank and '#' lines are skipped. Malformed lines are reported on stderr and
     * skipped, but they still count toward the every-10000 progress message. Duplicate words stay
     * in the list in file order.
     */
    private void readOfficialMorphoChallenge2007Wordlist() throws IOException {
        String lineFromOfficialMorphoChallenge2007Wordlist;

        int lineCounter = 0;

        while ((lineFromOfficialMorphoChallenge2007Wordlist = officialMorphoChallenge2007WordlistReader.readLine()) != null) {
            // Skip comments and empty lines
            if (lineFromOfficialMorphoChallenge2007Wordlist.matches("^\\s*$") || lineFromOfficialMorphoChallenge2007Wordlist.matches("^\\s*#.*$"))
                continue;

            lineCounter++;
            if (lineCounter % 10000 == 0) {
                System.err.println("  " + lineCounter + " " + lineFromOfficialMorphoChallenge2007Wordlist);
                System.err.flush();
            }

            // Anchored at both ends with matches(), so a line without a leading run of digits and
            // a following token fails and is reported.
            Pattern morphoChallengeWordlistPattern = Pattern.compile("^\\s*\\d+\\s+(\\S+).*$");
            Matcher morphoChallengeWordlistMatcher = morphoChallengeWordlistPattern.matcher(lineFromOfficialMorphoChallenge2007Wordlist);

            boolean matches = morphoChallengeWordlistMatcher.matches();
            if (!matches) {
                System.err.println();
                System.err.println("BADLY FORMATTED Official Morpho Challenge Wordlist File!!");
                System.err.println();
                System.err.println("Line: " + lineFromOfficialMorphoChallenge2007Wordlist);
                System.err.println();
                continue;
            }

            String officialMorphoChallengeWord = morphoChallengeWordlistMatcher.group(1);

            officialMorphoChallenge2007Words.add(officialMorphoChallengeWord);
        }
    }

    /**
     * Splits each kept line at the first whitespace run after the first token. The token becomes
     * the key and the rest, possibly empty, becomes its analyses. For example, "houses house +s"
     * maps "houses" to "house +s". A line with no whitespace after its token does not match and is
     * skipped. A repeated key replaces the earlier value.
     */
    private void readParaMorAnalyses() throws IOException {
        String lineFromParaMorAnalyses;

        int lineCounter = 0;

        while ((lineFromParaMorAnalyses = paraMorAnalysesReader.readLine()) != null) {
            // Skip comments and empty lines
            if (lineFromParaMorAnalyses.matches("^\\s*$") || lineFromParaMorAnalyses.matches("^\\s*#.*$"))
                continue;

            lineCounter++;
            if (lineCounter % 10000 == 0) {
                System.err.println("  " + lineCounter + " " + lineFromParaMorAnalyses);
                System.err.flush();
            }

            Pattern paraMorAnalysisPattern = Pattern.compile("^\\s*(\\S+)\\s+(.*)$");
            Matcher paraMorAnalysisMatcher = paraMorAnalysisPattern.matcher(lineFromParaMorAnalyses);

            boolean matches = paraMorAnalysisMatcher.matches();
            if (!matches) {
                System.err.println();
                System.err.println("BADLY FORMATTED ParaMor Analysis File!!");
                System.err.println();
                System.err.println("Line: " + lineFromParaMorAnalyses);
                System.err.println();
                continue;
            }

            String stringAnalyzedByParaMor    = paraMorAnalysisMatcher.group(1);
            String paraMorsAnalysesOfString   = paraMorAnalysisMatcher.group(2);

            paraMorAnalysesByAnalyzedString.put(stringAnalyzedByParaMor, paraMorsAnalysesOfString);
        }
    }

    /**
     * Each official word is passed to tokenize with the flag true. Pieces without an analysis are
     * reported on stderr and left out, and the rest are joined with ", " in piece order. For
     * example, if tokenize returns "a" and "b" with analyses "x" and "y", the answer is "x, y".
     */
    public void finalizeParaMorSegmentations() throws IOException {		
        int countOfOfficialWords = 0;

        for (String officialMorphoChallengeWord : officialMorphoChallenge2007Words) {
            countOfOfficialWords++;
            if (countOfOfficialWords % 10000 == 0)
                System.err.println(countOfOfficialWords + " official words finalized");

            // Combine the analyses of each punctuation separated piece of the official word
            List<String> puncSeparatedWordPieces = language.tokenize(officialMorphoChallengeWord, true);
            // Cleared only when a piece is actually appended, so an unanalyzed first piece never
            // causes a leading ", ".
            boolean firstWordPiece = true;
            String combinedAnalysesOfPuncSeparatedWordPieces = "";
            for (String puncSeparatedWordPiece : puncSeparatedWordPieces) {
                if (!paraMorAnalysesByAnalyzedString.containsKey(puncSeparatedWordPiece)) {
                    System.err.println("ERROR: The Official word: " + officialMorphoChallengeWord);
                    System.err.println("  contains the punctuation separated word piece: " + puncSeparatedWordPiece);
                    System.err.println("  But this word piece was NOT analyzed by ParaMor");
                } else {
                    if (firstWordPiece)
                        firstWordPiece = false;
                    else
                        combinedAnalysesOfPuncSeparatedWordPieces += ", ";

                    combinedAnalysesOfPuncSeparatedWordPieces += paraMorAnalysesByAnalyzedString.get(puncSeparatedWordPiece);
                }
            }

            // Fall back to the unanalyzed word
            if (combinedAnalysesOfPuncSeparatedWordPieces.length() == 0)
                combinedAnalysesOfPuncSeparatedWordPieces = officialMorphoChallengeWord;

            // Because the fallback above tests only length, a word whose pieces all have empty
            // analyses also gets the word itself as its answer. A repeated official word yields
            // the same result and just overwrites its entry.
            finalizedParaMorAnalysesByOfficialWord.put(officialMorphoChallengeWord, combinedAnalysesOfPuncSeparatedWordPieces);
        }
    }

    /**
     * Iterates the ordered list rather than the map, so the output follows wordlist order and a
     * repeated word is printed once per occurrence.
     */
    private void writeOutFinalizedParaMorSegmentations() {
        for (String officialMorphoChallengeWord : officialMorphoChallenge2007Words) {
            String paraMorFinalizedAnswer = finalizedParaMorAnalysesByOfficialWord.get(officialMorphoChallengeWord);
            officialFinalAnswersOutputWriter.println(officialMorphoChallengeWord + "\t" + paraMorFinalizedAnswer);
        }
        // Closing here flushes the output. The writer cannot be used again, so this method runs
        // only once and last.
        officialFinalAnswersOutputWriter.close();
    }
}
