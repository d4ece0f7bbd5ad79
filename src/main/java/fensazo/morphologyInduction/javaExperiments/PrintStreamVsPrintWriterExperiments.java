package fensazo.morphologyInduction.javaExperiments;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.PrintWriter;

public class PrintStreamVsPrintWriterExperiments
{

	public static void main(String[] args) throws FileNotFoundException
	{
		// create a PrintWriter
		PrintWriter pw = new PrintWriter("printWriterJunk.txt");

		// create a PrintStream
		PrintStream ps = new PrintStream("printStreamJunk.txt");

		// Any reference fits in an Object; getting it back needs a cast.
		Object obj;

		// we can successfully add a PrintWriter to an Object
		obj = pw;

		// can we downcast from an Object to a PrintWriter?
		PrintWriter pw2 = (PrintWriter) obj;
		pw2.print("printing to an object as if it were a PrintWriter");

		// The cast is checked at run time and throws ClassCastException if obj is not a
		// PrintWriter.
		Object obj2 = (PrintWriter) obj;

		pw.close();
		ps.close();
	}

}
