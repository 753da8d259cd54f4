package solmenix;

/**
 * Listener that a SelectList keeps; selection changes are read back with getSelection.
 */
public interface SelectionListener {
}
