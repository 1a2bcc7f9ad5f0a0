/*
 * Drives a two-button filter bar in which one button opens a category list and the other a sort
 * list, both shown in one shared drop-down list view whose adapter is swapped between the two
 * lists. The isSortClick and isCategoryClick flags record which panel is open, and
 * refreshFliterSortView repaints both buttons, the list's visibility and the button labels from
 * them and from the checked item of each list. initSortView must run before setCategoryData,
 * because only setCategory creates the adapter. Choices are sent out through FliterSortCallback,
 * and category data comes back in through setCategoryData.
 */
package com.teltatro.qbonsdk.util;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.adapter.CategoryAdapter;
import com.teltatro.qbonsdk.adapter.ObjectAdapter;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.fragment.BaseFragment;
import com.teltatro.qbonsdk.solomo.data.Category;
import com.teltatro.qbonsdk.view.FliterSortView;

import java.util.ArrayList;

public class FliterSortUtil {
    /**
     * Created once in setCategory and reused for both panels, with setList switching its contents
     * between categoryArray and sortArray.
     */
    private CategoryAdapter categoryAdapter;
    private ArrayList<Category> categoryArray = new ArrayList<Category>();
    private ArrayList<Category> sortArray = new ArrayList<Category>();
    /**
     * At most one of these two flags is set by the click handlers, and both false means the
     * drop-down is closed.
     */
    private boolean isSortClick;
    private boolean isCategoryClick;
    FliterSortCallback callback;
    BaseFragment fragment;
    FliterSortView searchView;

    public FliterSortUtil(BaseFragment fragment, FliterSortView searchView) {
        this.searchView = searchView;
        this.fragment = fragment;
    }

    /**
     * Closes both panels and re-checks the first entry of each list, so the "all" item and the
     * first sort option become the shown labels. It then builds the sort options and wires the
     * views. A sort list of fewer than three entries, such as the two-entry list from
     * setSortArrayForOfferlist, is replaced here by the three default options.
     */
    public void initSortView() {
        isSortClick = false;
        isCategoryClick = false;

        if (categoryArray != null) {
            for (Category ca : categoryArray) {
                ca.setCheck(false);
            }

            if (categoryArray.size() > 0) {
                categoryArray.get(0).setCheck(true);
            }
        }

        if (sortArray != null) {
            for (Category ca : sortArray) {
                ca.setCheck(false);
            }

            if (sortArray.size() > 0) {
                sortArray.get(0).setCheck(true);
            }
        }

        setSortArray();
        setCategory();
    }

    /**
     * Builds a two-option list with ids "1" and "2" and the first option pre-checked. It has to be
     * called after initSortView to last, because setSortArray rebuilds any list shorter than
     * three.
     */
    public void setSortArrayForOfferlist() {
        sortArray = new ArrayList<Category>();

        Category hot = new Category();
        hot.setName(fragment.getString(R.string.qbon_category_hot));
        hot.setCategoryId("1");
        hot.setCheck(true);
        sortArray.add(hot);

        Category lbs = new Category();
        lbs.setName(fragment.getString(R.string.qbon_category_lbs));
        lbs.setCategoryId("2");
        sortArray.add(lbs);
    }

    private void setSortArray() {
        // The size test keeps a list of three or more entries, together with its check marks,
        // across repeated initSortView calls.
        if (sortArray == null || sortArray.size() < 3) {
            sortArray = new ArrayList<Category>();

            Category price = new Category();
            price.setName(fragment.getString(R.string.qbon_category_sort));
            price.setCategoryId("" + Const.FLITER_SEARCH_SORTS[0]);
            price.setCheck(true);
            sortArray.add(price);

            Category hot = new Category();
            hot.setName(fragment.getString(R.string.qbon_category_hot));
            hot.setCategoryId("" + Const.FLITER_SEARCH_SORTS[1]);
            sortArray.add(hot);

            Category lbs = new Category();
            lbs.setName(fragment.getString(R.string.qbon_category_lbs));
            lbs.setCategoryId(Const.FLITER_SEARCH_SORTS[2]);
            sortArray.add(lbs);
        }
    }

    /**
     * Adopts the caller's list as categoryArray, adds the "all" entry at index 0 of that same list
     * and then opens the drop-down. The isCategoryClick flag left set by the left button makes the
     * refresh paint that button as active. categoryAdapter must already exist, so initSortView has
     * to run first.
     */
    public void setCategoryData(ArrayList<Category> categories) {
        this.categoryArray = categories;
        this.addDefalutCategoryItem();
        categoryAdapter.setList(categories);
        this.refreshFliterSortView();
        showAnimation();
    }

