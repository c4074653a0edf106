package dialogs;

/**
 * A mutable holder: NotationBuilder keeps its shared text in value. The number given at
 * construction is kept as kind.
 */
public final class AppDialogs
{
  public final int kind;
  public Object value = "";

  public AppDialogs(int kind)
  {
    this.kind = kind;
  }
}
