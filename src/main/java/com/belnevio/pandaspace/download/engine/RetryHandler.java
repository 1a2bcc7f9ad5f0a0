/*
 * Retries HTTP requests that fail with IO errors, up to a fixed bound. It works both as an Apache
 * HttpClient retry handler and through a static helper that reruns a request the caller supplies.
 * The static loop asks retryRequest whether another attempt is allowed, so both paths share the
 * same limit.
 */
package com.belnevio.pandaspace.download.engine;

import com.belnevio.pandaspace.download.mgr.TaskUtil;
import com.belnevio.pandaspace.download.util.DebugConfig;
import com.belnevio.pandaspace.download.util.DebugLog;

import java.io.IOException;
import java.text.MessageFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

public class RetryHandler implements HttpRequestRetryHandler {
    
    /**
     * Allows execution counts 1 through 10, so the eleventh is refused.
     */
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        boolean blockflag = (executionCount <= 10);
        if(blockflag && DebugConfig.debug_download){
            DebugLog.traceError("RetryHandler", MessageFormat.format("第{0}次重连中...", executionCount));
        }
        return blockflag;

    }
    
    
    /*
     * 重连公共函数
     */
    public static HttpResponse retry(IRetryEvent retryev) throws Exception{
        /* 判断是否需要重连 */
        int reConnectTimes = 1;
        boolean retryflag = true;
        HttpResponse response = null;
        RetryHandler retry = new RetryHandler();
        while(retryflag){
            try{
                response = retryev.excute();
                retryflag = false;
            }catch(IOException iex){
                iex.printStackTrace();
                int errorcode = TaskUtil.getErrorCode(iex);
                // Only error code -12 and codes from -500 to -400 are retried; any other
                // IOException is rethrown at once. A non-IO exception from excute is not caught
                // and propagates immediately.
                if(errorcode == -12 || (-500<=errorcode && errorcode <=-400)){
                    retryflag = retry.retryRequest(iex, reConnectTimes, null);
                }else{
                    retryflag = false;
                }
                // The counter starts at 1, so a request that keeps failing with a retryable code
                // runs 11 times, with no pause between attempts, before the last IOException is
                // rethrown.
                reConnectTimes++;
                if(!retryflag){
                    throw iex;
                }
            }
        }
        return response;
    }
    
    /**
     * @Description:重连事件
     *
     */
    public static interface IRetryEvent {
        public HttpResponse excute() throws Exception;

    }

}
