/*
 * Rewrites a text file line by line between two Turkish spellings: one uses six non-ASCII letters,
 * the other writes each of them as an ASCII capital. main validates four arguments and picks the
 * direction from the second one. convert then streams every line through the matching replacement
 * method, writes it to the output, and closes both files at the end.
 */
package fensazo.morphologyChallengeUtilities;

import fensazo.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class Turkish_convertBetweenStandardAndMorphoChallenge2007Orthographies {

	private enum TurkishOrthography {STANDARD, MORPHO_CHALLENGE_2007};

	private BufferedReader turkishSourceReader = null;
	private PrintWriter    turkishTargetWriter = null;

	/**
	 * Selects which replacement method convert applies; main sets it from the command line.
	 */
	TurkishOrthography inputOrthography = null;

	public Turkish_convertBetweenStandardAndMorphoChallenge2007Orthographies(TurkishOrthography inputOrthography,
																	         File  turkishInputFile,
																	         File turkishOutputFile)
	{
		this.inputOrthography = inputOrthography;

		turkishSourceReader = FileUtils.openFileForReading(turkishInputFile, "UTF-8"); // TODO What encoding?
	 	turkishTargetWriter = FileUtils.openFileForWriting(turkishOutputFile, "UTF-8"); // TODO What encoding?
	}


	public static void main(String[] args) throws java.io.IOException
	{
		// usage ends the JVM with status 0, so each failed check stops the program before later
		// arguments are read; with two arguments, args[2] is never touched.
		if (args.length != 4) {
			System.err.println();
			System.err.println("There must be exactly 4 command line arguments");
			System.err.println("  This time there were " + args.length);
			System.err.println();
			usage();
		}

		// The flag and the orthography name are both lower-cased first, so "-inputOrthography
		// MorphoChallenge2007" and "-INPUTORTHOGRAPHY standard" are accepted alike.
		String flag = args[0].toLowerCase();
		if (!flag.equals("-inputorthography")) {
			System.err.println();
			System.err.println("The first command line argument must be: -inputorthography");
			System.err.println("  This time it was: " + args[0]);
			System.err.println();
			usage();
		}

		TurkishOrthography inputOrthography = null;
		String inputOrthographyString = args[1].toLowerCase();
		if (    inputOrthographyString.equals("morphochallenge2007")) {
			inputOrthography = TurkishOrthography.MORPHO_CHALLENGE_2007;
		} else if (inputOrthographyString.equals("standard")) {
			inputOrthography = TurkishOrthography.STANDARD;
		} else {
			System.err.println();
			System.err.println("The input orthography must be specified as:");
			System.err.println("  morphochallenge2007 OR standard");
			System.err.println();
			usage();
		}

		Turkish_convertBetweenStandardAndMorphoChallenge2007Orthographies converter =
			new Turkish_convertBetweenStandardAndMorphoChallenge2007Orthographies(
					inputOrthography,
                    new File(args[2]),
                    new File(args[3])
			);

		converter.convert();
	}

	private static void usage() {
		System.out.println("The command line must look like:");
		System.out.println("    java Turkish_convertBetweenStandardAndMorphoChallenge2007Orthographies "
						   + String.format("%n")
						   + "        -inputOrthography [ MorphoChallenge2007 | Standard ]"
						   + String.format("%n")
						   + "        <path-to-inputFile> "
						   + String.format("%n")
						   + "        <path-to-output-file>"
						   + String.format("%n%n"));
		System.out.println("    Exiting...");
		System.out.println();
		System.out.println();

		System.exit(0);
	}

	/**
	 * Every line is counted and converted, blank ones included, so the output has as many lines as
	 * the input.
	 */
	public void convert() throws java.io.IOException
	{
		String lineFromTurkishInputFile;
		int lineCounter = 0;
		while ((lineFromTurkishInputFile =
			turkishSourceReader.readLine()) != null) {

			lineCounter++;
			if (lineCounter % 1000 == 0) {
				System.err.println("  " + lineCounter + " " + lineFromTurkishInputFile);
				System.err.flush();
			}

			String lineForTurkishOutputFile = null;
			switch (inputOrthography) {
			case STANDARD:
				lineForTurkishOutputFile
					= fromStandard_to_MorphoChallenge2007_orthography(lineFromTurkishInputFile);
				break;

			case MORPHO_CHALLENGE_2007:
				lineForTurkishOutputFile
				= fromMorphoChallenge2007_to_Standard_orthography(lineFromTurkishInputFile);
				break;

			default:
				System.err.println();
				System.err.println("ERROR: ");
				break;
			}
			turkishTargetWriter.println(lineForTurkishOutputFile);
		}
		// Closing the writer flushes whatever it still buffers.
		turkishTargetWriter.close();
		turkishSourceReader.close();
	}

	/**
	 * Every capital C, G, I, O, S and U is replaced, including capitals that were in the original
	 * text, so a standard-to-2007-to-standard round trip restores a line only when it had none of
	 * these capitals.
	 */
	private String fromMorphoChallenge2007_to_Standard_orthography(String morphoChallenge2007OrthographyString)
	{
		String standardOrthographyString = morphoChallenge2007OrthographyString;
		standardOrthographyString = standardOrthographyString.replace('C', '\u00e7');
		standardOrthographyString = standardOrthographyString.replace('G', '\u011f');
		standardOrthographyString = standardOrthographyString.replace('I', '\u0131');
		standardOrthographyString = standardOrthographyString.replace('O', '\u00f6');
		standardOrthographyString = standardOrthographyString.replace('S', '\u015f');
		standardOrthographyString = standardOrthographyString.replace('U', '\u00fc');

		return standardOrthographyString;
	}

	/**
	 * Only the six listed characters are mapped, and other non-ASCII characters pass through
	 * unchanged. Each target is an ASCII capital outside the source set, so the order of the six
	 * calls does not change the result.
	 */
	private String fromStandard_to_MorphoChallenge2007_orthography(String standardOrthographyString)
	{
		String morphoChallenge2007String = standardOrthographyString;
		morphoChallenge2007String = morphoChallenge2007String.replace('\u00e7', 'C');
		morphoChallenge2007String = morphoChallenge2007String.replace('\u011f', 'G');
		morphoChallenge2007String = morphoChallenge2007String.replace('\u0131', 'I');
		morphoChallenge2007String = morphoChallenge2007String.replace('\u00f6', 'O');
		morphoChallenge2007String = morphoChallenge2007String.replace('\u015f', 'S');
		morphoChallenge2007String = morphoChallenge2007String.replace('\u00fc', 'U');

		return morphoChallenge2007String;
	}
}
