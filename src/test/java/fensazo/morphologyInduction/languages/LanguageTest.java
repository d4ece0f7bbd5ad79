/*
 * Generic tokenizing splits only at whitespace, keeping apostrophes and hyphens; English and
 * German split at every non-word character, and ß splits English tokens but not German ones.
 */
package fensazo.morphologyInduction.languages;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class LanguageTest {

	@Test
	public void genericLanguageSplitsAtWhiteSpaceOnly() {
		assertEquals(Arrays.asList("dog's", "run-away", "ok"),
				new GenericLanguage().tokenize("  Dog's\trun-away  OK ", false));
	}

	@Test
	public void specificLanguageSplitsAtEveryNonWordCharacter() {
		assertEquals(Arrays.asList("Straße", "Häuser", "s"), new German().tokenize("Straße,Häuser's", true));
		assertEquals(Arrays.asList("dog", "s", "stra", "e"), new English().tokenize("Dog's straße", false));
	}
}
