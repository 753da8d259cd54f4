package solmenix;

/**
 * Plain field holder; the constructors keep no reference to the owner.
 */
final class PeerInfo {
    public byte gender;
    public byte relation;
    public byte mood;
    public String label;

    private PeerInfo(BrowseScreen owner, byte unused) {
    }

    PeerInfo(BrowseScreen owner) {
        this(owner, (byte) 0);
    }
}
