/*
 * Wraps an lcdui Image made by loading a PNG from /Gfx/lcdui/, as a blank image, from bytes, or
 * from an existing Image. It offers cropping, pixel export and drawing on the image through one
 * reused Painter.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class GfxImage
{

  private Image image;
  private Painter painter;


  public final GfxImage crop(int x, int y, int width, int height)
  {

    // Width is cut back so the crop ends at the right edge: for an image 100 wide, x 80 with width
    // 40 gives width 20.
    if(x + width > this.image.getWidth())
    {
      width = this.image.getWidth() - x;
    }

    // Height is capped at the image height, since rows start at the top.
    if(height > this.image.getHeight())
    {
      height = this.image.getHeight();
    }

    // A negative x moves the start to column 0 and shortens width by the same amount: x -10 with
    // width 30 gives x 0, width 20.
    if(x < 0)
    {
      width += x;
      x = 0;
    }

    // rows are always taken from the top of the source image
    int[] pixels = new int[width * height];
    this.image.getRGB(pixels, 0, width, x, 0, width, height);
    GfxImage cropped = new GfxImage();
    // The copy keeps alpha, and the new GfxImage has no Painter until getPainter is called.
    cropped.image = Image.createRGBImage(pixels, width, height, true);
    return cropped;
  }
  public final int[] getPixels()
  {
    // Returns a new ARGB array, row by row, with a scan length equal to the image width.
    int[] pixels = new int[this.image.getWidth() * this.image.getHeight()];
    this.image.getRGB(pixels, 0, this.image.getWidth(), 0, 0, this.image.getWidth(), this.image.getHeight());
    return pixels;
  }

  public static GfxImage load(String name)
  {
    GfxImage result = new GfxImage();

    try
    {
      result.image = Image.createImage(new StringBuffer().append("/Gfx/lcdui/").append(name).append(".png").toString());
    }
    catch(Exception e)
    {
      // A missing or unreadable resource gives a blank 1x1 mutable image instead of an exception.
      result.image = Image.createImage(1, 1);
    }

    return result;
  }

  public static GfxImage createBlank(int width, int height)
  {
    GfxImage result = new GfxImage();
    result.image = Image.createImage(width, height);
    return result;
  }

  public static GfxImage createFromBytes(byte[] data, int offset, int length)
  {
    GfxImage result = new GfxImage();
    result.image = Image.createImage(data, offset, length);
    return result;
  }

  public static GfxImage wrap(Image source)
  {
    GfxImage result = new GfxImage();
    result.image = source;
    return result;
  }

  public final int getWidth()
  {
    return this.image.getWidth();
  }

  public final int getHeight()
  {
    return this.image.getHeight();
  }

  public final Image getImage()
  {
    return this.image;
  }

  public final Painter getPainter()
  {
    // The Painter is made once and pointed at a new Graphics on each call. getGraphics works only
    // on mutable images, such as those from createBlank or the fallback in load.
    if(this.painter == null)
    {
      this.painter = new Painter();
    }

    this.painter.setGraphics(this.image.getGraphics());
    return this.painter;
  }
}
