/*
 * Bundles many unrelated orderings into one Comparator chosen by kind. Each case casts both
 * arguments to the type it sorts: DASH base URLs, formats, integers with -1 as a marker, files,
 * Crashlytics custom attributes, WebVTT cue infos, byte arrays, EPG channel models and track
 * entries. Kind 6, and any value outside 0 to 9, falls to the track-entry default case. Passing
 * objects of a type other than the one the kind expects throws ClassCastException.
 */
package player.tracks;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.dash.manifest.BaseUrl;
import androidx.media3.extractor.text.webvtt.WebvttCueInfo;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.torteria.tvbox.core.horizontalEpg.HoriEpgChannelDataModel;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.io.File;
import java.util.Comparator;

public final class MultiComparator implements Comparator {

    public final int kind;

    public MultiComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                BaseUrl baseUrl = (BaseUrl) obj;
                BaseUrl baseUrl2 = (BaseUrl) obj2;
                // Ascending by priority, ties broken by service location.
                int compare = Integer.compare(baseUrl.priority, baseUrl2.priority);
                return compare == 0 ? baseUrl.serviceLocation.compareTo(baseUrl2.serviceLocation) : compare;
            case 1:
                int i = ((Format) obj).bitrate;
                int i2 = ((Format) obj2).bitrate;
                // Descending by bitrate. Subtraction can overflow for values of opposite sign far apart.
                return i2 - i;
            case 2:
                Integer num = (Integer) obj;
                Integer num2 = (Integer) obj2;
                // -1 sorts before every other value, and two -1 values are equal; other values go
                // ascending by subtraction. For example, (-1, 5) gives -1, (5, -1) gives 1 and (3,
                // 7) gives -4.
                return num.intValue() == -1 ? num2.intValue() == -1 ? 0 : -1 : num2.intValue() == -1 ? 1 : num.intValue() - num2.intValue();
            case 3:
                File file = (File) obj;
                // The arguments are swapped, so the most recently modified file sorts first.
                return Long.compare(((File) obj2).lastModified(), file.lastModified());
            case 4:
                CrashlyticsReport.CustomAttribute customAttribute = (CrashlyticsReport.CustomAttribute) obj;
                CrashlyticsReport.CustomAttribute customAttribute2 = (CrashlyticsReport.CustomAttribute) obj2;
                // Ascending by key with String.compareTo, which is case-sensitive, so "B" sorts
                // before "a".
                return customAttribute.getKey().compareTo(customAttribute2.getKey());
            case 5:
                // Swapped arguments give descending name order, so "b" comes before "a".
                return ((File) obj2).getName().compareTo(((File) obj).getName());
            case 7:
                // Ascending by cue start time in microseconds.
                return Long.compare(((WebvttCueInfo) obj).startTimeUs, ((WebvttCueInfo) obj2).startTimeUs);
            case 8:
                byte[] bArr = (byte[]) obj;
                byte[] bArr2 = (byte[]) obj2;
                // Shorter arrays sort first regardless of content. Arrays of equal length compare
                // byte by byte as signed values, so 0x80 (-128) sorts before 0x01.
                if (bArr.length != bArr2.length) {
                    return bArr.length - bArr2.length;
                }
                for (int i3 = 0; i3 < bArr.length; i3++) {
                    byte b = bArr[i3];
                    byte b2 = bArr2[i3];
                    if (b != b2) {
                        return b - b2;
                    }
                }
                return 0;
            case 9:
                int i4 = ((HoriEpgChannelDataModel) obj).position;
                int i5 = ((HoriEpgChannelDataModel) obj2).position;
                // Ascending by position using comparisons only, returning -1, 0 or 1.
                if (i4 == i5) {
                    return 0;
                }
                return i4 > i5 ? 1 : -1;
            // Never returns 0 for two complete entries, so a selected entry always sorts first and
            // higher height comes next; entries missing a track group compare equal.
            default:
                TrackDataModel trackDataModel = (TrackDataModel) obj;
                TrackDataModel trackDataModel2 = (TrackDataModel) obj2;
                if (trackDataModel != null && trackDataModel2 != null) {
                    TrackGroup trackGroup = trackDataModel.trackGroup;
                    if (trackGroup != null) {
                        TrackGroup trackGroup2 = trackDataModel2.trackGroup;
                        if (trackGroup2 != null) {
                            return trackDataModel.selected ? -1 : (!trackDataModel2.selected && trackGroup.getFormat(trackDataModel.trackIndex).height > trackGroup2.getFormat(trackDataModel2.trackIndex).height) ? -1 : 1;
                        }
                    }
                }
                return 0;
        }
    }
}
