/*
 * Screen with only a back control: the layout is built in setLayout, and tapping its back area
 * asks the host activity's navigation callback to go back one step.
 */
package com.teltatro.qbonsdk.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.teltatro.qbonsdk.view.layout.AboutQbonLayout;

public class AboutQbonFragment extends BaseFragment {
	
    private AboutQbonLayout layout;
	
	@Override
	public ViewGroup getLayout() {
		return layout;
	}
	
	@Override
	protected void setLayout() {
		layout = new AboutQbonLayout(context);
	}

	@Override
	protected void setListener() {
		// backLayout exists only after setLayout, which BaseFragment.onCreate runs before
		// setListener.
		layout.backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragmentState.onBack();
			}
		});
	}

	@Override
	protected void init() {
	}

	@Override
	protected void onPageVisible() {
	}

	@Override
	protected void onPageInVisible() {
	}

}
