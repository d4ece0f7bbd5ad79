/*
 * Turns each numbered Morfessor analysis line into two columns separated by a tab. The first
 * column is the word, rebuilt by joining its morphemes. The second is the annotated morphemes
 * separated by spaces, with "+" put in front of each prefix and suffix. convert skips blank and
 * comment lines, removes the leading number, and calls the two helpers for each line.
 * getTypeFromMorfessorAnalysis is static and public, and the final-suffix processor also uses it
 * to build its first column.
 */
package fensazo.morphologyChallengeUtilities;

import fensazo.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MorfessorToMorphoChallengeAnalysis
{
   /**
    * The constructor opens both streams through FileUtils in ISO-8859-1, and convert reads and
    * writes them line by line.
    */
   BufferedReader morfessorStyleAnalysesReader = null;
   PrintWriter morphoChallengeStyleAnalysesWriter = null;
   
   public MorfessorToMorphoChallengeAnalysis(File morfessorStyleAnalyses, File morphoChallengeStyleAnalyses)
   {
      morfessorStyleAnalysesReader = FileUtils.openFileForReading(morfessorStyleAnalyses, "ISO-8859-1");
      morphoChallengeStyleAnalysesWriter = FileUtils.openFileForWriting(morphoChallengeStyleAnalyses, "ISO-8859-1");
   }
   
   /**
    * Exactly two paths are needed, input then output; any other count prints the usage and exits
    * with status 0.
    */
   public static void main(String[] args) throws IOException
   {
      //
      // Process the command line...
      //
      if (args.length != 2)
      {
         System.out.println("The command line must look like:");
         System.out.println("    java MorfessorToMorphoChallengeAnalysis " + String.format("%n") +
                            "        <path-to-file-of-morfessor-style-analyses> " + String.format("%n") +
                            "        <path-to-morphoChallenge-style-output-file>" + String.format("%n%n"));
         System.out.println("    Exiting...");
         System.out.println();
         System.out.println();
         System.exit(0);
      }
      
      MorfessorToMorphoChallengeAnalysis converter = new MorfessorToMorphoChallengeAnalysis(new File(args[0]), new File(args[1]));
      converter.convert();
   }


   public void convert() throws IOException
   {
      int lineCounter = 0;
      String lineFromMorfessorStyleAnalyses;
      while ((lineFromMorfessorStyleAnalyses = morfessorStyleAnalysesReader.readLine()) != null)
      {
         // Blank lines and # comment lines are skipped and not counted. Every thousandth counted
         // line is echoed to standard error as progress.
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

         // Expects optional whitespace, digits, and one space before the analysis; the number is
         // dropped. A line that does not match is reported and skipped.
         Pattern citationFormPattern =
            Pattern.compile("^\\s*\\d+ (.*)$");
         Matcher citationFormMatcher =
            citationFormPattern.matcher(lineFromMorfessorStyleAnalyses);
         boolean matches = citationFormMatcher.matches();    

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

         String type = getTypeFromMorfessorAnalysis(morfessorAnalysis);

         String morphoChallengeStyleAnalysis = getMorphoChallengeStyleAnalysisFromMorfessorAnalysis(morfessorAnalysis);

         // For example, "un/PRE + break/STM + able/SUF" is written as "unbreakable\t+un/PRE
         // break/STM +able/SUF".
         morphoChallengeStyleAnalysesWriter.println(type + "\t" + morphoChallengeStyleAnalysis);
      }
   }
   
   /**
    * Cuts each morpheme at its first slash and joins what is left with no separator. A token with
    * no slash is kept whole. For example, "walk/STM + s/SUF" gives "walks".
    */
   public static String getTypeFromMorfessorAnalysis(String morfessorAnalysis)
   {
      String type = "";
      String[] annotatedMorphemes = morfessorAnalysis.split("\\s+\\+\\s+");
      for (String annotatedMorpheme : annotatedMorphemes)
      {
         String morpheme = annotatedMorpheme.replaceAll("/.*$", "");
         type += morpheme;
      }
      return type;
   }

   private String getMorphoChallengeStyleAnalysisFromMorfessorAnalysis(String morfessorAnalysis)
   {
      String morphoChallengeStyleAnalysis = "";

      String[] morfessorStyleAnnotatedMorphemes = morfessorAnalysis.split("\\s+\\+\\s+");
      List<String> morphoChallengeStyleAnnotatedMorphemes = new ArrayList<String>();

      for (String morfessorStyleAnnotatedMorpheme : morfessorStyleAnnotatedMorphemes)
      {
         // Only tokens ending exactly in "/PRE" or "/SUF" get the plus sign; stems and any other
         // tags are copied unchanged.
         if (morfessorStyleAnnotatedMorpheme.matches("^.*/PRE$") ||
             morfessorStyleAnnotatedMorpheme.matches("^.*/SUF$"))
         {
            morphoChallengeStyleAnnotatedMorphemes.add("+" + morfessorStyleAnnotatedMorpheme);
         }
         else
         {
            morphoChallengeStyleAnnotatedMorphemes.add(morfessorStyleAnnotatedMorpheme);
         }
      }

      // The first flag puts a single space between morphemes, with none before the first or after
      // the last.
      boolean first = true;
      for (String morphoChallengeStyleAnnotatedMorpheme : morphoChallengeStyleAnnotatedMorphemes)
      {
         if (first)
         {
            first = false;
         }
         else
         {
            morphoChallengeStyleAnalysis += " ";
         }
         morphoChallengeStyleAnalysis += morphoChallengeStyleAnnotatedMorpheme;
      }
      return morphoChallengeStyleAnalysis;
   }

}
