/*
 * Blocking screen for an unsupported version: it shows a full-screen background and a dialog with
 * no cancel option, whose only button asks the host activity to close all fragments.
 */
package com.teltatro.qbonsdk.fragment;

import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.util.CustomDialog;

public class InVaildVersionFragment extends BaseFragment {

	FrameLayout backgroundLayout;
	@Override
	protected ViewGroup getLayout() {
		return backgroundLayout;
	}

	@Override
	protected void init() {
	}

	@Override
	protected void setLayout() {
		backgroundLayout = new FrameLayout(getActivity());
		backgroundLayout.setBackgroundResource(R.drawable.qbon_tutorial_bg);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		backgroundLayout.setLayoutParams(lp);
		
		// Opened while the layout is built in onCreate, so the dialog comes up at the same time as
		// the screen, and its button is the only way out.
		showSimpleDialogWithoutCancel(getString(R.string.qbon_invaild_version_text), new CustomDialog.IDialogBack() {
			@Override
			public void onclick() {
				fragmentState.onFragmentAllClose();
			}
		});
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void onPageVisible() {
	}

	@Override
	protected void onPageInVisible() {
	}
}
