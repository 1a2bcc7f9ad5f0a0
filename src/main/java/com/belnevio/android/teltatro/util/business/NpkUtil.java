/*
 * Reads an XML file of npk entries into NpkItem objects: each item element under an npk element
 * gives a name, an APK file name and a map from local names to remote paths. Element names are
 * matched case-insensitively, and other elements are skipped.
 */
package com.belnevio.android.teltatro.util.business;

import android.os.Environment;
import android.text.TextUtils;

import com.belnevio.android.teltatro.data.SystemConst;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class NpkUtil {
	
	public static final String TEMP_PATH = SystemConst.BASE_DIR + "/temp/";
	public static final String CREATE_XML_PATH = Environment.getExternalStorageDirectory() + "/nd/npkxml/";
	
	/**
	 * One item element: its name attribute, its apkfilename text and one map entry for each data
	 * child.
	 */
	public static class NpkItem {
		public String itemName;
		public String apkFileName;
		public HashMap<String,String> map = new HashMap<String,String>();
	}
	
	public static List<NpkItem> parseXml(String configXml) {
		
		List<NpkItem> list = new LinkedList<NpkItem>();
		
		try {  			
			DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();  
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();  
			// external entities are never loaded
			dombuilder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// configXml is a file path, not XML text.
			NodeList first = dombuilder.parse(new File(configXml)).getChildNodes(); 
			
			for (int i = 0; i < first.getLength(); i ++) {
				String nodeName = first.item(i).getNodeName().toLowerCase();
				
				if (nodeName.equals("npk")) {
					NodeList secondRoot = first.item(i).getChildNodes();
					
					for (int j = 0; j < secondRoot.getLength(); j ++) {
						Node secondNode = secondRoot.item(j);
						String secondNodeName = secondNode.getNodeName().toLowerCase();
						
						if (secondNodeName.equals("item")) {
							NpkItem item = new NpkItem();
							
							Element el = (Element)secondNode;
							item.itemName = el.getAttribute("name");
							// Each whitespace character becomes %20 on its own, so "My  App"
							// becomes "My%20%20App".
							if (!TextUtils.isEmpty(item.itemName)) item.itemName = item.itemName.replaceAll("\\s", "%20");
							NodeList threeRoot = secondNode.getChildNodes();
							
							for (int k = 0; k < threeRoot.getLength(); k ++) {
								Node threeNode = threeRoot.item(k);
								String threeNodeName = threeNode.getNodeName().toLowerCase();
								
								if (threeNodeName.equals("apkfilename")) {
									// An empty apkfilename element has no first child; the
									// resulting exception is caught below and the whole result
									// becomes null.
									item.apkFileName = threeNode.getFirstChild().getNodeValue();
									if (!TextUtils.isEmpty(item.apkFileName)) item.apkFileName = item.apkFileName.replaceAll("\\s", "%20");
								} else if (threeNodeName.equals("data")) {
									NodeList fourRoot = threeNode.getChildNodes();
									
									String localName = "";
									String remoteName = "";
									
									// If a data block holds several localname or remotepath
									// children, the last of each wins; for two data blocks with
									// the same local name, the map keeps only the later remote
									// path.
									for (int l = 0; l < fourRoot.getLength(); l ++) {
										Node fourNode = fourRoot.item(l);
										String fourNodeName = fourNode.getNodeName().toLowerCase();
										if (fourNodeName.equals("localname")) {
											localName = fourNode.getFirstChild().getNodeValue();
										}
										if (fourNodeName.equals("remotepath")) {
											remoteName = fourNode.getFirstChild().getNodeValue();
										}
									}
									
									item.map.put(localName, remoteName);
								}
							
							}
							
							list.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, even in a single item, yields null rather than a partial list, so
			// callers must check for null.
			list = null;
		}
		
		return list;
	}
}
