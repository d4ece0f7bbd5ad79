package fensazo.morphologyInduction.languages;

import fensazo.morphologyInduction.morphemes.Affix;
import fensazo.morphologyInduction.morphemes.SetOfMorphemes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A language: which characters make up its words, and the subclasses of its affixes.
 */
public abstract class Language<S extends Language.SubClassName> implements Serializable {
	private static final long serialVersionUID = 1L;

	public interface SubClassName {
	}

	public enum LanguageName { GENERIC, ENGLISH, GERMAN }

	protected LanguageName languageName;

	protected Map<S, SetOfMorphemes<Affix>> subClasses;

	protected abstract String getStringOfAllWordCharacters();

	public abstract S[] getSubClasses();

	public abstract SetOfMorphemes<Affix> getAffixesIn(SubClassName subClass);

	/**
	 * Splits the text into the pieces made of the language's word characters; a GENERIC language
	 * splits at white space alone. Without caseSensitive each piece is lower-cased.
	 */
	public List<String> tokenize(String text, boolean caseSensitive) {
		List<String> tokens = new ArrayList<String>();
		String wordCharacters = getStringOfAllWordCharacters();
		StringBuilder token = new StringBuilder();
		for (int i = 0; i <= text.length(); i++) {
			boolean endOfToken = (i == text.length());
			if (!endOfToken) {
				char c = text.charAt(i);
				endOfToken = (languageName == LanguageName.GENERIC) ? Character.isWhitespace(c)
						: wordCharacters.indexOf(c) < 0;
				if (!endOfToken)
					token.append(c);
			}
			if (endOfToken && token.length() > 0) {
				tokens.add(caseSensitive ? token.toString() : token.toString().toLowerCase());
				token.setLength(0);
			}
		}
		return tokens;
	}
}
