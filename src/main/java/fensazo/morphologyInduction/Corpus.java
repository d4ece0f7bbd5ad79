package fensazo.morphologyInduction;

import fensazo.morphologyInduction.languages.English;
import fensazo.morphologyInduction.languages.GenericLanguage;
import fensazo.morphologyInduction.languages.German;
import fensazo.morphologyInduction.languages.Language;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The types (distinct words) of a corpus file with their counts, read as the settings say.
 */
public class Corpus implements Serializable {
	private static final long serialVersionUID = 1L;

	private int typesToRead = Integer.MAX_VALUE;
	private boolean caseSensitive = false;
	private Language<?> language = new GenericLanguage();
	private boolean throwOutNumbers = false;
	private String pathToCorpus;
	private boolean ignoreSGMLTags = false;

	// The count of each type, in the order the types were first read.
	private final Map<String, Integer> countsByType = new LinkedHashMap<String, Integer>();

	/**
	 * At most this many distinct types are kept: the first ones read.
	 */
	public void setTypesToRead(int typesToRead) {
		this.typesToRead = typesToRead;
	}

	public void setCaseSensitivity(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	/**
	 * "english" and "german", in any case, name those languages; any other name gives a generic
	 * language that splits words at white space.
	 */
	public void setLanguage(String languageName) {
		if (Language.LanguageName.ENGLISH.name().equalsIgnoreCase(languageName))
			language = new English();
		else if (Language.LanguageName.GERMAN.name().equalsIgnoreCase(languageName))
			language = new German();
		else
			language = new GenericLanguage();
	}

	/**
	 * When true, tokens holding a digit are dropped.
	 */
	public void setThrowOutNumbers(boolean throwOutNumbers) {
		this.throwOutNumbers = throwOutNumbers;
	}

	public void setPathToCorpus(String pathToCorpus) {
		this.pathToCorpus = pathToCorpus;
	}

	/**
	 * When true, "<...>" tags are removed from each line before it is tokenized.
	 */
	public void setIgnoreSGMLTags(boolean ignoreSGMLTags) {
		this.ignoreSGMLTags = ignoreSGMLTags;
	}

	public Language<?> getLanguage() {
		return language;
	}

	public Set<String> getTypes() {
		return countsByType.keySet();
	}

	/**
	 * Reads the corpus file as UTF-8 and counts its types. A non-null typeListFile gets the types,
	 * one a line, as "count type".
	 */
	public void collateTypes(File typeListFile) throws IOException {
		BufferedReader corpusReader = new BufferedReader(
				new InputStreamReader(new FileInputStream(pathToCorpus), "UTF-8"));
		try {
			String line;
			while ((line = corpusReader.readLine()) != null) {
				if (ignoreSGMLTags)
					line = line.replaceAll("<[^>]*>", "");
				for (String token : language.tokenize(line, caseSensitive)) {
					if (throwOutNumbers && token.matches(".*\\d.*"))
						continue;
					Integer count = countsByType.get(token);
					if (count != null)
						countsByType.put(token, count + 1);
					else if (countsByType.size() < typesToRead)
						countsByType.put(token, 1);
				}
			}
		} finally {
			corpusReader.close();
		}

		if (typeListFile != null) {
			PrintWriter typeListWriter = new PrintWriter(typeListFile, "UTF-8");
			for (Map.Entry<String, Integer> typeAndCount : countsByType.entrySet())
				typeListWriter.println(typeAndCount.getValue() + " " + typeAndCount.getKey());
			typeListWriter.close();
		}
	}
}
