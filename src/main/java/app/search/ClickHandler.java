package app.search;

import android.view.View;

import androidx.media3.ui.PlayerControlView;
import androidx.mediarouter.app.MediaRouteChooserDialog;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.torteria.tvbox.smartrows.SearchFragment;

/**
 * kind picks the target's type: 0 is SearchFragment, 1 is the route chooser, 2 is the date picker,
 * and 3 or any other value is PlayerControlView.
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
        switch (kind) {
            case 0:
                SearchFragment searchFragment = (SearchFragment)target;
                // The input is cleared only when a query is present, so a click on an empty field
                // does nothing.
                if (searchFragment.hasQuery)
                    searchFragment.searchInput.setText(null);
                break;
            case 1:
                MediaRouteChooserDialog routeChooserDialog = (MediaRouteChooserDialog)target;
                int ignored = MediaRouteChooserDialog.O;
                routeChooserDialog.dismiss();
                break;
            case 2:
                MaterialDatePicker<?> picker = (MaterialDatePicker<?>)target;

                picker.R0();
                throw null;
            case 3:
            default:
                PlayerControlView playerControlView = (PlayerControlView)target;
                // Passes k the inverse of B0, flipping it on each click.
                playerControlView.k(!playerControlView.B0);
                break;
        }
    }
}
