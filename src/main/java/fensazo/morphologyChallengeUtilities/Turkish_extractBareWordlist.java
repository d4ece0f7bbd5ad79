/*
 * Copies the first whitespace-separated token of each non-blank line of a UTF-8 input file to a
 * UTF-8 output file, one token per line. main validates the two path arguments, the constructor
 * opens both files, and convert reads the input once, writing each token as it is read.
 */
package fensazo.morphologyChallengeUtilities;

import fensazo.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Turkish_extractBareWordlist {

    BufferedReader turkishWordlistWithFreqInfoReader = null;
    PrintWriter turkishWordlistWriter = null;

    public Turkish_extractBareWordlist(File turkishWordlistWithFreqInfoFile, File turkishWordlistFile) {

        this.turkishWordlistWithFreqInfoReader = FileUtils.openFileForReading(turkishWordlistWithFreqInfoFile, "UTF-8");
        this.turkishWordlistWriter = FileUtils.openFileForWriting(turkishWordlistFile, "UTF-8");
    }

    public static void main(String[] args) throws IOException {

        // Any argument count other than two prints the usage text and exits with status 0.
        if (args.length != 2) {
            System.out.println("The command line must look like:");
            System.out.println("    java Turkish_extractBareWordlist " + String.format("%n") +
                    "        <path-to-turkish-wordlist-file-that-also-contains-freq-info> " + String.format("%n") +
                    "        <path-to-processed-wordlist-file-output>" + String.format("%n%n"));
            System.out.println("    Exiting...");
            System.out.println();
            System.out.println();
            System.exit(0);
        }

        Turkish_extractBareWordlist converter = new Turkish_extractBareWordlist(new File(args[0]), new File(args[1]));

        converter.convert();
    }

    public void convert() throws IOException {

        int lineCounter = 0;
        String lineFromTurkishWordlistFileContainingFreqInfo;
        while ((lineFromTurkishWordlistFileContainingFreqInfo = this.turkishWordlistWithFreqInfoReader.readLine()) != null) {

            // Whitespace-only lines are skipped before counting, so they produce no output line
            // and do not advance the progress counter.
            if (lineFromTurkishWordlistFileContainingFreqInfo.matches("^\\s*$")) {
                continue;
            }

            lineCounter++;
            // Progress goes to stderr on every 1000th non-blank line.
            if (lineCounter % 1000 == 0) {
                System.err.println("  " + lineCounter + " " + lineFromTurkishWordlistFileContainingFreqInfo);
                System.err.flush();
            }

            // Only the leading token is captured and the rest of the line is ignored; e.g. "
            // kitap 0.0012" writes "kitap".
            Pattern turkishFreqPattern = Pattern.compile("^\\s*(\\S+).*$");
            Matcher turkishFreqMatcher = turkishFreqPattern.matcher(lineFromTurkishWordlistFileContainingFreqInfo);
            boolean matches = turkishFreqMatcher.matches();
            if (!matches) {
                System.err.println();
                System.err.println("BADLY FORMATTED Turkish frequency file");
                System.err.println();
                System.err.println("Line: " + lineFromTurkishWordlistFileContainingFreqInfo);
                System.err.println();
            }

            String turkishWordform = turkishFreqMatcher.group(1);

            // A literal "\n" is written rather than the platform line separator, so line endings
            // are the same on every operating system.
            this.turkishWordlistWriter.print(turkishWordform + "\n");
        }
        // Flushing pushes the buffered tokens to the file; neither stream is closed here.
        this.turkishWordlistWriter.flush();
    }
}
