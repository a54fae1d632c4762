/*
 * Loads a class by name, turning any failure, errors included, into null.
 */
package utils;

public class SRVUtils {

	/**
	 * Returns the named class, or null when it can't be loaded.
	 */
	public static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (Throwable t) {
			return null;
		}
	}
}
