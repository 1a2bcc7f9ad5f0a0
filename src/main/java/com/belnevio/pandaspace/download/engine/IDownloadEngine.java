/*
 * Contract a download engine exposes for busy checks, start, stop, deletion and CDN access.
 */
package com.belnevio.pandaspace.download.engine;

public interface IDownloadEngine {
	public boolean busy();
	public void start() throws Exception;
	public void stop();
	public void delete(boolean reset);
	public ICdnProvider getCdnProvider();
}
