/*
 * Reads a file of numbered morpheme analyses and rewrites it so that each stem, with the suffixes
 * that follow it, becomes one output line. The constructor opens both files in ISO-8859-1, and
 * convert reads the input to its end. For each accepted line, convert drops the leading number and
 * passes the rest to getEachStemAndSuffixes, which splits it into annotated morphemes and groups
 * them. Prefixes are dropped. A stem starts a new group, and suffixes are appended to the open
 * group. Problems with a line or a morpheme are reported on standard error, and processing goes on
 * with the next one.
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class MorfessorProcessor
{
   /**
    * The constructor opens both streams, and only convert uses them: it reads from the reader
    * until end of input and prints each stem group to the writer.
    */
   BufferedReader morfessorStyleAnalysesReader = null;
   PrintWriter processedMorfessorWriter = null;

   public MorfessorProcessor(File morfessorStyleAnalyses, File processedMorfessorFile)
   {
      morfessorStyleAnalysesReader = openFileForReading(morfessorStyleAnalyses, "ISO-8859-1");
      processedMorfessorWriter = openFileForWriting(processedMorfessorFile, "ISO-8859-1");
   }

   /**
    * A file whose name ends in ".gz" is decompressed with GZIP, and any other file is read as is;
    * both are decoded with the given charset. Any failure to open prints the reason and ends the
    * process with status 1, so the reader is open whenever this method returns.
    */
   public BufferedReader openFileForReading(File fileToOpen, String encoding)
   {
      BufferedReader bufferedReaderToReturn = null;
      try
      {
         if (fileToOpen.getName().matches("^.*\\.gz$"))
         {
            bufferedReaderToReturn = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fileToOpen)), encoding));
         }
         else
         {
            bufferedReaderToReturn = new BufferedReader(new InputStreamReader(new FileInputStream(fileToOpen), encoding));
         }
      }


      catch (FileNotFoundException e)
      {
         System.err.println();
         System.err.println("  Sorry.  The file: " + fileToOpen.getAbsolutePath());
         System.err.println("    could not be read.  Here is the full Java error:");
         System.err.println();
         System.err.println(e.getMessage());
         System.err.println();
         System.err.println("  Did NOT successfully set the corpus path.");
         System.err.println();
         System.exit(1);
      }

      catch (Exception e)
      {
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
      return bufferedReaderToReturn;
   }


   /**
    * Autoflush is on, so each println from convert is flushed to the file straight away. A path
    * that cannot be opened, or a bad charset name, prints a stack trace and exits with status 1.
    */
   private PrintWriter openFileForWriting(File fileToOpen, String encoding)
   {
      PrintWriter printWriterToReturn = null;
      try
      {
         printWriterToReturn = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileToOpen), encoding)), true);
      }

      catch (FileNotFoundException e)
      {
         System.err.println();
         System.err.println("Cannot set the output file:");
         System.err.println("  " + fileToOpen.getAbsolutePath());
         e.printStackTrace();
         System.err.println();
         System.exit(1);
      }

      catch (IOException e)
      {
         System.err.println("Failed to open the output file because");
         System.err.println("  of the following internal error:");
         e.printStackTrace();
         System.err.println();
         System.exit(1);
      }
      return printWriterToReturn;
   }
   
   /**
    * Exactly two paths are needed, input then output. Any other count prints the usage and exits
    * with status 0 before any file is opened.
    */
   public static void main(String[] args) throws IOException
   {
      //
      // Process the command line...
      //
      if (args.length != 2)
      {
         System.out.println("The command line must look like:");
         System.out.println("    java MorfessorProcessor " + String.format("%n") +
                            "        <path-to-file-of-morfessor-style-analyses> " + String.format("%n") +
                            "        <path-to-processed-file-output>" + String.format("%n%n"));
         System.out.println("    Exiting...");
         System.out.println();
         System.out.println();
         System.exit(0);
      }
      
      MorfessorProcessor converter = new MorfessorProcessor(new File(args[0]), new File(args[1]));
      converter.convert();
   }


   /**
    * Blank lines, comment lines and lines that fail the format check write nothing. Every other
    * line writes one line per stem group it contains.
    */
   public void convert() throws IOException
   {
      int lineCounter = 0;
      String lineFromMorfessorStyleAnalyses;
      while ((lineFromMorfessorStyleAnalyses = morfessorStyleAnalysesReader.readLine()) != null)
      {
         // Blank lines and lines whose first non-space character is # are skipped before counting,
         // so lineCounter counts only analysis lines.
         if (lineFromMorfessorStyleAnalyses.matches("^\\s*$") || lineFromMorfessorStyleAnalyses.matches("^\\s*#.*$"))
         {
            continue;
         }
         lineCounter++;
         // Every thousandth counted line (1000, 2000, ...) is echoed to standard error as a
         // progress marker.
         if ((lineCounter % 1000) == 0)
         {
            System.err.println("  " + lineCounter + " " + lineFromMorfessorStyleAnalyses);
            
            System.err.flush();
         }
         
         // A line must be optional whitespace, digits, exactly one space, and then the analysis;
         // the number is thrown away. For "  12 walk/STM + s/SUF", group 1 is "walk/STM + s/SUF".
         Pattern citationFormPattern =
            Pattern.compile("^\\s*\\d+ (.*)$");
         Matcher citationFormMatcher =
            citationFormPattern.matcher(lineFromMorfessorStyleAnalyses);
         boolean matches = citationFormMatcher.matches();    

         // A line that does not match is reported and skipped, so one bad line does not stop the
         // run.
         if (!matches)
         {
            System.err.println();
            System.err.println("BADLY FORMATTED Morfessor Analysis File!!");
            System.err.println();
            System.err.println("Line: " + lineFromMorfessorStyleAnalyses);
            System.err.println();
            continue;
         }
         
         String morfessorAnalysis = citationFormMatcher.group(1);
         
         // Split the analysis into each stem together with its following suffixes
         List<String> eachStemWithSuffixes = getEachStemAndSuffixes(morfessorAnalysis);

         // One input line can give several output lines, one per stem, or none when no stem was
         // found.
         for (String aStemWithSuffixes : eachStemWithSuffixes)
         {
            processedMorfessorWriter.println(aStemWithSuffixes);
         }
      }
   }

   /**
    * Works as a two-state machine over the morphemes. A stem closes any open group and opens a new
    * one, a suffix is appended to the open group, and a prefix closes the open group without
    * joining any group. For example, "un/PRE + break/STM + able/SUF + ness/SUF" gives
    * ["breakableness"], and "foot/STM + ball/STM + s/SUF" gives ["foot", "balls"]. Each problem
    * prints a numbered message to standard error.
    */
   private List<String> getEachStemAndSuffixes(String morfessorAnalysis)
   {
      List<String> eachStemAndSuffixes = new ArrayList<String>();
      // Morphemes are separated by a plus sign with whitespace on both sides; a plus sign with no
      // space around it does not split.
      String[] annotatedMorphemes = morfessorAnalysis.split("\\s+\\+\\s+");
      // The morpheme text runs up to the first slash and the type is everything after it. So
      // "a/b/SUF" has type "b/SUF", matches no known type, and gets an error message.
      Pattern annotatedMorphemePattern =
         Pattern.compile("^([^/]+)/(.*)$");
      // thisStemAndSuffixes holds the group being built, and inAStemAndSuffixes records whether a
      // group is open. The last open group is added after the loop.
      String thisStemAndSuffixes = null;
      boolean inAStemAndSuffixes = false;

      for (String annotatedMorpheme : annotatedMorphemes)
      {
         Matcher annotatedMorphemeMatcher =
            annotatedMorphemePattern.matcher(annotatedMorpheme);
         if (!annotatedMorphemeMatcher.matches())
         {
            System.err.println("BADLY FORMED MORFESSOR ANALYSIS(0): " + morfessorAnalysis);
            continue;
         }

         String morpheme = annotatedMorphemeMatcher.group(1);
         String morphemeType = annotatedMorphemeMatcher.group(2);
         if (inAStemAndSuffixes)
         {
            // A prefix ends the open group: the group is stored, and the prefix text itself is not
            // kept.
            if (morphemeType.equals("PRE"))
            {
               if (thisStemAndSuffixes == null)
               {
                  System.err.println("BADLY FORMED MORFESSOR ANALYSIS(1): " + morfessorAnalysis);
               }
               eachStemAndSuffixes.add(thisStemAndSuffixes);
               thisStemAndSuffixes = null;
               inAStemAndSuffixes = false;               
            }
            else if (morphemeType.equals("STM"))
            {
               if (thisStemAndSuffixes == null)
               {
                  System.err.println("BADLY FORMED MORFESSOR ANALYSIS(2): " + morfessorAnalysis);
               }
               // A second stem stores the open group and starts a new one, holding only this stem.
               eachStemAndSuffixes.add(thisStemAndSuffixes);
               thisStemAndSuffixes = morpheme;
               inAStemAndSuffixes = true;
            }
            else if (morphemeType.equals("SUF"))
            {
               if (thisStemAndSuffixes == null)
               {
                  System.err.println("BADLY FORMED MORFESSOR ANALYSIS(3): " + morfessorAnalysis);
               }
               // Suffixes are joined with no separator, so "break" followed by "able" gives
               // "breakable".
               thisStemAndSuffixes = thisStemAndSuffixes + morpheme;
            }
            else
            {
               System.err.println("BADLY FORMED MORFESSOR ANALYSIS(4): " + morfessorAnalysis);
            }
         }
         else
         {
            // With no open group, a prefix is ignored, a stem opens a group, and a suffix has
            // nothing to attach to, so it is reported and dropped.
            if (morphemeType.equals("PRE"))
            {
               if (thisStemAndSuffixes != null)
               {
                  System.err.println("BADLY FORMED MORFESSOR ANALYSIS(5): " + morfessorAnalysis);
               }
            }
            else if (morphemeType.equals("STM"))
            {
               if (thisStemAndSuffixes != null)
               {
                  System.err.println("BADLY FORMED MORFESSOR ANALYSIS(6): " + morfessorAnalysis);
               }
                  thisStemAndSuffixes = morpheme;
                  inAStemAndSuffixes = true;
               }
            else if (morphemeType.equals("SUF"))
            {
               System.err.println("BADLY FORMED MORFESSOR ANALYSIS(7): " + morfessorAnalysis);
            }
            else
            {
               System.err.println("BADLY FORMED MORFESSOR ANALYSIS(8): " + morfessorAnalysis);
            }
         }
      }
      // If the analysis ends with a prefix, the buffer is null at this point, so message 9 is
      // printed even if earlier groups were already added.
      if (thisStemAndSuffixes != null)
      {
         eachStemAndSuffixes.add(thisStemAndSuffixes);
      }
      else
      {
         System.err.println("BADLY FORMED MORFESSOR ANALYSIS(9): " + morfessorAnalysis);
      }

      // An empty list means no stem was found, and convert then writes nothing for this line.
      if (eachStemAndSuffixes.size() == 0)
      {
         System.err.println("WE FOUND NO STEMS in this Morfessor Analysis. NOT GOOD: " + morfessorAnalysis);
      }
      return eachStemAndSuffixes;
   }
}
