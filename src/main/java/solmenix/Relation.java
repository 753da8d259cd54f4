package solmenix;

/**
 * One MoMate or MoFoe: the address (key) and the profile text (value).
 */
final class Relation {
    String key;
    String value;
}
