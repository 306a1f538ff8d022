/*
 * Supplies, on each get, whatever DefaultMediaSourceFactory.g returns for the stored Class and
 * data source factory.
 */
package app.media;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import com.google.common.base.Supplier;

public final class MediaSourceSupplier implements Supplier {
    public final Class type;
    public final DataSource.Factory factory;
    public final int kind;

    public MediaSourceSupplier(Class type, DefaultDataSource.Factory factory, int kind) {
        this.kind = kind;
        this.type = type;
        this.factory = factory;
    }

    @Override
    public final Object get() {
        // Both branches make the same call, so kind 1, kind 0 and any other value return the same
        // result for the same type and factory.
        switch (kind) {
            case 1:
                return DefaultMediaSourceFactory.g(type, factory);
            case 0:
            default:
                return DefaultMediaSourceFactory.g(type, factory);
        }
    }
}
