/*
 * Backs the page reached from the INDEX_MORE menu entry: setLayout builds an InformationLayout and
 * attaches the menu to it, and init and onPageVisible mark INDEX_MORE as the current menu on the
 * shared model. setListener wires each row so that a tap hands a new fragment to fragmentState,
 * and the close row closes all fragments. informationLayout is assigned only in setLayout, and
 * both setListener and getLayout read it.
 */
package com.teltatro.qbonsdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.teltatro.qbonsdk.util.ViewUtil;
import com.teltatro.qbonsdk.view.layout.InformationLayout;

public class InformationFragment extends BaseFragment{

	
	private InformationLayout informationLayout;;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	
	@Override
	protected void init() {	
		// onPageVisible repeats this, so coming back to the page re-selects its menu entry.
		model.setCurrentMenu(INDEX_MORE);
	}

	@Override
	protected void setLayout() {		
		informationLayout = new InformationLayout(context);
		informationLayout.menuHeightLayout.setVisibility(View.VISIBLE);
		ViewUtil.setMenuLayout(this, informationLayout.menuLayout);
	}

	@Override
	protected void setListener() {
		informationLayout.closeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes every fragment through fragmentState instead of returning to a previous
				// page.
				fragmentState.onFragmentAllClose();			
				
			}
		});
		
		informationLayout.contactQbonLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {						
				fragmentState.onChange(InformationFragment.this, new ContactQbonFragment());
			}
		});
		
		informationLayout.aboutLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				fragmentState.onChange(InformationFragment.this, new AboutQbonFragment());
			}
		});
		
		informationLayout.privateListLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				fragmentState.onChange(InformationFragment.this, new PrivateListFragment());				
			}
		});
		
		informationLayout.tutorLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {				
					    // Only the tutorial fragment gets setBackStack(true) before it is handed
					    // over; the other rows pass their new fragments unchanged.
					    QbonTutorFragment fragmet = new QbonTutorFragment();
					    fragmet.setBackStack(true);
						fragmentState.onChange(InformationFragment.this, fragmet);			
					}
				});

	}

	@Override
	public ViewGroup getLayout() {
		// Holds null until setLayout has run.
		return informationLayout;
	}




	@Override
	protected void onPageVisible() {
		model.setCurrentMenu(INDEX_MORE);
	}
	
	@Override
	protected void onPageInVisible() {
	}
}
