/*
 * Checked exception type that adds only a serialization id to Exception.
 */
package com.teltatro.lib.utils;

public class HrException extends Exception {

	private static final long serialVersionUID = 4433129492725305532L;

}
