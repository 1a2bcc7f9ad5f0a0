package com.belnevio.android.teltatro.util.business;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;

import com.belnevio.android.teltatro.bean.CheckResultBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Copycat check: sends the signature of every installed non-system app to the server, which
 * answers which of them are not signed like the genuine app.
 * <p>
 * Request: POST {BASE_URL}/softs.ashx?act=270&amp;{common parameters}, body
 * "softs=pkg1,sign1;pkg2,sign2" where sign is the MD5 (32 lower-case hex digits) of the app's
 * first signing certificate. Reply: {"Code":0,"Result":[{identifier, name, resId, icon,
 * downloadUrl, status}]} with status 1 for a copycat and 0 for a genuine app; icon and
 * downloadUrl are those of the genuine app.
 */
public class SignVerifyUtil {

    /** Server act of the copycat check (no other code names one) */
    private static final int ACT_SIGN_VERIFY = 270;

    /**
     * Gets the result of {@link SignVerifyUtil#signVerify(Context, SignVerifyListener)}.
     */
    public interface SignVerifyListener {
        /**
         * Called on the checking thread. msg.getData() holds the int "Code" (the reply's Code, -1
         * when there was no reply) and, when Code is 0, the serializable "data": an ArrayList of
         * CheckResultBean, one per app in the reply.
         */
        void verifyMsg(Message msg);
    }

    /**
     * Runs the check on a new thread and hands the result to listener.
     */
    public static void signVerify(final Context context, final SignVerifyListener listener) {
        new Thread("SignVerify") {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                int code = -1;
                ArrayList<CheckResultBean> list = null;
                try {
                    PackageManager pm = context.getPackageManager();
                    HashMap<String, String> signs = new HashMap<String, String>();
                    HashMap<String, String> names = new HashMap<String, String>();
                    StringBuilder softs = new StringBuilder();
                    List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
                    for (PackageInfo info : packages) {
                        if (info.applicationInfo == null
                                || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                                || info.signatures == null || info.signatures.length == 0) {
                            continue;
                        }
                        String sign = DigestUtils.md5Hex(info.signatures[0].toByteArray());
                        signs.put(info.packageName, sign);
                        names.put(info.packageName, String.valueOf(info.applicationInfo.loadLabel(pm)));
                        if (softs.length() > 0) {
                            softs.append(';');
                        }
                        softs.append(info.packageName).append(',').append(sign);
                    }
                    String url = SystemConst.BASE_URL + "/softs.ashx?"
                            + JSONUtil.getCommonUrlParam(ACT_SIGN_VERIFY);
                    JSONObject json = JSONUtil.loadJSONByPost(url, "softs=" + softs);
                    if (json != null) {
                        code = json.optInt("Code", -1);
                        if (code == 0) {
                            list = parse(json.optJSONArray("Result"), signs, names);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = -1;
                    list = null;
                }
                bundle.putInt("Code", code);
                if (list != null) {
                    bundle.putSerializable("data", list);
                }
                Message msg = Message.obtain();
                msg.setData(bundle);
                listener.verifyMsg(msg);
            }
        }.start();
    }

    /**
     * One bean per reply item that names a package; the signature is the one sent for it, and the
     * name falls back to the installed app's label.
     */
    private static ArrayList<CheckResultBean> parse(JSONArray array, HashMap<String, String> signs,
            HashMap<String, String> names) {
        ArrayList<CheckResultBean> list = new ArrayList<CheckResultBean>();
        if (array == null) {
            return list;
        }
        int checkTime = (int) (System.currentTimeMillis() / 1000);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String packageName = item.optString("identifier");
            if (packageName.length() == 0) {
                continue;
            }
            CheckResultBean bean = new CheckResultBean();
            bean.packageName = packageName;
            bean.appName = item.optString("name", names.containsKey(packageName) ? names.get(packageName) : "");
            bean.resId = item.optInt("resId");
            bean.icoUrl = item.optString("icon");
            bean.downloadUrl = item.optString("downloadUrl");
            bean.status = item.optInt("status");
            bean.signare = signs.containsKey(packageName) ? signs.get(packageName) : "";
            bean.checkTime = checkTime;
            list.add(bean);
        }
        return list;
    }
}
