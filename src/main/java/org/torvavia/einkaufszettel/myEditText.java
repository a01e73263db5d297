/*
 * EditText that selects all its text on focus, forces the soft keyboard open when focused, and
 * hides it when Enter is pressed. All three constructors run init, so this holds whether the view
 * is built in code or from layout XML.
 */
package org.torvavia.einkaufszettel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class myEditText extends EditText {
	public myEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public myEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public myEditText(Context context) {
		super(context);
		init();
	}

	/**
	 * Fetched once in init and used by the focus listener.
	 */
	protected InputMethodManager inputMethodManager;

	private void init() {
		setSelectAllOnFocus(true);
		inputMethodManager = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				if (focused) {
					inputMethodManager.showSoftInput(myEditText.this,
							InputMethodManager.SHOW_FORCED);
				}
			}
		});
		setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (event != null) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						// Close soft keyboard
						hideKeyboard();
						// The action is not checked, so both key down and key up of Enter are
						// consumed and the field never receives a newline.
						return true;
					}
				}
				return false;
			}
		});
	}

	private void hideKeyboard() {
		InputMethodManager in = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
