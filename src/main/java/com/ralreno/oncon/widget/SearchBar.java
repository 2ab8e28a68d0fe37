package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/** A search box: each edit searches, and emptying it clears the search. */
public class SearchBar extends LinearLayout {
    public interface SearchListener {
        void search();

        void clear();
    }

    public final EditText searchEditText;
    public SearchListener searchListener;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchEditText = new EditText(context);
        searchEditText.setSingleLine(true);
        addView(searchEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchListener == null) {
                    return;
                }
                if (s.length() == 0) {
                    searchListener.clear();
                } else {
                    searchListener.search();
                }
            }
        });
    }
}
