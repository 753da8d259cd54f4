package unnamed;

/**
 * Listener that AlertScreen.showDialog accepts; the dialog blocks instead of calling it.
 */
public interface AlertCallback
{
}
