/*
 * Runs a batch evaluation of morphological segmentation files. main checks the ten arguments, the
 * constructor stores the settings, and evaluate walks the top directory depth first. For each
 * matching file, createPairsFile converts a Morfessor file to challenge style if asked and runs
 * the pair-sampling script. evaluateFile then runs the scoring script on that same file, which the
 * two methods share through the morphologyChallengeStyleSegmentedFile field, so they must be
 * called in that order. extractAndSaveEvaluationResults reads the AVE lines of the scored output
 * into one result per evaluated file, and writeOutEvaluationResultsSummary writes every stored
 * result as a CSV row, while a script that exits with a non-zero status ends the run with an
 * IOException.
 */
package fensazo.morphologyChallengeUtilities;

import fensazo.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* Evaluate a number of morphological segmentations

Every file whose name contains "segmentation", found recursively below the top directory,
is evaluated with two external Perl scripts:
1.	a script that samples pairs of words to be used in an evaluation from a file of
	morphological segmentations.
2.	a script that evaluates a Morphology Challenge style segmented file.

The arguments look like:

-paramor
-npairs
10000
-npartitions
10
<path-to-top-directory-containing-segmentation-files>
<path-to-perl-script-that-selects-word-pairs>
<path-to-perl-script-that-evaluates-a-Morphology-Challenge-style-segmented-file>
<path-to-Morphology-Challenge-GoldStandard-wordPairs-File>
<path-to-Morphology-Challenge-GoldStandard-File>

With -morfessor, each segmentation file is first converted to Morphology Challenge style.
The results are summarized in evaluationSummary.csv in the top directory.
*/

public class MorphologyChallengeBatchEvaluator {
	/**
	 * Set only from the first argument. MORFESSOR makes createPairsFile convert each file before
	 * sampling, while PARAMOR uses the segmentation file as it stands.
	 */
	AnalyzerType analyzerType;
	/**
	 * Passed to the sampling script after -n.
	 */
	int numberOfPairs;
	/**
	 * Passed to the scoring script after -partitions.
	 */
	int numberOfPartitions;
	/**
	 * Serves both as the root of the recursive walk and as the directory where
	 * evaluationSummary.csv is written.
	 */
	File topDirectoryContainingSegmentationFiles;
	File sampleWordPairsPerlScriptFile;
	File evalMorphemesPerlScriptFile;
	/**
	 * Passed to the scoring script after -trace.
	 */
	File goldStandardWordPairsFile;
	/**
	 * Used twice: after -refwords for the sampling script, and as a positional argument for the
	 * scoring script.
	 */
	File goldStandardFile;
	/**
	 * Per-file state written by createPairsFile and read by evaluateFile. It holds the
	 * segmentation file itself under PARAMOR or its converted copy under MORFESSOR, and its
	 * canonical path is the base for both the .wordPairs and the .evaluated names.
	 */
	private File morphologyChallengeStyleSegmentedFile;
	
	
	private enum AnalyzerType {MORFESSOR, PARAMOR };
	
	/**
	 * Holds the eighteen averages for one evaluated file: precision, recall and F1, each overall,
	 * for non-affixes and for affixes, with a standard deviation beside every value. Once parsed,
	 * values are fractions, so 65.23% is held as 0.6523.
	 */
	private static class MorphoChallengeEvaluationResult{
		private double precision;
		private double precisionStdev;
		private double precisionNonAffixes;
		private double precisionNonAffixesStdev;
		private double precisionAffixes;
		private double precisionAffixesStdev;

		private double recall;
		private double recallStdev;
		private double recallNonAffixes;
		private double recallNonAffixesStdev;
		private double recallAffixes;
		private double recallAffixesStdev;
		
		private double f1;
		private double f1Stdev;
		private double f1NonAffixes;
		private double f1NonAffixesStdev;
		private double f1Affixes;
		private double f1AffixesStdev;

		/**
		 * Fills all eighteen fields at once through the three add methods. The parser instead
		 * starts from the no-argument constructor and fills each group as its line turns up.
		 */
		MorphoChallengeEvaluationResult(double precision, double precisionStdev,
				double precisionNonAffixes, double precisionNonAffixesStdev,
				double precisionAffixes, double precisionAffixesStdev, 
				double recall, double recallStdev,
				double recallNonAffixes, double recallNonAffixesStdev,
				double recallAffixes, double recallAffixesStdev,
				 
				double f1, 
				double f1Stdev, 
				double f1NonAffixes,
				double f1NonAffixesStdev, 
				double f1Affixes, 
				double f1AffixesStdev)
		{
			addPrecisions(precision, precisionStdev, precisionNonAffixes, precisionNonAffixesStdev, precisionAffixes, precisionAffixesStdev);
			addRecalls(recall, recallStdev, recallNonAffixes, recallNonAffixesStdev, recallAffixes, recallAffixesStdev);
			addF1s(f1, f1Stdev, f1NonAffixes, f1NonAffixesStdev, f1Affixes, f1AffixesStdev);
		}
		
