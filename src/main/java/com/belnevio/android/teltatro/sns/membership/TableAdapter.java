/*
 * Turns a list of TableRow objects into table rows for a list view. Each getView call builds a new
 * horizontal TableRowView with one child per TableCell: a centered TextView for type 0, or a
 * container holding a drawable for type 1. The row background is the grey bordColor, and cells in
 * non-header rows get 1px margins so that grey shows between them as grid lines. A cell's
 * background uses its own color when one is set and the row color otherwise. Spaces in text are
 * turned into line breaks.
 */
package com.belnevio.android.teltatro.sns.membership;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.ui.ScreenUtil;

import java.util.List;

/**
 * @类名: TableAdapter
 * @简述: 表格适配器
 * @详细描述: 表格适配器
 *
 */
public class TableAdapter extends BaseAdapter {

	/**
	 * Grey row background that shows through the 1px margins around non-header cells, forming the
	 * grid lines.
	 */
	private int bordColor = 0xffdcdcdc;
	private Context context;
	private List<TableRow> table;

	public TableAdapter(Context context, List<TableRow> table) {
		super();
		this.context = context;
		this.table = table;
	}

	public int getCount() {
		return table.size();
	}

	public long getItemId(int id) {
		return id;
	}

	public TableRow getItem(int position) {
		return table.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TableRow tableRow = table.get(position);
		// convertView is ignored, so every call builds a fresh row view and no recycled state
		// carries over between positions.
		return (new TableRowView(context, tableRow));

	}

	/**
	 * @类名: TableRow
	 * @简述: 表格行
	 * @详细描述: 表格行
	 * 
	 */
	public static class TableRow {

		private boolean head = false;

		private boolean foot = false;

		/**
		 * Background for cells with no color of their own; the two-argument constructor replaces
		 * it.
		 */
		private int tableRowColor = 0xfffefefe;

		private TableCell[] cell;

		/**
		 * 构造函数
		 * 
		 * @param cell
		 */
		public TableRow(TableCell[] cell) {
			this.cell = cell;
		}

		/**
		 * 构造函数
		 * 
		 * @param cell
		 * @param resource
		 */
		public TableRow(TableCell[] cell, int resource) {
			this.cell = cell;
			this.tableRowColor = resource;
		}

		public int getSize() {
			return cell.length;
		}

		public TableCell getCellValue(int position) {
			// Positions past the end yield null; negative positions are not checked and throw from
			// the array access.
			if (position >= cell.length) {
				return null;
			}
			return cell[position];
		}

		public boolean isHead() {
			return head;
		}

		public void setHead(boolean head) {
			this.head = head;
		}

	}

	public static class TableCell {

		// 0 文字，1图片
		private int type;

		/**
		 * -1 means unset, so the cell falls back to the row color; because -1 equals 0xffffffff,
		 * opaque white can only come from the row color.
		 */
		private int mColor = -1;

		private boolean fitXY = false;

		/**
		 * Type 0 shows any object through String.valueOf; type 1 casts it to an Integer drawable
		 * resource id, so any other object throws ClassCastException.
		 */
		public Object value;

		public int width;

		public int height;

		/**
		 * -1 means unset, which gives the default text color 0xff616161.
		 */
		private int fontColor = -1;

		public void setmColor(int mColor) {
			this.mColor = mColor;
		}

		public TableCell(Object value, int width, int height, int type) {
			this.value = value;
			this.width = width;
			this.height = height;
			this.type = type;
		}

		public boolean isFitXY() {
			return fitXY;
		}

		public void setFitXY(boolean fitXY) {
			this.fitXY = fitXY;
		}

		public int getFontColor() {
			return fontColor;
		}

		public void setFontColor(int fontColor) {
			this.fontColor = fontColor;
		}

	}

	class TableRowView extends LinearLayout {

		public TableRowView(Context context, TableRow tableRow) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			int padding = ScreenUtil.dip2px(3);
			for (int i = 0; i < tableRow.getSize(); i++) {
				TableCell tableCell = tableRow.getCellValue(i);
				int cellWidth = tableCell.width;
				// The first and last cells of a header row are widened by half a dip in pixels,
				// with a minimum of 1. For example, dip2px(1)=3 gives 3/2=1 extra pixel, and
				// dip2px(1)=4 gives 2.
				if (tableRow.isHead()
						&& (i == 0 || i == (tableRow.getSize() - 1))) {
					cellWidth = tableCell.width
							+ (ScreenUtil.dip2px(1) / 2 < 1 ? 1
									: ScreenUtil.dip2px(1) / 2);
				}
				LayoutParams params = new LayoutParams(cellWidth,
						tableCell.height);
				// Header rows get no margins, so no grey lines appear between header cells.
				if (!tableRow.isHead()) {
					params.setMargins(1, 1, 1, 1);
				}

				if (tableCell.type == 0) {
					TextView textCell = new TextView(context);
					textCell.setGravity(Gravity.CENTER);
					if(tableCell.mColor != -1){
						textCell.setBackgroundColor(tableCell.mColor);
					}else{
						textCell.setBackgroundColor(tableRow.tableRowColor);
					}
					textCell.setText(spaceFormatNextLine(String
							.valueOf(tableCell.value)));
					if (tableCell.getFontColor() != -1) {
						textCell.setTextColor(tableCell.getFontColor());
					} else {
						textCell.setTextColor(0xff616161);
					}
					textCell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					textCell.setPadding(padding, padding, padding, padding);
					addView(textCell, params);
				} else if (tableCell.type == 1) {
					LinearLayout imgLayout = new LinearLayout(context);
					if(tableCell.mColor !=-1){
						imgLayout.setBackgroundColor(tableCell.mColor);
					}else{
						imgLayout.setBackgroundColor(tableRow.tableRowColor);
					}
					imgLayout.setGravity(Gravity.CENTER);
					imgLayout.setPadding(0, padding, 0, padding);
					// With fitXY the drawable becomes the container background and stretches to
					// the cell; otherwise a centered ImageView shows it inside the padding.
					if (tableCell.isFitXY()) {
						imgLayout.setBackgroundResource((Integer) tableCell.value);
					} else {
						ImageView view = new ImageView(context);
						view.setBackgroundColor(Color.TRANSPARENT);
						view.setImageResource((Integer) tableCell.value);
						imgLayout.addView(view);
					}
					addView(imgLayout, params);
				}
			}

			setGravity(Gravity.CENTER);

			setBackgroundColor(bordColor);
		}

	}

	public String spaceFormatNextLine(String content) {
		if (!StringUtil.isNullOrEmpty(content)) {
			// Each space becomes a line break, so "Top 10" shows as "Top" over "10". Null or empty
			// content is returned unchanged.
			return content.replace(" ", "\n");
		}
		return content;
	}

}
