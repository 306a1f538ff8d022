package app.util;

import androidx.media3.common.FlagSet;
import androidx.media3.common.Format;
import androidx.media3.common.Label;
import androidx.media3.common.Player;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.paging.PagingSource;

import com.google.common.base.Function;

/**
 * One class stands in for several callback types; arg selects which behavior apply and c carry
 * out.
 */
public final class ListenerDispatcher implements Function, ListenerSet.Event, io.reactivex.rxjava3.functions.Function, ListenerSet.IterationFinishedEvent {
    public final int arg;

    public ListenerDispatcher(int arg) {
        this.arg = arg;
    }

    @Override
    public Object apply(Object clock) {
        // arg 0 formats a Label as "a: b", arg 1 wraps a Clock in a DefaultAnalyticsCollector, and
        // any other value wraps the input as a paging load error.
        int i = this.arg;
        if (i == 0) {
            Label label = (Label) clock;
            // The value is read only into a local and has no effect on the result.
            int i2 = Format.O;
            return label.a + ": " + label.b;
        }
        if (i != 1) {
            return new PagingSource.LoadResult.Error((Throwable) clock);
        }
        return new DefaultAnalyticsCollector((Clock) clock);
    }

    @Override
    public void b(Object obj, FlagSet flagSet) {
        // The iteration-finished callback only casts its argument, so a wrong listener type fails
        // here with ClassCastException.
        AnalyticsListener listener = (AnalyticsListener) obj;
    }

    @Override
    public void c(Object obj) {
        // Only arg 2 calls into the player listener; every other value, including 3, 18 and any
        // unlisted one, just casts to AnalyticsListener.
        switch (this.arg) {
            case 2:
                ((Player.Listener) obj).B();
                break;
            case 3:
            case 18:
            default:
                ((AnalyticsListener) obj).getClass();
                break;
            case 4:
                ((AnalyticsListener) obj).getClass();
                break;
            case 5:
                ((AnalyticsListener) obj).getClass();
                break;
            case 6:
                ((AnalyticsListener) obj).getClass();
                break;
            case 7:
                ((AnalyticsListener) obj).getClass();
                break;
            case 8:
                ((AnalyticsListener) obj).getClass();
                break;
            case 9:
                ((AnalyticsListener) obj).getClass();
                break;
            case 10:
                ((AnalyticsListener) obj).getClass();
                break;
            case 11:
                ((AnalyticsListener) obj).getClass();
                break;
            case 12:
                ((AnalyticsListener) obj).getClass();
                break;
            case 13:
                ((AnalyticsListener) obj).getClass();
                break;
            case 14:
                ((AnalyticsListener) obj).getClass();
                break;
            case 15:
                ((AnalyticsListener) obj).getClass();
                break;
            case 16:
                ((AnalyticsListener) obj).getClass();
                break;
            case 17:
                ((AnalyticsListener) obj).getClass();
                break;
            case 19:
                ((AnalyticsListener) obj).getClass();
                break;
            case 20:
                ((AnalyticsListener) obj).getClass();
                break;
            case 21:
                ((AnalyticsListener) obj).getClass();
                break;
            case 22:
                ((AnalyticsListener) obj).getClass();
                break;
            case 23:
                ((AnalyticsListener) obj).getClass();
                break;
            case 24:
                ((AnalyticsListener) obj).getClass();
                break;
            case 25:
                ((AnalyticsListener) obj).getClass();
                break;
            case 26:
                ((AnalyticsListener) obj).getClass();
                break;
            case 27:
                ((AnalyticsListener) obj).getClass();
                break;
            case 28:
                ((AnalyticsListener) obj).getClass();
                break;
        }
    }
}
