/*
 * Wraps System.loadLibrary, which maps the name to the platform's library file name.
 */
package utils;

public class LRUtils {

	/**
	 * Loads the named native library from java.library.path; a missing one raises
	 * UnsatisfiedLinkError.
	 */
	public static void loadLRLibrary(String name) {
		System.loadLibrary(name);
	}
}
