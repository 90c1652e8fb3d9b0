/*
 * Compile-only stand-in for androidx.versionedparcelable's VersionedParcel (androidx is not served
 * here), the base of parcel.ParcelWriter, which nothing here constructs.
 */
package parcel;

import collection.KeyTable;

public abstract class ParcelBase {
  public final KeyTable keys;
  public final KeyTable values;
  public final KeyTable marks;

  public ParcelBase(KeyTable keys, KeyTable values, KeyTable marks) {
    this.keys = keys;
    this.values = values;
    this.marks = marks;
  }

  public abstract ParcelBase fork();

  public abstract void beginEntry(int key);

  public abstract boolean seekKey(int key);
}
