/*
 * Builds the offer list screen with search and filter on the base frame. The constructor creates
 * an empty-results view and a list that switches to it when there is nothing to show. Only when
 * the instance is exactly this class does it also reserve a 96-high strip at the top, add the
 * search bar and go-to-top button, and overlay a FliterSortView. Subclasses get only a full-size
 * list and empty view. menuLayout aliases the base menu: showMenu makes it and its height spacer
 * visible, and any message sent to dismissHandler hides both again.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.ClickBackEmptyView;
import com.teltatro.qbonsdk.view.CustomImage;
import com.teltatro.qbonsdk.view.CustomListview;
import com.teltatro.qbonsdk.view.FliterSortView;
import com.teltatro.qbonsdk.view.FreeTextView;

public class OfferFliterSearchLayout extends BaseLayout {

	public OfferFliterSearchLayout(Context context) {
		super(context);
		
		titleText.setText("");
		
		emptyView = new ClickBackEmptyView(context);
		emptyView.text.setText(context.getString(R.string.qbon_search_no_result));
		emptyView.noResultClickText.setText(context.getString(R.string.qbon_search_click_back_to_offer));
		
		// Compares exact class names, not instanceof, so every subclass takes the else branch.
		// Subclasses get no header strip, search bar or sort view unless they call the protected
		// addOfferFliterLayout themselves.
		if(getClass().getName().equals(OfferFliterSearchLayout.class.getName())){
			// An empty 96-high layout used only as an anchor. The list and the empty view start
			// below it, leaving room for the sort view's header.
			View grayHeightView = contentLayout.addFreeView(new FreeLayout(context), MATCH_PARENT, 96,new int[]{RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.CENTER_HORIZONTAL});
			offerListView = (CustomListview)contentLayout.addFreeView(new CustomListview(context), MATCH_PARENT, MATCH_PARENT,grayHeightView,new int[]{RelativeLayout.BELOW});
			contentLayout.addFreeView(emptyView, MATCH_PARENT, MATCH_PARENT,grayHeightView,new int[]{RelativeLayout.BELOW});
			addOfferFliterLayout(context);
			// Added last at full size, so RelativeLayout draws it above the list and the empty
			// view.
			searchView = (FliterSortView)contentLayout.addFreeView(new FliterSortView(context), MATCH_PARENT, MATCH_PARENT);
		} else {
			offerListView = (CustomListview)contentLayout.addFreeView(new CustomListview(context), MATCH_PARENT, MATCH_PARENT);
			contentLayout.addFreeView(emptyView, MATCH_PARENT, MATCH_PARENT);
		}
		// The list view swaps itself for emptyView while its adapter has no items. In both
		// branches emptyView is already a child of contentLayout, so this only links the two.
		offerListView.setEmptyView(emptyView);
		offerListView.setBackgroundColor(Color.parseColor(Const.COLOR_ORANGE_BASE));
		offerListView.setDividerHeight(0);
	}
	
	public FreeTextView searchText;
	public CustomImage closeImage;
	public CustomListview offerListView;
	public FliterSortView searchView;
	public CustomImage fastImage;
	public FreeLayout searchLayout;
	public ClickBackEmptyView emptyView;
	/**
	 * Created with no looper argument, so it binds to the thread that constructs the layout. The
	 * message content is ignored, and any message hides both menu views.
	 */
	public Handler dismissHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				menuHeightLayout.setVisibility(View.GONE);
				menuLayout.setVisibility(View.GONE);
		}
		
	};
	/**
	 * Reverses dismissHandler: both the spacer and the menu must be shown together to keep them in
	 * step.
	 */
	public void showMenu(){
		menuHeightLayout.setVisibility(View.VISIBLE);
		menuLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * This field initializer runs after BaseLayout's constructor returns and before the rest of
	 * this constructor body. It picks up whatever baseMenuLayout holds at that point.
	 */
	public FreeLayout menuLayout = baseMenuLayout;
	protected void addOfferFliterLayout(Context context){
		// The search bar is 516 by 66 in the title bar, placed right of backLayout with a left
		// margin of 40.
		searchLayout = (FreeLayout)titleLayout.addFreeView(new FreeLayout(context), 516, 66,new int[]{RelativeLayout.CENTER_VERTICAL},backLayout,new int[]{RelativeLayout.RIGHT_OF});
		searchLayout.setBackgroundResource(R.drawable.qbon_bg_searchbar);
		setMargin(searchLayout, ViewCaculate.getPadding(40), 0, 0, 0);
		
		closeImage = (CustomImage)searchLayout.addFreeView(new CustomImage(context, R.drawable.qbon_icon_close), 28, 28,new int[]{RelativeLayout.CENTER_VERTICAL,RelativeLayout.ALIGN_PARENT_RIGHT});
		setMargin(closeImage, 0, 0, ViewCaculate.getPadding(20), 0);
		// Starts hidden. The search text is still laid out against it through LEFT_OF.
		closeImage.setVisibility(View.GONE);
		
		searchText = (FreeTextView)searchLayout.addFreeView(new FreeTextView(context), 408, WRAP_CONTENT,new int[]{RelativeLayout.CENTER_VERTICAL},closeImage,new int[]{RelativeLayout.LEFT_OF});
		setMargin(searchText, ViewCaculate.getPadding(30), 0, 0, 0);
		setFreeText(searchText, Gravity.CENTER_VERTICAL, ViewCaculate.getTextSize(18), Color.parseColor(Const.COLOR_GREY_6), "");
		// One line at most, so a long query stays within the 408-wide field.
		searchText.setMaxLines(1);
		
		// Goes into contentLayout at its bottom-right corner, not into the title bar. It starts
		// hidden.
		fastImage = (CustomImage)contentLayout.addFreeView(new CustomImage(context, R.drawable.qbon_icon_gototop), 63, 63,new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.ALIGN_PARENT_RIGHT});
		setMargin(fastImage, 0, 0, ViewCaculate.getPadding(10), ViewCaculate.getPadding(25));
		fastImage.setVisibility(View.GONE);
	}
}
