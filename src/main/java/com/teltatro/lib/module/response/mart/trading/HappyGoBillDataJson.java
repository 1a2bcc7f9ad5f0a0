/*
 * Gson model for a bill payment response: Status and Message strings plus a nested SvcData holding
 * order serial, transact action, process status, price, create and finish times, and a SurplusData
 * balance. Of SvcData's fields, only the serial and the balance have getters.
 */
package com.teltatro.lib.module.response.mart.trading;

import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.response.AbsResMartBase;
import com.teltatro.lib.module.response.mart.SurplusData;

public class HappyGoBillDataJson extends AbsResMartBase {

    @SerializedName("Status") String mStatus = "";
    @SerializedName("Message") private String mMsg = "";
    /**
     * There is no initializer here, so getData returns null when "Data" is missing from the JSON.
     */
    @SerializedName("Data") private SvcData mData;

    @Override
    public String getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMsg;
    }

    public SvcData getData() {
        return mData;
    }

    public class SvcData {

        private static final String RES_SN = "OrderSn";
        private static final String RES_TA = "TransactAction";
        private static final String RES_PS = "ProcessStatus";
        private static final String RES_PRICE = "Price";
        private static final String RES_C_TIME = "CreateTime";
        private static final String RES_F_TIME = "FinishTime";

        @SerializedName(RES_SN)
        private String mSn = "";
        @SerializedName(RES_TA)
        private String mTa = "";
        /**
         * ProcessStatus and Price are read as ints and are 0 when absent, while the two times are
         * kept as raw strings.
         */
        @SerializedName(RES_PS) private int mPs = 0;
        @SerializedName(RES_PRICE) private int mPrice;
        @SerializedName(RES_C_TIME) private String mCreateTime;
        @SerializedName(RES_F_TIME) private String mFinishTime;

        @SerializedName("Balance")
        private SurplusData mBalance = new SurplusData();

        public String getSn() {
            return mSn;
        }

        public SurplusData getBalance() {
            return mBalance;
        }
    }
}
