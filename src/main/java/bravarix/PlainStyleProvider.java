/*
 * Style provider that gives every source the default label style.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

class PlainStyleProvider implements StyleProvider
{
  @Override
  @NotNull
  public LabelStyle getStyle( @NotNull CommitSource source )
  {
    return LabelStyle.DEFAULT;
  }
}
