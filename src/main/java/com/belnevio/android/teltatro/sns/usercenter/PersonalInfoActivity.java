package com.belnevio.android.teltatro.sns.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.sessionmanage.LoginHelper;
import com.belnevio.android.teltatro.tableview.widget.UITableView;
import com.teltatro.lib.module.config.HrGender;
import com.teltatro.lib.module.response.member.Member;

/**
 * @类名: PersonalInfoActivity
 * @简述：个人资料
 * @详细描述: 显示已登录会员(LoginHelper.member)的名称、邮箱、手机、性别、生日和地址，只读
 */
public class PersonalInfoActivity extends Activity {

	private int tvTitleColor = 0xff555858;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Member member = LoginHelper.member;
		// The member is cleared on logout; there is nothing to show then.
		if (member == null) {
			finish();
			return;
		}
		setContentView(R.layout.usercenter_personal_info);
		ActionBarUtility.initTitle(this, R.string.usercenter_personal_info);

		// The name passed by AccountInfoActivity is the one shown there; the member's own name is
		// the fallback.
		String name = getIntent().getStringExtra("name");
		if (TextUtils.isEmpty(name)) {
			name = member.getName();
		}

		UITableView tableView = (UITableView) findViewById(R.id.tableview);
		addRow(tableView, R.string.usercenter_personal_info_name, name);
		addRow(tableView, R.string.usercenter_personal_info_email, member.getPrimaryEmail());
		addRow(tableView, R.string.usercenter_personal_info_mobile, member.getPrimaryMobile());
		addRow(tableView, R.string.usercenter_personal_info_gender, HrGender.getName(member.getGender()));
		addRow(tableView, R.string.usercenter_personal_info_birthday, member.getBirthday());
		addRow(tableView, R.string.usercenter_personal_info_address, member.getAddress());
		tableView.commitNoCorner();
	}

	/**
	 * An empty value shows the label alone.
	 */
	private void addRow(UITableView tableView, int labelResId, String value) {
		tableView.addBasicItem(0, getString(labelResId), TextUtils.isEmpty(value) ? null : value, tvTitleColor);
	}
}
