// A piece of database work with start and finish steps, run in order on the calling thread.
package sdk.ads.kit.core.tasks;

public abstract class DbTask<P, R> {

    public abstract R doWork(P param);

    public abstract void onStart();

    public abstract void onFinish();

    /**
     * Runs onStart, doWork (with no parameter) and onFinish, and returns what doWork returned.
     */
    public R execute() {
        onStart();
        R result = doWork(null);
        onFinish();
        return result;
    }
}
