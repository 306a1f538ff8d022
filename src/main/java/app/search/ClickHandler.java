/*
 * Clears the search field of a SearchFragment on click, but only while hasQuery is true.
 */
package app.search;

import android.view.View;

import com.torteria.tvbox.smartrows.SearchFragment;

/**
 * kind picks the target's type: 0 is SearchFragment.
 */
public final class ClickHandler implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        // Any kind other than 0 makes a click do nothing.
        switch (kind) {
            case 0:
                SearchFragment searchFragment = (SearchFragment)target;
                // With no query the input is left untouched; setText(null) empties the field.
                if (searchFragment.hasQuery)
                    searchFragment.searchInput.setText(null);
                break;
        }
    }
}
