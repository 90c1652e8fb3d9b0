/*
 * Runnable that calls releaseTile on owner for indices 0 to 3. Both switch branches do the same
 * thing, so the result does not depend on mode.
 */
package app.playback;

public final class RepeatTask implements Runnable {

    /**
     * Read only by the switch in run.
     */
    public final int mode;
    public final TileController owner;
    @Override
    public void run() {
        switch (mode) {
            case 0: {
                final int count = 4;
                for (int i1 = 0; i1 < count; i1++ )
                    owner.releaseTile(i1);
                break;
            }
            default: {
                final int count = 4;
                for (int i1 = 0; i1 < count; i1++ )
                    owner.releaseTile(i1);
                break;
            }
        }
    }

    public RepeatTask( final TileController owner, int mode ) {
        this.mode = mode;
        this.owner = owner;
    }

}
