/*
 * A checked exception thrown by Segmenter methods, carrying a message, an underlying cause, or
 * both.
 */
package edu.cmu.cs.lti.avenue.morphology;

public class SegmenterException extends Exception {

	private static final long serialVersionUID = -2859632452526057591L;

	public SegmenterException(String message) {
		super(message);
	}
	
	public SegmenterException(Throwable t) {
		super(t);
	}
	
	public SegmenterException(String message, Throwable t) {
		super(message, t);
	}
}
