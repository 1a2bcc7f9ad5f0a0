/*
 * Keeps the local plugin catalogue in the SQLite table "plugin_table" in step with a server list,
 * and answers queries on it. requestSync loads JSON from the plugin URL, getData flattens it into
 * the static plugList, and insert clears type 5 and catid 5 rows and then, for each plugin, either
 * adds a row or rewrites installFlag through updateData and update. The readers build each
 * PlugBean from cursor columns 1 to 16 by position, so they depend on the table's column order.
 * Download states are kept apart in the static stateMap, keyed by task key.
 */
package com.belnevio.android.teltatro.plugin.append;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.belnevio.android.teltatro.bean.PlugBean;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.provider.PandaSpaceDatabaseHelper;
import com.belnevio.android.teltatro.util.data.FileUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginProvider {
	/**
	 * Download states keyed by task key; written by addPluginTask and removePluginTask, read by
	 * getPluginTask.
	 */
	private static Map<String, PluginState> stateMap = new HashMap<String, PluginState>();
	/**
	 * Holds the last list parsed by getData; requestSync passes it to insert right after parsing,
	 * so the two calls must stay in that order.
	 */
	private static List<PlugBean> plugList = null;

	/**
	 * Groups rows by pluginId, and the HAVING clause keeps a group only where versionCode equals
	 * the group's max and type is not 6, so each plugin gives at most one row. Any exception is
	 * printed and yields whatever was read so far, possibly an empty list.
	 */
	public static List<PlugBean> getPlugList(Context context) {
		List<PlugBean> plugList = new ArrayList<PlugBean>();
		Cursor cursor = null;
		try {
			PandaSpaceDatabaseHelper databaseHelper = PandaSpaceDatabaseHelper.getInstance(context);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();

			cursor = db.query("plugin_table", null,
					null, null,"pluginId","versionCode =  max(versionCode) and type <> 6",null);
			PlugBean plugBean = null;
			while (cursor.moveToNext()) {
				plugBean = new PlugBean();
				// Column 0 is skipped; positions 1 to 16 must match the table's column order,
				// since the values are read by index and not by name.
				plugBean.resId = cursor.getInt(1);
				plugBean.identifier = cursor.getString(2);
				plugBean.name = cursor.getString(3);
				plugBean.desc = cursor.getString(4);
				plugBean.type = cursor.getInt(5);
				plugBean.versionCode = cursor.getInt(6);
				plugBean.logo = cursor.getString(7);
				plugBean.imageUrl = cursor.getString(8);
				plugBean.fileSize = cursor.getLong(9);
				plugBean.md5 = cursor.getString(10);
				plugBean.downloadUrl = cursor.getString(11);
				plugBean.sideVisible = cursor.getInt(12);
				plugBean.installFlag = cursor.getInt(13);
				plugBean.classifyId = cursor.getInt(14);
				plugBean.detailUrl = cursor.getString(15);
				plugBean.resourceId = cursor.getInt(16);
				plugList.add(plugBean);
			}

			// Closed here and nulled so that finally only closes the cursor on the exception path.
			cursor.close();
			cursor = null;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return plugList;
	}

	/**
	 * Returns every row with catid 5, all versions, with no grouping by plugin.
	 */
	public static List<PlugBean> getTopicList(Context context) {
		List<PlugBean> plugList = new ArrayList<PlugBean>();
		Cursor cursor = null;
		try {
			PandaSpaceDatabaseHelper databaseHelper = PandaSpaceDatabaseHelper.getInstance(context);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();

			String filter = "catid = ?";
			// Bound as the string "5" to match catid.
			String[] selectionArgs = new String[] { "" + 5 };

			cursor = db.query("plugin_table", null,
					filter, selectionArgs, null, null, null);
			PlugBean plugBean = null;
			while (cursor.moveToNext()) {
				plugBean = new PlugBean();
				plugBean.resId = cursor.getInt(1);
				plugBean.identifier = cursor.getString(2);
				plugBean.name = cursor.getString(3);
				plugBean.desc = cursor.getString(4);
				plugBean.type = cursor.getInt(5);
				plugBean.versionCode = cursor.getInt(6);
				plugBean.logo = cursor.getString(7);
				plugBean.imageUrl = cursor.getString(8);
				plugBean.fileSize = cursor.getLong(9);
				plugBean.md5 = cursor.getString(10);
				plugBean.downloadUrl = cursor.getString(11);
				plugBean.sideVisible = cursor.getInt(12);
				plugBean.installFlag = cursor.getInt(13);
				plugBean.classifyId = cursor.getInt(14);
				plugBean.detailUrl = cursor.getString(15);
				plugBean.resourceId = cursor.getInt(16);

				plugList.add(plugBean);
			}

			cursor.close();
			cursor = null;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return plugList;
	}

	/**
	 * Replaces plugList before parsing, so a JSONException thrown partway leaves a partly filled
	 * list. getInt("catid") and getJSONArray throw when a key is missing, while the opt calls give
	 * 0 or "" instead. Each item's catid becomes the classifyId of every plugin under it. JSON
	 * "icon" fills logo, "id" fills resId, and "resId" fills resourceId.
	 */
	private static void getData(JSONObject jsonObject)throws JSONException {
		plugList = new ArrayList<PlugBean>();
		PlugBean pb;
		JSONArray itemArray = jsonObject.getJSONArray("items");
		JSONArray plugArray;
		JSONObject plug;
		JSONObject content;
		int catid;
		if (itemArray != null) {
			for (int i = 0; i < itemArray.length(); i++) {
				content = itemArray.getJSONObject(i);
				catid = content.getInt("catid");
				plugArray = content.getJSONArray("plugins");
				if(plugArray != null){
					int count = plugArray.length();
					for(int j = 0; j < count; j++){
						plug = plugArray.getJSONObject(j);
						pb = new PlugBean();
						pb.resId = plug.optInt("id");
						pb.identifier = plug.optString("identifier");
						pb.name = plug.optString("name");
						pb.desc = plug.optString("desc");
						pb.type = plug.optInt("type");
						pb.versionCode = plug.optInt("versionCode");
						pb.fileSize = plug.optLong("fileSize");
						pb.md5 = plug.optString("md5");
						pb.downloadUrl = plug.optString("downloadUrl");
						pb.sideVisible = plug.optInt("sideVisible");
						pb.logo = plug.optString("icon");
						pb.imageUrl = plug.optString("imageUrl");
						pb.installFlag = 0;
						pb.classifyId = catid;
						pb.detailUrl = plug.optString("detailUrl");
						pb.resourceId = plug.optInt("resId");
						plugList.add(pb);
					}

				}

			}
		}
	}
	/**
	 * Blocking network call. It returns quietly on a null response or a non-zero Code, and prints
	 * and swallows any exception, so the caller cannot tell success from failure. The timestamp
	 * under "MAIN_REUEST_PLUGIN" and the event are only written after insert has run.
	 */
	public static void requestSync(Context context) {
		try {
			String url = UrlManager.getPluginUrl(context);
		    JSONObject recvObj = JSONUtil.loadJSON(url);
		    if (recvObj == null) {
			   return;
		    }
			int mErrorCode = recvObj.getInt("Code");
			if(mErrorCode == 0){
				JSONObject resultObj = recvObj.getJSONObject("Result");
                getData(resultObj);
       		    insert(context, plugList);
       		    PreferenceUtil.putLong(context, "MAIN_REUEST_PLUGIN", System.currentTimeMillis());
       		    SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_PLUG_DOWNLOAD);
			}
		} catch (Exception e) {
			 e.printStackTrace();		
		}
	}

	/**
	 * Synchronized on the class, so it serializes with update. A null list returns 0 with nothing
	 * deleted. Otherwise it returns the ret of the last plugin handled: 0 for an empty list or
	 * after an exception, and rows already written stay in the table.
	 */
	public synchronized static int insert(Context context, List<PlugBean> pluginBeanList) {
		int ret = 0;
		Cursor c0 = null;
		Cursor c1 = null;
		if (pluginBeanList == null) {
			return ret;
		}
		try {
			PandaSpaceDatabaseHelper databaseHelper = PandaSpaceDatabaseHelper.getInstance(context);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// Type 5 and catid 5 rows are wiped before the loop, so those plugins are always
			// re-added from the new list rather than compared.
			deleteAllDirectionalDeliveryPlugin(db);
			deleteAllTopicsPlugin(db);
			for (PlugBean pluginBean : pluginBeanList) {
				String pluginIdentifier = pluginBean.identifier;
				int versionCode = pluginBean.versionCode;
				// Closes the previous iteration's cursors; the last pair is closed in finally.
				if (c0 != null) {
					c0.close();
				}
				if (c1 != null) {
					c1.close();
				}
				// c0 finds any version of this identifier; c1 finds this exact version and reads
				// its installFlag.
				c0 = db.query("plugin_table",
						new String[] { "pluginId" },
						"pluginId = ?",
						new String[] { pluginIdentifier }, null, null, null);

				c1 = db.query("plugin_table",
						new String[] { "installFlag" },
						"pluginId = ? and versionCode = ?", new String[] { pluginIdentifier,
								String.valueOf(versionCode) }, null, null, null);
				// localVisible becomes the installFlag written for an added row.
				int localVisible = 1;
				// Catid 5 rows were just deleted, so these are always added with ret 1 and
				// installFlag 1, and no file scan is done.
				if (pluginBean.classifyId == 5) {
					ret = 1;
				} else {
					// For catid 1, installFlag follows whether PackageUtil reports this package
					// installed at this version. The ret of 1 set here is replaced by the c0/c1
					// branch below.
					if(pluginBean.classifyId==1){
						ret =1;
						if(PackageUtil.hasInstalled(context,pluginBean.identifier,pluginBean.versionCode)){
							localVisible = 1;
						}else{
							localVisible = 0;
						}
					}else{
						// Other categories get 1 only when the plugin file exists on disk.
						localVisible = scanPlugin(pluginBean);
					}
					
					// No local version gives 1 when not installed or 4 when installed. The same
					// version stored with installFlag not 2 gives 3, an update. A flag of 2 gives
					// 0, no change. Only other versions stored gives 2, a new row. Example: "x" v5
					// is stored and the server sends v6, so c0 has 1 row and c1 has 0, which gives
					// ret 2.
					if (c0.getCount() == 0) {// 本地没有该插件的任何版本
						if (localVisible == 0) {
							ret = 1;// 若用户没安装该插件
						} else {// 若用户安装该插件
							ret = 4;
						}
					} else { // 本地存在该插件的某个版本
						if (c1.getCount() > 0) {
							c1.moveToNext();
							// Column 0 of c1 is the stored installFlag.
							if (c1.getInt(0) != 2) {
								ret = 3; 
							} else {
								ret = 0;
							}
						} else if (c1.getCount() == 0) { // 若本地不存在该插件的该版本
							ret = 2; 
						} else {
							return ret;
						}
					}
				}

				// 根据ret值更新PluginTable表或向PluginTable表中插入某条记录
				if (ret == 1 || ret == 2 || ret == 4) {
					// A new version of a plugin already stored is added with installFlag 3,
					// whatever the scan found.
					if (ret == 2) {
						localVisible = 3;
					}
					ContentValues values = new ContentValues();
					values.put("resId",
							pluginBean.resId);
					values.put("pluginId",
							pluginIdentifier);
					values.put("name",
							pluginBean.name);
					values.put("desc",
							pluginBean.desc);
					values.put("type",
							pluginBean.type);
					values.put("versionCode",
							versionCode);
					values.put("icon",
							pluginBean.logo);
					values.put("imageUrl",
							pluginBean.imageUrl);
					values.put("size",
							pluginBean.fileSize);
					values.put("md5",
							pluginBean.md5);
					values.put("downloadUrl",
							pluginBean.downloadUrl);
					values.put("sideVisible",
							pluginBean.sideVisible);
					values.put("installFlag",
							localVisible);
					values.put("catid",
							pluginBean.classifyId);
					values.put("sourceId",
							pluginBean.resourceId);
					values.put("detailUrl",
							pluginBean.detailUrl);
					// Adds a row and leaves older versions in place; getPlugList and
					// getPlugInfoById pick the highest version.
					db.insert("plugin_table",
							"", values);
				} else if (ret == 3) { // 更新该条记录的installFlag字段
					// Rewrites installFlag and sideVisible on the row with this identifier and
					// version.
					updateData(context, pluginBean, localVisible);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = 0;
		} finally {
			if (c0 != null) {
				c0.close();
			}

			if (c1 != null) {
				c1.close();
			}
		}
		return ret;
	}
	/**
	 * The WHERE clause starts as " 1 = 1 " so each condition can be appended with " and ". With no
	 * conditions it updates every row. Keys go into the SQL text and values are bound as
	 * arguments. Example: {pluginId:"a", versionCode:"3"} gives " 1 = 1  and pluginId = ?  and
	 * versionCode = ? ", in HashMap order. Returns the number of rows changed, or -1 on any
	 * exception.
	 */
	public synchronized static int update(Context context, String table, Map<String, String> fields, Map<String, String> whereConditions) {
		try {
			PandaSpaceDatabaseHelper databaseHelper = PandaSpaceDatabaseHelper.getInstance(context);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			for (Map.Entry<String, String> entry : fields.entrySet()) {
				values.put(entry.getKey(), entry.getValue());
			}
			String where = " 1 = 1 ";
			List<String> whereArgs = new ArrayList<String>();
			for (Map.Entry<String, String> entryKey : whereConditions.entrySet()) {
				where += " and " + entryKey.getKey() + " = ? ";
				whereArgs.add(String.valueOf(entryKey.getValue()));
			}
			return db.update(table, values, where, whereArgs.toArray(new String[whereArgs.size()]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 根据插件标识符获取最高版本的插件信息
	 */
	public static PlugBean getPlugInfoById(Context context, String identifier) {
		// Stays null when no row matches or on an exception; if several rows were returned, the
		// last one read wins.
		PlugBean pluginBean = null;
		Cursor cursor = null;
		try {
			PandaSpaceDatabaseHelper databaseHelper = PandaSpaceDatabaseHelper
					.getInstance(context);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();

			String filter = "pluginId = ?";
			String[] selectionArgs = new String[] { identifier };

			cursor = db.query("plugin_table", null,
					filter, selectionArgs,"pluginId","versionCode =  max(versionCode)",null);
			while (cursor.moveToNext()) {
				pluginBean = new PlugBean();
				pluginBean.resId = cursor.getInt(1);
				pluginBean.identifier = cursor.getString(2);
				pluginBean.name = cursor.getString(3);
				pluginBean.desc = cursor.getString(4);
				pluginBean.type = cursor.getInt(5);
				pluginBean.versionCode = cursor.getInt(6);
				pluginBean.logo = cursor.getString(7);
				pluginBean.imageUrl = cursor.getString(8);
				pluginBean.fileSize = cursor.getLong(9);
				pluginBean.md5 = cursor.getString(10);
				pluginBean.downloadUrl = cursor.getString(11);
				pluginBean.sideVisible = cursor.getInt(12);
				pluginBean.installFlag = cursor.getInt(13);
				pluginBean.classifyId = cursor.getInt(14);
				pluginBean.detailUrl = cursor.getString(15);
				pluginBean.resourceId = cursor.getInt(16);
			}

			cursor.close();
			cursor = null;

		} catch (Exception e) {
			e.printStackTrace();
			pluginBean = null;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return pluginBean;
	}
	/**
	 * Returns 1 when the file at the plugin's start path exists, and 0 otherwise, including when
	 * an exception is thrown.
	 */
	public static int scanPlugin( PlugBean plug ) {
        int ret = 0;

        try {
            String filePath = PlugBean.getPlugStartPath( SystemConst.PLUGIN_FILE, plug.identifier,
                    plug.versionCode, plug.type );
            File file = new File( filePath );
            if ( file.exists() ) {
                ret = 1;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return ret;
    }

	/**
	 * Only operateType 1 counts anything: plugins, grouped to their highest version, with
	 * installFlag 0 and type not 5. Any other type returns 0.
	 */
	public static int getDataByType(Context context, int operateType) {
		int count = 0;
		Cursor cursor = null;
		try {
			PandaSpaceDatabaseHelper databaseHelper = PandaSpaceDatabaseHelper
					.getInstance(context);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String filter = null;
			String[] selectionArgs = null;
			switch (operateType) {
			case 1:
				filter = "installFlag = ? AND type <> ?";
				selectionArgs = new String[] { String.valueOf(0),
						String.valueOf(5) };
				cursor = db.query("plugin_table", null, filter,
						selectionArgs, "pluginId", "versionCode =  max(versionCode)", null);
				count = cursor.getCount();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Does nothing for a null bean; it changes only the row matching both identifier and
	 * versionCode.
	 */
	public static void updateData(Context context, PlugBean plugBean,
			int isInstall) {
		if (plugBean != null) {
			LogUtil.i("PluginProvider", "updateData()::Name = "
					+ plugBean.identifier + "---isInstall = " + isInstall
					+ "---sideVisible = " + plugBean.sideVisible);

			Map<String, String> fileds = new HashMap<String, String>();
			Map<String, String> condFields = new HashMap<String, String>();
			fileds.put("installFlag",
					String.valueOf(isInstall));
			fileds.put("sideVisible",
					String.valueOf(plugBean.sideVisible));
			condFields.put("pluginId",
					plugBean.identifier);
			condFields.put("versionCode",
					String.valueOf(plugBean.versionCode));
			update(context, "plugin_table", fileds, condFields);
		}
	}
	/**
	 * Shows a long toast from a string resource, resets installFlag to 0, deletes the plugin file
	 * at its start path, and fires the same event as requestSync. Toast.makeText needs a thread
	 * with a Looper.
	 */
	public static void handlePluginError(Context context, PlugBean plugBean) {
       Toast.makeText(context, context.getString(2131297834), Toast.LENGTH_LONG).show(); 
       updateData(context, plugBean, 0);
       FileUtil.delele(PlugBean.
    		              getPlugStartPath(SystemConst.PLUGIN_FILE, plugBean.identifier, plugBean.versionCode, plugBean.type));
       SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_PLUG_DOWNLOAD);
    }
	/**
	 * Exact identifier and version match; returns null when nothing matches or on an exception.
	 */
	public static PlugBean getDataByIdAndVersion(Context context,
			String identifier, int versionCode) {
		PlugBean pluginBean = null;
		Cursor cursor = null;
		try {
			PandaSpaceDatabaseHelper databaseHelper = PandaSpaceDatabaseHelper
					.getInstance(context);
			SQLiteDatabase db = databaseHelper.getWritableDatabase();

			String filter = "pluginId = ? AND versionCode = ?";
			String[] selectionArgs = new String[] { identifier,
					String.valueOf(versionCode) };

			cursor = db.query("plugin_table", null,
					filter, selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				pluginBean = new PlugBean();
				pluginBean.resId = cursor.getInt(1);
				pluginBean.identifier = cursor.getString(2);
				pluginBean.name = cursor.getString(3);
				pluginBean.desc = cursor.getString(4);
				pluginBean.type = cursor.getInt(5);
				pluginBean.versionCode = cursor.getInt(6);
				pluginBean.logo = cursor.getString(7);
				pluginBean.imageUrl = cursor.getString(8);
				pluginBean.fileSize = cursor.getLong(9);
				pluginBean.md5 = cursor.getString(10);
				pluginBean.downloadUrl = cursor.getString(11);
				pluginBean.sideVisible = cursor.getInt(12);
				pluginBean.installFlag = cursor.getInt(13);
				pluginBean.classifyId = cursor.getInt(14);
				pluginBean.detailUrl = cursor.getString(15);
				pluginBean.resourceId = cursor.getInt(16);
			}

		} catch (Exception e) {
			e.printStackTrace();
			pluginBean = null;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return pluginBean;
	}

	/**
	 * 添加一个下载任务状态
	 */
	public static void addPluginTask(String key, PluginState state) {
		// Replaces any earlier state stored for the key.
		if (stateMap.containsKey(key)) {
			stateMap.remove(key);
		}

		stateMap.put(key, state);
	}

	/**
	 * 移除一个下载任务状态
	 */
	public static void removePluginTask(String key) {
		stateMap.remove(key);
	}

	/**
	 * 获得一个下载任务状态
	 */
	public static PluginState getPluginTask(String key) {
		// Returns null for an unknown key.
		PluginState state = null;
		if (stateMap.containsKey(key)) {
			state = stateMap.get(key);
		}
		return state;
	}
	/**
	 * Errors are printed and swallowed, so insert carries on after a failed delete.
	 */
	public static void deleteAllDirectionalDeliveryPlugin(SQLiteDatabase db){
		try{
		db.delete("plugin_table", "type = ?", new String[] { String.valueOf(5) });
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Removes every catid 5 row; like the type 5 delete, it swallows errors.
     */
    public static void deleteAllTopicsPlugin(SQLiteDatabase db) {
        try {
            db.delete("plugin_table", "catid = ?", new String[] { String.valueOf(5) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
