/*
 * Holds an integer count, starting at zero, that is read through getCount.
 */
package unnamed;

public final class Counter
{

  private int count = 0;

  public final int getCount()
  {
    return this.count;
  }

  public Counter(int x, int y, int width, int height)
  {
  }
}
