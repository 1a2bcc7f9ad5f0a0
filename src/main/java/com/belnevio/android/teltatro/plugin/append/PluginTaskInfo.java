/*
 * Describes a plugin download for the download framework. The constructor picks the accepted file
 * suffix from the plugin type, files go to SystemConst.PLUGIN_FILE, and the task's key joins
 * packageName and versionCode, which equals() compares.
 */
package com.belnevio.android.teltatro.plugin.append;

import android.text.TextUtils;

import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.pandaspace.download.bean.TaskInfo;

import java.text.MessageFormat;

public class PluginTaskInfo extends TaskInfo {

    private String packageName;
    
    public void setPackageName(String packageName){
        this.packageName = packageName;
    }
    
    private int versionCode;
    
    public void setVersionCode(int versionCode){
        this.versionCode = versionCode;
    }
    
    /**
     * Types 4 and 6 give ".zip"; type 1 and every other type give ".apk".
     */
    public PluginTaskInfo(int pluginType){
        switch (pluginType) {
		case 1:
			suffixArray.add(".apk");
			break;
		case 4:
			suffixArray.add(".zip");
			break;
		case 6:
			suffixArray.add(".zip");
			break;
		default:
			suffixArray.add(".apk");
			break;
		}
    }

	/* (non-Javadoc)
	 * @see com.belnevio.pandaspace.download.bean.TaskInfo#dir()
	 */
	@Override
	public String dir() {
		return SystemConst.PLUGIN_FILE;
	}

	/* (non-Javadoc)
	 * @see com.belnevio.pandaspace.download.bean.TaskInfo#validation()
	 */
	@Override
	public int validation() {
		// Returns 0 for a non-empty url and -2 otherwise.
		if(!TextUtils.isEmpty(url)){
		    return 0;
		}
		return -2;
	}

	/* (non-Javadoc)
	 * @see com.belnevio.pandaspace.download.bean.TaskInfo#key()
	 */
	@Override
	public String key() {
		// MessageFormat formats the int with locale grouping, so versionCode 1200 gives
		// "pkg_1,200" in an English locale; a null packageName prints as "null".
		return MessageFormat.format("{0}_{1}", packageName, versionCode);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o){
	    // True only for another PluginTaskInfo whose key() is equal.
	    boolean flag = false;
	    try {
	        if(o instanceof PluginTaskInfo){
	            PluginTaskInfo temp = (PluginTaskInfo)o;
	            if(temp.key().equals(key())){
	                flag = true;
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return flag;
	}

}
