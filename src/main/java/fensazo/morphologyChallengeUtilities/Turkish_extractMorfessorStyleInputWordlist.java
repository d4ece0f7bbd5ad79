/*
 * Turns each non-blank line of a UTF-8 word list into a "count wordform" line. It takes the
 * wordform from the first column and a relative frequency from the third, and converts that
 * frequency back into a whole count by dividing it by a fixed per-occurrence value. main validates
 * the two path arguments, the constructor opens the reader and writer, and convert reads the input
 * once, writing each result as it goes.
 */
package fensazo.morphologyChallengeUtilities;

import fensazo.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Turkish_extractMorfessorStyleInputWordlist {

    BufferedReader turkishWordlistWithFreqInfoReader = null;
    PrintWriter turkishWordlistWriter = null;
    /**
     * Divisor for the third column: a third-column value equal to this constant becomes a count of
     * 1, and twice it becomes 2.
     */
    public static final double PERCENT_OF_A_FORM_THAT_OCCURED_ONCE = 0.00000847732852929;

    public Turkish_extractMorfessorStyleInputWordlist(File turkishWordlistWithFreqInfoFile, File turkishWordlistFile) {

        this.turkishWordlistWithFreqInfoReader = FileUtils.openFileForReading(turkishWordlistWithFreqInfoFile, "UTF-8");
        this.turkishWordlistWriter = FileUtils.openFileForWriting(turkishWordlistFile, "UTF-8");
    }

    public static void main(String[] args) throws IOException {

        // Any argument count other than two prints the usage text and exits with status 0.
        if (args.length != 2) {
            System.out.println("The command line must look like:");
            System.out.println("    java Turkish_extractMorfessorStyleInputWordlist " + String.format("%n") +
                    "        <path-to-turkish-wordlist-file-that-also-contains-freq-info> " + String.format("%n") +
                    "        <path-to-resulting-MorfessorStyleInput-wordlist-file>" + String.format("%n%n"));
            System.out.println("    Exiting...");
            System.out.println();
            System.out.println();
            System.exit(0);
        }

        Turkish_extractMorfessorStyleInputWordlist converter = new Turkish_extractMorfessorStyleInputWordlist(new File(args[0]), new File(args[1]));

        converter.convert();
    }

    public void convert() throws IOException {

        int lineCounter = 0;
        String lineFromTurkishWordlistFileContainingFreqInfo;
        while ((lineFromTurkishWordlistFileContainingFreqInfo = this.turkishWordlistWithFreqInfoReader.readLine()) != null) {

            // Whitespace-only lines are skipped before counting and produce no output.
            if (lineFromTurkishWordlistFileContainingFreqInfo.matches("^\\s*$")) {
                continue;
            }

            lineCounter++;
            if (lineCounter % 1000 == 0) {
                System.err.println("  " + lineCounter + " " + lineFromTurkishWordlistFileContainingFreqInfo);
                System.err.flush();
            }

            // Group 1 is the first token and group 2 the third; the second token is matched but
            // ignored. Lines with fewer than three tokens fail to match, are reported on stderr
            // and are skipped.
            Pattern turkishFreqPattern = Pattern.compile("^\\s*(\\S+)\\s+\\S+\\s+(\\S+).*$");
            Matcher turkishFreqMatcher = turkishFreqPattern.matcher(lineFromTurkishWordlistFileContainingFreqInfo);
            boolean matches = turkishFreqMatcher.matches();
            if (!matches) {
                System.err.println();
                System.err.println("BADLY FORMATTED Turkish frequency file");
                System.err.println();
                System.err.println("Line: " + lineFromTurkishWordlistFileContainingFreqInfo);
                System.err.println();
                continue;
            }

            String turkishWordform = turkishFreqMatcher.group(1);
            String turkishWordformFreqAsPercent_string = turkishFreqMatcher.group(2);
            // A third token that is not a decimal number makes Double.valueOf throw
            // NumberFormatException, which ends convert instead of skipping the line.
            Double turkishWordformFreqAsPercent = Double.valueOf(turkishWordformFreqAsPercent_string);

            // turn the relative frequency back into an approximate raw count
            Double turkishWordformFreq_double = turkishWordformFreqAsPercent / PERCENT_OF_A_FORM_THAT_OCCURED_ONCE;
            // Math.round rounds half up to a long; e.g. 0.0000169546570586 divided by the constant
            // gives 2.0 and writes "2 wordform", while any value below half the constant rounds to
            // 0.
            long turkishWordformFreq = Math.round(turkishWordformFreq_double);

            // The count comes first, then one space and the wordform, ending with a literal "\n".
            this.turkishWordlistWriter.print(turkishWordformFreq + " " + turkishWordform + "\n");
        }
        // Flushing pushes the buffered lines to the file; neither stream is closed here.
        this.turkishWordlistWriter.flush();
    }
}
