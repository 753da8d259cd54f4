/*
 * Shows a loading screen with a centred logo, a status line, a spinner frame near the bottom, a
 * progress bar with a moving shimmer, and an optional busy image in the space left over. The
 * setters store state and call refreshAll to redraw. The constructor registers the screen as its
 * own painter, so every redraw runs paint. Each image that is null is skipped when drawing.
 */
package solmenix;

public final class LoadingScreen extends unnamed.BaseScreen implements unnamed.ScreenPainter {
  private String message = "";
  private int maxProgress = 2;
  private int progress = 2;
  private unnamed.GfxImage logo;
  private unnamed.FrameSet spinner;
  private unnamed.GfxImage busyImage = null;
  private long lastFrameTime = System.currentTimeMillis();
  private int frame;

  public final void setMessage(String text) {
    this.message = text;
    this.busyImage = null;
  }

  public LoadingScreen(App app) {
    super("");
    try {
      this.logo = unnamed.GfxImage.load("logo");
      this.spinner = unnamed.FrameSet.load("spinner");
      // A load failure is swallowed. Because all three loads share one try, a failure on the logo
      // also leaves the spinner and busy image unloaded.
      this.busyImage = unnamed.GfxImage.load("busy");
    } catch (Exception e) {
    }
    this.setPainter(this);
  }

  public final boolean setBusyImage(byte[] data) {
    try {
      // A decode failure leaves busyImage null, so the method returns false and paint draws no
      // busy image.
      this.busyImage = unnamed.GfxImage.createFromBytes(data, 0, data.length);
      this.refreshAll();
    } catch (Exception e) {
      this.busyImage = null;
    }
    return this.busyImage != null;
  }

  public final void setProgress(int current, int total) {
    // The bar is always scaled against 35 steps. For example, current 7 fills about a fifth of it.
    this.maxProgress = 35;
    this.progress = current;
    this.refreshAll();
  }

  public final boolean animate() {
    return true;
  }

  public final int busyAreaHeight() {
    // The space for the busy image is the height minus 40, minus the logo block (10 plus the logo
    // plus one font line) and the spinner block (10 plus the frame size).
    int contentHeight = this.getHeight() - 40;
    int busyHeight = 0;
    if (this.logo != null) {
      busyHeight = 10 + this.logo.getHeight();
      busyHeight += unnamed.TextMetrics.getFontHeight();
    }
    if (this.spinner != null) {
      busyHeight += 10 + this.spinner.getFrameSize();
    }
    return contentHeight - busyHeight;
  }

  public final void paint(unnamed.Painter g, unnamed.Counter clip) {
    int y = 10;
    if (this.logo != null) {
      g.drawImage(this.logo, (this.getWidth() >> 1) - (this.logo.getWidth() >> 1), y);
      y += this.logo.getHeight();
    }
    String text = "...Please Wait...";
    if (this.message.length() > 0) {
      text = this.message;
    }
    g.setColor(12632256);
    g.drawText(text, (this.getWidth() >> 1) - (new unnamed.TextMetrics().measureText(text) >> 1), y);
    if (this.spinner != null) {
      y = this.getHeight() - (30 + this.spinner.getFrameSize());
      g.drawFrame(this.spinner, (this.getWidth() >> 1) - (this.spinner.getFrameSize() >> 1), y);
    }
    int barY = this.getHeight();
    // The bar starts 10 pixels right of clip.getCount() and spans the width minus 20, sitting 20
    // pixels above the bottom.
    int barX = clip.getCount() + 10;
    int xStart = 0;
    int barLen = this.getWidth() - 20;
    int yPos = barY - 20;
    g.setColor(12632256);
    g.drawRect(barX, yPos, barLen, 10);
    g.setColor(8563635);
    // For example, with barLen 200 and progress 7 of 35, 199*7/35 gives 39. The clamps keep at
    // least 1 pixel filled and stop the fill before the right border.
    int xEnd = (barLen - 1) * this.progress / this.maxProgress;
    if (xEnd < 1) {
      xEnd = 1;
    }
    if (xEnd > barLen - 1) {
      xEnd = barLen - 2;
    }
    g.fillRect(barX + 1, yPos + 1, xEnd, 9);
    // advance the shimmer by 4 pixels for every 40 ms that passed
    if (System.currentTimeMillis() - this.lastFrameTime > 40) {
      // For example, 100 ms elapsed gives 100/40 = 2, shifted left by 2 to an 8-pixel step. The
      // modulo by xEnd keeps the shimmer start inside the filled part.
      int step = (int) ((System.currentTimeMillis() - this.lastFrameTime) / 40) << 2;
      if (xEnd > 0) {
        this.frame = (this.frame + step) % xEnd;
      } else {
        this.frame = 0;
      }
      this.lastFrameTime = System.currentTimeMillis();
    }
    int anim = this.frame;
    // Draws 30 one-pixel columns whose colour blends from (130,171,179) at the ends to
    // (194,235,243) at column 15. Each column moves one pixel and wraps within xEnd, so the band
    // never leaves the fill.
    for (int i = 0; i < 30; ++i) {
      int phase = i < 15 ? i : 30 - i;
      int a = 15 - phase;
      int red = (phase * 194 + a * 130) / 15;
      int green = (phase * 235 + a * 171) / 15;
      int blue = (phase * 243 + a * 179) / 15;
      int color = (red << 16) | (green << 8) | blue;
      g.setColor(color);
      g.drawLine(anim + barX + 1, yPos + 1, anim + barX + 1, yPos + 10 - 1);
      anim = (anim + 1) % xEnd;
    }
    int textHeight = unnamed.TextMetrics.getFontHeight();
    // The busy area begins below the status line and, when present, the logo block. The image is
    // centred vertically within the height that busyAreaHeight returns.
    int busyY = 10 + textHeight;
    if (this.logo != null) {
      busyY += 10 + this.logo.getHeight();
    }
    if (this.busyImage != null) {
      int contentHeight = this.busyAreaHeight();
      int imageX = (this.getWidth() >> 1) - (this.busyImage.getWidth() >> 1);
      int imageY = busyY + ((contentHeight >> 1) - (this.busyImage.getHeight() >> 1));
      g.drawImage(this.busyImage, imageX, imageY);
    }
  }
}
