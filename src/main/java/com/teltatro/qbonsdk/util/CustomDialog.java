/*
 * Wraps an AlertDialog.Builder: the setters only configure the builder, and showDialog or
 * showReceiveDialog builds and shows a dialog from it. Button, list and cancel callbacks may be
 * null, in which case nothing is notified and the dialog behaves as the builder defines.
 */
package com.teltatro.qbonsdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class CustomDialog {

	Activity activity;

	/**
	 * Held for the object's lifetime; each show call creates a new dialog from its current
	 * settings.
	 */
	AlertDialog.Builder dialog;

	public interface IDialogBack {
		public void onclick();
	}

	public interface IDialogIndexBack {
		public void onclick(int index);
	}

	public CustomDialog(Activity activity) {
		this.activity = activity;
		dialog = new AlertDialog.Builder(activity);
	}

	/**
	 * Runs when the dialog is cancelled by the back key or an outside touch, not when a button
	 * closes it; after setCancelable(false) it is not reached that way.
	 */
	public void setCancelListener(final IDialogBack callback){
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
			@Override
			public void onCancel(DialogInterface dialog) {
				if (callback != null) {
					callback.onclick();
				}
			}
		});
	}

	/**
	 * Null or empty title and message are skipped, leaving the builder without them.
	 */
	public CustomDialog(Activity activity, String title, String message) {
		this.activity = activity;
		dialog = new AlertDialog.Builder(activity);

		if (title != null && title.length() != 0)
			dialog.setTitle(title);

		if (message != null && message.length() != 0)
			dialog.setMessage(message);
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	/**
	 * 設置Title
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		if (title != null && title.length() != 0)
			dialog.setTitle(title);
	}

	/**
	 * 設置內容文字
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		// A null or empty message leaves any earlier message unchanged.
		if (message != null && message.length() != 0)
			dialog.setMessage(message);
	}

	/**
	 * 設置正面按鈕
	 * 
	 * @param text
	 * @param callback
	 */
	public void setPositive(String text, final IDialogBack callback) {

		dialog.setPositiveButton(text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (callback != null) {
					callback.onclick();
				}

			}
		});
	}
	
	
	/**
	 * 設置反面按鈕
	 * 
	 * @param text
	 * @param callback
	 */
	public void setNegative(String text, final IDialogBack callback) {

		dialog.setNegativeButton(text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (callback != null) {
					callback.onclick();
				}

			}
		});
	}

	/**
	 * 設置中間按鈕
	 * 
	 * @param text
	 * @param callback
	 */
	public void setNeutral(String text, final IDialogBack callback) {

		dialog.setNeutralButton(text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (callback != null) {
					callback.onclick();
				}

			}
		});
	}

	/**
	 * 設置item
	 * 
	 * @param items
	 */
	public void setObdList(String[] items, final IDialogIndexBack indexBack) {

		// Item 0 starts checked; picking an item reports its index and, unlike setList, leaves the
		// dialog open.
		dialog.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (indexBack != null) {
					indexBack.onclick(which);
				}

			}
		});
	}

	/**
	 * 設置view
	 * 
	 * @param view
	 */
	public void setView(View view) {
		dialog.setView(view);
	}

	/**
	 * 設置item
	 * 
	 * @param items
	 */
	public void setList(String[] items, final IDialogIndexBack indexBack) {
		// Picking an item reports its zero-based index and closes the dialog.
		dialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (indexBack != null) {
					indexBack.onclick(which);
				}
			}
		});
	}

	/**
	 * Shows without checking whether the activity is finishing, unlike showDialog.
	 */
	public void showReceiveDialog() {
		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * 顯示dialog
	 */
	public void showDialog() {

		// Shows nothing when the activity is null or finishing, so a late callback does not open a
		// dialog on a closing screen.
		if ((dialog != null) && (activity != null) && (!activity.isFinishing())) {
			dialog.show();
		}
	}

}
