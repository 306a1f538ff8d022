package util.support;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.torteria.tvbox.models.MenuItemDataModel;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class ViewInflater {
    public static View inflateLayout(ViewGroup recycler, int layoutId, ViewGroup viewGroup, boolean attachToRoot) {
        // Inflation uses recycler's context, while viewGroup is the parent; with attachToRoot true
        // the result is viewGroup, not the inflated layout.
        return LayoutInflater.from(recycler.getContext()).inflate(layoutId, viewGroup, attachToRoot);
    }

    public static FieldDescriptor withProtobufAnnotation(AtProtobuf atProtobuf, FieldDescriptor.Builder builder) {
        Annotation annotation = atProtobuf.build();
        // The map is created lazily; the annotation is keyed by its type, so a later one of the
        // same type replaces it.
        if (builder.b == null) {
            builder.b = new HashMap();
        }
        builder.b.put(annotation.annotationType(), annotation);
        // The descriptor gets an unmodifiable copy, so later changes to the builder's map don't
        // reach it.
        return new FieldDescriptor(builder.a,
                builder.b == null ? Collections.EMPTY_MAP : Collections.unmodifiableMap(new HashMap(builder.b)));
    }

    public static String concatTwoStrings(String value, String second) {
        // A null first string throws NullPointerException; a null second one is appended as
        // "null".
        return new StringBuilder(value).append(second).toString();
    }

    /**
     * Consumes one element and returns the exception without throwing it; a null element or an
     * exhausted iterator throws first.
     */
    public static ClassCastException failNextCast(Iterator iterator) {
        iterator.next().getClass();
        return new ClassCastException();
    }

    public static MenuItemDataModel.Builder addMenuItemAndNewBuilder(MenuItemDataModel.Builder builder, ArrayList list) {
        list.add(new MenuItemDataModel(builder));
        // Returns a fresh builder for the next item.
        return new MenuItemDataModel.Builder();
    }

    public static String appendRecyclerViewState(RecyclerView recycler, StringBuilder sb) {
        // sb is modified in place before its text is returned.
        sb.append(recycler.C());
        return sb.toString();
    }

    public static String concatWithFragment(String value, Fragment fragment, String suffix) {
        return new StringBuilder(value).append(fragment).append(suffix).toString();
    }

    public static String concatThreeStrings(String value, String second, String third) {
        return new StringBuilder(value).append(second).append(third).toString();
    }

    public static String concatFourStrings(String value, String second, String third, String fourth) {
        return new StringBuilder(value).append(second).append(third).append(fourth).toString();
    }

    public static void addMenuItem(MenuItemDataModel.Builder builder, ArrayList list) {
        list.add(new MenuItemDataModel(builder));
    }

    public static void closeResource(AutoCloseable autoCloseable) throws Exception {
        if (autoCloseable instanceof AutoCloseable) {
            autoCloseable.close();
        }else if (autoCloseable instanceof ExecutorService) {
            ExecutorService executorService = (ExecutorService) autoCloseable;
            // The common pool is shared and cannot be shut down, so it is left alone.
            if (executorService != ForkJoinPool.commonPool()) {
                boolean terminated = executorService.isTerminated();
                if (!terminated) {
                    executorService.shutdown();
                    boolean interrupted = false;
                    while (!terminated) {
                        try {
                            // Waits in one-day slices, so there is no overall time limit.
                            terminated = executorService.awaitTermination((long) 1, TimeUnit.DAYS);
                        } catch (InterruptedException unused) {
                            if (!interrupted) {
                                // Only the first interrupt triggers shutdownNow; waiting then
                                // continues.
                                executorService.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    if (interrupted) {
                        // Restores the interrupt status caught above so callers still see it.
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
            // A null argument matches no branch and ends here.
            throw new IllegalArgumentException();
        }
    }
}
