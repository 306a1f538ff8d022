/*
 * Predicate that filters one of three kinds of item, chosen by kind. Each test casts target and
 * the tested object to the types its branch expects, so a mismatched pair throws
 * ClassCastException instead of returning false.
 */
package app.tvbox.ui;

import com.torteria.tvbox.core.cac.SubscriptionOverride;
import com.torteria.tvbox.core.guide.CoreEpgFragment;
import com.torteria.tvbox.core.player.BaseChannelListFragment;
import com.torteria.tvbox.guide.TabletEpgFragment;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.ChannelDataModel;

import java.util.function.Predicate;

public final class ChannelFilterPredicate implements Predicate {
    public final int kind;
    public final Object target;

    public ChannelFilterPredicate(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final boolean test(Object obj) {
        switch (kind) {
            case 0: {
                // Kind 0 keeps the channel whose id equals the fragment's selectedGroupId, read at
                // test time. The target must be a TabletEpgFragment even though it is used only as
                // a CoreEpgFragment.
                final CoreEpgFragment tabletEpgFragment = (TabletEpgFragment) target;
                final ChannelDataModel channelDataModel = (ChannelDataModel) obj;
                return channelDataModel.id == tabletEpgFragment.selectedGroupId;
            }
            case 1: {
                // Kind 1 keeps overrides whose contentType is the very same ContentType held as
                // target, compared by reference.
                return ((SubscriptionOverride) obj).contentType == ((SubscriptionOverride.ContentType) this.target);
            }
            default: {
                // Every other kind keeps bookmarks whose itemId matches the fragment's
                // selectedChannel id. selectedChannel must be non-null when test runs.
                final BaseChannelListFragment baseChannelListFragment = (BaseChannelListFragment) target;
                final BookmarkDataModel bookmarkDataModel = (BookmarkDataModel) obj;
                return bookmarkDataModel.itemId == baseChannelListFragment.selectedChannel.id;
            }
        }
    }
}
