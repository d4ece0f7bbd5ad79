/*
 * Rewrites word analyses so that only a final suffix stays as a separate annotated token, while
 * all other morphemes are joined into one string. Each input line gives one output line in the
 * form "word<TAB>reduced analysis". convert handles two input layouts, chosen by
 * analysesInMorfessorStyle. The first is a number followed by morphemes separated by " + ". The
 * second is a word form followed by morphemes separated by whitespace. The constructor sets the
 * flag to false, so convert takes the word-form path unless the flag is set back to true before
 * convert runs.
 */
package fensazo.morphologyChallengeUtilities;

import fensazo.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MorfessorProcessor_LeaveOnlyFinalSufix
{
   /**
    * The constructor opens both streams through FileUtils in ISO-8859-1, and convert reads and
    * writes them line by line.
    */
   BufferedReader morfessorAnalysesReader = null;
   PrintWriter processedMorfessorWriter = null;
   
   // If the input morfessor analyses are in fact in Morfessor style, and not some modified format...
   boolean analysesInMorfessorStyle = true;
   /**
    * The flag is set to false here, which overrides the field's initial true, and the files are
    * opened; call convert afterwards.
    */
   public MorfessorProcessor_LeaveOnlyFinalSufix(File morfessorStyleAnalyses, File processedMorfessorFile)
   {
      // Input is read in the modified format: a word form, whitespace, then its annotated morphemes
      this.analysesInMorfessorStyle  = false;

      morfessorAnalysesReader = FileUtils.openFileForReading(morfessorStyleAnalyses, "ISO-8859-1");
      processedMorfessorWriter = FileUtils.openFileForWriting(processedMorfessorFile, "ISO-8859-1");
   }
   
   /**
    * Exactly two paths are needed; otherwise the usage is printed and the process exits with
    * status 0.
    */
   public static void main(String[] args) throws IOException
   {
      //
      // Process the command line...
      //
      if (args.length != 2)
      {
         System.out.println("The command line must look like:");
         System.out.println("    java MorfessorProcessor_LeaveOnlyFinalSufix " + String.format("%n") +
                            "        <path-to-file-of-morpho-Challenge-style-Morfessor-analyses> " + String.format("%n") +
                            "        <path-to-processed-file-output>" + String.format("%n%n"));
         System.out.println("    Exiting...");
         System.out.println();
         System.out.println();
         System.exit(0);
      }
      
      MorfessorProcessor_LeaveOnlyFinalSufix converter = new MorfessorProcessor_LeaveOnlyFinalSufix(new File(args[0]), new File(args[1]));
      converter.convert();
   }


   public void convert() throws IOException
   {
      int lineCounter = 0;
      String lineFromMorfessorStyleAnalyses;
      while ((lineFromMorfessorStyleAnalyses = morfessorAnalysesReader.readLine()) != null)
      {
         // Blank lines and # comment lines are skipped and not counted. Every thousandth remaining
         // line is echoed to standard error to show progress.
         if (lineFromMorfessorStyleAnalyses.matches("^\\s*$") || lineFromMorfessorStyleAnalyses.matches("^\\s*#.*$"))
         {
            continue;
         }
         lineCounter++;
         if ((lineCounter % 1000) == 0)
         {
            System.err.println("  " + lineCounter + " " + lineFromMorfessorStyleAnalyses);
            
            System.err.flush();
         }

         // Both patterns capture two groups, so the same group numbers work below: group 1 is the
         // number or the word form, and group 2 is the analysis.
         Pattern citationFormPattern = null;
         if (analysesInMorfessorStyle)
         {
            citationFormPattern =
               Pattern.compile("^\\s*(\\d+) (.*)$");
         }
         else
         {
            // The word form is the first run of non-space characters. The greedy whitespace run
            // leaves no leading space on the analysis. For "walkers walk/STM +er/SUF +s/SUF",
            // group 1 is "walkers" and group 2 is "walk/STM +er/SUF +s/SUF".
            citationFormPattern =
               Pattern.compile("^(\\S+)\\s+(.*)$");
         }

         Matcher citationFormMatcher =
            citationFormPattern.matcher(lineFromMorfessorStyleAnalyses);
         boolean matches = citationFormMatcher.matches();    

         // A line that does not match, such as a word form with nothing after it, is reported and
         // skipped, and nothing is written for it.
         if (!matches)
         {
            System.err.println();
            System.err.println("BADLY FORMATTED Morfessor Analysis File!!");
            System.err.println();
            System.err.println("Line: " + lineFromMorfessorStyleAnalyses);
            System.err.println();
            continue;
         }

         String morfessorAnalysis = citationFormMatcher.group(2);
         
         String newMorphoChallengeStyleAnalysis;
         if (analysesInMorfessorStyle)
         {
            newMorphoChallengeStyleAnalysis = getMorphoChallengeStyleAnalysisKeepingOnlyTheWordFinalSuffixes(morfessorAnalysis);
         }
         else
         {
            // The word form is taken from the input as written, not rebuilt from the morphemes,
            // and a tab separates it from the reduced analysis.
            String wordform = citationFormMatcher.group(1);
            newMorphoChallengeStyleAnalysis = wordform + "\t";
            newMorphoChallengeStyleAnalysis += keepOnlyWordFinalSuffixes(morfessorAnalysis);
         }
         
         processedMorfessorWriter.println(newMorphoChallengeStyleAnalysis);
      }
   }

   /**
    * Builds "type<TAB>analysis". The type is all the morphemes joined together, from
    * MorfessorToMorphoChallengeAnalysis.getTypeFromMorfessorAnalysis. After the tab, every
    * morpheme except the last is appended without its tag. A final suffix is appended as " +"
    * followed by the morpheme with its tag, and any other final morpheme is appended without its
    * tag. For example, "walk/STM + er/SUF + s/SUF" gives "walkers\twalker +s/SUF", and "black/STM
    * + bird/STM" gives "blackbird\tblackbird".
    */
   private String getMorphoChallengeStyleAnalysisKeepingOnlyTheWordFinalSuffixes(String morfessorAnalysis)
   {
      // Tracing switch; setting it above 0 prints each conversion step to standard error.
      int DEBUG = 0;
      
      if (DEBUG > 0)
         System.err.println("Converting the Morfessor Analysis: " + morfessorAnalysis);

      String morphoChallengeStyleAnalysis = "";

      // Start with the "type" of the Morfessor analysis (its morphemes concatenated)...
      morphoChallengeStyleAnalysis += MorfessorToMorphoChallengeAnalysis.getTypeFromMorfessorAnalysis(morfessorAnalysis);
      morphoChallengeStyleAnalysis += "\t";

      // This uses the same " + " split as getTypeFromMorfessorAnalysis, so both columns are built
      // from the same morphemes.
      String[] annotatedMorphemes = morfessorAnalysis.split("\\s+\\+\\s+");
      Pattern annotatedMorphemePattern =
         Pattern.compile("^([^/]+)/(.*)$");

      for (int annotatedMorphemeIndex = 0; annotatedMorphemeIndex < annotatedMorphemes.length; annotatedMorphemeIndex++)
      {
         String annotatedMorpheme = annotatedMorphemes[annotatedMorphemeIndex];

         if (DEBUG > 0)
            System.err.println("  Converting the annotated morpheme: " + annotatedMorpheme);
         
         Matcher annotatedMorphemeMatcher =
            annotatedMorphemePattern.matcher(annotatedMorpheme);
         // A token with no slash is reported and skipped. If it is the last token, no final-suffix
         // handling happens, because finality depends on the token's place in the array.
         if (!annotatedMorphemeMatcher.matches())
         {
            System.err.println("BADLY FORMED MORFESSOR ANALYSIS: " + morfessorAnalysis);
            continue;
         }

         String morpheme = annotatedMorphemeMatcher.group(1);
         String morphemeType = annotatedMorphemeMatcher.group(2);

         // Only the token in the last array position can keep its tag. All earlier tokens lose
         // their tags and are joined with no space.
         if (annotatedMorphemeIndex != (annotatedMorphemes.length - 1))
         {
            // The current morpheme is NOT word final.  Just concatenate the morpheme to the end:
            if (DEBUG > 0)
            {
               System.err.println("    which is NOT a word final morpheme");
               System.err.println("    concatenating: |" + morpheme + "| onto the analysis");
            }
            morphoChallengeStyleAnalysis += morpheme;
         }
         else
         {
            // The current morpheme is word final...  If it is a Suffix then prepend a + to the annotated morpheme:
            if (DEBUG > 0)
               System.err.println("    which IS a word final morpheme");
            
            if (morphemeType.equals("SUF"))
            {
               if (DEBUG > 0)
                  System.err.println("    concatenating: |+" + annotatedMorpheme + "| onto the analysis");
               // annotatedMorpheme still carries its "/SUF" tag, so the result ends like "
               // +s/SUF".
               morphoChallengeStyleAnalysis += " +" + annotatedMorpheme;
            }
            else  // The word-final morpheme is not a Suffix
            {
               morphoChallengeStyleAnalysis += morpheme;
            }
         }
      }
      return morphoChallengeStyleAnalysis;
   }


   /**
    * Does the same reduction on whitespace-separated morphemes, where suffixes may already carry a
    * leading "+". Morphemes before the last are joined without their tags or plus signs. A final
    * suffix is kept as the original token after a space. For example, "walk/STM +er/SUF +s/SUF"
    * gives "walker +s/SUF". No type column is added here, because convert puts the word form in
    * front.
    */
   private String keepOnlyWordFinalSuffixes(String morfessorAnalysis)
   {
      int DEBUG = 0;
      
      if (DEBUG > 0)
         System.err.println("Converting the Analysis: " + morfessorAnalysis);

      String rejoinedAnalysis = "";

      // Any whitespace separates tokens here, so a lone "+" token would fail the pattern below and
      // be reported.
      String[] annotatedMorphemes = morfessorAnalysis.split("\\s+");
      // The optional plus sign lies outside group 1, so "+er/SUF" gives the morpheme "er" and the
      // type "SUF".
      Pattern annotatedMorphemePattern =
         Pattern.compile("^\\+?([^/]+)/(.*)$");

      for (int annotatedMorphemeIndex = 0; annotatedMorphemeIndex < annotatedMorphemes.length; annotatedMorphemeIndex++)
      {
         String annotatedMorpheme = annotatedMorphemes[annotatedMorphemeIndex];

         if (DEBUG > 0)
            System.err.println("  Converting the annotated morpheme: " + annotatedMorpheme);
         
         Matcher annotatedMorphemeMatcher =
            annotatedMorphemePattern.matcher(annotatedMorpheme);
         if (!annotatedMorphemeMatcher.matches())
         {
            System.err.println("BADLY FORMED MORFESSOR ANALYSIS: " + morfessorAnalysis);
            continue;
         }

         String morpheme = annotatedMorphemeMatcher.group(1);
         String morphemeType = annotatedMorphemeMatcher.group(2);

         if (annotatedMorphemeIndex != (annotatedMorphemes.length - 1))
         {
            // The current morpheme is NOT word final.  Just concatenate the morpheme to the end:
            if (DEBUG > 0)
            {
               System.err.println("    which is NOT a word final morpheme");
               System.err.println("    concatenating: |" + morpheme + "| onto the analysis");
            }
            rejoinedAnalysis += morpheme;
         }
         else
         {
            // The current morpheme is word final...  If it is a Suffix then keep the annotated morpheme after a space:
            if (DEBUG > 0)
               System.err.println("    which IS a word final morpheme");
            
            if (morphemeType.equals("SUF"))
            {
               if (DEBUG > 0)
                  System.err.println("    concatenating: |+" + annotatedMorpheme + "| onto the analysis");
               // The token is appended unchanged, so a leading plus in the input is kept and none
               // is added when it is absent: "s/SUF" stays "s/SUF".
               rejoinedAnalysis += " " + annotatedMorpheme;
            }
            else  // The word-final morpheme is not a Suffix
            {
               rejoinedAnalysis += morpheme;
            }
         }
      }
      return rejoinedAnalysis;
   }
}
