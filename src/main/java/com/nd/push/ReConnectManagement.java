/*
 * Spaces out retries of a failed request by blocking the caller, with a delay that grows by 2000
 * ms every two attempts. After 50 attempts the callback is no longer run and isFailed becomes
 * true. exit makes the next reconnect call return at once, and that call also clears the flag.
 */
package com.nd.push;

import android.os.Handler;
import android.util.Log;

public class ReConnectManagement extends Handler {
	private final int	RECONNECT_TIMES			= 2;
	private final int	RECONNECT_INTEVAL		= 2000;
	private final int	RECONNECT_MAX_TIMES		= 50;
	private int			times					= 0;
	private boolean		isFailed;
	private boolean		isExit				= false;

	public interface IReConnectBack {
		public void doBack();
	};

	public void reconnect(final IReConnectBack callBack) {
		if (isExit) {
			// The retry count is cleared and exit is consumed here, so the next retry sequence
			// starts fresh.
			reset();
			isExit = false;// reset for next instance
			return;			
		}
		long inteval = getInteval();

		Log.i("ReConnectManagement", "the inteval is:" + String.valueOf(inteval));
		try {
			Thread.currentThread();
			// This blocks whatever thread called reconnect for the whole delay.
			Thread.sleep(inteval);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (times < RECONNECT_MAX_TIMES) {
			if (callBack != null) {
				callBack.doBack();
			}
		} else {
			// At 50 attempts the count is reset to 0 and then raised to 1 by the increment below.
			reset();
			isFailed = true;
		}

		times++;
	}

	// the delay grows by one interval every two attempts
	private long getInteval() {
		// Traced through the code: times 0 and 1 give 2000 ms, times 2 and 3 give 4000 ms, and
		// times 49 gives 25 × 2000 = 50000 ms.
		int i = times / 2;
		int inteval = (i + 1) * RECONNECT_INTEVAL;
		return inteval;
	}

	public void reset() {
		times = 0;
	}

	public void exit() {
		isExit = true;
	}
	
	public boolean isFailed() {
		return isFailed;
	}
}
