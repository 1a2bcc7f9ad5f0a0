package com.teltatro.qbonsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.layout.FreeLayout;

/**
 * Search bar with an edit field and a clear icon at its right, laid out for a 516 by 66 bar. The
 * icon shows only while there is text; what it does on click is up to the caller.
 */
public class SearchView extends FreeLayout {

	public FreeEditText searchText;
	public CustomImage closeImage;

	private EditChangeListener listener;

	public SearchView(Context context) {
		super(context);

		closeImage = (CustomImage) addFreeView(new CustomImage(context, R.drawable.qbon_icon_close), 28, 28,
				new int[] { CENTER_VERTICAL, ALIGN_PARENT_RIGHT });
		setMargin(closeImage, 0, 0, ViewCaculate.getPadding(20), 0);
		closeImage.setVisibility(View.GONE);

		// 30 + 408 leaves room for the icon and its margin inside the 516 bar.
		searchText = (FreeEditText) addFreeView(new FreeEditText(context), 408, WRAP_CONTENT,
				new int[] { CENTER_VERTICAL });
		setMargin(searchText, ViewCaculate.getPadding(30), 0, 0, 0);
		setFreeEditText(searchText, Color.BLACK, ViewCaculate.getTextSize(18), "");
		searchText.setBackgroundColor(Color.TRANSPARENT);
		searchText.setGravity(Gravity.CENTER_VERTICAL);
		searchText.setHint(context.getString(R.string.qbon_search_hint_title));
		searchText.setSingleLine(true);
		searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				closeImage.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
				if (listener != null) {
					listener.onTextChange(s.toString());
				}
			}
		});

		// The keyboard's search key, or Enter on a hardware keyboard, starts the search.
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isEnter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
				if (actionId != EditorInfo.IME_ACTION_SEARCH && !isEnter) {
					return false;
				}
				if (isEnter && event.getAction() != KeyEvent.ACTION_DOWN) {
					// The key's release belongs to the press already handled.
					return true;
				}
				if (listener != null) {
					listener.onSearchClick(searchText.getText().toString());
				}
				return true;
			}
		});
	}

	public void setListener(EditChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Told of every change of the field's text, and of a search with the text at that moment.
	 */
	public interface EditChangeListener {
		void onTextChange(String text);

		void onSearchClick(String text);
	}
}
