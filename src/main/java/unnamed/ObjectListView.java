/*
 * Wraps another ObjectList and forwards getItem, addItem and removeItem to it; every other member
 * is inherited and works on the view's own fields.
 */
package unnamed;

public final class ObjectListView extends ObjectList
{

  private ObjectList target;

  public ObjectListView(ObjectList target)
  {
    this.target = target;
  }

  public final Object getItem(int index)
  {
    return this.target.getItem(index);
  }

  public final void removeItem(int index)
  {
    this.target.removeItem(index);
  }

  public final void addItem(Object item)
  {
    this.target.addItem(item);
  }
}
