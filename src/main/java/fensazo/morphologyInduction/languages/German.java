package fensazo.morphologyInduction.languages;

/**
 * German: words are made of the letters a to z, ä, ö, ü and ß, in either case.
 */
public class German extends GenericLanguage {
	private static final long serialVersionUID = 1L;

	public German() {
		this.languageName = Language.LanguageName.GERMAN;
	}

	@Override
	protected String getStringOfAllWordCharacters() {
		return "abcdefghijklmnopqrstuvwxyzäöüßABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜ";
	}
}