		/**
		 * Leaves every value at 0.0 until an add method runs, so a group whose AVE line is absent
		 * shows 0.0000 in the summary.
		 */
		public MorphoChallengeEvaluationResult(){ }
		
		/**
		 * Overwrites the six precision fields, so a second precision line in the same file
		 * replaces the first.
		 */
		private void addPrecisions(double precision, double precisionStdev,
				double precisionNonAffixes, double precisionNonAffixesStdev,
				double precisionAffixes, double precisionAffixesStdev) {
			this.precision = precision;
			this.precisionStdev = precisionStdev;
			this.precisionNonAffixes = precisionNonAffixes;
			this.precisionNonAffixesStdev = precisionNonAffixesStdev;
			this.precisionAffixes= precisionAffixes;
			this.precisionAffixesStdev = precisionAffixesStdev;
		}

		/**
		 * Overwrites the six recall fields in the same way as addPrecisions.
		 */
		private void addRecalls(double recall, double recallStdev,
				double recallNonAffixes, double recallNonAffixesStdev,
				double recallAffixes, double recallAffixesStdev) {
			this.recall = recall;
			this.recallStdev = recallStdev;
			this.recallNonAffixes = recallNonAffixes;
			this.recallNonAffixesStdev = recallNonAffixesStdev;
			this.recallAffixes= recallAffixes;
			this.recallAffixesStdev = recallAffixesStdev;
		}

		/**
		 * Overwrites the six F1 fields in the same way as addPrecisions.
		 */
		private void addF1s(double f1, double f1Stdev,
				double f1NonAffixes, double f1NonAffixesStdev,
				double f1Affixes, double f1AffixesStdev) {
			this.f1 = f1;
			this.f1Stdev = f1Stdev;
			this.f1NonAffixes = f1NonAffixes;
			this.f1NonAffixesStdev = f1NonAffixesStdev;
			this.f1Affixes= f1Affixes;
			this.f1AffixesStdev = f1AffixesStdev;
		}

		/**
		 * The column order must stay in step with getCommaSeparatedString: overall, then
		 * non-affixes, then affixes, and within each block P, R and F1, each followed by its
		 * stdev.
		 */
		static String getCommaSeparatedColumnHeader(){
			String columnHeader = "";
			columnHeader += "P, ";
			columnHeader += "P Stdev, ";
			columnHeader += "R, ";
			columnHeader += "R Stdev, ";
			columnHeader += "F1, ";
			columnHeader += "F1 Stdev, ";

			columnHeader += "P Non-Affixes, ";
			columnHeader += "P Non-Affixes Stdev, ";
			columnHeader += "R Non-Affixes, ";
			columnHeader += "R Non-Affixes Stdev, ";
			columnHeader += "F1 Non-Affixes, ";
			columnHeader += "F1 Non-Affixes Stdev, ";

			columnHeader += "P Affixes, ";
			columnHeader += "P Affixes Stdev, ";
			columnHeader += "R Affixes, ";
			columnHeader += "R Affixes Stdev, ";
			columnHeader += "F1 Affixes, ";
			columnHeader += "F1 Affixes Stdev, ";

			return columnHeader;
		}
		
