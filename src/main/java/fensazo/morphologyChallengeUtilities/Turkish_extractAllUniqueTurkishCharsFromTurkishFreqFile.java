/*
 * Collects every distinct character that appears in the second whitespace-separated column of a
 * UTF-8 text file and writes them, sorted, to another UTF-8 file. main checks for exactly two
 * paths and builds an instance whose constructor opens the reader and writer, then calls convert
 * once. convert streams the input line by line into a set, and only after end of input does it
 * sort the set, write it and close both files. Because convert closes the streams held in the two
 * fields, a second call on the same instance would read from a closed reader.
 */
package fensazo.morphologyChallengeUtilities;

import fensazo.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Turkish_extractAllUniqueTurkishCharsFromTurkishFreqFile {

    BufferedReader turkishWordlistWithFreqInfoReader = null;
    PrintWriter turkishCharactersWriter = null;

    public Turkish_extractAllUniqueTurkishCharsFromTurkishFreqFile(File turkishWordlistWithFreqInfoFile, File turkishCharactersFile) {

        this.turkishWordlistWithFreqInfoReader = FileUtils.openFileForReading(turkishWordlistWithFreqInfoFile, "UTF-8");
        this.turkishCharactersWriter = FileUtils.openFileForWriting(turkishCharactersFile, "UTF-8");
    }

    public static void main(String[] args) throws IOException {

        // Any argument count other than two prints the usage text and exits with status 0, so a
        // script cannot tell this case from success by the exit code alone.
        if (args.length != 2) {
            System.out.println("The command line must look like:");
            System.out.println("    java Turkish_extractAllUniqueTurkishCharsFromTurkishFreqFile " + String.format("%n") +
                    "        <path-to-turkish-wordlist-file-that-also-contains-freq-info> " + String.format("%n") +
                    "        <path-to-processed-wordlist-file-output>" + String.format("%n%n"));
            System.out.println("    Exiting...");
            System.out.println();
            System.out.println();
            System.exit(0);
        }

        Turkish_extractAllUniqueTurkishCharsFromTurkishFreqFile converter = new Turkish_extractAllUniqueTurkishCharsFromTurkishFreqFile(new File(args[0]), new File(args[1]));

        converter.convert();
    }

    public void convert() throws IOException {

        // Holds one-character strings, so a character seen on many lines is kept once.
        HashSet<String> setOfTurkishChars = new HashSet<String>();

        int lineCounter = 0;
        String lineFromTurkishWordlistFileContainingFreqInfo;
        while ((lineFromTurkishWordlistFileContainingFreqInfo = this.turkishWordlistWithFreqInfoReader.readLine()) != null) {

            // Blank or whitespace-only lines are skipped before counting, so they neither advance
            // the progress counter nor trigger the format error.
            if (lineFromTurkishWordlistFileContainingFreqInfo.matches("^\\s*$")) {
                continue;
            }

            lineCounter++;
            // Progress goes to stderr on every 1000th non-blank line, leaving stdout untouched.
            if (lineCounter % 1000 == 0) {
                System.err.println("  " + lineCounter + " " + lineFromTurkishWordlistFileContainingFreqInfo);
                System.err.flush();
            }

            // Captures the second whitespace-separated token; e.g. "kitap 0.0012 x" yields
            // "0.0012". A line with only one token fails to match, is reported on stderr and is
            // skipped.
            Pattern turkishFreqPattern = Pattern.compile("^\\s*\\S+\\s+(\\S+).*$");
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

            // split("") gives one string per UTF-16 char of the token, so "0.0012" adds "0", ".",
            // "1" and "2" to the set.
            String[] turkishWordformChars = turkishWordform.split("");
            for (String turkishWordformChar : turkishWordformChars) {
                setOfTurkishChars.add(turkishWordformChar);
            }
        }

        ArrayList<String> arrayOfAllTurkishChars = new ArrayList<String>(setOfTurkishChars);
        // Sorting by String natural order (UTF-16 code unit values) makes the output order
        // deterministic, which iterating the HashSet directly would not.
        Collections.sort(arrayOfAllTurkishChars);

        for (String turkishChar : arrayOfAllTurkishChars) {
            // Each character is followed by one space and no newline is written, so the whole
            // result is a single space-separated line.
            this.turkishCharactersWriter.print(turkishChar + " ");
        }
        // Closing the writer flushes its buffered text to the file; both streams are unusable
        // afterwards.
        this.turkishCharactersWriter.close();
        this.turkishWordlistWithFreqInfoReader.close();
    }
}
