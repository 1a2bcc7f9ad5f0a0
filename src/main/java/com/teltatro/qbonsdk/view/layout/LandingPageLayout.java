package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.view.CustomImage;

public class LandingPageLayout extends FreeLayout {
/**
 * Kept because createLayout runs after the constructor and needs the context to build its child
 * views.
 */
Context context;
		
	public LandingPageLayout(Context context) {
		super(context);
		this.context = context;
		setFreeLayoutFF();
	}
	
	/**
	 * Call this once after construction; each call adds another full set of views to this layout.
	 */
	public void createLayout(){
		//背景
		final CustomImage backgroundImage = (CustomImage)addFreeView(new CustomImage(context, R.drawable.qbon_bg_landingpage), MATCH_PARENT, MATCH_PARENT);
		backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		//content
		final FreeLayout lightLayout = (FreeLayout)addFreeView(new FreeLayout(context), MATCH_PARENT, 680,new int[]{RelativeLayout.CENTER_IN_PARENT});
		lightLayout.setBackgroundResource(R.drawable.qbon_img_landingpage_light);
		//logo
		View qbonTitleView = lightLayout.addFreeView(new View(context), 578, 234, new int[]{RelativeLayout.CENTER_IN_PARENT});
		qbonTitleView.setBackgroundResource(R.drawable.qbon_img_landingpage_logo);
		
		//底文
		FreeLayout buttomLayout = (FreeLayout)addFreeView(new FreeLayout(context), MATCH_PARENT, 100,lightLayout,new int[]{RelativeLayout.BELOW});
		View qbonCopyright = buttomLayout.addFreeView(new View(context), 402, 40,new int[]{RelativeLayout.CENTER_HORIZONTAL});
		qbonCopyright.setBackgroundResource(R.drawable.qbon_img_landingpage_footer);
	}
	
}
