package util.support;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.torteria.tvbox.models.MenuItemDataModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class ViewInflater {
    /**
     * Only the context comes from recycler. The parent and attach flag go straight to inflate, so
     * the view is added to viewGroup only when attachToRoot is true.
     */
    public static View inflateLayout(ViewGroup recycler, int layoutId, ViewGroup viewGroup, boolean attachToRoot) {
        return LayoutInflater.from(recycler.getContext()).inflate(layoutId, viewGroup, attachToRoot);
    }

    /**
     * new StringBuilder(value) throws NullPointerException when value is null, whereas append
     * writes "null" for a null second.
     */
    public static String concatTwoStrings(String value, String second) {
        return new StringBuilder(value).append(second).toString();
    }

    /**
     * Advances the iterator and dereferences the element, so an exhausted iterator throws
     * NoSuchElementException and a null element NullPointerException. Otherwise it returns a new
     * ClassCastException for the caller to throw.
     */
    public static ClassCastException failNextCast(Iterator iterator) {
        iterator.next().getClass();
        return new ClassCastException();
    }

    /**
     * Adds a model built from the current builder, then returns a fresh builder so the caller
     * starts the next item empty.
     */
    public static MenuItemDataModel.Builder addMenuItemAndNewBuilder(MenuItemDataModel.Builder builder, List list) {
        list.add(new MenuItemDataModel(builder));
        return new MenuItemDataModel.Builder();
    }

    /**
     * The fragment goes in through its toString, between value and suffix.
     */
    public static String concatWithFragment(String value, Fragment fragment, String suffix) {
        return new StringBuilder(value).append(fragment).append(suffix).toString();
    }

    public static String concatThreeStrings(String value, String second, String third) {
        return new StringBuilder(value).append(second).append(third).toString();
    }

    public static String concatFourStrings(String value, String second, String third, String fourth) {
        return new StringBuilder(value).append(second).append(third).append(fourth).toString();
    }

    /**
     * Like addMenuItemAndNewBuilder, but the caller keeps using the same builder afterwards.
     */
    public static void addMenuItem(MenuItemDataModel.Builder builder, List list) {
        list.add(new MenuItemDataModel(builder));
    }

    /**
     * Picks the release call by runtime type. A null argument matches no branch and ends in
     * IllegalArgumentException.
     */
    public static void closeResource(AutoCloseable autoCloseable) throws Exception {
        if (autoCloseable instanceof AutoCloseable) {
            autoCloseable.close();
        }else if (autoCloseable instanceof ExecutorService) {
            ExecutorService executorService = (ExecutorService) autoCloseable;
            // The common pool is shared by the whole process, so it is left running.
            if (executorService != ForkJoinPool.commonPool()) {
                boolean terminated = executorService.isTerminated();
                if (!terminated) {
                    executorService.shutdown();
                    boolean interrupted = false;
                    while (!terminated) {
                        try {
                            // Waits in one-day slices; the loop ends only once awaitTermination
                            // reports true.
                            terminated = executorService.awaitTermination((long) 1, TimeUnit.DAYS);
                        } catch (InterruptedException unused) {
                            // The first interrupt escalates to shutdownNow. Later interrupts are
                            // swallowed and the wait goes on.
                            if (!interrupted) {
                                executorService.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    // Restores the interrupt status that catching InterruptedException cleared, so
                    // the caller still sees the interrupt.
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        } else if (autoCloseable instanceof TypedArray) {
            ((TypedArray) autoCloseable).recycle();
        } else if (autoCloseable instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) autoCloseable).release();
        } else if (autoCloseable instanceof MediaDrm) {
            ((MediaDrm) autoCloseable).release();
        } else {
            // Any type not handled above is rejected.
            throw new IllegalArgumentException();
        }
    }
}
