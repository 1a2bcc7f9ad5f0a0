/*
 * Holds one download speed measurement as public fields, plus static helpers that gather network
 * diagnostics for slow downloads. A static initializer sets the low-speed threshold from config
 * parameter 13. getPingServerIP, getPingOtherIP and getTrace each reduce a URL to a host with
 * getDomain, then run a shell command (ping, or a traceroute under root) and return its text
 * output. The helpers block until the command ends, so callers run them off the main thread.
 */
package com.belnevio.android.teltatro.download.downloadspeed;

import com.belnevio.android.teltatro.business.ActAndParamConfigBusiness;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.pandaspace.util.jni.RootUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 测速相关数据保存对象
 * 
 */
public class DownloadSpeedBean {

    // 资源类型
    public int resType = 0;

    // 资源ID
    public long resId = 0;

    // 资源版本号
    public String resVersion = "";

    // 模式
    public int mode = 1;

    // 下载起始时间
    public long time = 0;

    // 下载截止时间
    public long endTime = 0;

    // 下载地址
    public String url = "";

    // 下载速度
    public long speed = 0;

    // CDN下载字节数
    public long serverBytes = 0;

    // 源服务器下载字节数
    public long sourceBytes = 0;

    // P2P下载字节数
    public long p2PBytes = 0;

    // 错误码
    public int errorNo = 0;

    // 网络类型
    public int netMode = 0;

    // 服务器IP
    public String serverIP = "";

    // 响应时间(TTFB)
    public long responseTime;
    
    // HTTP协议头
    public String httpHead = "";

    // 当前应用版本号
    public String appCurrentVersion = "";

    // DNS解析状态
    public String DNS;

    // DNS解析时长
    public long DNSTime;

    // pingServerIP
    public String pingServerIP = "";

    // pingOtherIP
    public String pingOtherIP = "";

    // trace
    public String trace = "";

    // HTTP RESPONSE CODE
    public int httpCode;
    
    // 排除网络问题时的最低速度，低于此速度的各种情况都是低速
    public static long MINSPEED;
    
    static{
    	// 100 * 1024 = 102400 bytes per second. This value stays in force when parameter 13 is
    	// empty or does not parse.
    	MINSPEED = 100 * 1024; // 默认100k/s
    	
        // 参数13：最低下载速度
        String minSpeedString = ActAndParamConfigBusiness.getParamValue(13);
        try {
        	if(!StringUtil.isNullOrEmpty(minSpeedString)){
        		// Long.valueOf throws NumberFormatException on non-numeric text. The catch below
        		// absorbs it, so MINSPEED keeps the default.
        		MINSPEED = Long.valueOf(minSpeedString);
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取源服务器IP和 源服务器域名长连接的时间
     * @param url
     */
    public static String getPingServerIP(String url) {
        String host = getDomain(url);
        return ping(host);
    }

    /**
     * 获取www.baidu.com的域名长连接时间
     */
    public static String getPingOtherIP() {
        // A bare host has no scheme, so getDomain returns it unchanged as the reference ping
        // target.
        String host = getDomain("www.baidu.com");
        return ping(host);
    }

    /**
     * 获取trace结果
     */
    public static String getTrace(String url) {
        String host = getDomain(url);
        String tracerouteInfo = traceroute(host);
        return tracerouteInfo;
    }

    /**
     * 从url中获取域名
     * @param strUrl
     */
    private static String getDomain(String strUrl) {
        if (strUrl == null) {
            return "";
        }
        Pattern p = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
        Matcher matcher = p.matcher(strUrl);
        matcher.find();
        return matcher.group();
    }

    private static String ping(String strUrl) {
        String str = "";
        try {
            // Sends four echo requests. Reading stdout until end-of-stream waits for the process
            // to finish.
            Process p = Runtime.getRuntime().exec("/system/bin/ping -c 4 " + strUrl);
            String line = "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }
            reader.close();
            str = buffer.toString();
            if (str != null && str.contains("statistics ---")) {
                // Keeps only the summary after the statistics header and drops the last character,
                // the newline added in the loop. Output without that header gives an empty string.
                str = str.substring(str.indexOf("statistics ---") + "statistics ---".length(),
                        str.length() - 1);
                return str;
            } else {
                return "";
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    private static String traceroute(String strUrl) {
        String str = "";
        try {
            // Without root nothing runs, and the empty string is returned.
            if (RootUtil.isExeRoot()) {
                Process process = Runtime.getRuntime().exec(RootUtil.su.getAbsolutePath());
                OutputStreamWriter osw = new OutputStreamWriter(process.getOutputStream());
                // Commands go to the su shell's stdin: a traceroute with at most 15 hops and a
                // 2-second wait per probe, then exit. The exit ends the shell, so the read loop
                // below reaches end-of-stream.
                osw.write("/system/xbin/busybox traceroute " + strUrl + " -m 15 -w 2\n");
                osw.write("exit\n");
                osw.flush();
                String line = "";
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                reader.close();
                str = buffer.toString();
                if (str == null) {
                    str = "";
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return str;
    }

}
