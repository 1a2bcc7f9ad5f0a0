/*
 * Parses a JSON envelope whose data is a list, using a Type supplied by the caller or a generic
 * fallback, and exposes the list as the adapter's data. parse sets the status from the envelope's
 * status field and message, and turns empty input into Fail and parse failures into ParseError.
 */
package com.teltatro.lib.module.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.mart.DynamicListResJson;
import com.teltatro.lib.module.response.mart.PayMethodListJson;
import com.teltatro.lib.utils.HrDebug;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DynamicListAdapter<T> extends ResParserAdapter<ArrayList<T>> {

    private Type mType = null;

    public DynamicListAdapter(Type type) {
        mType = type;
    }

    @Override
    protected Type getType() {
        // T is erased at runtime, so this fallback leaves the item type unresolved and Gson builds
        // its generic map objects for JSON object items unless the constructor got a concrete
        // Type.
        if (mType == null) {
            mType = new TypeToken<DynamicListResJson<T>>() {
            }.getType();
        }
        return mType;
    }

    @Override
    public void parse(String json) {
        if (null == json || json.length() == 0) {
            setStatus(HrHttpStatus.Fail);
            setMessage("Network Error!");
            HrDebug.e(getMessage() + ":" + "Network Error!");
            return;
        }
        Gson gson = new Gson();
        try {
            DynamicListResJson<T> obj = gson.fromJson(json, getType());
            // A missing status counts as success, so {"data":[...]} with no status field is
            // accepted; "SUCCESS" matches too because case is ignored.
            if (obj.getStatus() == null || obj.getStatus().equalsIgnoreCase("success")) {
                setStatus(HrHttpStatus.Correct);
                setData(obj.getData());
                HrDebug.i(json);
            } else {
                setStatus(HrHttpStatus.Fail);
                setMessage(obj.getMessage());
                HrDebug.i(getMessage() + ":" + json);
            }
        } catch (JsonParseException ex) {
            setStatus(HrHttpStatus.ParseError);
            setMessage("Json Parse Error");
            HrDebug.e(getMessage() + ":" + json);
            HrDebug.w(ex);
        } catch (Exception e) {
            setStatus(HrHttpStatus.ParseError);
            setMessage("Parse Error");
            HrDebug.e(getMessage() + ":" + json);
            HrDebug.w(e);
        }
    }

    /**
     * Its T is its own type parameter, separate from the adapter's; it walks a JSON array and
     * converts each element with a fresh Gson, keeping order, while a non-array element makes
     * getAsJsonArray throw IllegalStateException.
     */
    class MyDeserializer<T> implements JsonDeserializer<ArrayList<T>> {
        @Override
        public ArrayList<T> deserialize(JsonElement je, Type type, JsonDeserializationContext jdc) throws JsonParseException {
            JsonArray jsonArray = je.getAsJsonArray();
            ArrayList<T> dstArray = new ArrayList<T>();
            PayMethodListJson obj;
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonElement element = jsonArray.get(i);
                obj = new Gson().fromJson(element, new TypeToken<T>() {
                }.getType());
                dstArray.add(new Gson().fromJson(element, new TypeToken<T>() {
                }.getType()));
            }
            return dstArray;
        }
    }
}
