/*
 * Lists PaymentItemOption entries, showing each title and description. An option whose type equals
 * TranscationTool.CashRebate also shows an input area, with its send button labelled from a string
 * resource, while other options hide that area. A null list behaves as an empty one. Rows are
 * reused through a PaymentHolder kept in the view's tag.
 */
package com.teltatro.sdk.module.widget.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltatro.lib.module.options.TranscationTool;
import com.teltatro.sdk.R;

import java.util.List;

public class PaymentAdapter extends BaseAdapter {
	private LayoutInflater mInflater ;
	private Context mContext ;
	private List<PaymentItemOption> mOptionList ;

	public PaymentAdapter(Context ctx, List<PaymentItemOption> lists) {
		mContext = ctx ;
		mOptionList = lists ;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, and in that case getItem returns null and getItemId
		// returns 0.
		return (mOptionList == null) ? 0 : mOptionList.size() ;
	}

	@Override
	public Object getItem(int position) {
		return (mOptionList == null) ? null : mOptionList.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return (mOptionList == null) ? 0 : mOptionList.get(position).getId() ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PaymentHolder holder = new PaymentHolder() ;

		// A view without a tag is inflated anew, while a tagged view reuses its holder's views.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.teltatro__payment_listitem, null) ;

			holder.setTitle((TextView) convertView.findViewById(R.id.text_payment_item_title)) ;
			holder.setDescription((TextView) convertView.findViewById(R.id.text_payment_item_description)) ;
			holder.setIcon((ImageView) convertView.findViewById(R.id.img_payment_item_icon)) ;

			holder.setInputView(convertView.findViewById(R.id.view_payment_item_input)) ;
			holder.setInput((EditText) convertView.findViewById(R.id.edit_payment_item_input)) ;

			holder.setSend((Button) convertView.findViewById(R.id.btn_payment_item_send)) ;

			convertView.setTag(holder) ;
		} else
			holder = (PaymentHolder) convertView.getTag() ;

		PaymentItemOption option = (PaymentItemOption) getItem(position) ;
		holder.getTitle().setText(option.getTitle()) ;
		holder.getDescription().setText(option.getDescription()) ;

		// Both branches set the input area's visibility, so a recycled row shows the area only
		// when its current option is CashRebate; getType() must not return null.
		if (option.getType().equals(TranscationTool.CashRebate)) {
			holder.displayInputView() ;
			holder.getSend().setText(mContext.getString(R.string.teltatro__send)) ;
		} else {
			// Finds the same input area the holder stores, so this has the same effect as
			// holder.hideInputView().
			convertView.findViewById(R.id.view_payment_item_input).setVisibility(View.GONE) ;
		}

		return convertView ;
	}

}
