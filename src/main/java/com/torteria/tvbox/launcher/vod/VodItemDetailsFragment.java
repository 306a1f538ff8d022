/*
 * Shows the details screen for one VOD item and the rows of similar items and series episodes
 * under it. bindContent reads the item from the fragment arguments into playableItem, and onResume
 * turns it into a TileData for bindTileData. bindTileData fills the blurred screenshot, the info
 * line, languages, subtitles and trailer views, and starts a paging stream that feeds the
 * similar-items adapter. Both row adapters are built in onCreate, attached with their decorations
 * and listeners in onResume, and detached again in onPause. Tile clicks may pass through a lock
 * dialog before navigating, using resultListener and pendingItem.
 */
package com.torteria.tvbox.launcher.vod;

import app.paging.ui.PagingSourceFactory;

import app.vod.ui.LoadStateVisibilityListener;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.widget.TextViewCompat;
import androidx.navigation.Navigation;
import androidx.paging.Pager;
import androidx.paging.rxjava3.PagingRx;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NeedsPurchaseLinkDialog;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.smartrows.CoreSmartrowsUtils;
import com.torteria.tvbox.core.smartrows.RowRecyclerView;
import com.torteria.tvbox.core.smartrows.SmartrowsAdapter;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.core.vod.CoreMobileVodItemDetails;
import com.torteria.tvbox.core.widgets.RecyclerViewDecorator;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PersonDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.TrailerDataModel;
import com.torteria.tvbox.smartrows.NoInputSearchFragmentArgs;
import com.torteria.tvbox.smartrows.SmartrowsUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

import java.util.ArrayList;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import mv.medianet.app.androidtv.R;

public class VodItemDetailsFragment extends CoreMobileVodItemDetails implements SmartrowsAdapter.TileListener, View.OnClickListener
{
    /**
     * Shared by onCreate, which gives it to the series adapter, and onResume, which gives it to
     * the series row, so the two always agree.
     */
    public final GroupDataModel.TemplateType seriesTemplateType = GroupDataModel.TemplateType.ROW;
    /**
     * Filled in bindContent from the VOD id, for example id 42 gives "similar_items.42", and
     * passed to the lock dialog built in onTileClicked.
     */
    public String similarItemsKey = null;
    public SmartrowsAdapter similarAdapter = null;
    public RecyclerViewDecorator similarDecorator;
    public SmartrowsAdapter seriesAdapter;
    public RecyclerViewDecorator seriesDecorator;
    /**
     * Holds the current subscription to the similar-items paging flow so that the next bind and
     * onPause can cancel it.
     */
    public LambdaSubscriber pagingSubscriber = null;

    public ImageView screenshotImage;

    public TextView languagesText;
    public TextView subtitlesText;

    public RowRecyclerView seriesRow;
    public RowRecyclerView similarRow;

    public ImageView trailerImage;
    public ImageView trailerPlayImage;

    public Group languageGroup;
    public Group subtitlesGroup;

    public Group seriesGroup;
    public Group similarGroup;
    public Group trailerGroup;

