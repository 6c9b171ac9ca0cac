package com.wellerix.hivecommon.dataengine.metadata;

import java.util.regex.Pattern;

/**
 * The patterns of the catalog functions: SQL LIKE patterns whose wildcards are '%' and '_'.
 */
public class MetadataUtils {

	public static final String CATALOG_FUNC_WILDCARD_CHARS = "%_";

	// Indexes of the catalog, schema and table patterns in a catalog function's filters.
	public static final int CATALOG_PATTERN_IDX = 0;
	public static final int SCHEMA_PATTERN_IDX = 1;
	public static final int TABLE_PATTERN_IDX = 2;

	/** Puts the escape character before each wildcard and escape character, so they match as themselves. */
	public static String EscapeWildCard(String in_value, String in_wildCardChars, char in_escapeChar) {
		// in_value must not be null. For example, "a_b%c\d" with "%_" and '\' gives "a\_b\%c\\d".
		StringBuilder escaped = new StringBuilder();
		for (char c : in_value.toCharArray()) {
			if (-1 != in_wildCardChars.indexOf(c) || in_escapeChar == c) {
				escaped.append(in_escapeChar);
			}
			escaped.append(c);
		}
		return escaped.toString();
	}

	/**
	 * Whether a name matches a pattern whose escape character is '\', ignoring case as the
	 * server does; a null pattern matches every name.
	 */
	public static boolean matchesPattern(String in_pattern, String in_name) {
		if (null == in_pattern) {
			return true;
		}
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < in_pattern.length(); i++) {
			char c = in_pattern.charAt(i);
			// A '\' that ends the pattern has nothing to escape, so it is matched as itself.
			if ('\\' == c && i + 1 < in_pattern.length()) {
				regex.append(Pattern.quote(String.valueOf(in_pattern.charAt(++i))));
			} else if ('%' == c) {
				regex.append(".*");
			} else if ('_' == c) {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		// DOTALL lets '%' and '_' match line breaks too. Without UNICODE_CASE, only ASCII letters
		// ignore case. in_name must not be null.
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
				.matcher(in_name).matches();
	}
}
