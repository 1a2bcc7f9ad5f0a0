/*
 * Supplies the CDN information a download should use through a single getter.
 */
package com.belnevio.pandaspace.download.engine;

import com.belnevio.pandaspace.download.bean.CDNInfo;

public interface ICdnProvider {
	public CDNInfo getCDN();
}
