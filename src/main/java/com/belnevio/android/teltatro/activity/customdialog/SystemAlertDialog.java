package com.belnevio.android.teltatro.activity.customdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 可在任意Context中弹出的对话框。
 * Built with its Builder like an AlertDialog. Made from a context that is not an Activity (a
 * receiver, a service, the application), it is a system alert window, above other apps; showing
 * it then needs the SYSTEM_ALERT_WINDOW permission.
 */
public class SystemAlertDialog extends AlertDialog {

	/**
	 * @param themeResId 主题，0为默认
	 */
	protected SystemAlertDialog(Context context, int themeResId) {
		super(context, themeResId);
		if (!(context instanceof Activity)) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
	}

	/**
	 * Since Android 8 an app's alert windows must use TYPE_APPLICATION_OVERLAY, so a
	 * TYPE_SYSTEM_ALERT set here or by the caller is changed to it before showing.
	 */
	@Override
	public void show() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				&& getWindow().getAttributes().type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}
		super.show();
	}

	/**
	 * 对话框构造器
	 */
	public static class Builder {

		private Context mContext;
		private int mThemeResId;
		private int mIconId;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;
		private CharSequence mPositiveText;
		private DialogInterface.OnClickListener mPositiveListener;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mNegativeListener;
		private CharSequence mNeutralText;
		private DialogInterface.OnClickListener mNeutralListener;
		private CharSequence[] mItems;
		private int mCheckedItem;
		private DialogInterface.OnClickListener mItemsListener;
		private boolean mCancelable = true;
		private boolean mInverseBackgroundForced;

		public Builder(Context context) {
			this(context, 0);
		}

		/**
		 * @param themeResId 主题，如AlertDialog.THEME_TRADITIONAL
		 */
		public Builder(Context context, int themeResId) {
			mContext = context;
			mThemeResId = themeResId;
		}

		public Builder setIcon(int iconId) {
			mIconId = iconId;
			return this;
		}

		public Builder setTitle(int titleId) {
			mTitle = mContext.getText(titleId);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			mMessage = mContext.getText(messageId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getText(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			mNeutralText = mContext.getText(textId);
			mNeutralListener = listener;
			return this;
		}

		/**
		 * 单选列表：点击一项时回调listener（which为该项位置），对话框不关闭
		 * 
		 * @param itemsId 选项的数组资源
		 * @param checkedItem 选中项，-1为无
		 * @param listener
		 */
		public Builder setSingleChoiceItems(int itemsId, int checkedItem,
				DialogInterface.OnClickListener listener) {
			return setSingleChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItem,
					listener);
		}

		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
				DialogInterface.OnClickListener listener) {
			mItems = items;
			mCheckedItem = checkedItem;
			mItemsListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setInverseBackgroundForced(boolean inverseBackgroundForced) {
			mInverseBackgroundForced = inverseBackgroundForced;
			return this;
		}

		/**
		 * A button click calls its listener (if any), then closes the dialog.
		 */
		public SystemAlertDialog create() {
			final SystemAlertDialog dialog = new SystemAlertDialog(mContext, mThemeResId);
			if (mIconId != 0) {
				dialog.setIcon(mIconId);
			}
			if (mTitle != null) {
				dialog.setTitle(mTitle);
			}
			if (mMessage != null) {
				dialog.setMessage(mMessage);
			}
			if (mPositiveText != null) {
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveText, mPositiveListener);
			}
			if (mNegativeText != null) {
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
			}
			if (mNeutralText != null) {
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mNeutralText, mNeutralListener);
			}
			if (mItems != null) {
				ListView list = new ListView(mContext);
				list.setAdapter(new ArrayAdapter<CharSequence>(mContext,
						android.R.layout.simple_list_item_single_choice, mItems));
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				if (mCheckedItem >= 0) {
					list.setItemChecked(mCheckedItem, true);
					list.setSelection(mCheckedItem);
				}
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						mItemsListener.onClick(dialog, position);
					}
				});
				dialog.setView(list);
			} else if (mView != null) {
				dialog.setView(mView);
			}
			dialog.setCancelable(mCancelable);
			dialog.setInverseBackgroundForced(mInverseBackgroundForced);
			return dialog;
		}

		public SystemAlertDialog show() {
			SystemAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
