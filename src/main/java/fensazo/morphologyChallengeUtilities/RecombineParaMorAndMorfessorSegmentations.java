/*
 * Merges two segmentations of the same words. A file mapping each root to its ParaMor analyses is
 * loaded into a map. Each Morfessor-style line is then split into prefixes and stem-plus-suffix
 * roots, and every root is replaced in turn by each of its ParaMor analyses. main must call
 * readParaMorSegmentationsOfMorfessorRoots before recombine, because recombine only reads the map
 * that the first call fills. Each output line holds the rebuilt wordform, a tab, and the
 * comma-separated combinations, one for each choice of analysis per root.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Holds the two readers, the writer and the root map as instance state shared by the reading pass
 * and the recombining pass.
 */
public class RecombineParaMorAndMorfessorSegmentations {

	// TODO Add method comments (JavaDoc).
	BufferedReader paraMorSegmentationsOfMorfessorRootsReader = null;
	/**
	 * Read once by recombine; each data line has a leading count, one space, then morphemes tagged
	 * /PRE, /STM or /SUF and joined by " + ".
	 */
	BufferedReader morfessorStyleAnalysesReader = null;
	/**
	 * Created with autoflush on, so each println in recombine pushes the finished line to the
	 * file; nothing in this class closes the writer.
	 */
	PrintWriter processedMorfessorWriter = null;

	// Maps each root identified by Morfessor to the array of
	// ParaMor analyses of that root.
	Map<String,String[]> paraMorAnalysesOfRootsByRoot = new HashMap<String,String[]>();
	
	/**
	 * Opens all three files at once; each open helper either returns a stream or exits the JVM, so
	 * a constructed object never holds null streams.
	 */
	public RecombineParaMorAndMorfessorSegmentations(File paraMorSegmentationsOfMorfessorRoots, 
                                                     File morfessorStyleAnalyses,
	                                                 File recombinedOutputFile)
	{

		// The roots file is decoded as UTF-8 but the Morfessor file as ISO-8859-1; recombine
		// compares the decoded strings, so a non-ASCII root matches across the files only if both
		// decodings yield the same characters.
		paraMorSegmentationsOfMorfessorRootsReader = openFileForReading(paraMorSegmentationsOfMorfessorRoots, "UTF-8");  // TODO What encoding?
		morfessorStyleAnalysesReader = openFileForReading(morfessorStyleAnalyses, "ISO-8859-1");  // TODO What encoding?
	 	// Characters outside ISO-8859-1 cannot be encoded here, and OutputStreamWriter writes a
	 	// replacement byte for them.
	 	processedMorfessorWriter = openFileForWriting(recombinedOutputFile, "ISO-8859-1"); // TODO What encoding?
	}
	
