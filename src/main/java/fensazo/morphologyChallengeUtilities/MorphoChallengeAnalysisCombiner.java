package fensazo.morphologyChallengeUtilities;

import fensazo.morphologyInduction.languages.Language;
import fensazo.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This program combines two Morpho Challenge style analyses and prints them out to a single file.
 *
 * <p>It takes as input two different analyses of a set of words given in Morpho Challenge 2007 format (short: MC2007), combines
 * together the analyses for each word into a single analysis and writes out each combined analysis to a new MC2007 analysis file.</p>
 *
 * <p>The two Morpho Challenge style analyses files must analyze the same set of words.</p>
 */
public class MorphoChallengeAnalysisCombiner {
    Language<?> language;

    PrintWriter combinedAnalysesOutputWriter = null;

    // One Map for the Morfessor analyses and one for the ParaMor analyses, keyed by the analyzed string.
    Map<String, String> morfessorSegmentationsByAnalyzedString = new TreeMap<String, String>();
    Map<String, String> paraMorSegmentationsByAnalyzedString = new TreeMap<String, String>();

    // The combined analyses, keyed by the analyzed string.
    Map<String, String> combinedAnalysesByAnalyzedString = new TreeMap<String, String>();

    /**
     * Sets up the two different sets of Morpho Challenge 2007 style analyses for combination.
     *
     * @param morfessorSegmentationsFile The file containing the Morfessor analyses of the Morpho Challenge 2007 wordlist.
     * @param paraMorSegmentationsFile The file containing the ParaMor analyses of the Morpho Challnege 2007 wordlist.
     * @param combinedAnalysesOutputFile The file into which the program combined analyses should be written, in Morpho Challenge 2007 style.
     * 
     */
    public MorphoChallengeAnalysisCombiner(File morfessorSegmentationsFile, File paraMorSegmentationsFile,
                                           File combinedAnalysesOutputFile) throws IOException {
        // Both files are read fully into memory before anything is combined. A word that appears
        // twice in one file keeps only its last analysis.
        morfessorSegmentationsByAnalyzedString = readSegmentationsFile(morfessorSegmentationsFile);
        paraMorSegmentationsByAnalyzedString   = readSegmentationsFile(paraMorSegmentationsFile);

        // Output uses ISO-8859-1, the same encoding used to read both inputs, so characters pass
        // through unchanged.
        combinedAnalysesOutputWriter = FileUtils.openFileForWriting(combinedAnalysesOutputFile, "ISO-8859-1");
    }

    /**
     * Runs in a fixed order: the constructor reads both inputs, combineAnalyses merges them, and
     * writeOutCombinedAnalyses prints the result. A wrong argument count prints usage and exits
     * with status 0.
     */
    public static void main(String args[]) throws IOException {

        if (args.length != 3) {
            System.out.println("The command line must look like:");
            System.out.println(
                "    java MorphoChallengeAnalysisCombiner " + String.format("%n") +
                "        <path-to-a-file-of-Morpho-Challenge-2007-style-Morfessor-segmentations>" + String.format("%n") +
                "        <path-to-a-file-of-ParaMor-segmentations>" + String.format("%n") +
                "        <path-to-output-file-containing-combined-analyses>" + String.format("%n%n"));

            System.out.println("    Exiting...");
            System.out.println();		
            System.out.println();		
            System.exit(0);
        }

        MorphoChallengeAnalysisCombiner analysisCombiner =
            new MorphoChallengeAnalysisCombiner(new File(args[0]), new File(args[1]), new File(args[2]));
        analysisCombiner.combineAnalyses();
        analysisCombiner.writeOutCombinedAnalyses();
    }

    /**
     * Reads a Morpho Challenge 2007 style segmentations file into a Map from each analyzed string to its segmentations.
     */
    private Map<String, String> readSegmentationsFile(File segmentationsFile) throws IOException {
        final int DEBUG = 0;

        Map<String, String> segmentationsByAnalyzedString = new TreeMap<String, String>();

        BufferedReader segmentationsReader = FileUtils.openFileForReading(segmentationsFile, "ISO-8859-1");

        String lineFromSegmentationsFile;

        int lineCounter = 0;

        // Blank and '#' comment lines are skipped before counting, so the progress counter counts
        // only data lines.
        while ((lineFromSegmentationsFile = segmentationsReader.readLine()) != null) {
            // Skip comments and empty lines
            if (lineFromSegmentationsFile.matches("^\\s*$") || lineFromSegmentationsFile.matches("^\\s*#.*$"))
                continue;

            lineCounter++;
            // Progress goes to stderr every 10000 data lines, keeping it out of the output file.
            if (lineCounter % 10000 == 0) {
                System.err.println("  " + lineCounter + " " + lineFromSegmentationsFile);
                System.err.flush();
            }

            // The first whitespace-free token is the word and everything after the following
            // whitespace is its analyses. For example, "walked walk +PAST, walked" gives key
            // "walked" and value "walk +PAST, walked". A line holding only a word with no
            // whitespace after it does not match.
            Pattern segmentationsPattern = Pattern.compile("^\\s*(\\S+)\\s+(.*)$");
            Matcher segmentationsMatcher = segmentationsPattern.matcher(lineFromSegmentationsFile);

            boolean matches = segmentationsMatcher.matches();
            if (!matches) {
                System.err.println();
                System.err.println("BADLY FORMATTED Morpho Challenge 2007 segmentations File!!");
                System.err.println();
                System.err.println("Line: " + lineFromSegmentationsFile);
                System.err.println();
                // A malformed line is reported and skipped; reading continues.
                continue;
            }

            String analyzedString = segmentationsMatcher.group(1);
            String segmentationsOfString   = segmentationsMatcher.group(2);

            if (DEBUG > 0)
                System.err.println(lineFromSegmentationsFile + " --> " + segmentationsOfString);

            segmentationsByAnalyzedString.put(analyzedString, segmentationsOfString);
        }
        segmentationsReader.close();

        return segmentationsByAnalyzedString;
    }

