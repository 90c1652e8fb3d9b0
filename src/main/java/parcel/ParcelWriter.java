/*
 * Writes size-prefixed keyed entries into a Parcel and scans a region of it for a key. Writing and
 * scanning keep separate cursors: beginEntry works at the Parcel's own data position, while
 * seekKey moves position from start toward end, hopping by each stored size. fork opens a nested
 * writer at the current data position that shares the three key tables.
 */
package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import collection.KeyTable;

/**
 * Parcel-backed cursor that writes and seeks keyed entries.
 *
 * Every entry is written as {@code [size:int][index:int][body...]}, and its
 * absolute start offset is remembered by index so its size can be
 * back-patched. The entry size is not known until the body is written, so it
 * is back-patched when the next entry begins.
 */
public final class ParcelWriter extends ParcelBase {

  public final Parcel parcel;
  public final String prefix;
  /**
   * start and end bound the region that seekKey scans, and position begins at start.
   */
  public final int start;
  public final int end;
  /** Parcel offset where the next keyed entry begins. */
  public int position;

  /** Key whose entry size is still to be back-patched. -1 when none. */
  public int lastKey = -1;
  /** Key of the entry last read by {@link #seekKey(int)}. -1 before the first read. */
  public int currentKey = -1;
  /** start offset of each keyed entry written so far, for back-patching sizes. */
  public final SparseIntArray offsets = new SparseIntArray();

  public ParcelWriter(Parcel parcel, int start, int end, String prefix, KeyTable keys, KeyTable values,
      KeyTable marks) {
    super(keys, values, marks);
    this.parcel = parcel;
    this.start = start;
    this.end = end;
    this.position = start;
    this.prefix = prefix;
  }

  public ParcelWriter(Parcel parcel) {
    this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
        new KeyTable(), new KeyTable(), new KeyTable());
  }

  @Override
  public final ParcelWriter fork() {
    // If this writer has not scanned past start, the fork keeps this writer's end; otherwise its
    // end is where this scan stopped.
    return new ParcelWriter(parcel, parcel.dataPosition(),
        position == start ? end : position, prefix + "  ", keys, values, marks);
  }

  /** Begin writing the entry for {@code key}, closing the previous one first. */
  @Override
  public final void beginEntry(int key) {
    if (lastKey >= 0) {
      // Back-patch the size of the previous entry now that its body is written.
      int entryStart = offsets.get(lastKey);
      int cursor = parcel.dataPosition();
      parcel.setDataPosition(entryStart);
      // The size includes the 8-byte header: an entry begun at 100 with the cursor at 140 gets 40,
      // which is exactly the step seekKey adds to reach the next entry.
      parcel.writeInt(cursor - entryStart);
      parcel.setDataPosition(cursor);
    }
    lastKey = key;
    // A repeated key overwrites its earlier offset.
    offsets.put(key, parcel.dataPosition());
    parcel.writeInt(0); // size, back-patched when the next entry begins
    parcel.writeInt(key);
  }

  @Override
  public final boolean seekKey(int target) {
    while (position < end && currentKey != target) {
      // Lexicographic key order, so iteration can stop early.
      if (String.valueOf(currentKey).compareTo(String.valueOf(target)) > 0) {
        // Comparing decimal strings, currentKey 3 against target 12 gives "3" after "12", so the
        // scan stops; the initial -1 sorts before any non-negative key.
        return false;
      }
      parcel.setDataPosition(position);
      int blockSize = parcel.readInt();
      currentKey = parcel.readInt();
      position += blockSize;
    }
    return currentKey == target;
  }

}
