package unnamed;

/**
 * Draws a screen that has no items on its full-screen canvas.
 */
public interface ScreenPainter
{
  void paint(Painter g, Counter clip);
}
