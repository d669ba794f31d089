/*
 * Thread factory that gives each thread it creates the same fixed name, so executor threads are
 * easy to spot in stack traces.
 */
package app.export.threads;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

    public final String threadName;
    public NamedThreadFactory(String name) {
        this.threadName = name;
    }
    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, threadName);
    }
}
