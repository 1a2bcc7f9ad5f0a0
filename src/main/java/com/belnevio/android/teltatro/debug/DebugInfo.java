/*
 * Sets debug switches from an optional debug91.properties file in the root of external storage,
 * and init() passes two of them on. The static block runs once, when the class is loaded. Without
 * a mounted card or the file, the defaults shown here stay in place.
 */
package com.belnevio.android.teltatro.debug;

import android.os.Environment;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.domain.AddressInfoManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class DebugInfo {

	private static boolean domain_enable = true;
	
	private static boolean ndsync_log_close = true;
	private static boolean ndcommplatform_external = true;
	private static boolean analytics_log_close = true;

	static {
		// Any read or parse failure is caught and printed. Whatever flags were set before the
		// failure keep their values.
		try {
			// 读取debug91属性文件处理
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				String path = Environment.getExternalStorageDirectory()
						+ File.separator + "debug91.properties";
				if (new File(path).exists()) {
					InputStream is = new FileInputStream(path);
					try {
					Properties props = new Properties();
					props.load(is);
					// A key that is missing or not exactly "true" becomes false. So if the file
					// exists but leaves out domain_enable, this flips the default of true to
					// false.
					domain_enable = "true".equals(props
							.getProperty("domain_enable"));
					
					ndsync_log_close = "true".equals(props.getProperty("ndsync_log_close"));
					ndcommplatform_external = "true".equals(props.getProperty("ndcommplatform_external"));
					
					analytics_log_close = "true".equals(props.getProperty("analytics_log_close"));

					} finally {
						is.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void init() {
		AddressInfoManager.setEnable(domain_enable);
		
		// The flag is negated: a file value of analytics_log_close=true disables analytics.
		NdWrapAnalytics.setEnable(!analytics_log_close);
	}

}
