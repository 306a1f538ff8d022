/*
 * Connects a smartrows fragment to its vertical grid's key handling and to a Boolean stream.
 * Before the grid handles D-pad up or down, it looks ahead to the row about to gain focus and
 * applies that row's group template to the grid. On an unhandled Back press it applies the first
 * row's template and leaves the move to the first item to CoreSmartrowsUtils. A true value from
 * the stream moves the selection back to position 0, and false does nothing.
 */
package app.paging.ui;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;
import androidx.paging.PagingConfig;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.smartrows.BaseSmartrowsFragment;
import com.torteria.tvbox.core.smartrows.CoreSmartrowsUtils;
import com.torteria.tvbox.core.smartrows.SmartrowsAdapter;
import com.torteria.tvbox.core.widgets.SmartrowsVerticalGrid;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import io.reactivex.rxjava3.functions.Consumer;

public final class ListenerAdapter implements Consumer, BaseGridView.OnKeyInterceptListener, BaseGridView.OnUnhandledKeyListener {
    public final BaseSmartrowsFragment fragment;

    public ListenerAdapter(BaseSmartrowsFragment baseSmartrowsFragment) {
        this.fragment = baseSmartrowsFragment;
    }

    @Override
    public final boolean onInterceptKeyEvent(KeyEvent keyEvent) {
        BaseSmartrowsFragment baseSmartrowsFragment;
        int i;
        // Only ACTION_DOWN is handled, so the matching ACTION_UP does not apply the template a
        // second time.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)) {
            baseSmartrowsFragment = this.fragment;
            if (baseSmartrowsFragment.adapter != null) {
                // recyclerView must be a BaseGridView here, since this path casts it without
                // checking and would throw ClassCastException otherwise.
                int selectedPosition = ((BaseGridView) baseSmartrowsFragment.recyclerView).getSelectedPosition();
                int keyCode = keyEvent.getKeyCode();
                // Up moves to the previous row, down to the next one
                int i2 = 1;
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    i2 = -1;
                }
                i = selectedPosition + i2;
                // The target row must lie in 0 to getItemCount() - 1; e.g. up from row 0 gives -1 and applies
                // no template. Custom alignment also skips the template.
                if (i >= 0 && i <= baseSmartrowsFragment.adapter.getItemCount() - 1 && !baseSmartrowsFragment.useCustomAlignment) {
                    SmartrowsAdapter smartrowsAdapter = baseSmartrowsFragment.adapter;
                    if (smartrowsAdapter != null) {
                        PlayableItemDataModel item = smartrowsAdapter.peek(i);
                        // A null item, or one without a group, leaves the grid's current template
                        // unchanged.
                        if (item != null) {
                            GroupDataModel groupDataModel = item.group;
                            if (groupDataModel != null) {
                                ((SmartrowsVerticalGrid) baseSmartrowsFragment.recyclerView).applyTemplate(groupDataModel.template);
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override // io.reactivex.rxjava3.functions.Consumer
    public final void accept(Object obj) {
        boolean booleanValue = ((Boolean) obj).booleanValue();
        BaseSmartrowsFragment baseSmartrowsFragment = this.fragment;
        // A false value leaves the selection where it is.
        if (!booleanValue) {
            baseSmartrowsFragment.getClass();
            return;
        }
        RecyclerView recyclerView = baseSmartrowsFragment.recyclerView;
        // The reset happens only when the selection is past the first item, so nothing is set
        // again at position 0. A view that is not a BaseGridView is ignored.
        if ((recyclerView instanceof BaseGridView) && ((BaseGridView) recyclerView).getSelectedPosition() > 0) {
            ((BaseGridView) baseSmartrowsFragment.recyclerView).setSelectedPosition(0);
        }
    }

    @Override
    public final boolean onUnhandledKey(KeyEvent keyEvent) {
        BaseSmartrowsFragment baseSmartrowsFragment = this.fragment;
        // Only grid views are handled here. Any other view or key returns false, so the event is
        // passed on.
        if (baseSmartrowsFragment.recyclerView instanceof BaseGridView) {
            PagingConfig pagingConfig = CoreSmartrowsUtils.defaultPagingConfig;
            boolean isBackDown = keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN;
            if (isBackDown) {
                // Custom alignment skips the template here, as it does in onInterceptKeyEvent, but
                // the Back navigation below still runs.
                if (!baseSmartrowsFragment.useCustomAlignment) {
                    SmartrowsAdapter smartrowsAdapter = baseSmartrowsFragment.adapter;
                    if (smartrowsAdapter != null) {
                        PlayableItemDataModel item = smartrowsAdapter.peek(0);
                        if (item != null) {
                            GroupDataModel groupDataModel = item.group;
                            if (groupDataModel != null) {
                                ((SmartrowsVerticalGrid) baseSmartrowsFragment.recyclerView).applyTemplate(groupDataModel.template);
                            }
                        }
                    }
                }
                // CoreSmartrowsUtils gets the original event and decides whether the Back press
                // counts as handled.
                return CoreSmartrowsUtils.handleBackToFirstItem(baseSmartrowsFragment.recyclerView, keyEvent);
            }
        }
        return false;
    }
}
