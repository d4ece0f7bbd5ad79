package fensazo.morphologyInduction.languages;

/**
 * English: words are made of the letters a to z, in either case.
 */
public class English extends GenericLanguage {
	private static final long serialVersionUID = 1L;

	public English() {
		this.languageName = Language.LanguageName.ENGLISH;
	}

	@Override
	protected String getStringOfAllWordCharacters() {
		return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	}
}
