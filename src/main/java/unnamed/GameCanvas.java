/*
 * Canvas that clears its area and paints a BaseScreen, and on any key release calls activateFirst
 * on that screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends Canvas
{

  private final BaseScreen screen;
  private boolean painting;

  GameCanvas(BaseScreen screen)
  {
    this.screen = screen;
    this.painting = false;
  }

  public final void paint(Graphics graphics)
  {
    // painting is set only inside the synchronized block, so a paint that starts while another is
    // under way returns without drawing.
    if(!this.painting)
    {
      synchronized(this)
      {
        this.painting = true;
        // Fills a fixed area from the origin in the current colour, covering earlier output before
        // the screen draws.
        graphics.fillRect(0, 0, 1000, 1000);
        BaseScreen.paintTo(this.screen, graphics);
        this.painting = false;
      }
    }
  }

  protected final void keyReleased(int keyCode)
  {
    this.screen.activateFirst();
  }
}
