// Stand-in for media3 ExoPlayerImplInternal.PlaybackInfoUpdate: a incrementPendingOperationAcks.
package u;

public final class B_2 {
    public V_2 playbackInfo;
    public int operationAcks;
    /** Read only by loader.TaskRunnable kind 11: positionDiscontinuity, discontinuityReason, hasPlayWhenReadyChangeReason, playWhenReadyChangeReason. */
    public boolean resetPosition;
    public int position;
    public boolean hasWindow;
    public int window;

    public B_2(V_2 playbackInfo) {
        this.playbackInfo = playbackInfo;
    }

    public void a(int acks) {
        operationAcks += acks;
    }
}
