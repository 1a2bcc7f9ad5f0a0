/*
 * Calls parse on a parser and returns that parser with its own static type.
 */
package com.teltatro.qbonsdk.solomo.trans;

public class ParserTool {
	public static <T> T parse(T t, String output) {
		((ObjectParser)t).parse(output);
		return t;
	}
}
