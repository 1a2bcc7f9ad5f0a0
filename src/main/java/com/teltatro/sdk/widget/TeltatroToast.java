package com.teltatro.sdk.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class TeltatroToast {

	/**
	 * One shared Toast, so a new message replaces the current one instead of queuing. It keeps the
	 * application Context.
	 */
	private static Toast toast;
	
	private static Toast getInstance(Context ctx, String msg) {
		if (toast == null)  {
			toast = Toast.makeText(ctx.getApplicationContext(), "", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		
		toast.setText(msg);
		
		return toast;
	}
	
	public static void show(Context ctx, String msg)
	{
		getInstance(ctx, msg).show();
	}
	
	public static void show(Context ctx, int rId)
	{
		String msg = ctx.getString(rId);
		show(ctx, msg);
	}
	
}
