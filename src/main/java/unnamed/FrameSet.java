/*
 * Loads a PNG strip of square frames from the /Gfx/lcdui/ resources and hands out their ARGB
 * pixels one frame at a time, cycling. If loading fails, a 1x1 blank image is used, which gives
 * one frame.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FrameSet
{

  private int[][] frames;
  private int frameIndex;
  int frameSize;

  public static FrameSet load(String name)
  {
    FrameSet result = new FrameSet();

    Image image;
    try
    {
      image = Image.createImage(new StringBuffer().append("/Gfx/lcdui/").append(name).append(".png").toString());
    }
    catch(Exception e)
    {
      image = Image.createImage(1, 1);
    }

    result.decode(image);
    return result;
  }

  // the strip holds square frames side by side, each as tall as the image
  private void decode(Image image)
  {
    // A 96x32 strip gives 96 / 32 = 3 frames; leftover columns narrower than a frame are dropped.
    int count = image.getWidth() / image.getHeight();
    this.frameSize = image.getHeight();
    this.frames = new int[count][this.frameSize * this.frameSize];

    for(int i = 0; i < count; ++i)
    {
      image.getRGB(this.frames[i], 0, this.frameSize, i * this.frameSize, 0, this.frameSize, this.frameSize);
    }

  }

  public final int[] nextFrame()
  {
    // The index starts at 0 and moves on before it is read, so the first call returns frame 1 and
    // wraps to 0 after the last frame.
    this.frameIndex = (this.frameIndex + 1) % this.frames.length;
    return this.frames[this.frameIndex];
  }

  public final int getFrameSize()
  {
    return this.frameSize;
  }
}
