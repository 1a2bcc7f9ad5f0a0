/*
 * Mart reply for an agreement sign that exposes only "Status"; it defaults to "", so isSuccess is
 * false when the key is absent.
 */
package com.teltatro.lib.module.response.mart;

import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.response.AbsResMartBase;

public class AgreementSign extends AbsResMartBase {

    @SerializedName(RES_STATUS)
    protected String mStatus = "";

    public String getStatus() { return mStatus; }

}
