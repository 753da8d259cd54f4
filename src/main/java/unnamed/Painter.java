/*
 * Draws lines, rectangles, text, gradients and RGB images onto whichever Graphics was set last.
 * setGraphics must be called before any drawing, as GfxImage.getPainter does.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Painter
{

  private Graphics graphics;



  public final void setGraphics(Graphics graphics)
  {
    this.graphics = graphics;
  }

  public final void drawGradient(int fromColor, int toColor, int x, int y, int width, int height, boolean vertical)
  {
    // Colours are 0xRRGGBB, and each channel is pulled out into the range 0 to 255.
    int fromRed = fromColor >> 16 & 255;
    int fromGreen = fromColor >> 8 & 255;
    int fromBlue = fromColor & 255;
    int toRed = toColor >> 16 & 255;
    int toGreen = toColor >> 8 & 255;
    int toBlue = toColor & 255;
    int savedColor = this.graphics.getColor();

    // one horizontal line per row, blending from the first colour to the second
    for(int row = 0; row < height; ++row)
    {
      // ratio starts at 0 on the first row and grows toward 255: with height 4, the rows get 0,
      // 63, 127 and 191.
      int ratio = row * 255 / height;
      int inverse = 255 - ratio;
      // Each weighted sum is at most 255 * 255; shifting right by 8 divides by 256, so black to
      // white at ratio 127 gives 255 * 127 >> 8 = 126.
      int red = toRed * ratio + fromRed * inverse;
      int green = toGreen * ratio + fromGreen * inverse;
      int blue = toBlue * ratio + fromBlue * inverse;
      this.setColor((red >> 8 << 16) + (green >> 8 << 8) + (blue >> 8));
      // Each row is one line from x to x + width, moving down from y.
      this.drawLine(x, row + y, x + width, row + y);
    }

    // Puts back the colour that was in use before the gradient.
    this.setColor(savedColor);
  }

  public final void drawRect(int x, int y, int width, int height)
  {
    this.graphics.drawRect(x, y, width, height);
  }

  public final void drawLine(int x1, int y1, int x2, int y2)
  {
    this.graphics.drawLine(x1, y1, x2, y2);
  }

  public final void drawText(String text, int x, int y)
  {
    this.graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
  }

  public final void setColor(int color)
  {
    this.graphics.setColor(color);
  }

  public final void fillRect(int x, int y, int width, int height)
  {
    this.graphics.fillRect(x, y, width, height);
  }

  public final void drawImage(GfxImage image, int x, int y)
  {
    // Copies the image's pixels on every call and draws them with alpha processing on.
    this.graphics.drawRGB(image.getPixels(), 0, image.getWidth(), x, y, image.getWidth(), image.getHeight(), true);
  }

  public final void drawFrame(FrameSet frames, int x, int y)
  {
    // Each call advances the frame set, so drawing it once per paint plays the animation.
    this.graphics.drawRGB(frames.nextFrame(), 0, frames.frameSize, x, y, frames.frameSize, frames.frameSize, true);
  }
}
