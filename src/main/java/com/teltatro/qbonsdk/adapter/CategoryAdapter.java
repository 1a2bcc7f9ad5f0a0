/*
 * Renders Category items as CategoryItem rows and forwards row clicks to an optional
 * ObjectAdapterListener. createRowView builds a full-width row whose click handler reads the
 * category back from the view's tag. fillRowView sets the name, stores the category as that tag,
 * and colours the name orange when getCheck is true and gray otherwise.
 */
package com.teltatro.qbonsdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;

import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.solomo.data.Category;
import com.teltatro.qbonsdk.view.item.CategoryItem;

import java.util.List;

public class CategoryAdapter extends ObjectAdapter<Category> {

    ObjectAdapterListener listener;

    Model model;

    public CategoryAdapter(Context context, List<Category> list) {
        super(context, list);
    }

    @Override
    public View createRowView(int position, Category item) {
        CategoryItem categoryItem = new CategoryItem(context);
        categoryItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // The handler reads the item from the tag rather than capturing item, so it stays right
        // after fillRowView rebinds a recycled row to another category.
        categoryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick((Category) v.getTag());
            }
        });

        return categoryItem;
    }

    @Override
    public void fillRowView(int position, View view, Category item) {
        CategoryItem categoryItem = (CategoryItem) view;
        categoryItem.categoryNameText.setText(item.getName());
        categoryItem.setTag(item);

        // Both branches set a colour, so a recycled row never keeps the previous category's
        // highlight.
        if (item.getCheck()) {
            categoryItem.categoryNameText.setTextColor(Color.parseColor(Const.COLOR_ORANGE));
        } else {
            categoryItem.categoryNameText.setTextColor(Color.parseColor(Const.COLOR_GRAY_16));
        }
    }

    public void setAdapterListener(ObjectAdapterListener listener) {
        this.listener = listener;
    }
}
