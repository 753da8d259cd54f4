package solmenix;

public final class ProfileRecord extends BaseMessage {
  public long sentAt;
  public String text;
  public boolean flagged;
  public boolean selected;
  public boolean hidden;
  public byte tier;
  public String note;

  /**
   * The key joins shortTime plus 124 with the sender address, so records with equal time and sender
   * get equal keys.
   */
  public final String buildKey() {
    return new StringBuffer().append(this.shortTime + 124).append(this.senderAddress).toString();
  }

  public final String toString() {
    return new StringBuffer().append(this.sentAt).append(",").append(this.text).toString();
  }

  /**
   * Expects "sentAt,text", the form toString writes. Only the first comma splits, so text may
   * hold commas. Input without a comma throws.
   */
  public final void parse(String data) {
    int comma = data.indexOf(",");
    this.sentAt = Long.parseLong(data.substring(0, comma));
    this.text = data.substring(comma + 1);
  }

  public final void parseRecord(String data) {
    // Shorter input is ignored and leaves every field, including read, unchanged.
    if (data.length() < 14) {
      return;
    }

    this.read = true;
    // two header characters, each an index into the alphabet below
    this.kind = (byte) "AaB1bCc2DdE3eFf4GgH5hIi6JjK7kLl8MmN9nOo0PpQqRrSsT[tUuVvWwXxYy]Zz".indexOf(data.substring(0, 1));
    byte parts = (byte) "AaB1bCc2DdE3eFf4GgH5hIi6JjK7kLl8MmN9nOo0PpQqRrSsT[tUuVvWwXxYy]Zz".indexOf(data.substring(1, 2));

    // Pads relayedBy so index parts exists. A header character outside the alphabet gives -1 and adds
    // nothing.
    while (this.relayedBy.size() <= parts) {
      this.relayedBy.addElement("");
    }

    // comma separated fields; the sender's profile ends with '}'
    data = data.substring(2);
    int comma1 = data.indexOf(",");
    this.recipient = data.substring(0, comma1);
    data = data.substring(comma1 + 1);
    int comma2 = data.indexOf(",");
    this.shortTime = Codec.parseTime(data.substring(0, comma2));
    data = data.substring(comma2 + 1);
    int comma3 = data.indexOf(",");
    this.senderAddress = data.substring(0, comma3);
    data = data.substring(comma3 + 1);
    int brace = data.indexOf('}');
    // The profile keeps its closing brace. What follows goes to parse.
    this.senderProfile = data.substring(0, brace + 1);
    data = data.substring(brace + 1);
    this.parse(data);
  }
}
