/*
 * Holds one server entry for a package, its identifier and disable ratio. initJsionObject fills it
 * from a JSON object, and the two getters read it.
 */
package com.belnevio.android.teltatro.manage.speedup.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BootBean {

    private String identifier;
    
    private float disableRatio;
    
    public void initJsionObject(JSONObject json)throws JSONException {
        
        this.identifier = json.getString("identifier");
        String ratio = json.getString("disableRatio");
        // The literal text "null" leaves disableRatio at 0, while any other non-numeric text makes
        // Float.valueOf throw.
        if (!ratio.equals("null")) {
            this.disableRatio = Float.valueOf(ratio);
        }
    }

    /**
     * @return identifier
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * @return disableRatio
     */
    public float getDisableRatio() {
        return disableRatio;
    }
    
}
