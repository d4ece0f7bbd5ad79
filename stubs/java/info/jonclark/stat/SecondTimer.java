/*
 * Stand-in for the SecondTimer of an outside utility library that no package registry serves:
 * only the members this project calls, measuring wall-clock seconds.
 */
package info.jonclark.stat;

public class SecondTimer {

	private long startNanos = System.nanoTime();

	public void go() {
		startNanos = System.nanoTime();
	}

	/**
	 * The seconds since go(), e.g. "1.234 s".
	 */
	public String getSecondsFormatted() {
		return String.format("%.3f s", (System.nanoTime() - startNanos) / 1e9);
	}
}
