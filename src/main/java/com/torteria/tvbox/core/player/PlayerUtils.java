/*
 * Static helpers that turn the player's flat TrackDataModel list into the lists the dialog shows.
 * Audio and subtitle rows are filtered copies, while video groups expand into one automatic row
 * plus one row per format. Video selection marks depend on the application's
 * isQualityManuallySelected: when it is false only the automatic row is marked, otherwise the row
 * whose format id matches the current format is. Each helper builds a new list of new models and
 * returns an empty list for null or empty input.
 */
package com.torteria.tvbox.core.player;

import android.text.TextUtils;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.ArrayList;
import java.util.List;

abstract public class PlayerUtils
{
	//copies of the audio tracks of the given list
	public static ArrayList<TrackDataModel> filterAudioTracks(List<TrackDataModel> in)
	{
		ArrayList<TrackDataModel> out = new ArrayList<>();
		if(in == null || in.isEmpty())
			return out;

		for(TrackDataModel model : in)
		{
			if(model.type == TrackDataModel.Type.AUDIO)
				out.add(new TrackDataModel(model));
		}

		return out;
	}

	//copies of the subtitle tracks of the given list
	public static ArrayList<TrackDataModel> filterSubtitleTracks(List<TrackDataModel> in)
	{
		ArrayList<TrackDataModel> out = new ArrayList<>();
		if(in == null || in.isEmpty())
			return out;

		for(TrackDataModel model : in)
		{
			if(model.type == TrackDataModel.Type.SUBTITLES)
				out.add(new TrackDataModel(model));
		}

		return out;
	}

	//one automatic entry followed by one entry per format of every video group
	public static ArrayList<TrackDataModel> buildVideoTracks(List<TrackDataModel> in)
	{
		ArrayList<TrackDataModel> out = new ArrayList<>();
		if(in == null || in.isEmpty())
			return out;

		CoreApplication application = CoreApplication.instance;
		// The selectedItem value is cast to Format, so it has to hold a Format or null.
		Format currentFormat = (Format) application.selectedItem.getValue();
		boolean textTracksAvailable = application.isQualityManuallySelected();

		boolean videoTracksAdded = false;
		for(TrackDataModel model : in)
		{
			if(model.type != TrackDataModel.Type.VIDEO)
				continue;
			TrackGroup curGroup = model.trackGroup;
			if(curGroup == null || curGroup.length == 0)
				continue;

			// Only one automatic row is added, built from the first non-empty video group, even
			// when several video groups exist.
			if(!videoTracksAdded) //adding header model
			{
				TrackDataModel headerModel = new TrackDataModel(model, -1, true);
				headerModel.selected = !textTracksAvailable;
				out.add(headerModel);
				videoTracksAdded = true;
			}

			// A group with 3 formats adds rows for indices 0, 1 and 2, so a single group yields 4
			// rows including the automatic one.
			for(int formatIndex = 0; formatIndex < curGroup.length; formatIndex++)
			{
				Format curFormat = curGroup.getFormat(formatIndex);
				TrackDataModel newModel = new TrackDataModel(model, formatIndex, false);
				// Rows are matched by Format.id; TextUtils.equals also counts two null ids as
				// equal.
				if(textTracksAvailable && currentFormat != null && android.text.TextUtils.equals(curFormat.id, currentFormat.id))
					newModel.selected = true;

				out.add(newModel);
			}
		}

		return out;
	}

	//copies of the given tracks with the selection moved to the given format
	public static ArrayList<TrackDataModel> withSelectedFormat(List<TrackDataModel> in, Format format)
	{
		ArrayList<TrackDataModel> out = new ArrayList<>();
		if(in == null || in.isEmpty())
			return out;

		// Every row's selection is recomputed from scratch, so any earlier marks in the input are
		// ignored.
		boolean manualSelection = CoreApplication.instance.isQualityManuallySelected();
		for(TrackDataModel model : in)
		{
			int formatIndex = model.trackIndex;
			boolean isAuto = model.isAuto;
			TrackDataModel newModel = new TrackDataModel(model, formatIndex, isAuto);
			if(isAuto)
			{
				newModel.selected = !manualSelection;
				out.add(newModel);
				continue;
			}

			// Rows without a group cannot be matched and stay unselected.
			newModel.selected = false;
			TrackGroup group = newModel.trackGroup;
			if(group == null)
			{
				out.add(newModel);
				continue;
			}
			// Because of short-circuiting, format is read only when quality was picked manually,
			// so a null format is accepted only in automatic mode; formatIndex must also be within
			// the group's range.
			if(manualSelection && TextUtils.equals(group.getFormat(formatIndex).id, format.id))
				newModel.selected = true;
			out.add(newModel);
		}

		return out;
	}
}
