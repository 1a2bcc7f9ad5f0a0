package com.teltatro.qbonsdk.solomo;

/**
 * Told on the UI thread once Solomo.init has found the device id.
 */
public interface ISolomoListener {
	public void onInitFinish();
}
