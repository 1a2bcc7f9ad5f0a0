/*
 * Collects CDN, timing and byte-count details for one download; parseInfoFromHttpResponse fills
 * the status code and a text dump of the response headers.
 */
package com.belnevio.pandaspace.download.bean;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class CDNInfo {
	public String cdnHeader = "";
	public String cdnFileUrl = "";
	public int reponseCode = 200;
	public String hostIP = "";
	public long beginTime = 0;
	public long responseTime = 0;
	public double speed = 0.0;
	public long endTime = 0;
	public int failcode;
	public String finalUrl = "";
	public long serverBytes = 0;
	public long sourceBytes = 0;
	
	public String MD5 = "";


	/**
	 * Builds the lines "X-PS-StatusCode:code" and "X-PS-ServerIP:ip", then one "Name:Value" line
	 * per header, each ending in "\t\n". A null response leaves every field as it was. If an
	 * exception is swallowed after reponseCode is set, cdnHeader keeps its old value.
	 */
	public void parseInfoFromHttpResponse(String ipaddress,HttpResponse response) {
		if(response != null) {
			try {
				reponseCode = response.getStatusLine().getStatusCode();
				Header[] header = response.getAllHeaders();
				
				StringBuffer sbuffer = new StringBuffer();
				sbuffer.append("X-PS-StatusCode:"+reponseCode);
				sbuffer.append("\t\n");
				sbuffer.append("X-PS-ServerIP:" + ipaddress);
				sbuffer.append("\t\n");
				
				for (Header h : header) {
					StringBuffer sb = new StringBuffer();
					sb.append(h.getName() + ":" + h.getValue());
					sbuffer.append(sb);
					sbuffer.append("\t\n");
				}
				
				cdnHeader = sbuffer.toString();
			} catch (Exception e) {
			}
		}
	}


}