		/**
		 * Prints each value with four decimals, so 0.65234 becomes 0.6523. The last value has no
		 * trailing separator.
		 */
		String getCommaSeparatedString(){
			String commaSeparatedEvaluationResult = "";
			// Locale.ROOT keeps the decimal point whatever the default locale, so no value splits
			// into two CSV columns.
			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f, ", precision);
			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f, ", precisionStdev);
			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f, ", recall);
			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f, ", recallStdev);
			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f, ", f1);
			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f, ", f1Stdev);

			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f, ", precisionNonAffixes);
			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f, ", precisionNonAffixesStdev);
			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f, ", recallNonAffixes);
			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f, ", recallNonAffixesStdev);
			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f, ", f1NonAffixes);
			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f, ", f1NonAffixesStdev);
			
			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f, ", precisionAffixes);
			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f, ", precisionAffixesStdev);
			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f, ", recallAffixes);
			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f, ", recallAffixesStdev);
			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f, ", f1Affixes);
			commaSeparatedEvaluationResult += String.format(Locale.ROOT, "%.4f", f1AffixesStdev);
			
			return commaSeparatedEvaluationResult;
		}
	}
	
	
	/**
	 * Arguments are read by position: args[0] is the analyzer flag, args[2] and args[4] are the
	 * two counts, and args[5] to args[9] are the paths. parseCommandLine exits before the parseInt
	 * calls if the count or the flag words are wrong, while a non-numeric count throws
	 * NumberFormatException.
	 */
	public static void main(String[] args) throws IOException, InterruptedException {
		parseCommandLine(args);
		
		
		MorphologyChallengeBatchEvaluator batchEvaluator = new MorphologyChallengeBatchEvaluator( args[0], Integer.parseInt( args[2] ), Integer.parseInt( args[4] ), new File(args[5]), new File(args[6]), new File(args[7]), new File(args[8]), new File(args[9]));
		batchEvaluator.evaluate(batchEvaluator.topDirectoryContainingSegmentationFiles);

	}

	/**
	 * Checks only the number of arguments and the two fixed flag words. usage never returns, so
	 * each later check runs only when the earlier ones have passed.
	 */
	private static void parseCommandLine(String[] args) {
		if ( args.length != 10 ) {
			usage(  );
		}
		
		if( !args[1].equals( "-npairs" ) ){
			System.err.println();
			System.err.println("The second argument must be the string '-npairs'");
			usage(  );
		}

		if( !args[3].equals( "-npartitions" ) ){
			System.err.println();
			System.err.println("The fourth argument must be the string '-npartitions'");
			usage(  );
		}
	}
	
		
	/**
	 * Accumulates across the whole recursive walk and is keyed by the .evaluated file. TreeMap
	 * orders the rows by File's path comparison, and a path evaluated twice keeps only its last
	 * result.
	 */
	private Map<File, MorphoChallengeEvaluationResult> evaluationsResultsByFile = new TreeMap<File, MorphoChallengeEvaluationResult>();



	/**
	 * Exits through usage for an analyzer flag other than -morfessor or -paramor, in any letter
	 * case, and for a top path that is not an existing directory. The script and gold standard
	 * paths are stored here without any check.
	 */
	public MorphologyChallengeBatchEvaluator(String morphologyAnalyzerType, int numberOfPairs, int numberOfPartitions,
				File topDirectoryContainingSegmentationFiles,
				File sampleWordPairsPerlScriptFile, File evalMorphemesPerlScriptFile,
				File goldStandardWordPairsFile, File goldStandardFile ) throws IOException{
		
		morphologyAnalyzerType = morphologyAnalyzerType.toLowerCase();
		if( morphologyAnalyzerType.equals("-morfessor") )
			analyzerType = AnalyzerType.MORFESSOR;
		else if( morphologyAnalyzerType.equals("-paramor") )
			analyzerType = AnalyzerType.PARAMOR;
		else{
			System.err.println();
			System.err.println("  -morfessor or -paramor?");
			System.err.println();
			usage(  );
		}
		
		
		this.numberOfPairs = numberOfPairs;
		this.numberOfPartitions = numberOfPartitions;
		
		if( !topDirectoryContainingSegmentationFiles.isDirectory() ){
			System.err.println();
			System.err.println("  " + topDirectoryContainingSegmentationFiles.getCanonicalPath() + " is not a directory");
			usage(  );
		}
		this.topDirectoryContainingSegmentationFiles = topDirectoryContainingSegmentationFiles; 
		
		this.sampleWordPairsPerlScriptFile = sampleWordPairsPerlScriptFile;
		this.evalMorphemesPerlScriptFile = evalMorphemesPerlScriptFile;
		this.goldStandardWordPairsFile = goldStandardWordPairsFile;
		this.goldStandardFile = goldStandardFile;
		
	}