	/**
	 * Chooses gzip decompression purely from a name ending in .gz: roots.txt.gz is inflated while
	 * roots.txt is read raw. A .gz file without a valid gzip header fails inside the
	 * GZIPInputStream constructor and reaches the second catch.
	 */
	public BufferedReader openFileForReading(File fileToOpen, String encoding) {

		BufferedReader bufferedReaderToReturn = null;

		try {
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
			// This exits the whole JVM with status 1, so null is never returned from here.
			System.exit(1);
		} catch (Exception e) {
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
	 * Creates or truncates the output file. An unsupported encoding name raises
	 * UnsupportedEncodingException, a kind of IOException, so it takes the second catch and exits.
	 */
	private PrintWriter openFileForWriting(File fileToOpen, String encoding) {
		PrintWriter printWriterToReturn = null;

		try {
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
			System.err.println("Failed to open the output file because");
			System.err.println("  of the following internal error:");
			e.printStackTrace();
			System.err.println();
			System.exit(1);
		}
		return printWriterToReturn;
	}

	/**
	 * Expects exactly three paths: roots file, Morfessor file and output file, in that order. Any
	 * other count prints usage and exits with status 0.
	 */
	public static void main(String[] args) throws java.io.IOException
	{
		if (args.length != 3) {
			System.out.println("The command line must look like:");
			System.out.println("    java RecombineParaMorAndMorfessorSegmentations "
							   + String.format("%n")
							   + "        <path-to-ParaMor-segmented-roots-that-Morfessor-identified> "
							   + String.format("%n")
							   + "        <path-to-file-of-morfessor-style-analyses> "
							   + String.format("%n")
							   + "        <path-to-combined-analysis-output>"
							   + String.format("%n%n"));
			System.out.println("    Exiting...");
			System.out.println();
			System.out.println();
			
			System.exit(0);
		}
		
		RecombineParaMorAndMorfessorSegmentations recombiner =
			new RecombineParaMorAndMorfessorSegmentations(new File(args[0]),
			                                              new File(args[1]),
                                                          new File(args[2]));

        recombiner.readParaMorSegmentationsOfMorfessorRoots();

        recombiner.recombine();
	}


    /**
     * Each data line is a root token, whitespace, then a comma-separated list of its analyses. For
     * example, "walked walk +ed, walked" maps walked to the two strings "walk +ed" and "walked".
     */
    private void readParaMorSegmentationsOfMorfessorRoots() throws java.io.IOException
    {

        String lineFromParaMorSegmentationsOfMorfessorRoots;
        int lineCounter = 0;
        while ((lineFromParaMorSegmentationsOfMorfessorRoots =
                paraMorSegmentationsOfMorfessorRootsReader.readLine()) != null)
        {

            if (lineFromParaMorSegmentationsOfMorfessorRoots.matches("^\\s*$")
                    || lineFromParaMorSegmentationsOfMorfessorRoots.matches("^\\s*#.*$"))
            {
                // Skip any line that contains only whitespace or the
                // beginning of which contains only whitespace followed
                // by a character that identifies this line as a comment.
                continue;
            }

            // Only non-blank, non-comment lines are counted, and every thousandth counted line is
            // echoed to stderr as progress.
            lineCounter++;
            if (lineCounter % 1000 == 0){
                System.err.println("  " + lineCounter + " " + lineFromParaMorSegmentationsOfMorfessorRoots);
                System.err.flush();
            }            

            // The first run of non-whitespace is the root, and at least one non-empty character
            // must follow some whitespace; a line with a single token fails and is reported and
            // skipped.
            Pattern paraMorAnalysisPattern = Pattern.compile("^(\\S+)\\s+(.+)$");
            Matcher paraMorAnalysisMatcher = paraMorAnalysisPattern.matcher(lineFromParaMorSegmentationsOfMorfessorRoots);
            boolean matches = paraMorAnalysisMatcher.matches();
            if (!matches)
            {
                System.err.println();
                System.err.println("BADLY FORMATTED ParaMor Analysis File!!");
                System.err.println();
                System.err.println("Line: |" + lineFromParaMorSegmentationsOfMorfessorRoots + "|");
                System.err.println();
                continue;
            }

            String rootIdentifiedByMorfessor      = paraMorAnalysisMatcher.group(1);
            String paraMorAnalysesOfRoot          = paraMorAnalysisMatcher.group(2);

            // Commas with any surrounding whitespace separate analyses, while spaces inside an
            // analysis are kept, so "walk +ed , walked" yields "walk +ed" and "walked".
            String[] paraMorAnalysesOfRootAsArray = paraMorAnalysesOfRoot.split("\\s*,\\s*");

            // A root listed on more than one line keeps only the analyses from its last line,
            // because put replaces the earlier entry.
            paraMorAnalysesOfRootsByRoot.put(rootIdentifiedByMorfessor, paraMorAnalysesOfRootAsArray);
        }
    }

	/**
	 * For each Morfessor line, builds the cross product of choices. Each root multiplies the set
	 * of partial analyses by its ParaMor analyses, and each prefix appends one fixed token to
	 * every partial analysis.
	 */
	public void recombine() throws java.io.IOException
	{

		String lineFromMorfessorStyleAnalyses;
		int lineCounter = 0;
		while ((lineFromMorfessorStyleAnalyses =
			morfessorStyleAnalysesReader.readLine()) != null)
		{

			if (lineFromMorfessorStyleAnalyses.matches("^\\s*$") || lineFromMorfessorStyleAnalyses.matches("^\\s*#.*$")) {
				// Skip any line that contains only whitespace or the
				// beginning of which contains only whitespace followed
				// by a character that identifies this line as a comment.
				continue;
			}

			lineCounter++;
			if (lineCounter % 1000 == 0){
				System.err.println("  " + lineCounter + " " + lineFromMorfessorStyleAnalyses);
				System.err.flush();
			}			

            // A line must start with optional whitespace, digits and exactly one space, as in "
            // 12 un/PRE + do/STM". The digits are discarded and the rest is the analysis.
            Pattern citationFormPattern = Pattern.compile("^\\s*\\d+ (.*)$");
            Matcher citationFormMatcher = citationFormPattern.matcher(lineFromMorfessorStyleAnalyses);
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
            // Prefixes come back still tagged, like "un/PRE", and each stem comes back already
            // joined with its suffixes, like "doing".
            List<String> prefixesAndRoots = getPrefixesAndRoots(morfessorAnalysis);

            // The wordform is the untagged pieces concatenated in order. combinedAnalyses starts
            // empty, so the first piece seeds the set instead of being appended to an existing
            // entry.
            String wordform = "";
            Set<String> combinedAnalyses = new HashSet<String>(); 
            for (String prefixOrRoot : prefixesAndRoots)
            {
                // Each piece builds a fresh set from the previous one, and that set is swapped in
                // at the end. HashSet drops duplicate combinations and keeps no insertion order,
                // so the order of analyses in the output is unspecified.
                Set<String> newCombinedAnalyses = new HashSet<String>();
                // Only strings ending in /PRE count as prefixes; every other piece, including a
                // joined stem-plus-suffixes, is treated as a root.
                if (!prefixOrRoot.matches("^.*/PRE")){
                    
                    // The prefix or root is some sort of stem (not a prefix).
                    wordform += prefixOrRoot;
                    
                    if (!paraMorAnalysesOfRootsByRoot.containsKey(prefixOrRoot)){
                        System.err.println();
                        System.err.println("ERROR: Morfessor found a root that was not");
                        System.err.println("  analyzed by ParaMor. Something is odd.");
                        System.err.println("  The root is: " + prefixOrRoot);
                    }
                    // A root that ParaMor did not analyze stands as its own analysis.
                    String[] paraMorAnalysesOfRoot =
                        paraMorAnalysesOfRootsByRoot.getOrDefault(prefixOrRoot, new String[] {prefixOrRoot});
                    // Worked example: with partials {"+un/PRE"} and analyses ["do +ing", "doing"],
                    // the new set is {"+un/PRE do +ing", "+un/PRE doing"}. Two partials and three
                    // analyses would give up to six combinations.
                    for (String paraMorAnalysisOfRoot : paraMorAnalysesOfRoot)
                    {
                        // Combining the existing partial morphological analysis
                        // with the just-read-in ParaMor analysis.
                        if (combinedAnalyses.size() != 0)
                        {
                            for (String combinedAnalysis : combinedAnalyses)
                            {
                                newCombinedAnalyses.add(combinedAnalysis + " " + paraMorAnalysisOfRoot);
                            }
                        } // end of there already was a partial analysis
                        else
                        {
                            newCombinedAnalyses.add(paraMorAnalysisOfRoot);
                        } // end of there was not a partial analysis
                    }// end of loop through the stem's analyses
                    
                }
                else
                {
                    // The analysis is some sort of prefix.
                    String prefix = prefixOrRoot.replaceAll("/PRE","");
                    wordform += prefix;
                    
                    if (combinedAnalyses.size() != 0)
                    {
                        for (String combinedAnalysis : combinedAnalyses)
                        {
                            // The wordform gets the prefix without its tag, but the analysis token
                            // keeps the tag, so un/PRE adds "un" to the word and "+un/PRE" to each
                            // analysis.
                            newCombinedAnalyses.add(combinedAnalysis + " +" + prefixOrRoot);
                        }
                    }
                    else
                    {
                        newCombinedAnalyses.add("+" + prefixOrRoot);
                    }
                }
                combinedAnalyses = newCombinedAnalyses;
            } // end of loop through the prefixes and 
              // roots found by Morfessor.

            // Print out the combined output here.

            processedMorfessorWriter.print(wordform + "\t");
            // Joins the analyses with ", " after the tab. A line that yielded no pieces writes an
            // empty wordform, so the output line is just the tab.
            boolean first = true;
            for (String combinedAnalysis : combinedAnalyses)
            {
                if (first)
                {
                    first = false;
                }
                else
                {
                    processedMorfessorWriter.print(", ");
                }
                processedMorfessorWriter.print(combinedAnalysis);
            }
            processedMorfessorWriter.println();

            // End printing combined output.

        } // end of loop through the file of the Morfessor Analyses.
	}

	/**
	 * Walks the morphemes with a two-state scan. A STM opens a root, each following SUF is
	 * appended to it, and a PRE or a new STM closes it; prefixes pass through with their tag. For
	 * "un/PRE + do/STM + ing/SUF + s/SUF" the result is ["un/PRE", "doings"].
	 */
	private List<String> getPrefixesAndRoots(String morfessorAnalysis)
	{
        List<String> prefixesAndRoots = new ArrayList<String>();

        // The plus must have whitespace on both sides to split; a plus without surrounding spaces
        // stays inside a morpheme.
        String[] annotatedMorphemes = morfessorAnalysis.split("\\s+\\+\\s+");

        // The morpheme is everything before the first slash and the type is everything after it,
        // so "a/b/STM" gives morpheme "a" and type "b/STM", which matches no known type.
        Pattern annotatedMorphemePattern = Pattern.compile("^([^/]+)/(.*)$");

        String thisStemAndSuffixes = null;
        // The flag is true exactly while thisStemAndSuffixes holds an open root, since the code
        // below always sets the two together.
        boolean inAStemAndSuffixes = false;

        for (String annotatedMorpheme : annotatedMorphemes)
        {
            Matcher annotatedMorphemeMatcher = annotatedMorphemePattern.matcher(annotatedMorpheme);
            if (!annotatedMorphemeMatcher.matches())
            {
                System.err.println("BADLY FORMED MORFESSOR ANALYSIS(0): " + morfessorAnalysis);
                continue;
            }

            String morpheme = annotatedMorphemeMatcher.group(1);
            String morphemeType = annotatedMorphemeMatcher.group(2);

            if (inAStemAndSuffixes)
            {
                if (morphemeType.equals("PRE"))
                {
                    if (thisStemAndSuffixes == null)
                    {
                        System.err.println("BADLY FORMED MORFESSOR ANALYSIS(1): " + morfessorAnalysis);
                    }
                    // A prefix after a root closes that root first, so the root precedes the
                    // prefix in the list and surface order is kept.
                    prefixesAndRoots.add(thisStemAndSuffixes);
                    prefixesAndRoots.add(annotatedMorpheme);
                    thisStemAndSuffixes = null;
                    inAStemAndSuffixes = false;
                }
                else if (morphemeType.equals("STM"))
                {
                    if (thisStemAndSuffixes == null)
                    {
                        System.err.println("BADLY FORMED MORFESSOR ANALYSIS(2): " + morfessorAnalysis);
                    }
                    // Two stems in a row become two separate roots.
                    prefixesAndRoots.add(thisStemAndSuffixes);
                    thisStemAndSuffixes = morpheme;
                    inAStemAndSuffixes = true;
                }
                else if (morphemeType.equals("SUF"))
                {
                    if (thisStemAndSuffixes == null)
                    {
                        System.err.println("BADLY FORMED MORFESSOR ANALYSIS(3): " + morfessorAnalysis);
                    }
                    thisStemAndSuffixes += morpheme;
                }
                else
                {
                    // An unknown type is reported and skipped without changing the scan state.
                    System.err.println("BADLY FORMED MORFESSOR ANALYSIS(4): " + morfessorAnalysis);
                }
                
            }
            else
            {
                // We're not in a stem and its suffixes

                if (morphemeType.equals("PRE"))
                {
                    if (thisStemAndSuffixes != null)
                    {
                        System.err.println("BADLY FORMED MORFESSOR ANALYSIS(5): " + morfessorAnalysis);
                    }
                    prefixesAndRoots.add(annotatedMorpheme);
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
                    // A suffix with no open stem is reported and dropped, so its letters are
                    // missing from the rebuilt wordform.
                    System.err.println("BADLY FORMED MORFESSOR ANALYSIS(7): " + morfessorAnalysis);
                }
                else
                {
                    System.err.println("BADLY FORMED MORFESSOR ANALYSIS(8): " + morfessorAnalysis);
                }


            } // End of the section for when we may not be in a stem and its suffixes.
        }

        // Flushes the last open root. When the analysis ends with a prefix there is no open root,
        // so message (9) is printed even if earlier stems were found.
        if (thisStemAndSuffixes != null)
        {
            prefixesAndRoots.add(thisStemAndSuffixes);
        }
        else
        {
            System.err.println("BADLY FORMED MORFESSOR ANALYSIS(9): " + morfessorAnalysis);
        }

        // An empty list still reaches recombine, which then writes a line with only a tab.
        if (prefixesAndRoots.size() == 0)
        {
            System.err.println("WE FOUND NO STEMS in this Morfessor Analysis. NOT GOOD: " + morfessorAnalysis);
        }

        return prefixesAndRoots;

	}
}
