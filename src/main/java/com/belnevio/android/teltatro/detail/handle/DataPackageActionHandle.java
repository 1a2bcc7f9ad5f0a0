/*
 * Checks that a fetch response parses as a JSON array, then reports only success or failure
 * through no-op hooks that subclasses override; the parsed array is not passed on.
 */
package com.belnevio.android.teltatro.detail.handle;

import com.belnevio.android.teltatro.net.BaseJsonFetchHandler;
import com.belnevio.android.teltatro.net.ServerSideThrowException;

import org.json.JSONArray;

public class DataPackageActionHandle extends BaseJsonFetchHandler {

	protected void onSuccess () {

	}

	protected void onFailed (int code, Throwable throwable) {

	}

	@Override
	protected void onSuccess (Object obj) {
		onSuccess ();
	}

	@Override
	protected void onFailure (Throwable throwable) {
		if (throwable instanceof ServerSideThrowException) {
			// Server-side errors give code -99; any other failure, such as a parse error, gives
			// -100.
			onFailed (-99, throwable);
		} else {
			onFailed (-100, throwable);
		}
	}

	@Override
	protected void onReceivedData (String response) {
		try {
			JSONArray jsonObjet = new JSONArray (response);
			sendSuccessMessage (jsonObjet);
		} catch (Exception e) {
			sendErrorMessage (e);
		}
	}

}