	/**
	 * Prints the expected argument layout to standard error. String.format("%n") supplies the
	 * platform line separator between the lines.
	 */
	private static void usage(  ){
		System.err.println();
		System.err.println("The command line must look like:");
		System.err.println("    java MorphologyChallengeBatchEvaluator " + String.format("%n") +
				"        <-morfessor|-paramor>" + String.format("%n") +
				"        -npairs <number-of-pairs-to-select>" + String.format("%n") +
				"        -npartitions <number-of-partitions-over-which-to-compute-precision/recall/F1>" + String.format("%n") +
				"        <path-to-top-directory-containing-segmentation-files> " + String.format("%n") +
				"        <path-to-perl-script-that-selects-word-pairs" + String.format("%n") +
				"        <path-to-perl-script-that-evaluates-a-Morphology-Challenge-style-segmented-file" + String.format("%n") +
				"        <path-to-Morphology-Challenge-GoldStandard-wordPairs-File>" + String.format("%n") +
				"        <path-to-Morphology-Challenge-GoldStandard-File>" + String.format("%n%n") +
				"    -morfessor to handle a segmentations file in Morfessor format" + String.format("%n%n") +
				"    -paramor to handle a segmentations file already in MorphoChallenge format" + String.format("%n%n"));
		System.err.println("    Exiting...");
		System.err.println();
		System.err.println();
		// This path is taken only for bad arguments, so it exits with a failure status.
		System.exit(1);
	}

	/**
	 * Walks depth first, so a subdirectory is fully processed, including its own summary write,
	 * before the remaining entries of this directory. Each call ends by rewriting
	 * evaluationSummary.csv with every result stored so far, so the write made by the outermost
	 * call, after all subdirectories, holds the complete table.
	 */
	private void evaluate(File aDirectoryContainingSegmentationFilesAndDirectories) throws IOException, InterruptedException {
		System.err.println("Recursively Evaluating Files in the following directory:");
		System.err.println("  " + aDirectoryContainingSegmentationFilesAndDirectories.getCanonicalPath());
		System.err.println();
		
		// listFiles returns the entries present at the moment of the call. Files created during
		// the loop, such as the .wordPairs and .evaluated outputs, are therefore not visited in
		// this pass.
		for( File fileOrSubDir : aDirectoryContainingSegmentationFilesAndDirectories.listFiles() ){
			if( fileOrSubDir.isDirectory() ){
				evaluate(fileOrSubDir);
			}
			
			// Also reached for directories, where isASegmentationFile returns false because the
			// entry is not a plain file.
			if( isASegmentationFile( fileOrSubDir ) ){
				System.err.println("  Evaluating the segmentation file: " + fileOrSubDir.getCanonicalPath());
				// The order matters here, because createPairsFile sets the shared converted-file
				// field that evaluateFile then reads.
				File pairsFile = createPairsFile(fileOrSubDir);
				File evaluatedFile = evaluateFile( fileOrSubDir, pairsFile );
				extractAndSaveEvaluationResults(evaluatedFile);
			}
		}
		
		writeOutEvaluationResultsSummary();
	}



	
	/**
	 * Examples: 'en.segmentation.txt' matches, 'en.segmentation.txt.evaluated' does not, and
	 * 'Segmentation.txt' does not.
	 */
	private boolean isASegmentationFile(File fileOrSubDir) {
		// First, make sure this is a file
		if( !fileOrSubDir.isFile() )
			return false;
		
		String shortFilename = fileOrSubDir.getName();
		// The name matches if it contains "segmentation" anywhere, case-sensitive. The .wordPairs,
		// .evaluated and .morphologyChallengeStyle files produced from an earlier segmentation file
		// are left out.
		if( shortFilename.matches("^.*segmentation.*$") && !shortFilename.matches("^.*\\.(wordPairs|evaluated|morphologyChallengeStyle)$") )
			return true;
		else
			return false;
	}

	/**
	 * Returns the .wordPairs file named after the converted file. Under MORFESSOR,
	 * 'a.segmentation' yields 'a.segmentation.morphologyChallengeStyle.wordPairs', and under
	 * PARAMOR it yields 'a.segmentation.wordPairs'. Only the script's exit status is checked, not
	 * whether it wrote that file.
	 */
	private File createPairsFile( File segmentationsFile ) throws IOException, InterruptedException {
		morphologyChallengeStyleSegmentedFile = segmentationsFile;
		if( analyzerType == AnalyzerType.MORFESSOR ){
			morphologyChallengeStyleSegmentedFile = convertMorfessorSegmentedFileToMorphologyChallengeStyleSegmentedFile( segmentationsFile );
		}
		
		String pairsFilename = morphologyChallengeStyleSegmentedFile.getCanonicalPath() + ".wordPairs";
		// The gold standard path is passed as given rather than in canonical form. The child
		// process inherits this process's working directory, so a relative path resolves to the
		// same file.
		String[] sampleWordPairsCommand = {
				sampleWordPairsPerlScriptFile.getCanonicalPath(),
				"-n", "" + numberOfPairs,
				"-refwords", goldStandardFile.getPath(),
				"-segmentations", morphologyChallengeStyleSegmentedFile.getCanonicalPath(),
				"-wordpairs", pairsFilename};
			
		System.err.println("    Creating the Word Pairs File with the command:");
		System.err.println("      " + String.join(" ", sampleWordPairsCommand));
		Runtime runtime = Runtime.getRuntime();
		// Each path is passed as one argument, spaces and all. A script that fails ends the run.
		Process sampleWordPairsProcess = runtime.exec( sampleWordPairsCommand);
		
		// waitFor blocks until the script finishes, so the pairs file is complete before
		// evaluateFile uses it.
		if( sampleWordPairsProcess.waitFor() != 0 )
			throw new IOException("The command failed: " + String.join(" ", sampleWordPairsCommand));
		return new File( pairsFilename );
	}

