/*
 * Callbacks an engine uses to report connecting, progress with speed, pause, success and error
 * codes.
 */
package com.belnevio.pandaspace.download.engine;

public interface IEngineObserver {
	public void onStartConnectServer();
	public void onDownloading(long totalSize, long progress, double speed);
	public void onPaused();
	public void onSuccess();
	public void onError(int errorCode);
}
