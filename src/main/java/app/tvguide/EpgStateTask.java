/*
 * Runnable for deferred EPG fragment work chosen by kind: kind 0 restores the genre selection
 * after genres arrive, kind 1 refreshes the actions when the actions grid exists, kind 2 updates
 * menu items, and any other kind does nothing. The genre restore settles on the default genre or
 * 65535, then selects the matching row in the genres grid and records its id.
 */
package app.tvguide;

import androidx.leanback.widget.BaseGridView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.guide.CoreEpgFragment;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.GenreDataModel;
import com.torteria.tvbox.models.ProfileDataModel;

import java.util.List;

public final class EpgStateTask implements Runnable {
    public final CoreEpgFragment fragment;
    public final int kind;

    public EpgStateTask(final CoreEpgFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // pendingFocus is cleared before any lookup, so a request is served once even when
                // no genre ends up selected.
                if (fragment.pendingFocus && fragment.genresGrid instanceof BaseGridView) {
                    fragment.pendingFocus = false;

                    final CoreApplication application = CoreApplication.instance;

                    // 65535 is the genre id used in place of the default when the remembered
                    // channel sits in another genre.
                    final long all = 65535L;
                    long genreId = fragment.defaultGenreId;
                    final List<GenreDataModel> genres = fragment.genreAdapter.getCurrentList();
                    if (!genres.isEmpty()) {
                        // Long.MAX_VALUE means no current channel; the last channel saved for the
                        // active profile is then tried.
                        long channelId = application.getCurrentChannelId();
                        if (channelId == Long.MAX_VALUE) {
                            final ProfileManager profileManager = application.profileManager;
                            // The lock is held only while reading the active-profile reference.
                            profileManager.lock.lock();
                            final ProfileDataModel activeProfile = profileManager.activeProfile;
                            profileManager.lock.unlock();
                            if (activeProfile != null) {
                                channelId = application.settings.getLastChannelId(activeProfile.id);
                            }
                        }
                        // Example: default genre 3 with the channel in genre 7 becomes 65535; a
                        // channel in genre 3, or one findChannel can't find, keeps 3.
                        if (channelId != Long.MAX_VALUE && genreId != all) {
                            final ChannelDataModel channel = application.findChannel(channelId);
                            if (channel != null) {
                                if (genreId != channel.genreId) {
                                    genreId = all;
                                }
                            }
                        }
                        // Linear search for the first genre with the chosen id; with no match
                        // neither the grid selection nor selectedGenreId changes.
                        for (int index = 0; index < genres.size(); ++index) {
                            final GenreDataModel genre = genres.get(index);
                            if (genre.id == genreId) {
                                ((BaseGridView) fragment.genresGrid).setSelectedPosition(index);
                                fragment.selectedGenreId = genreId;
                                break;
                            }
                        }
                    }
                }
                break;
            case 1:
                if (fragment.actionsGrid != null) {
                    fragment.refreshActions();
                }
                break;
            case 2:
                fragment.updateMenuItems();
                break;
            default:
                break;
        }
    }
}
