/*
 * A placeholder language with one subclass, whose affix set the constructor builds from an array
 * holding a single null string. getAffixesIn returns that stored set for this language's subclass
 * and an empty set for any other language's subclass.
 */
package fensazo.morphologyInduction.languages;

import fensazo.morphologyInduction.morphemes.Affix;
import fensazo.morphologyInduction.morphemes.SetOfMorphemes;

import java.util.EnumMap;

public class GenericLanguage extends Language<GenericLanguage.GenericLanguageSubClassName> {
	private static final long serialVersionUID = 1L;
	
	static enum GenericLanguageSubClassName implements Language.SubClassName {
		NO_ACTUAL_VALUES_YET("NO ACTUAL VALUES HAVE YET BEEN IMPLEMENTED");
		
		private String prettyName;
		
		GenericLanguageSubClassName(String prettyName) {
			this.prettyName = prettyName;
		}
		
		@Override
		public String toString() {
			return this.prettyName;
		}
	}
	
	
	private static final String stringOfAllWordChars = "ThisShouldBeIgnored";
	
	public GenericLanguage() {
		this.languageName = Language.LanguageName.GENERIC;
		this.subClasses = new EnumMap<>(GenericLanguageSubClassName.class);
		// This is the only map entry, so the lookup at the end of getAffixesIn finds a set for the
		// enum's sole constant.
		this.subClasses.put(GenericLanguageSubClassName.NO_ACTUAL_VALUES_YET, 
				SetOfMorphemes.stringsToSetOfMorphemes(Affix.class, new String[] {null}));
	}

	@Override
	protected String getStringOfAllWordCharacters() {
		return stringOfAllWordChars;
	}
	
	@Override
	public GenericLanguageSubClassName[] getSubClasses() {
		// values() builds a new array on each call, so callers cannot change the enum's order.
		return GenericLanguageSubClassName.values();
	}

	@Override
	public SetOfMorphemes<Affix> getAffixesIn(SubClassName subClass) {
		// Subclasses belonging to other languages get an empty set.
		if (!(subClass instanceof GenericLanguageSubClassName)) {
			// A new empty set is built on every such call rather than shared.
			return new SetOfMorphemes<>(new Affix[] {});
		}
		return this.subClasses.get(subClass);
	}
}
