package com.belnevio.android.teltatro.tableview.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.tableview.model.IListItem;
import com.belnevio.android.teltatro.tableview.model.ToggleItem;
import com.belnevio.android.teltatro.tableview.model.ViewItem;
import com.teltatro.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grouped table of rows, declared in a layout. Rows are added with the add* methods and shown
 * only by commit (rounded group) or commitNoCorner (square rows). A row's index is its place in
 * the order of the add* calls, hidden rows included; the ClickListener gets that index for
 * clickable rows.
 */
public class UITableView extends LinearLayout {

    /**
     * Called with the index of the tapped row.
     */
    public interface ClickListener {
        void onClick(int index);
    }

    private static final int COLOR_ROW = 0xffffffff;
    private static final int COLOR_ROW_PRESSED = 0xffe0e0e0;
    private static final int COLOR_DIVIDER = 0xffd9d9d9;
    private static final int COLOR_TITLE = 0xff333333;
    private static final float CORNER_RADIUS_DP = 8f;

    private final List<IListItem> mItems = new ArrayList<IListItem>();
    // Row containers built by the last commit, by index
    private final List<View> mRows = new ArrayList<View>();
    private ClickListener mClickListener;

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Row with an icon, a title in the given colour and an optional summary, shown or hidden by
     * visibility. A drawable id of 0 shows no icon and a null summary no summary line.
     */
    private static class BasicItem implements IListItem {
        int drawable;
        String title;
        String summary;
        int color;
        int visibility;

        BasicItem(int drawable, String title, String summary, int color, int visibility) {
            this.drawable = drawable;
            this.title = title;
            this.summary = summary;
            this.color = color;
            this.visibility = visibility;
        }

        @Override
        public boolean isClickable() {
            return true;
        }
    }

    public void addBasicItem(String title) {
        addBasicItem(0, title, null);
    }

    public void addBasicItem(int drawable, String title, String summary) {
        addBasicItem(drawable, title, summary, COLOR_TITLE);
    }

    public void addBasicItem(int drawable, String title, String summary, int color) {
        addBasicItem(drawable, title, summary, color, View.VISIBLE);
    }

    public void addBasicItem(int drawable, String title, String summary, int color, int visibility) {
        mItems.add(new BasicItem(drawable, title, summary, color, visibility));
    }

    public void addToggleItem(ToggleItem item) {
        mItems.add(item);
    }

    public void addViewItem(ViewItem item) {
        mItems.add(item);
    }

    /**
     * May be set before or after commit; it is looked up at each tap.
     */
    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Shows the rows as one group with rounded outer corners.
     */
    public void commit() {
        build(true);
    }

    /**
     * Shows the rows with square corners.
     */
    public void commitNoCorner() {
        build(false);
    }

    /**
     * The title view of the row at index, or null when that row has none. Valid after commit.
     */
    public View getTitle(int index) {
        return mRows.get(index).findViewById(R.id.title);
    }

    private void build(boolean corner) {
        removeAllViews();
        mRows.clear();
        float radius = corner ? CORNER_RADIUS_DP * getResources().getDisplayMetrics().density : 0f;
        if (corner) {
            GradientDrawable frame = new GradientDrawable();
            frame.setColor(COLOR_ROW);
            frame.setCornerRadius(radius);
            frame.setStroke(1, COLOR_DIVIDER);
            setBackground(frame);
            setPadding(1, 1, 1, 1);
        }

        // Only shown rows count for the corners and the dividers.
        int first = -1;
        int last = -1;
        for (int i = 0; i < mItems.size(); i++) {
            if (isShown(mItems.get(i))) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }

        for (int i = 0; i < mItems.size(); i++) {
            final int index = i;
            IListItem item = mItems.get(i);
            boolean shown = isShown(item);
            if (shown && i != first) {
                View divider = new View(getContext());
                divider.setBackgroundColor(COLOR_DIVIDER);
                addView(divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }

            FrameLayout row = new FrameLayout(getContext());
            row.addView(getItemView(item), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            float top = i == first ? radius : 0f;
            float bottom = i == last ? radius : 0f;
            row.setBackground(rowBackground(top, bottom));
            row.setVisibility(shown ? View.VISIBLE : View.GONE);
            // A view inside the row with its own click listener takes the tap before the row.
            if (item.isClickable()) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickListener != null) {
                            mClickListener.onClick(index);
                        }
                    }
                });
            }
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mRows.add(row);
        }
    }

    private static boolean isShown(IListItem item) {
        return !(item instanceof BasicItem) || ((BasicItem) item).visibility == View.VISIBLE;
    }

    private View getItemView(IListItem item) {
        if (item instanceof ToggleItem) {
            return ((ToggleItem) item).getView();
        }
        if (item instanceof ViewItem) {
            return ((ViewItem) item).getView();
        }
        BasicItem basic = (BasicItem) item;
        View view = View.inflate(getContext(), R.layout.ui_table_basic_item, null);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        if (basic.drawable != 0) {
            image.setImageResource(basic.drawable);
        } else {
            image.setVisibility(View.GONE);
        }
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(basic.title);
        title.setTextColor(basic.color);
        TextView summary = (TextView) view.findViewById(R.id.summary);
        if (basic.summary != null) {
            summary.setText(basic.summary);
        } else {
            summary.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Plain row colour, darker while pressed, with the given top and bottom corner radii.
     */
    private static Drawable rowBackground(float top, float bottom) {
        float[] radii = new float[] {top, top, top, top, bottom, bottom, bottom, bottom};
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(COLOR_ROW_PRESSED);
        pressed.setCornerRadii(radii);
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(COLOR_ROW);
        normal.setCornerRadii(radii);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, pressed);
        states.addState(new int[0], normal);
        return states;
    }
}
