package com.belnevio.android.teltatro.sns.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.sessionmanage.LoginHelper;
import com.belnevio.android.teltatro.tableview.widget.UITableView;

import java.io.IOException;

/**
 * @类名: PayActivity
 * @简述：交易记录
 * @详细描述: 显示账户名和点数余额("amount"，-1表示未读取到)，并进入SDK的订单记录和购买记录
 */
public class PayActivity extends Activity {

	private int tvTitleColor = 0xff555858;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_pay);
		ActionBarUtility.initTitle(this, R.string.usercenter_transaction_record);

		String name = getIntent().getStringExtra("name");
		int amount = getIntent().getIntExtra("amount", -1);
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		TextView tvMoney = (TextView) findViewById(R.id.tv_top_number);
		if (!TextUtils.isEmpty(name)) {
			tvName.setText(name);
		}
		if (amount != -1) {
			tvMoney.setText(getString(R.string.usercenter_balance, amount));
		} else {
			tvMoney.setText(R.string.usercenter_balance_unknown);
		}

		// Row order fixes the click indices: 0 order records, 1 purchase records.
		UITableView tableView = (UITableView) findViewById(R.id.tableview);
		tableView.addBasicItem(0, getString(R.string.teltatro__order_records), null, tvTitleColor);
		tableView.addBasicItem(0, getString(R.string.teltatro__purchase_records), null, tvTitleColor);
		tableView.setClickListener(new UITableView.ClickListener() {
			@Override
			public void onClick(int index) {
				try {
					if (index == 0) {
						LoginHelper.getTeltatroSdkInstance().getOrderList(PayActivity.this);
					} else {
						LoginHelper.getTeltatroSdkInstance().getPurchaseList(PayActivity.this);
					}
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(PayActivity.this, "Unable to open records, please try again", Toast.LENGTH_SHORT).show();
				}
			}
		});
		tableView.commitNoCorner();
	}
}
