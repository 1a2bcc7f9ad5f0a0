/*
 * Static helpers with no mutable state. They build comma lists and percent-encoded query strings,
 * convert miles and kilometres roughly, and read device and app facts through Android system
 * services. getUniqueId uses getDeviceId and then getMacAddress. Both check isPermissionExist
 * first and return an empty string when the permission is missing. getAdvertisingId is the one
 * asynchronous member: it reports through IAdvertisingIdCallback from a worker thread.
 */
package com.teltatro.qbonsdk.solomo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.util.InetAddressUtils;

public class SolomoUtil {

	/**
	 * Prepended directly to the contact text with no separator.
	 */
	private static final String CONTACT_QBON_FORMAT_STRING = "@@@";
	private static final String PARAMETER_SEPARATOR = "&";
    private static final String NAME_VALUE_SEPARATOR = "=";

    /**
     * Null gives false rather than throwing. Otherwise the whole sequence must match the
     * EMAIL_ADDRESS pattern, so surrounding spaces make it fail.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        }else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

	
	/**
	 * Joins the non-null entries with commas, e.g. ["3", null, "7"] gives "3,7". A null or empty
	 * list returns null. A list of only nulls returns an empty string, because nothing is
	 * appended.
	 */
	public static String commaSeparateLongs(List<String> listValues) {
        String str = null;

        if (listValues != null && listValues.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (String filter : listValues) {
                if (filter != null)
                	sb.append(filter).append(",");
            }
            // drop the trailing comma, if anything was appended
            if (sb.length() > 0)
            	sb = sb.deleteCharAt(sb.length() - 1);

            str = sb.toString();
        }

        return str;
    }
	
	/**
	 * Uses the rounded factor 0.62, so 10 km gives 6.2 miles. Converting back with 1.61 gives
	 * 9.982, so the two helpers are not exact inverses.
	 */
	public static double kmToMile(double km) {
		return 0.62*km;
	}
	
	public static String getContactQbonAppendString(String contact) {
		return CONTACT_QBON_FORMAT_STRING + contact;
	}
	
	public static double mileFormatToKmFormat(double mile) {
		return 1.61*mile;
	}
	
	/**
	 * Without READ_PHONE_STATE this returns an empty string. getUniqueId treats an empty or null
	 * result alike.
	 */
	private static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String deviceId;
		if (isPermissionExist(context, Manifest.permission.READ_PHONE_STATE)) {
			deviceId = tm.getDeviceId();
		} 
		else {
			deviceId = "";
		}
		return deviceId;
	}
	
	/**
	 * Without ACCESS_WIFI_STATE this returns an empty string, which getUniqueId concatenates
	 * directly.
	 */
	public static String getMacAddress(Context context) {
		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		
		String address;
		if (isPermissionExist(context, Manifest.permission.ACCESS_WIFI_STATE)) {
			WifiInfo info = manager.getConnectionInfo();
			address = info.getMacAddress();
		} 
		else {
			address = "";
		}
		
		return address;
	}
	
	/**
	 * Hashes the device id, or MAC address plus ANDROID_ID when the id is empty, with MD5. It
	 * renders the 16 digest bytes as 32 uppercase hex characters.
	 */
	public static String getUniqueId(Context context) {
        String m_szLongID = getDeviceId(context);
        if (TextUtils.isEmpty(m_szLongID)) {
            m_szLongID = getMacAddress(context) + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }

        m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
        byte p_md5Data[] = m.digest();
        String m_szUniqueID = new String();
        for (int i = 0; i < p_md5Data.length; i++) {
            // Masking maps the signed byte to 0..255. Values up to 0xF get a leading zero, e.g.
            // 0x0A becomes "0a", not "a", so every byte takes two characters.
            int b = (0xFF & p_md5Data[i]);
            if (b <= 0xF)
                m_szUniqueID += "0";
            m_szUniqueID += Integer.toHexString(b);
        }

        m_szUniqueID = m_szUniqueID.toUpperCase();
        return m_szUniqueID;
    }

	/**
	 * Returns the integer versionCode as text, not versionName, or an empty string if the package
	 * is not found.
	 */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), 0);
			return String.valueOf(packageInfo.versionCode);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Each side is encoded with Uri.encode, and a null value becomes an empty value. For example,
	 * ("a b", null) and ("k", "x&y") give "a%20b=&k=x%26y". The list itself must be non-null.
	 */
	public static String format(final List<? extends NameValuePair> parameters) {

	        final StringBuilder result = new StringBuilder();
	        for (final NameValuePair parameter : parameters) {
	            final String encodedName = Uri.encode(parameter.getName());
	            final String value = parameter.getValue();
	            final String encodedValue = value != null ? Uri.encode(parameter.getValue()) : "";
	            if (result.length() > 0)
	            	result.append(PARAMETER_SEPARATOR);
	            result.append(encodedName);
	            result.append(NAME_VALUE_SEPARATOR);
	            result.append(encodedValue);
	        }
	        return result.toString();
	    }
	
	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, skipping IPv6.
	 * Returns an empty string if none is found or the interfaces cannot be read.
	 */
	public static String getLocalIpv4Address() {
		try {
			List<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
			if (nilist.size() > 0) {
				for (NetworkInterface ni: nilist) {
					List<InetAddress> ialist = Collections.list(ni.getInetAddresses());
					if (ialist.size() > 0) {
						for (InetAddress address: ialist){
							if (!address.isLoopbackAddress()) {
								String hostAddress = address.getHostAddress();
								if (InetAddressUtils.isIPv4Address(hostAddress)) {
									return hostAddress;
								}
							}
						}
					}
				}
			}
		} 
		catch (SocketException ex) {
			ex.printStackTrace();
		}
		return "";
	}
	
	public static boolean isHardwareExist(Context context, String hardwareString) {
		PackageManager pm = context.getPackageManager(); 
		return pm.hasSystemFeature(hardwareString); 
	}
	
	/**
	 * checkCallingOrSelfPermission counts a grant held by the current IPC caller, or by this
	 * process when no IPC call is in progress.
	 */
	public static boolean isPermissionExist(Context context, String permission) {
		int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }
	
	public interface IAdvertisingIdCallback {
		void setId(String id);
	}
	
	/**
	 * Runs on a new thread because the advertising-id lookup blocks. The callback fires once on
	 * that thread with the id. It gets an empty string instead when tracking is limited or any
	 * exception occurs.
	 */
	public static void getAdvertisingId(final Context context, final IAdvertisingIdCallback callback) {
		new Thread() {
			@Override
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
				String id = ""; 
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					
					//if user mark 'disable ad tracking', should disable behavior tracking. so it should return empty string
					if (!adInfo.isLimitAdTrackingEnabled()) {  
					      id = adInfo.getId();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				callback.setId(id);  
			}
		}.start();
	}
	
}
