package solmenix;

/**
 * Plain field holder; the constructors keep no reference to the owner.
 */
final class PeerInfo {
    public byte hops;
    public byte flags;
    public byte type;
    public String label;

    private PeerInfo(BrowseScreen owner, byte unused) {
    }

    PeerInfo(BrowseScreen owner) {
        this(owner, (byte) 0);
    }
}
