package com.nd.push;

import android.app.Activity;
import android.os.Bundle;

import com.teltatro.sdk.R;

public class TestActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_action_bar_decor);
	}
}
