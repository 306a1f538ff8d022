/*
 * Predicate that compares one integer field of a model with a fixed target: a channel's lcn for
 * kind 0, or a web view model's flags for any other kind.
 */
package app.player.callbacks;

import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.WebViewDataModel;

import java.util.function.Predicate;

public final class IdMatchPredicate implements Predicate {
    public final int kind;
    public final int target;

    public IdMatchPredicate(int target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object object) {
        switch (kind) {
            case 0:
                ChannelDataModel model = (ChannelDataModel) object;
                // Used by the numpad zap in PlayerTickRunnable, so a typed "12" matches a channel
                // whose lcn is 12.
                return model.lcn == target;
            default:
                // Passing the wrong model type for the kind throws ClassCastException.
                WebViewDataModel viewModel = (WebViewDataModel) object;
                return (viewModel.flags == target);
        }
    }
}