    private String getBestMorphemesFromThisAnalyzer(String segmentations) {
        String bestMorphemesAsSegmentationAnalyses = "";

        // The best morphemes in an analysis are the '/STM' morphemes and the '+'ed morphemes that are neither '/PRE' nor '/SUF'
        String[] morphemes = segmentations.split("\\s+");

        for (String morpheme : morphemes) {
            boolean endOfAnAnalysis = false;
            if (morpheme.matches("^.*,$")) {
                endOfAnAnalysis = true;
                morpheme = morpheme.replaceAll(",$", "");
            }

            boolean includeMorpheme = false;

            if (morpheme.matches("^.*/STM"))
                includeMorpheme = true;

            if (morpheme.matches("^\\+.*") && !morpheme.matches("^.*/((SUF)|(PRE))"))
                includeMorpheme = true;

            if (includeMorpheme) {
                if (bestMorphemesAsSegmentationAnalyses.length() != 0 && bestMorphemesAsSegmentationAnalyses.matches("^.*\\S"))
                    bestMorphemesAsSegmentationAnalyses += " ";
                bestMorphemesAsSegmentationAnalyses += morpheme;
            }

            if (endOfAnAnalysis && (bestMorphemesAsSegmentationAnalyses.length() != 0) && (!bestMorphemesAsSegmentationAnalyses.matches("^.*,$")))
                bestMorphemesAsSegmentationAnalyses += ",";
        }

        bestMorphemesAsSegmentationAnalyses = bestMorphemesAsSegmentationAnalyses.replaceAll(",\\s*$", "");

        return bestMorphemesAsSegmentationAnalyses;
    }

    public void combineAnalyses() throws IOException {
        // Only the counts are compared here. Two files of equal size but with different words pass
        // this check, and those words are caught one by one below.
        if (morfessorSegmentationsByAnalyzedString.keySet().size() != paraMorSegmentationsByAnalyzedString.keySet().size()) {
            System.err.println("ERROR: To Combine two sets of Morpho Challenge 2007 style");
            System.err.println("  analyses, each set much contain exactly the same analyses.");
            System.err.println("  But there are:   " + morfessorSegmentationsByAnalyzedString.keySet().size() + " analyses in one of the files");
            System.err.println("  While there are: " + paraMorSegmentationsByAnalyzedString.keySet().size() + " in the other");
            System.err.println();
            System.err.println("EXITING...");
            System.exit(1);
        }

        int countOfAnalyzedStringsInA = 0;
        // The Morfessor map drives the loop in sorted key order, so a word found only in the
        // ParaMor file never reaches the output.
        for (String analyzedStringFromA : morfessorSegmentationsByAnalyzedString.keySet()) {
            countOfAnalyzedStringsInA++;
            if (countOfAnalyzedStringsInA % 10000 == 0)
                System.err.println(countOfAnalyzedStringsInA + " analyses have been combined");

            String analysesFromA = morfessorSegmentationsByAnalyzedString.get(analyzedStringFromA);
            // A word missing from the ParaMor file is reported but still combined, using only its
            // Morfessor analyses.
            if (!paraMorSegmentationsByAnalyzedString.containsKey(analyzedStringFromA)) {
                System.err.println();
                System.err.println("ERROR: The string: |" + analyzedStringFromA + "|");
                System.err.println("  was analyzed in one file but not in the other");
                System.err.println();
            }

            String analysesFromB = paraMorSegmentationsByAnalyzedString.get(analyzedStringFromA);

            // Commas separate alternative analyses. For example, "walk +PAST" and "walk +ed"
            // become "walk +PAST, walk +ed". A null or empty ParaMor entry adds nothing, so no
            // trailing ", " appears.
            String combinedAnalyses = analysesFromA;

            if (analysesFromB != null && analysesFromB.length() > 0)
                combinedAnalyses += ", " + analysesFromB;

            combinedAnalysesByAnalyzedString.put(analyzedStringFromA, combinedAnalyses);
        }
    }

    private void writeOutCombinedAnalyses() {
        // The keys come from a TreeMap, so lines are written in sorted word order with a tab
        // between the word and its analyses.
        for (String analzyedString : combinedAnalysesByAnalyzedString.keySet()) {
            String analysesOfString = combinedAnalysesByAnalyzedString.get(analzyedString);
            combinedAnalysesOutputWriter.println(analzyedString + "\t" + analysesOfString);
        }
    }
}
