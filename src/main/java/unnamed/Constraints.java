package unnamed;

/**
 * Style placeholder; the screens create it but draw with lcdui defaults.
 */
public final class Constraints
{
}