	/**
	 * Writes the converted copy beside the original, with '.morphologyChallengeStyle' appended to
	 * the name. That suffix is one of those isASegmentationFile excludes, so the copy is not
	 * treated as a new input on later runs.
	 */
	private File convertMorfessorSegmentedFileToMorphologyChallengeStyleSegmentedFile(File segmentationsFile) throws IOException {
		System.err.println("    Converting from Morfessor segmentations to Morphology Challenge style segmentations");
		
		File parentDir = segmentationsFile.getParentFile();
		String shortFilename = segmentationsFile.getName();
		String morphologyChallengeStyleSegmentationsFilename = shortFilename + ".morphologyChallengeStyle";
		// The '/' separator is joined by hand onto the parent's canonical path.
		String fullMorphologyChallengeStyleSegmentationsFilename = parentDir.getCanonicalPath() + "/" + morphologyChallengeStyleSegmentationsFilename;
		
		File morphologyChallengeStyleSegmentationsFile = new File( fullMorphologyChallengeStyleSegmentationsFilename );
		MorfessorToMorphoChallengeAnalysis morfessorToMorphoChallengeAnalysis = new MorfessorToMorphoChallengeAnalysis(segmentationsFile, morphologyChallengeStyleSegmentationsFile);
		morfessorToMorphoChallengeAnalysis.convert();
		
		return morphologyChallengeStyleSegmentationsFile;
	}

	/**
	 * Scores the converted file against the gold standard using the sampled pairs. The output goes
	 * to the converted file's path plus '.evaluated', which is the file
	 * extractAndSaveEvaluationResults reads and the key of the summary row.
	 */
	private File evaluateFile(File fileOrSubDir, File pairsFile) throws IOException, InterruptedException {
		String evaluatedFilename = morphologyChallengeStyleSegmentedFile.getCanonicalPath() + ".evaluated";
		File evaluatedFile = new File( evaluatedFilename );
		
		// The scoring script takes these arguments by position: gold word pairs after -trace, then
		// the sampled pairs, the gold standard, the segmentations and the output path.
		String[] evalMorphemesCommand = {
				evalMorphemesPerlScriptFile.getCanonicalPath(),
				"-partitions", "" + numberOfPartitions,
				"-trace", goldStandardWordPairsFile.getCanonicalPath(),
				pairsFile.getCanonicalPath(),
				goldStandardFile.getCanonicalPath(),
				morphologyChallengeStyleSegmentedFile.getCanonicalPath(),
				evaluatedFilename};

		
		System.err.println("    Evaluating the segmentations with the command:");
		System.err.println("      " + String.join(" ", evalMorphemesCommand));
		Runtime runtime = Runtime.getRuntime();
		Process evalMorphemesProcess = runtime.exec( evalMorphemesCommand);
		
		if( evalMorphemesProcess.waitFor() != 0 )
			throw new IOException("The command failed: " + String.join(" ", evalMorphemesCommand));
		return evaluatedFile;
	}

