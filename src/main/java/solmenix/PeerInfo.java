package solmenix;

/**
 * Plain field holder; the constructor keeps no reference to the owner.
 */
final class PeerInfo {
    public byte gender;
    public byte relation;
    public byte mood;
    public String label;

    PeerInfo(BrowseScreen owner) {
    }
}
