/*
 * Serves as a test screen that starts the push service, binds to it, and logs the token and error
 * text once connected. The service is both started and bound, so it keeps running after this
 * activity unbinds in onDestroy.
 */
package com.nd.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.teltatro.sdk.R;

public class TestActivity extends Activity {
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// queryLocalInterface returns the Stub only when the service runs in this process;
				// the cast depends on that.
				IPushService push = (IPushService) service.queryLocalInterface("com.nd.push.IPushService");
				Log.d("TestActivity", "token: " + push.getDeviceToken() + " error: " + push.getErrorDes());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_action_bar_decor);
		// setPackage limits the action to this app's own package, so the system resolves the
		// implicit action to the app's own service.
		Intent service = new Intent("com.nd.push.PUSH_SERVICE").setPackage(getPackageName());
		startService(service);
		// BIND_AUTO_CREATE creates the service if the start request has not done so yet.
		bindService(service, mConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(mConnection);
		super.onDestroy();
	}
}
