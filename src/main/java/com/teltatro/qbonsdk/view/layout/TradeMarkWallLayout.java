/*
 * Builds the trade mark wall screen on top of BaseLayout. It paints the background orange, hides
 * the back image and puts a close button in the title bar. Below an orange 20-tall strip, it
 * places a 600-wide centered list whose rows have no divider.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.util.ViewCaculate;

/**
 * Trade mark wall layout.
 */
public class TradeMarkWallLayout extends BaseLayout {

	public ListView listView;
	public CloseLayout closeLayout;
	/**
	 * Field initializers run after super(context) returns, so this captures whatever
	 * baseMenuLayout BaseLayout set during its constructor.
	 */
	public FreeLayout menuLayout = baseMenuLayout;

	/**
	 * Instantiates a new trade mark wall layout.
	 *
	 * @param context the context
	 */
	public TradeMarkWallLayout(Context context) {
		super(context);

		setBackgroundColor(Color.parseColor(Const.COLOR_ORANGE_BASE));
		contentLayout.setBackgroundColor(Color.parseColor(Const.COLOR_ORANGE_BASE));

		// The back image is hidden; the close button added to the title bar takes its place as the
		// way out.
		backImage.setVisibility(GONE);

		// close button
		{
			// The 65 by 65 close button is vertically centered in the title bar and indented
			// getPadding(24) from the left.
			closeLayout = (CloseLayout) titleLayout.addFreeView(new CloseLayout(context), 65, 65, new int[]{FreeLayout.CENTER_VERTICAL});

			{
				setMargin(closeLayout,
						ViewCaculate.getPadding(24.0F), 0, 0, 0);
			}
		}

		{
			// divide
			final View divideView = contentLayout.addFreeView(new View(context), FreeLayout.MATCH_PARENT, 20);

			{
				divideView.setBackgroundColor(Color.parseColor(Const.COLOR_ORANGE_BASE));
			}

			// center layout
			final FreeLayout centerLayout = (FreeLayout) contentLayout.addFreeView(new FreeLayout(context), 600, FreeLayout.MATCH_PARENT, new int[]{FreeLayout.CENTER_HORIZONTAL}, divideView, new int[]{FreeLayout.BELOW});
			{
				// list
				listView = (ListView) centerLayout.addFreeView(new ListView(context), FreeLayout.MATCH_PARENT, FreeLayout.MATCH_PARENT);

				{
					// Turns off the list's scrolling cache; a divider height of 0 lets rows sit
					// edge to edge.
					listView.setScrollingCacheEnabled(false);
					listView.setDividerHeight(0);
				}
			}
		}

	}
}
