/*
 * Holds one induced paradigm's stems, affixes and id. Two paradigms count as equal, and hash
 * alike, exactly when their ids match, whatever their stems and affixes.
 */
package edu.cmu.cs.lti.avenue.morphology;

import java.io.Serializable;
import java.util.Arrays;

public class Paradigm implements Serializable {

	private static final long serialVersionUID = -7864145719379320302L;
	private String[] stems;
	private String[] affixes;
	private int id;
	
	public Paradigm(String[] stems, String[] affixes, int id) {
		this.stems = stems;
		this.affixes = affixes;
		this.id = id;
	}
	
	public String[] getStems() {
		return stems;
	}
	
	public String[] getAffixes() {
		return affixes;
	}
	
	public int getId() {
		return id;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Paradigm) {
			Paradigm other = (Paradigm) obj;
			if (id == other.id) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return id;
	}
	
	@Override
	public String toString() {
		// For example, id 3 with stems [walk, talk] and affixes [ed, s] prints "3 = [walk, talk]
		// +++++ [ed, s]".
		return id + " = " + Arrays.toString(stems) + " +++++ " +
			Arrays.toString(affixes);
	}
}
