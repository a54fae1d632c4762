/*
 * Reads one key from an INI-style file in a single pass. Each [section] header sets whether the
 * lines after it belong to the wanted section, and the first matching key=value line there returns
 * its values. Section and key names are compared trimmed and without regard to case.
 */
package jlrutils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads INI-style profiles: [section] headers and key=value lines.
 */
public class ProfileReader {

	/**
	 * Returns the value of key in section, split on commas and trimmed; null when the file, the
	 * section or the key is missing.
	 */
	public static String[] getProfileStringValList(String file, String section, String key) {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			boolean inSection = false;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					inSection = line.substring(1, line.length() - 1).trim().equalsIgnoreCase(section);
				} else if (inSection && line.indexOf('=') > 0
						&& line.substring(0, line.indexOf('=')).trim().equalsIgnoreCase(key)) {
					// split drops trailing empty items but keeps inner ones: "a, ,b," gives a, an
					// empty item, and b.
					String[] list = line.substring(line.indexOf('=') + 1).split(",");
					for (int i = 0; i < list.length; i++) {
						list[i] = list[i].trim();
					}
					return list;
				}
			}
		} catch (IOException e) {
		}
		return null;
	}
}
