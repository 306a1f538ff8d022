/*
 * Fills the player's top bar when EPG data arrives. It binds the item details, sets the channel
 * number and name, and builds a one-line summary whose parts are joined by " | ".
 */
package com.torteria.tvbox.player;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.PlayableItemInfoController;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.player.BasePlayerUiInfoController;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.util.ArrayList;

import mv.medianet.app.androidtv.R;

public class PlayerUiInfoController extends BasePlayerUiInfoController {
  public TextView channelNameView;
  public TextView lcnView;
  public TextView itemInfoView;

  public PlayerUiInfoController(final View rootViewIn, PlayerFragment tabletInfo, PlayerFragment tvInfo) { super(rootViewIn, tabletInfo, tvInfo); }

  @Override public final void onEpgUpdated(EpgDataModel epgItem) {
    final var channelNameView = this.channelNameView;
    final var lcnView = this.lcnView;
    final var itemInfoView = this.itemInfoView;

    // Live items and channels bind at position Long.MAX_VALUE, and NPVR binds at seekPosition.
    // Anything else binds the EPG item instead, or null when none arrived.
    if (playableItem.isLive() || playableItem.isChannel()) {
      playableItemInfoController.bind(playableItem, PlayableItemInfoController.UiStatus.FULL, Long.MAX_VALUE);
    } else if (playableItem.isNpvr()) {
      playableItemInfoController.bind(playableItem, PlayableItemInfoController.UiStatus.FULL, seekPosition);
    } else {
      playableItemInfoController.bind((epgItem != null) ? new PlayableItemDataModel(epgItem) : null, PlayableItemInfoController.UiStatus.FULL, seekPosition);
    }

    // Returning here also skips the channel name and number updates below.
    if (itemInfoView == null) return;

    final TileData data;
    // Live, NPVR and channel items build the summary from the playable item; others build it from
    // the EPG item, and a null EPG item leaves data null.
    if (playableItem.isLive() || playableItem.isNpvr() || playableItem.isChannel()) {
      data = new TileData(playableItem, true, rootView.getContext());
    } else {
      data = (epgItem == null) ? null : new TileData(epgItem, rootView.getContext());
    }

    final var channel = CoreApplication.instance.findChannel(playableItem.getId());
    if (channel != null) {
      // An lcn of -1 clears the number text.
      if (lcnView != null) lcnView.setText((channel.lcn != -1) ? String.valueOf(channel.lcn) : null);
      if (channelNameView != null) channelNameView.setText(channel.name);
    } else {
      if (lcnView != null) lcnView.setText(null);
      if (channelNameView != null) channelNameView.setText(null);
    }

    if (data == null) {
      itemInfoView.setVisibility(View.GONE);
    } else {
      final var infoLineParts = new ArrayList<String>();

      final var title = data.title;
      final var subtitle = data.subtitle;
      // The pair is added as "title - subtitle" only when both are non-empty, so a title alone is
      // dropped.
      if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(subtitle)) infoLineParts.add(TextUtils.join(" - ", new String[]{title, subtitle}));

      final var year = data.year;
      if (!TextUtils.isEmpty(year)) infoLineParts.add(year);

      String tmp = null;
      final var season = data.season;
      final var episode = data.episode;

      // Zero, negative numbers and Integer.MAX_VALUE count as absent. For example, season 2 with
      // episode 5 uses the season-and-episode string, while season Integer.MAX_VALUE with episode
      // 5 uses the episode-only string.
      boolean hasSeason = (season > 0) && (season != Integer.MAX_VALUE);
      boolean hasEpisode = (episode > 0) && (episode != Integer.MAX_VALUE);

      if (hasEpisode && hasSeason)
        tmp = rootView.getContext().getString(R.string.item_info_season_and_episode, season, episode);
      else if (hasEpisode)
        tmp = rootView.getContext().getString(R.string.item_info_episode_only, episode);
      else if (hasSeason)
        tmp = rootView.getContext().getString(R.string.item_info_season_only, season);

      if (!TextUtils.isEmpty(tmp)) infoLineParts.add(tmp);

      tmp = data.duration;
      if (!TextUtils.isEmpty(tmp)) infoLineParts.add(tmp);

      // For example, the parts "A - B" and "2020" show as "A - B | 2020"; with no parts the line
      // is hidden.
      if (infoLineParts.isEmpty()) {
        itemInfoView.setVisibility(View.GONE);
      } else {
        itemInfoView.setText(TextUtils.join(" | ", infoLineParts));
        itemInfoView.setVisibility(View.VISIBLE);
      }
    }
  }
}
