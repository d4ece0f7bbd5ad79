/*
 * Converts a UTF-8 file of morphological analyses, one per line as a wordform followed by its
 * analysis, into one output line per wordform: the wordform, a tab, then its analyses joined by ",
 * ". Grouping depends on analyses of the same wordform sitting on adjacent input lines, and is
 * tracked through the local currentTurkishWordForm. main validates the two path arguments, the
 * constructor opens the files, and convert reads the input once, writing as it goes.
 */
package fensazo.morphologyChallengeUtilities;

import fensazo.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Turkish_kemalsMorphologicallyAnalysesToMorphoChallenge2007Style {

    BufferedReader turkishAanalysesFromKemalReader = null;
    PrintWriter morphoChallenge2007AnswerKeyWriter = null;

    public Turkish_kemalsMorphologicallyAnalysesToMorphoChallenge2007Style(File turkishAnalysesFromKemalFile, File morphoChallenge2007AnswerKeyFile) {

        this.turkishAanalysesFromKemalReader = FileUtils.openFileForReading(turkishAnalysesFromKemalFile, "UTF-8");
        this.morphoChallenge2007AnswerKeyWriter = FileUtils.openFileForWriting(morphoChallenge2007AnswerKeyFile, "UTF-8");
    }

    public static void main(String[] args) throws IOException {

        // Any argument count other than two prints the usage text and exits with status 0.
        if (args.length != 2) {
            System.out.println("The command line must look like:");
            System.out.println("    java Turkish_kemalsMorphologicallyAnalysesToMorphoChallenge2007Style " + String.format("%n") +
                    "        <path-to-jordan's-morphologically-analyzed-turkish-words> " + String.format("%n") +
                    "        <path-to-morpho-challenge-2007-style-output-file>" + String.format("%n%n"));
            System.out.println("    Exiting...");
            System.out.println();
            System.out.println();
            System.exit(0);
        }

        Turkish_kemalsMorphologicallyAnalysesToMorphoChallenge2007Style converter = new Turkish_kemalsMorphologicallyAnalysesToMorphoChallenge2007Style(new File(args[0]), new File(args[1]));

        converter.convert();
    }

    public void convert() throws IOException {

        // Holds the wordform whose output line is still open; a matching wordform appends to that
        // line, and a different one starts a new line.
        String currentTurkishWordForm = "";

        int lineCounter = 0;
        String lineFromTurkishAnalysesFromKemal;
        while ((lineFromTurkishAnalysesFromKemal = this.turkishAanalysesFromKemalReader.readLine()) != null) {

            // Whitespace-only lines are skipped and do not advance the progress counter.
            if (lineFromTurkishAnalysesFromKemal.matches("^\\s*$")) {
                continue;
            }

            lineCounter++;
            if (lineCounter % 1000 == 0) {
                System.err.println("  " + lineCounter + " " + lineFromTurkishAnalysesFromKemal);
                System.err.flush();
            }

            // Group 1 is the first token (the wordform) and group 2 is everything after the
            // following whitespace, inner spaces included; e.g. "evler ev+Noun +A3pl" gives
            // "evler" and "ev+Noun +A3pl". A line holding a single token fails to match and is
            // skipped.
            Pattern kemalStyleAnalysisPattern = Pattern.compile("^\\s*(\\S+)\\s+(.*)$");
            Matcher kemalStyleAnalysisMatcher = kemalStyleAnalysisPattern.matcher(lineFromTurkishAnalysesFromKemal);
            boolean matches = kemalStyleAnalysisMatcher.matches();
            if (!matches) {
                System.err.println();
                System.err.println("BADLY FORMATTED Jordan Style Analysis File");
                System.err.println();
                System.err.println("Line: " + lineFromTurkishAnalysesFromKemal);
                System.err.println();
                continue;
            }

            String newTurkishWordform = kemalStyleAnalysisMatcher.group(1);
            String analysis = kemalStyleAnalysisMatcher.group(2);

            // further analyses of the same wordform go on the same line, comma separated
            if (newTurkishWordform.equals(currentTurkishWordForm)) {
                this.morphoChallenge2007AnswerKeyWriter.print(", ");
            }
            else {
                currentTurkishWordForm = newTurkishWordform;
                // The newline is written before each new wordform, not after it, so the output
                // starts with an empty line and its last line has no trailing newline.
                this.morphoChallenge2007AnswerKeyWriter.print("\n");
                this.morphoChallenge2007AnswerKeyWriter.print(newTurkishWordform + "\t");
            }
            // exactly one space before each '+' tag
            analysis = analysis.replaceAll("\\s*\\+", " +");
            // E.g. "ev+Noun  +A3pl" is printed as "ev +Noun +A3pl"; a "+" at the very start of the
            // analysis also gains a leading space.
            this.morphoChallenge2007AnswerKeyWriter.print(analysis);
        }
        // Only flushes; the final line stays without a newline and neither stream is closed.
        this.morphoChallenge2007AnswerKeyWriter.flush();
    }
}