    @Override
    public final void openPerson(PersonDataModel person)
    {
        // A null person or an empty name leads to no navigation.
        if(person!=null)
        {
            String personName = person.name;

            if(!TextUtils.isEmpty(personName))
            {
                NoInputSearchFragmentArgs.Builder builder = new NoInputSearchFragmentArgs.Builder();

                builder.setQuery(personName);

                // Opens the search screen with the person's name as the query, taking the
                // arguments from the builder's map.
                Navigation.findNavController(requireView()).navigate(R.id.noInputSearchFragment, new NoInputSearchFragmentArgs(builder.arguments).toBundle(), null);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Leaves an empty key rather than null if bindContent did not set one.
        if(similarItemsKey==null)
            similarItemsKey = "";

        if(similarRow!=null)
        {
            // The similar row is forced to the 2:3 template to match the adapter created in onCreate.
            similarRow.setTemplateType(GroupDataModel.TemplateType.MEDIUM_2_3);
            similarRow.setAdapter(similarAdapter);
            similarRow.addItemDecoration(similarDecorator);
            // The listener is set only when the row exists; onPause clears it under the same condition
            // so the adapter does not keep a reference to a destroyed fragment.
            similarAdapter.tileListener = this;
        }

        // The trailer play image is the only view given this fragment as click listener, so
        // onClick always means the trailer.
        if(trailerPlayImage!=null)
            trailerPlayImage.setOnClickListener(this);

        if(seriesRow!=null)
        {
            seriesRow.setTemplateType(seriesTemplateType);
            seriesRow.setAdapter(seriesAdapter);
            seriesRow.addItemDecoration(seriesDecorator);
            seriesAdapter.tileListener = this;
        }

        // Rebinding on every resume also restarts the similar-items paging, which onPause
        // cancelled.
        bindTileData(new TileData(playableItem, true, getContext()));
    }

    @Override
    public void bindContent()
    {
        Bundle bundle = getArguments();

        // Without arguments there is no item to show, so the screen leaves the back stack before
        // playableItem is set.
        if(bundle==null)
        {
            Navigation.findNavController(getView()).popBackStack();
            return;
        }

        VodItemDetailsFragmentArgs args = VodItemDetailsFragmentArgs.fromBundle(bundle);
        playableItem = new PlayableItemDataModel(args.getVodItem());
        similarItemsKey = String.format(Locale.getDefault(), "similar_items.%d", playableItem.vod.id);
    }

    @Override
    public final void bindTileData(TileData tile)
    {
        super.bindTileData(tile);

        String imageUrl = tile.imageUrl;

        // Placeholder tiles load no image, so the screenshot keeps what it held before.
        if(screenshotImage!=null && !tile.placeholder)
        {
            RequestCreator creator = Picasso.get().load(imageUrl);
            creator.transform(new BlurTransformation(getContext()));
            creator.into(screenshotImage);
        }

        if(tvaView!=null)
        {
            // Joins the non-empty parts with " | ". For example, title "Alpha", an empty genre and
            // rating "12" give "Alpha | 12", and all empty gives an empty string.
            ArrayList<String> parts = new ArrayList<>();

            if(!TextUtils.isEmpty(tile.title))
                parts.add(tile.title);
            if(!TextUtils.isEmpty(tile.genre))
                parts.add(tile.genre);
            if(!TextUtils.isEmpty(tile.getAgeRating()))
                parts.add(tile.getAgeRating());

            String details = TextUtils.join(" | ", parts);

            tvaView.setText(details);
        }

        if(languagesText!=null && languageGroup!=null)
        {
            String languages = tile.getLanguages();
            languagesText.setText(languages);
            // The whole group is hidden when there is no text, not just the text view.
            languageGroup.setVisibility(TextUtils.isEmpty(languages) ? View.GONE : View.VISIBLE);
        }

        if(subtitlesText!=null && subtitlesGroup!=null)
        {
            String subtitles = tile.getSubtitles();
            subtitlesText.setText(subtitles);
            subtitlesGroup.setVisibility(TextUtils.isEmpty(subtitles) ? View.GONE : View.VISIBLE);
        }

        if(trailerImage!=null && trailerGroup!=null)
        {
            // The trailer section is shown only for a VOD item with an image, a non-placeholder
            // tile and a first trailer URL. The isVod check comes first, so playableItem.vod is
            // read only for VOD items. In any other case the image is cleared and the group
            // hidden.
            if(playableItem.isVod() && !TextUtils.isEmpty(imageUrl) && !tile.placeholder && !TextUtils.isEmpty(playableItem.vod.getFirstTrailerUrl()))
            {
                UiUtils.loadChannelLogo(imageUrl, trailerImage);
                trailerGroup.setVisibility(View.VISIBLE);
            }
            else
            {
                trailerImage.setImageDrawable(null);
                trailerGroup.setVisibility(View.GONE);
            }
        }

        if(similarRow!=null && similarGroup!=null)
        {
            // A new pager and subscriber are created on every bind; the one before is cancelled
            // first, and onPause cancels the latest.
            if(pagingSubscriber!=null)
                SubscriptionHelper.cancel(pagingSubscriber);
            // Uses the small paging config, while the adapter itself was built with the default
            // config in onCreate.
            Pager<Integer, PlayableItemDataModel> pager = new Pager<>(CoreSmartrowsUtils.smallPagingConfig, new PagingSourceFactory(this, 4));
            // Each PagingData emitted goes to the similar adapter, bound to this fragment's
            // lifecycle.
            pagingSubscriber = (LambdaSubscriber) PagingRx.getFlowable(pager).subscribe(playableItemPagingData -> similarAdapter.submitData(getLifecycle(), playableItemPagingData));
        }

        if(synopsisView!=null)
            TextViewCompat.setLineHeight(synopsisView, getResources().getDimensionPixelOffset(R.dimen.event_details_description_line_height));
    }

    @Override
    public final void onItemClick(MenuItemDataModel menuItem)
    {
        // The base class handles the click first; this switch adds only the buy action.
        super.onItemClick(menuItem);

        CoreApplication instance = CoreApplication.instance;
        int id = menuItem.titleId;

        switch(id)
        {
            case R.string.action_download:
            {
                break;
            }
            case R.string.action_buy:
            {
                // Demo users get the demo dialog. Other users first have the unsubscribed "link
                // shown" event reported, then see the purchase-link dialog.
                if(instance.isDemoUser())
                    showBusyMessage();
                else
                {
                    instance.reportUnsubscribed(playableItem, StatsMessages.UnsubscribedMessage.Type.LINK_SHOWN);
                    showDialog(new NeedsPurchaseLinkDialog(CoreUtils.isTvMode()));
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void hideLoading()
    {
        // Navigates to the player screen with no arguments.
        Navigation.findNavController(requireView()).navigate(R.id.action_global_to_playerFragment, null, null);
    }

    @Override
    public final void showBusyMessage()
    {
        // Opens the demo dialog; also reached from the buy action for demo users.
        Navigation.findNavController(getView()).navigate(R.id.appInDemoDialog, null, null);
    }

    @Override
    public final void onItemFocused(PlayableItemDataModel playableItem)
    {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both adapters are built in onCreate, before any view exists, so onResume can attach them and onDestroy can
        // drop them independently of the view lifecycle.
        similarAdapter = new SmartrowsAdapter(CoreSmartrowsUtils.defaultPagingConfig, getLifecycle(), true);
        // Matches the 2:3 template that onResume sets on the similar row.
        similarAdapter.templateType = GroupDataModel.TemplateType.MEDIUM_2_3;
        similarAdapter.addLoadStateListener(new LoadStateVisibilityListener(this, 0));
        // The similar row gets the horizontal grid margin; the series decorator below gets the
        // vertical one.
        similarDecorator = new RecyclerViewDecorator(0, getResources().getDimensionPixelOffset(R.dimen.playable_item_group_grid_horizontal_margin), null);

        seriesAdapter = new SmartrowsAdapter(CoreSmartrowsUtils.defaultPagingConfig, getLifecycle(), true);
        seriesAdapter.templateType = seriesTemplateType;
        // The series adapter alone is put in series and list mode.
        seriesAdapter.seriesMode = true;
        seriesAdapter.listMode = true;
        seriesAdapter.addLoadStateListener(new LoadStateVisibilityListener(this, 1));
        seriesDecorator = new RecyclerViewDecorator(1, getResources().getDimensionPixelOffset(R.dimen.playable_item_group_grid_vertical_margin), null);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base class inflates the layout. Any id missing from it gives a null field here,
        // which is why every use of these views checks for null.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        screenshotImage = root.findViewById(R.id.vodItemInfoImageScreenshot);

        languagesText = root.findViewById(R.id.vodItemInfoLanguages);
        subtitlesText = root.findViewById(R.id.vodItemInfoSubtitles);

        seriesRow = root.findViewById(R.id.vodItemInfoSeries);
        similarRow = root.findViewById(R.id.vodItemInfoSimilar);

        trailerImage = root.findViewById(R.id.vodItemInfoTrailerImage);
        trailerPlayImage = root.findViewById(R.id.vodItemInfoTrailerPlay);

        languageGroup = root.findViewById(R.id.vodItemInfoLanguageGroup);
        subtitlesGroup = root.findViewById(R.id.vodItemInfoSubtitlesGroup);

        seriesGroup = root.findViewById(R.id.vodItemInfoSeriesGroup);
        similarGroup = root.findViewById(R.id.vodItemInfoSimilarGroup);
        trailerGroup = root.findViewById(R.id.vodItemInfoTrailerGroup);

        return root;
    }

    @Override
    public final boolean onTileLongClicked(PlayableItemDataModel item)
    {
        // Long clicks on tiles are not acted on here.
        return false;
    }

    @Override
    public final void onTileBack()
    {

    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        // Drops the adapters built in onCreate; a newly created fragment builds fresh ones there.
        similarAdapter = null;
        seriesAdapter = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // pagingSubscriber is only set in bindTileData when the similar row exists, so it is
        // cancelled only when it was set.
        if(pagingSubscriber!=null)
            SubscriptionHelper.cancel(pagingSubscriber);

        // Removing the decoration mirrors the add in onResume; RecyclerView keeps every decoration
        // added, so skipping this would double the spacing on the next resume.
        if(similarRow!=null)
        {
            similarRow.setAdapter(null);
            similarRow.removeItemDecoration(similarDecorator);
            similarAdapter.tileListener = null;
        }

        if(trailerPlayImage!=null)
            trailerPlayImage.setOnClickListener(null);

        if(seriesRow!=null)
        {
            seriesRow.setAdapter(null);
            seriesRow.removeItemDecoration(seriesDecorator);
            seriesAdapter.tileListener = null;
        }

        // Stops a blurred screenshot load still in flight so it cannot land on a paused view.
        if(screenshotImage!=null)
            Picasso.get().cancelRequest(screenshotImage);
    }

    @Override
    public final void onClick(View v)
    {
        // Builds a trailer from the current VOD, starts playing it from position 0, then opens the
        // player screen.
        TrailerDataModel trailer = new TrailerDataModel(playableItem.vod);
        CoreApplication.instance.startPlayback(new PlayableItemDataModel(trailer), 0L);
        Navigation.findNavController(getView()).navigate(R.id.action_global_to_playerFragment, null, null);
    }

    @Override
    public final void onTileClicked(PlayableItemDataModel playableItemDataModel, int contentRatingType, int contentRatingLevel, String pinHash, boolean hasAssetEventUnlock)
    {
        // A lock dialog left open is closed with its listener cleared first, so closing it cannot
        // fire callbacks for the old tile.
        if(lockDialog!=null)
        {
            lockDialog.resultListener = null;
            lockDialog.dismiss();
            lockDialog = null;
        }

        if(playableItemDataModel==null)
            return;

        pendingItem = playableItemDataModel;
        // A null dialog from this call sends the tile straight to navigation in the branch below.
        lockDialog = CoreSmartrowsUtils.createLockDialog(playableItemDataModel, contentRatingType, contentRatingLevel, pinHash, hasAssetEventUnlock, similarItemsKey, resultListener);

        if(lockDialog!=null)
            lockDialog.showDialog(getChildFragmentManager());
        else
        {
            // pendingItem is cleared right after use, so resultListener cannot open the same item
            // later.
            SmartrowsUtils.navigateToItem(pendingItem, Navigation.findNavController(getView()), getChildFragmentManager(), null, null, null);
            pendingItem = null;
        }
    }

    /**
     * One listener serves every lock dialog. Confirming unlocks content access temporarily, then
     * opens the item stored in onTileClicked.
     */
    public final NotificationDialog.ResultListener resultListener = new NotificationDialog.ResultListener()
    {
        @Override
        public final void onConfirmed()
        {
            CoreApplication.instance.contentAccessControl.unlockTemporarily();
            SmartrowsUtils.navigateToItem(pendingItem, Navigation.findNavController(getView()), getChildFragmentManager(), null, null, null);
            pendingItem = null;
        }

        @Override
        public final void onDismissed()
        {
            // Only the reference is dropped; pendingItem stays set until a later confirm or
            // dialog replaces it.
            lockDialog = null;
        }
    };
}
