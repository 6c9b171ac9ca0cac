package com.wellerix.impala.querytranslation;

import com.wellerix.hivecommon.querytranslation.IQueryTranslator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the JDBC escapes {fn ...}, {d ...}, {t ...}, {ts ...}, {oj ...} and {escape ...} with
 * Impala SQL; any other text is left as it is.
 */
public class ImpalaQueryTranslator implements IQueryTranslator {

	/** An escape that holds no other brace, so nested escapes are replaced from the inside out. */
	private static final Pattern ESCAPE = Pattern.compile(
			"\\{\\s*(fn|ts|d|t|oj|escape)\\s+([^{}]*?)\\s*\\}", Pattern.CASE_INSENSITIVE);

	@Override
	public String translate(String in_query) {
		String previous;
		// Repeats until nothing changes. "{fn UCASE({fn CONCAT(a, b)})}" takes two passes to
		// become "UCASE(CONCAT(a, b))" and a third pass to stop.
		do {
			previous = in_query;
			// quoteReplacement keeps a '$' or '\' in the escape's text literal.
			in_query = ESCAPE.matcher(in_query).replaceAll(escape -> Matcher.quoteReplacement(
					escape.group(1).equalsIgnoreCase("escape") ?
							"ESCAPE " + escape.group(2) : escape.group(2)));
		} while (!in_query.equals(previous));
		return in_query;
	}
}
