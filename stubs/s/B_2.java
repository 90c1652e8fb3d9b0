// Stand-in for media3 TransferListener.
package s;

public interface B_2 {
}