	/**
	 * Matches one value with its stdev in parentheses, each optionally followed by '%'. For '
	 * 65.23% (1.20%) ' the groups are '65.23', '%', '1.20' and '%'.
	 */
	private static String resultAndStdevPatternString = "\\s*([1234567890.]+)(%?)\\s*\\(\\s*([1234567890.]+)(%?)\\)\\s*"; 
	/**
	 * Chains three such blocks, separated by the labels 'non-affixes:' and 'affixes:', so a full
	 * match yields twelve groups: value, percent sign, stdev and percent sign for overall, then
	 * for non-affixes, then for affixes. matches() must cover the whole remainder of the line, so
	 * extra trailing text makes it fail.
	 */
	private static Pattern resultsPattern = Pattern.compile( resultAndStdevPatternString + "non-affixes:" + resultAndStdevPatternString + "affixes:" + resultAndStdevPatternString); 
	/**
	 * Examines only lines with 'AVE' as their first characters. Each of the three blocks below
	 * recognizes its own label, so the order of the lines in the file does not matter. The result
	 * object is stored even if no line matched, which gives an all-zero row.
	 */
	private void extractAndSaveEvaluationResults(File evaluatedFile) throws IOException {
		// Set DEBUG to 0 for production, 1 for debugging
		int DEBUG = 1;
		
		if( DEBUG > 0 ){
			System.err.println("Extracting Evaluation Results from the File: ");
			System.err.println("  " + evaluatedFile.getAbsolutePath());
		}
		
		// Passes ISO-8859-1 as the charset name, the same name used when the summary is written.
		BufferedReader evaluationResultsReader = FileUtils.openFileForReading( evaluatedFile, "ISO-8859-1" );
		String lineFromEvaluatedFile; 
		
		MorphoChallengeEvaluationResult thisFilesResults = new MorphoChallengeEvaluationResult();
		while( ( lineFromEvaluatedFile = evaluationResultsReader.readLine() ) != null ){
			if( !lineFromEvaluatedFile.matches( "^AVE.*$" ) )
				continue;
			
			if( DEBUG > 0 ){
				System.err.println("Extracting information from the line: ");
				System.err.println("  " + lineFromEvaluatedFile);
			}
			double precision;
			double precisionStdev;
			double precisionNonAffixes;
			double precisionNonAffixesStdev;
			double precisionAffixes;
			double precisionAffixesStdev;

			
			// The P and R labels have a space before '(stdev)' while the F1 label below has none.
			// Each pattern must match the script's output exactly.
			if( lineFromEvaluatedFile.matches( "^\\s*AVE P \\(stdev\\):.*$" ) ){
				if( DEBUG > 0 ){
					System.err.println("Found a Precision Line");
				}
				// Strips the label so resultsPattern sees only the numbers, for example ' 65.23%
				// (1.20%) non-affixes: ...'.
				String precisionResultsString = lineFromEvaluatedFile.replaceAll( "^\\s*AVE P \\(stdev\\):", "");
				Matcher precisionResultsMatcher = resultsPattern.matcher( precisionResultsString );
				// On a failed match the error is printed and the line is skipped, so these values
				// stay 0.0.
				boolean resultsAreWellFormatted = precisionResultsMatcher.matches();
				if( !resultsAreWellFormatted ){
					System.err.println();
					System.err.println("ERROR: Precision Results are not well formatted. Line:");
					System.err.println("  " + lineFromEvaluatedFile);
					System.err.println("  From the file:");
					System.err.println("  " + evaluatedFile.getCanonicalPath());
					continue;
				}
					
				String precisionString = precisionResultsMatcher.group( 1 );
				String precisionAsPercent = precisionResultsMatcher.group( 2 );
				
				String precisionStdevString = precisionResultsMatcher.group( 3 );
				String precisionStdevAsPercent = precisionResultsMatcher.group( 4 );

				String precisionNonAffixesString = precisionResultsMatcher.group( 5 );
				String precisionNonAffixesAsPercent = precisionResultsMatcher.group( 6 );
				
				String precisionNonAffixesStdevString = precisionResultsMatcher.group( 7 );
				String precisionNonAffixesStdevAsPercent = precisionResultsMatcher.group( 8 );

				String precisionAffixesString = precisionResultsMatcher.group( 9 );
				String precisionAffixesAsPercent = precisionResultsMatcher.group( 10 );
				
				String precisionAffixesStdevString = precisionResultsMatcher.group( 11 );
				String precisionAffixesStdevAsPercent = precisionResultsMatcher.group( 12 );

				// A value followed by '%' is divided by 100, so '65.23%' becomes 0.6523, while a
				// bare '0.6523' is kept as it is. Double.valueOf throws NumberFormatException on
				// text such as a lone '.', which the character class admits, and that exception
				// ends the run.
				precision = Double.valueOf( precisionString );
				if( !precisionAsPercent.equals("") )
					precision = precision / 100.0;
				
				precisionStdev = Double.valueOf( precisionStdevString );
				if( !precisionStdevAsPercent.equals("") )
					precisionStdev = precisionStdev / 100.0;
				
				precisionNonAffixes = Double.valueOf( precisionNonAffixesString );
				if( !precisionNonAffixesAsPercent.equals("") )
					precisionNonAffixes = precisionNonAffixes / 100.0;
				
				precisionNonAffixesStdev = Double.valueOf( precisionNonAffixesStdevString );
				if( !precisionNonAffixesStdevAsPercent.equals("") )
					precisionNonAffixesStdev = precisionNonAffixesStdev / 100.0;

				precisionAffixes = Double.valueOf( precisionAffixesString );
				if( !precisionAffixesAsPercent.equals("") )
					precisionAffixes = precisionAffixes / 100.0;
				
				precisionAffixesStdev = Double.valueOf( precisionAffixesStdevString );
				if( !precisionAffixesStdevAsPercent.equals("") )
					precisionAffixesStdev = precisionAffixesStdev / 100.0;
				
				// Stores the six values only after all of them have parsed, so the precision group
				// is never left half filled.
				thisFilesResults.addPrecisions(precision, precisionStdev, precisionNonAffixes, precisionNonAffixesStdev, precisionAffixes, precisionAffixesStdev);
			}
			
			
			double recall;
			double recallStdev;
			double recallNonAffixes;
			double recallNonAffixesStdev;
			double recallAffixes;
			double recallAffixesStdev;
			
			
			// Uses the same parsing as the precision block. A malformed recall line moves straight
			// to the next line.
			if( lineFromEvaluatedFile.matches( "^\\s*AVE R \\(stdev\\):.*$" ) ){
				String recallResultsString = lineFromEvaluatedFile.replaceAll( "^\\s*AVE R \\(stdev\\):", "");
				Matcher recallResultsMatcher = resultsPattern.matcher( recallResultsString );
				boolean resultsAreWellFormatted = recallResultsMatcher.matches();
				if( !resultsAreWellFormatted ){
					System.err.println();
					System.err.println("ERROR: Recall Results are not well formatted. Line:");
					System.err.println("  " + lineFromEvaluatedFile);
					System.err.println("  From the file:");
					System.err.println("  " + evaluatedFile.getCanonicalPath());
					continue;
				}
					
				String recallString = recallResultsMatcher.group( 1 );
				String recallAsPercent = recallResultsMatcher.group( 2 );
				
				String recallStdevString = recallResultsMatcher.group( 3 );
				String recallStdevAsPercent = recallResultsMatcher.group( 4 );

				String recallNonAffixesString = recallResultsMatcher.group( 5 );
				String recallNonAffixesAsPercent = recallResultsMatcher.group( 6 );
				
				String recallNonAffixesStdevString = recallResultsMatcher.group( 7 );
				String recallNonAffixesStdevAsPercent = recallResultsMatcher.group( 8 );

				String recallAffixesString = recallResultsMatcher.group( 9 );
				String recallAffixesAsPercent = recallResultsMatcher.group( 10 );
				
				String recallAffixesStdevString = recallResultsMatcher.group( 11 );
				String recallAffixesStdevAsPercent = recallResultsMatcher.group( 12 );

				recall = Double.valueOf( recallString );
				if( !recallAsPercent.equals("") )
					recall = recall / 100.0;
				
				recallStdev = Double.valueOf( recallStdevString );
				if( !recallStdevAsPercent.equals("") )
					recallStdev = recallStdev / 100.0;
				
				recallNonAffixes = Double.valueOf( recallNonAffixesString );
				if( !recallNonAffixesAsPercent.equals("") )
					recallNonAffixes = recallNonAffixes / 100.0;
				
				recallNonAffixesStdev = Double.valueOf( recallNonAffixesStdevString );
				if( !recallNonAffixesStdevAsPercent.equals("") )
					recallNonAffixesStdev = recallNonAffixesStdev / 100.0;

				recallAffixes = Double.valueOf( recallAffixesString );
				if( !recallAffixesAsPercent.equals("") )
					recallAffixes = recallAffixes / 100.0;
				
				recallAffixesStdev = Double.valueOf( recallAffixesStdevString );
				if( !recallAffixesStdevAsPercent.equals("") )
					recallAffixesStdev = recallAffixesStdev / 100.0;

				thisFilesResults.addRecalls(recall, recallStdev, recallNonAffixes, recallNonAffixesStdev, recallAffixes, recallAffixesStdev);
			}
			
			
			double f1;
			double f1Stdev;
			double f1NonAffixes;
			double f1NonAffixesStdev;
			double f1Affixes;
			double f1AffixesStdev;
			
			// Uses the same parsing as precision and recall, and reads the label without a space
			// before '(stdev)'.
			if( lineFromEvaluatedFile.matches("^\\s*AVE F1\\(stdev\\):.*$") ){
				String f1ResultsString = lineFromEvaluatedFile.replaceAll("^\\s*AVE F1\\(stdev\\):", "");
				Matcher f1ResultsMatcher = resultsPattern.matcher( f1ResultsString );
				boolean resultsAreWellFormatted = f1ResultsMatcher.matches();
				if( !resultsAreWellFormatted ){
					System.err.println();
					System.err.println("ERROR: f1 Results are not well formatted. Line:");
					System.err.println("  " + lineFromEvaluatedFile);
					System.err.println("  From the file:");
					System.err.println("  " + evaluatedFile.getCanonicalPath());
					continue;
				}
					
				String f1String = f1ResultsMatcher.group( 1 );
				String f1AsPercent = f1ResultsMatcher.group( 2 );
				
				String f1StdevString = f1ResultsMatcher.group( 3 );
				String f1StdevAsPercent = f1ResultsMatcher.group( 4 );

				String f1NonAffixesString = f1ResultsMatcher.group( 5 );
				String f1NonAffixesAsPercent = f1ResultsMatcher.group( 6 );
				
				String f1NonAffixesStdevString = f1ResultsMatcher.group( 7 );
				String f1NonAffixesStdevAsPercent = f1ResultsMatcher.group( 8 );

				String f1AffixesString = f1ResultsMatcher.group( 9 );
				String f1AffixesAsPercent = f1ResultsMatcher.group( 10 );
				
				String f1AffixesStdevString = f1ResultsMatcher.group( 11 );
				String f1AffixesStdevAsPercent = f1ResultsMatcher.group( 12 );

				f1 = Double.valueOf( f1String );
				if( !f1AsPercent.equals("") )
					f1 = f1 / 100.0;
				
				f1Stdev = Double.valueOf( f1StdevString );
				if( !f1StdevAsPercent.equals("") )
					f1Stdev = f1Stdev / 100.0;
				
				f1NonAffixes = Double.valueOf( f1NonAffixesString );
				if( !f1NonAffixesAsPercent.equals("") )
					f1NonAffixes = f1NonAffixes / 100.0;
				
				f1NonAffixesStdev = Double.valueOf( f1NonAffixesStdevString );
				if( !f1NonAffixesStdevAsPercent.equals("") )
					f1NonAffixesStdev = f1NonAffixesStdev / 100.0;

				f1Affixes = Double.valueOf( f1AffixesString );
				if( !f1AffixesAsPercent.equals("") )
					f1Affixes = f1Affixes / 100.0;
				
				f1AffixesStdev = Double.valueOf( f1AffixesStdevString );
				if( !f1AffixesStdevAsPercent.equals("") )
					f1AffixesStdev = f1AffixesStdev / 100.0;

				thisFilesResults.addF1s(f1, f1Stdev, f1NonAffixes, f1NonAffixesStdev, f1Affixes, f1AffixesStdev);
			}
			
		}
		evaluationResultsReader.close();
		// Keys the result by the .evaluated file, so its absolute path becomes the Filename column
		// of the summary.
		evaluationsResultsByFile.put(evaluatedFile, thisFilesResults);
	}

	/**
	 * Overwrites evaluationSummary.csv in the top directory on every call. It writes a header and
	 * then one row per stored result, in TreeMap order.
	 */
	private void writeOutEvaluationResultsSummary(){
		File evaluationsSummaryFile = new File( topDirectoryContainingSegmentationFiles, "evaluationSummary.csv" );
		PrintWriter evaluationSummaryWriter = FileUtils.openFileForWriting(evaluationsSummaryFile, "ISO-8859-1");
		
		evaluationSummaryWriter.println("Filename, " + MorphoChallengeEvaluationResult.getCommaSeparatedColumnHeader() );
		
		for( File resultsFile : evaluationsResultsByFile.keySet() ){
			MorphoChallengeEvaluationResult evaluationResultsForThisFile = evaluationsResultsByFile.get(resultsFile);
			// Each row is the absolute path of the .evaluated file followed by the eighteen
			// four-decimal values, in header order.
			evaluationSummaryWriter.println( resultsFile.getAbsolutePath() + ", " + evaluationResultsForThisFile.getCommaSeparatedString() );
		}
		evaluationSummaryWriter.close();
	}
}
