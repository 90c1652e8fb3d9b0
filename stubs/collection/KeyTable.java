/*
 * Compile-only stand-in for androidx.collection's ArrayMap (androidx is not served here), used only
 * by parcel.ParcelWriter, which nothing here constructs.
 */
package collection;

public class KeyTable {
}
