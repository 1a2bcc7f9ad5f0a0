/*
 * Builds a list of running app processes with their icon, label, package, process name, memory use
 * and importance, and stops a package's background processes on request. The constructor caches
 * the ActivityManager and PackageManager that both methods use. loadMemory filters the running
 * processes and asks the system for the proportional set size of each kept pid. It joins those
 * sizes back to packages through a pid-to-package map, then builds one MemoryBean per distinct
 * label.
 */
package com.belnevio.android.teltatro.manage.speedup.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Debug;

import com.belnevio.android.teltatro.manage.cacheclean.util.CommonApplicationWeakReferences;
import com.belnevio.android.teltatro.manage.speedup.bean.MemoryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryUtil {
    private Context context;
    
    private ActivityManager am;
    private PackageManager pm;
    /**
     * Process ids sent to getProcessMemoryInfo; replaced on every loadMemory call.
     */
    private int[] pids;
    
    public MemoryUtil(Context context){
        this.context = context;
        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        pm = context.getPackageManager();
    }

    /**
     * Returns beans in the order of the kept processes. A process whose package lookup or bean
     * build throws is left out, and the rest still go on.
     */
    public List<MemoryBean> loadMemory(boolean isLoadIcon) {
        List<MemoryBean> list = new ArrayList<MemoryBean>();
        
        List<ActivityManager.RunningAppProcessInfo> all = am.getRunningAppProcesses();
        
        List<ActivityManager.RunningAppProcessInfo> resList = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        Map<Integer, String> pidPkgMap = new HashMap<Integer, String>();
        Map<String, Integer> impotanceMap = new HashMap<String, Integer>();
        
        for(ActivityManager.RunningAppProcessInfo info : all){
            try {
    			// The first entry of pkgList stands for the process's package throughout, and the
    			// app's own processes are left out.
    			if (!context.getApplicationContext().getPackageName().equals(info.pkgList[0])) {
    			    //根据进程的包名获取应用信息  
    				ApplicationInfo sysInfo = pm.getApplicationInfo(info.pkgList[0], 0);  
    				//系统应用或升级过的系统应用  
    				boolean isSystem = false;
    				if((sysInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (sysInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0){
    					isSystem = true;
    				}
    				//跳过重要程度高的系统进程
    				if ((info.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) || (!isSystem)) {
    					// Importance values grow as a process becomes less important. A system
    					// process is kept only at IMPORTANCE_VISIBLE or a larger value, while a
    					// non-system process is kept whatever its importance.
    					pidPkgMap.put(info.pid, info.pkgList[0]);
    					// Keyed by package, so a later process of the same package replaces the
    					// earlier importance.
    					impotanceMap.put(info.pkgList[0], info.importance);
    					resList.add(info);
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
        
        // The pid array follows the HashMap key order, and the memory loop below relies on that
        // same order.
        pids = new int[pidPkgMap.size()];
        Object[] objs = pidPkgMap.keySet().toArray();
        for(int i = 0; i < objs.length; i++){
            pids[i] = Integer.parseInt(objs[i].toString());
        }
        Map<String, Long> map = new HashMap<String, Long>();
        // The returned array lines up with pids by index, so mis[i] describes pids[i].
        Debug.MemoryInfo[] mis = am.getProcessMemoryInfo(pids);
        for(int i = 0; i < mis.length; i++){
            // getTotalPss is in kilobytes, so 2048 KB becomes 2048 * 1024 = 2097152 bytes. The
            // long cast keeps the product from overflowing int.
            Long pssBytes = (long)mis[i].getTotalPss() * 1024;
            // Sizes are keyed by package, so for two processes of one package the one later in
            // pids wins; they are not added.
            map.put(pidPkgMap.get(pids[i]), pssBytes);
        }

        // Labels already used, so when two processes' apps share a label only the first gives a
        // bean.
        List<String> addedLabels = new ArrayList<String>();
        for(ActivityManager.RunningAppProcessInfo rInfo : resList){
            try{
                String pkg = rInfo.pkgList[0];
                String cls = rInfo.processName;
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                Drawable d = info.loadIcon(pm);  
                CharSequence title = info.loadLabel(pm);
                if(d == null){
                	d = new BitmapDrawable(context.getResources(),
                			CommonApplicationWeakReferences.getInstance().getDefAppIcon(context.getResources()));
                }
                if(title == null){
                    title = "";
                }
                MemoryBean bean = new MemoryBean();
                bean.icon = d;
                bean.label = title.toString();
                bean.pkgName = pkg;
                bean.className = cls;
                // 0 when the package got no memory entry.
                bean.size = map.get(pkg) == null ? 0 : map.get(pkg).longValue();
                bean.importance = (null != impotanceMap.get(pkg)) ? impotanceMap.get(pkg) : ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                if(!addedLabels.contains(bean.label)){
                    list.add(bean);
                    addedLabels.add(bean.label);
                }
            } catch (Exception e){
                // intercept all possible exception

                e.printStackTrace();
            }
        }
        
        all.clear();
        map.clear();
        resList.clear();
        pidPkgMap.clear();
        addedLabels.clear();
        return list;
    }
    

    /**
     * Does nothing for a null or empty name. Below Android 2.2 it uses restartPackage; from 2.2 on
     * it uses killBackgroundProcesses.
     */
    public void killAppNotRoot(String pkgName){
        if (pkgName == null || pkgName.equals("")) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) { //2.2以下
            am.restartPackage(pkgName);
        } else {
            am.killBackgroundProcesses(pkgName);
        }
    }

}
