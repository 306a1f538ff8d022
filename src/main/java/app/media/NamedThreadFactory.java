/*
 * Names every thread it creates with the stored name. priorityMode 0 leaves the priority as
 * inherited from the creating thread. Any other mode raises each thread to priority 10, which is
 * Thread.MAX_PRIORITY.
 */
package app.media;

import androidx.media3.common.util.Util;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int priorityMode;
    public final String threadName;

    public NamedThreadFactory(String str, int i) {
        this.priorityMode = i;
        this.threadName = str;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        switch (this.priorityMode) {
            case 0:
                String str = this.threadName;
                int i = Util.SDK_INT;
                return new Thread(runnable, str);
            default:
                // Any nonzero mode takes this branch, including negative values.
                Thread thread = new Thread(runnable, this.threadName);
                thread.setPriority(10);
                return thread;
        }
    }
}
