/*
 * Holds one response's parsed data, message and status, and maps an HTTP status code onto an
 * HrHttpStatus. Status starts as Initial, so isSuccess is false until setStatus or setHttpStatus
 * changes it; subclasses fill the data through the protected setData.
 */
package com.teltatro.lib.module.adapter;

import com.teltatro.lib.module.config.HrHttpStatus;

import org.apache.http.HttpStatus;

public abstract class AbsResBaseAdapter<Result> {
    private Result mResult;
    private String mMsg = "";
    private HrHttpStatus mStatus = HrHttpStatus.Initial;

    public void setMessage(String msg) {
        this.mMsg = msg;
    }

    public String getMessage() {
        return mMsg;
    }

    public Result getData() {
        return mResult;
    }

    protected void setData(Result result) {
        mResult = result;
    }

    public void setStatus(HrHttpStatus status) {
        mStatus = status;
    }

    protected HrHttpStatus getStatus() {
        return mStatus;
    }

    public boolean isSuccess() {
        // MovedUrl counts as success alongside Correct, so a 301 or 302 passes.
        if (mStatus.equals(HrHttpStatus.Correct) || mStatus.equals(HrHttpStatus.MovedUrl)) {
            return true;
        }
        return false;
    }

    public void setHttpStatus(int statusCode) {
        // Codes not listed fall to Fail, e.g. 201 or 404; only 408 and 504 also set a message.
        switch (statusCode) {
            case HttpStatus.SC_OK:
            case HttpStatus.SC_ACCEPTED:
                setStatus(HrHttpStatus.Correct);
                break;
            case HttpStatus.SC_MOVED_PERMANENTLY:
            case HttpStatus.SC_MOVED_TEMPORARILY:
                setStatus(HrHttpStatus.MovedUrl);
                break;
            case HttpStatus.SC_REQUEST_TIMEOUT:
            case HttpStatus.SC_GATEWAY_TIMEOUT:
                setStatus(HrHttpStatus.TimeOut);
                setMessage("Time Out!");
                break;
            // -1 leaves the current status untouched, so a status set earlier survives.
            case -1:
                break;
            default:
                setStatus(HrHttpStatus.Fail);
                break;
        }
    }
}
