package player.tracks;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.dash.manifest.BaseUrl;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.text.webvtt.WebvttCueInfo;

import com.google.common.collect.Ordering;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;
import com.torteria.tvbox.core.horizontalEpg.HoriEpgChannelDataModel;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Comparator;

/**
 * One comparator class whose kind selects the element type and ordering; a wrong element type
 * fails with ClassCastException.
 */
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
                // Ascending by c, ties broken by b.
                int compare = Integer.compare(baseUrl.c, baseUrl2.c);
                return compare == 0 ? baseUrl.b.compareTo(baseUrl2.b) : compare;
            case 1:
                int i = ((Format) obj).j;
                int i2 = ((Format) obj2).j;
                // Descending by j. Subtraction can overflow for values of opposite sign far apart.
                return i2 - i;
            case 2:
                Integer num = (Integer) obj;
                Integer num2 = (Integer) obj2;
                Ordering ordering = DefaultTrackSelector.j;
                // -1 sorts before every other value and equals itself; the rest are ascending by
                // subtraction.
                return num.intValue() == -1 ? num2.intValue() == -1 ? 0 : -1 : num2.intValue() == -1 ? 1 : num.intValue() - num2.intValue();
            case 3:
                File file = (File) obj;
                // Newest file first: the arguments are swapped so a later lastModified sorts
                // earlier.
                return Long.compare(((File) obj2).lastModified(), file.lastModified());
            case 4:
                CrashlyticsReport.CustomAttribute customAttribute = (CrashlyticsReport.CustomAttribute) obj;
                CrashlyticsReport.CustomAttribute customAttribute2 = (CrashlyticsReport.CustomAttribute) obj2;
                return customAttribute.b().compareTo(customAttribute2.b());
            case 5:
                // Names in descending order, again by swapping the arguments.
                return ((File) obj2).getName().compareTo(((File) obj).getName());
            case 6:
                File file2 = (File) obj;
                File file3 = (File) obj2;
                Charset charset = CrashlyticsReportPersistence.e;
                // Only the first f characters of each name are compared; a shorter name throws
                // StringIndexOutOfBoundsException.
                return file2.getName().substring(0, CrashlyticsReportPersistence.f).compareTo(file3.getName().substring(0, CrashlyticsReportPersistence.f));
            case 7:
                return Long.compare(((WebvttCueInfo) obj).b, ((WebvttCueInfo) obj2).b);
            case 8:
                byte[] bArr = (byte[]) obj;
                byte[] bArr2 = (byte[]) obj2;
                // Shorter arrays sort first; equal lengths are compared bytewise as signed values,
                // so 0x80 (-128) sorts before 0x01.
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
                if (i4 == i5) {
                    return 0;
                }
                return i4 > i5 ? 1 : -1;
            // Never returns 0 for two complete entries, so a selected entry always sorts first and
            // higher v comes next; entries missing a track group compare equal.
            default:
                TrackDataModel trackDataModel = (TrackDataModel) obj;
                TrackDataModel trackDataModel2 = (TrackDataModel) obj2;
                if (trackDataModel != null && trackDataModel2 != null) {
                    TrackGroup trackGroup = trackDataModel.trackGroup;
                    if (trackGroup != null) {
                        TrackGroup trackGroup2 = trackDataModel2.trackGroup;
                        if (trackGroup2 != null) {
                            return trackDataModel.selected ? -1 : (!trackDataModel2.selected && trackGroup.d[trackDataModel.trackIndex].v > trackGroup2.d[trackDataModel2.trackIndex].v) ? -1 : 1;
                        }
                    }
                }
                return 0;
        }
    }
}