    /**
     * Prepends the "all" item, binds the adapter to the drop-down and registers the three click
     * handlers.
     */
    private void setCategory() {
        addDefalutCategoryItem();
        categoryAdapter = new CategoryAdapter(fragment.getActivity(),
                categoryArray);
        searchView.fliterConditionListview.setAdapter(categoryAdapter);
        categoryAdapter.setAdapterListener(new ObjectAdapter.ObjectAdapterListener() {
            @Override
            public void onItemClick(Object object) {
                Category cate = (Category) object;
                // The flag is read before both flags are cleared, because it tells which list the
                // adapter is showing and so which list the tapped item belongs to.
                boolean isSort = isSortClick;
                isSortClick = false;
                isCategoryClick = false;

                if (isSort == false) {
                    for (Category ca : categoryArray) {
                        ca.setCheck(false);
                    }

                    // A category choice is sent as a one-element list holding its id, and the
                    // "all" item sends whatever id an unset Category returns.
                    ArrayList<String> cates = new ArrayList<String>();
                    cates.add(cate.getCategoryId());
                    if (callback != null) {
                        callback.sortByCategory(cates);
                    }
                } else {
                    for (Category ca : sortArray) {
                        ca.setCheck(false);
                    }
                    if (callback != null) {
                        callback.sortByField(String.valueOf(cate.getCategoryId()));
                    }
                }
                hideAnimation();

                // The tapped item is checked only after its list was cleared, which leaves exactly
                // one checked entry. The refresh then hides the list, because both flags are now
                // false, and copies the new name onto the button.
                cate.setCheck(true);
                categoryAdapter.notifyDataSetChanged();
                refreshFliterSortView();
            }
        });

        searchView.rightSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button of the panel that is already open closes it, and tapping the
                // other button switches the shared list over to this panel's data.
                if (isSortClick == true) {
                    backClick();
                } else {
                    isSortClick = true;
                    isCategoryClick = false;
                    refreshFliterSortView();
                    categoryAdapter.setList(sortArray);
                    showAnimation();
                }
                if (callback != null) {
                    callback.rightClick();
                }
            }
        });

        searchView.leftSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCategoryClick == true) {
                    backClick();
                } else {
                    isCategoryClick = true;
                    isSortClick = false;

                    // A size of one means only the default "all" entry is present. In that case
                    // the categories are requested with 0, a progress indicator is shown, and the
                    // handler returns early without calling leftClick. isCategoryClick stays true
                    // so that setCategoryData can later open the panel.
                    if (categoryArray != null && categoryArray.size() > 1) {
                        refreshFliterSortView();
                        categoryAdapter.setList(categoryArray);
                        showAnimation();
                    } else {
                        if (callback != null) {
                            callback.showProgress(true);
                            callback.getCategory(0);
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.leftClick();
                }
            }
        });
    }

    private void refreshFliterSortView() {
        if (isSortClick) {
            searchView.rightSearchText.setTextColor(Color.WHITE);
            searchView.rightSearchText
                    .setBackgroundResource(R.drawable.qbon_btn_searchresult_right_clicked);
        } else {
            searchView.rightSearchText.setTextColor(Color.parseColor(Const.COLOR_GREY_4));
            searchView.rightSearchText
                    .setBackgroundResource(R.drawable.qbon_btn_searchresult_right_normal);
        }

        if (isCategoryClick) {
            searchView.leftSearchText.setTextColor(Color.WHITE);
            searchView.leftSearchText
                    .setBackgroundResource(R.drawable.qbon_btn_searchresult_left_clicked);
        } else {
            searchView.leftSearchText.setTextColor(Color.parseColor(Const.COLOR_GREY_4));
            searchView.leftSearchText
                    .setBackgroundResource(R.drawable.qbon_btn_searchresult_left_normal);
        }

        if (isSortClick || isCategoryClick) {
            searchView.fliterConditionListview.setVisibility(View.VISIBLE);
        } else {
            searchView.fliterConditionListview.setVisibility(View.GONE);
        }

        // When several entries are checked, the last one in list order supplies the label. When
        // none is checked, the label keeps its previous text.
        for (Category cate : categoryArray) {
            if (cate.getCheck() == true) {
                searchView.leftSearchText.setText(cate.getName());
            }
        }

        for (Category cate : sortArray) {
            if (cate.getCheck() == true) {
                searchView.rightSearchText.setText(cate.getName());
            }
        }
    }

    /**
     * Inserts a fresh, checked "all" entry at index 0 on each call, and does not look for one
     * already there. An empty list is created first when categoryArray is null.
     */
    private void addDefalutCategoryItem() {
        if (categoryArray == null) {
            categoryArray = new ArrayList<Category>();
        }
        Category cate = new Category();
        cate.setCheck(true);
        cate.setName(fragment.getString(R.string.qbon_choose_category_all));
        categoryArray.add(0, cate);
    }

    public void setFliterSortCallback(FliterSortCallback callback) {
        this.callback = callback;
    }

    public interface FliterSortCallback {
        void getCategory(long sno);

        void sortByCategory(ArrayList<String> categories);

        void sortByField(String category);

        void rightClick();

        void leftClick();

        void showProgress(boolean isShowProgress);
    }

    /**
     * The list is set to GONE before the 300 ms fade from full to zero opacity starts on it.
     */
    private void hideAnimation() {
        searchView.fliterConditionListview.setVisibility(View.GONE);
        AnimationSet animSet = new AnimationSet(false);
        Animation hiddenAction = new AlphaAnimation(1.0f, 0.0f);
        hiddenAction.setDuration(300);
        animSet.addAnimation(hiddenAction);

        animSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        searchView.fliterConditionListview.startAnimation(animSet);
    }

    private void showAnimation() {
        searchView.fliterConditionListview.setVisibility(View.VISIBLE);
        AnimationSet animSet = new AnimationSet(false);
        // Slides the list down over 300 ms from one full view height above its place to its
        // resting position.
        Animation showAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        showAction.setDuration(300);

        animSet.addAnimation(showAction);
        animSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        searchView.fliterConditionListview.startAnimation(animSet);
    }

    /**
     * Reports the panel flags and not the view's actual visibility.
     */
    public boolean isListviewVisible() {
        return isSortClick == true || isCategoryClick == true;
    }

    /**
     * Returns true only when a panel was open and has now been closed, with the list hidden at
     * once and no animation. The caller can use a false result to handle a back press in its own
     * way.
     */
    public boolean backClick() {
        boolean isBack = false;
        if (isSortClick == true || isCategoryClick == true) {
            isSortClick = false;
            isCategoryClick = false;
            refreshFliterSortView();
            isBack = true;
        }
        return isBack;
    }
}
