package com.torteria.tvbox.dialogs;

import android.view.View;

import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.models.PlayableItemDataModel;

import mv.medianet.app.androidtv.R;

/**
 * Dialog showing the details of a VoD item.
 */
public class VoDDetailsDialog extends NotificationDialog
{
    /**
     * Details for this item will be shown.
     */
    public final PlayableItemDataModel playableItem;

    /**
     * @param item      details for this item will be shown
     * @param tvMode    {@code true} if the app is in TV mode, {@code false} if the app is in mobile/tablet mode
     */
    public VoDDetailsDialog(PlayableItemDataModel item, boolean tvMode)
    {
        // The fixed tag names this dialog.
        super("VoDDetailsDialog", tvMode);
        // The item may be null; the setup step then closes the dialog.
        playableItem = item;
    }

    @Override
    public final int getLayoutId()
    {
        return R.layout.vod_item_details_dialog;
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // The cancel button is shown before the null check, so it is visible even in the short
        // moment before a null item closes the dialog.
        if (cancelButton != null)
            cancelButton.setVisibility(View.VISIBLE);

        // Nothing can be shown without an item, so the dialog closes itself and skips the rest of
        // the setup.
        if (playableItem == null)
        {
            dismiss();
            return;
        }

        // Title and details text both come from one TileData built from the item.
        final TileData tileData = new TileData(playableItem, true, getContext());

        if (titleView != null)
            titleView.setText(tileData.title);

        if (messageView != null)
            messageView.setText(tileData.description);
    }
}
