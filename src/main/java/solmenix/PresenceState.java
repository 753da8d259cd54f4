/*
 * Holds presence values and turns them into a SyncRecord. The record gets blank defaults, and the
 * values are copied over only when the copy test passes.
 */
package solmenix;

public final class PresenceState {
  public int level;
  public long expiry;
  public int flags;
  public int status;
  private long lastUpdate = 0L;
  public int mask = 1048575;

  public final SyncRecord toState() {
    SyncRecord state = new SyncRecord();
    state.receivedAt = 0L;
    state.sequence = -1;
    state.name = "";
    state.label = "";

    // copy the values only while they are set and still fresh (within 300 s)
    if ((this.level > 0
        || state.mask > this.mask)
        && this.mask > 0
        && Math.abs(this.expiry - System.currentTimeMillis() / 1000L) < 300L) {
      // expiry counts seconds. For example, expiry 1000 passes only while the clock reads between
      // 701 and 1299 seconds.
      state.receivedAt = this.expiry;
      state.sequence = this.level;
      state.page = this.flags;
      state.state = this.status;
      state.mask = this.mask;
    }

    return state;
  }
}
