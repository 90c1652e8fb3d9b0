/*
 * Reports a NovaPlayer stream that could not be opened (action 0: the data source was refused) or
 * started (action 1) through fail, but only while its generation is still the engine's
 * generation, so a failure of a replaced stream reports nothing.
 */
package app.playback;

public final class FailTask implements Runnable {
    public final int generation;
    public final NovaPlayer engine;
    public final Throwable error;
    public final int action;

    public FailTask(int generation, NovaPlayer engine, Throwable error, int action) {
        this.generation = generation;
        this.engine = engine;
        this.error = error;
        this.action = action;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.generation == this.engine.generation) {
            this.engine.fail(this.action == 0 ? "Could not open this stream" : "Playback error", this.error.toString());
        }
    }
}
