/*
 * Varargs callback; callers pass a task id, sometimes a context, then the result.
 */
package com.belnevio.android.teltatro.detail.handle;

public interface RefreshType {
	public void refresh (Object... arg);
}
