/*
 * Routes failed task completions to an optional failure listener on a caller-supplied executor.
 * The listener check takes a per-instance lock. The static accessors give access to that lock and
 * the listener through a dispatcher reference.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;

import java.util.concurrent.Executor;

public final class FailureDispatcher<ResultT> implements CompletionListener<ResultT> {
    public final Executor executor;
    @Nullable
    public final OnFailureListener failureListener;
    public final Object lock;

    public FailureDispatcher(final Executor executor, final OnFailureListener failureListener) {
        super();
        // A fresh lock per instance, so dispatchers never contend with each other.
        this.lock = new Object();
        this.executor = executor;
        this.failureListener = failureListener;
    }

    public static Object getLock(final FailureDispatcher failureDispatcher) {
        return failureDispatcher.lock;
    }

    public static OnFailureListener getFailureListener(final FailureDispatcher failureDispatcher) {
        return failureDispatcher.failureListener;
    }

    // Only failed tasks are forwarded, and only while a listener is set.
    @Override
    public final void onComplete(final Task<ResultT> task) {
        if (!task.isSuccessful()) {
            synchronized (this.lock) {
                if (this.failureListener == null) {
                    return;
                }
            }
            // The notifier runs on the executor rather than the completing thread, and receives
            // this dispatcher along with the failed task.
            this.executor.execute(new FailureNotifier(this, task));
        }
    }
}
