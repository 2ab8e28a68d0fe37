/*
 * Builds a horizontal row with a one-line edit field and a clear button. Every text change calls
 * textChangedListener. The IME search action or Enter calls searchListener.search, and the clear
 * button empties the field and then calls searchListener.clear. Both listeners are public fields
 * that may stay null, and every call checks for null first. searchEditText is exposed so callers
 * can read or set the query.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A search field: typing tells textChangedListener, the search key and clearing tell searchListener. */
public class SearchBar extends LinearLayout {
    public interface TextChangedListener {
        void textChanged();
    }

    public interface SearchListener {
        void clear();

        void search();
    }

    public final EditText searchEditText;
    public TextChangedListener textChangedListener;
    public SearchListener searchListener;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchEditText = new EditText(context);
        searchEditText.setSingleLine();
        // Makes the keyboard show a search key, which arrives in the editor action listener as
        // IME_ACTION_SEARCH.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Width 0 with weight 1 lets the field take all the width the clear button leaves.
        addView(searchEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView clear = new TextView(context);
        clear.setText("\u00d7");
        clear.setPadding(16, 0, 16, 0);
        clear.setOnClickListener(v -> {
            // setText fires afterTextChanged straight away, so textChangedListener runs before
            // searchListener.clear.
            searchEditText.setText("");
            if (searchListener != null) {
                searchListener.clear();
            }
        });
        addView(clear);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after each edit, including programmatic ones such as the clear button's, and
            // passes no text; listeners read searchEditText themselves.
            @Override
            public void afterTextChanged(Editable s) {
                if (textChangedListener != null) {
                    textChangedListener.textChanged();
                }
            }
        });
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Either the IME search action or a hardware Enter counts. Enter arrives as a down and
            // an up event, and only the down event, or an action with no event, calls search. So
            // one press searches once.
            boolean search = actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            if (search && searchListener != null
                    && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                searchListener.search();
            }
            // Returns true for every search event, even with no listener set, so the key is
            // consumed either way.
            return search;
        });
    }
}
