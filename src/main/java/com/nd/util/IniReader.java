package com.nd.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Reads an INI file: "[section]" lines open a section, "key=value" lines under it give values,
 * lines starting with ";" or "#" are comments. Names and values are trimmed; text is UTF-8.
 */
public class IniReader {

	/** section name to its key/value pairs */
	private HashMap<String, HashMap<String, String>>	sections	= new HashMap<String, HashMap<String, String>>();

	/**
	 * @throws java.io.FileNotFoundException when the file does not exist
	 */
	public IniReader(String path) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		try {
			HashMap<String, String> current = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					String name = line.substring(1, line.length() - 1).trim();
					current = sections.get(name);
					if (current == null) {
						current = new HashMap<String, String>();
						sections.put(name, current);
					}
				} else if (current != null) {
					int index = line.indexOf('=');
					if (index > 0) {
						current.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
					}
				}
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * @return the value, or null when the section or the key is missing
	 */
	public String getValue(String section, String key) {
		HashMap<String, String> values = sections.get(section);
		return values == null ? null : values.get(key);
	}
}
