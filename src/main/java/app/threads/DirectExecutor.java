/*
 * No thread or queue: the command finishes, or throws to the caller, before execute returns.
 */
package app.threads;

import java.util.concurrent.Executor;

/**
 * Runs the command on the caller's thread before execute returns.
 */
public final class DirectExecutor implements Executor {

    @Override
    public final void execute(Runnable command) {
        command.run();
    }
}
