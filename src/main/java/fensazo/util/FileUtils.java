/*
 * Opens files in a caller-chosen character encoding and turns every opening failure into a message
 * on standard error and exit status 1 instead of an exception. Reading decompresses gzip files,
 * chosen by file name; writing goes through a buffer that is flushed on each println.
 */
package fensazo.util;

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
import java.util.zip.GZIPInputStream;

/**
 * Opens files for the command-line utilities in a given encoding. A file that cannot be opened is
 * reported and the program exits, so callers never receive null.
 */
public class FileUtils {

	public static BufferedReader openFileForReading(File fileToOpen, String encoding) {

		BufferedReader bufferedReaderToReturn = null;

		try {
			// Only the name decides: "corpus.txt.gz" is read through GZIPInputStream, while
			// "corpus.gz.txt" is read as plain text, whatever the bytes are.
			if (fileToOpen.getName().matches("^.*\\.gz$")) {
				bufferedReaderToReturn
						= new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fileToOpen)), encoding));
			} else {
				bufferedReaderToReturn
						= new BufferedReader(new InputStreamReader(new FileInputStream(fileToOpen), encoding));
			}
		} catch (FileNotFoundException e) {
			System.err.println();
			System.err.println("  Sorry.  The file: " + fileToOpen.getAbsolutePath());
			System.err.println("    could not be read.  Here is the full Java error:");
			System.err.println();
			System.err.println(e.getMessage());
			System.err.println();
			System.err.println("  Did NOT successfully set the corpus path.");
			System.err.println();
			System.exit(1);
		} catch (Exception e) {
			// Any other failure lands here with the same exit, such as an unknown encoding name or
			// a file named .gz that lacks a gzip header.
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

		// Reached only after opening succeeded, since both catch branches end in System.exit.
		return bufferedReaderToReturn;
	}

	public static PrintWriter openFileForWriting(File fileToOpen, String encoding) {
		PrintWriter printWriterToReturn = null;

		try {
			// Autoflush is on, so each println reaches the file without an explicit flush.
			printWriterToReturn
					= new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileToOpen), encoding)), true);
		} catch (FileNotFoundException e) {
			System.err.println();
			System.err.println("Cannot set the output file:");
			System.err.println("  " + fileToOpen.getAbsolutePath());
			e.printStackTrace();
			System.err.println();
			System.exit(1);
		} catch (IOException e) {
			// Since FileNotFoundException is caught above, this IOException can only be
			// OutputStreamWriter rejecting the encoding name.
			System.err.println("Failed to open the output file because");
			System.err.println("  of the following internal error:");
			e.printStackTrace();
			System.err.println();
			System.exit(1);
		}
		return printWriterToReturn;
	}
}
