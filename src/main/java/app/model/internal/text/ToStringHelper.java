/*
 * Each add appends "name=value" in call order and returns the helper so calls chain; a null value
 * prints as name=null, and with no fields added toString gives just "SimpleName{}".
 */
package app.model.internal.text;

import java.util.StringJoiner;

/** Builds "SimpleName{field=value, ...}" from the fields added in order. */
public final class ToStringHelper
{

  private final StringJoiner fields;

  public ToStringHelper(Object instance, Void unused)
  {
    fields = new StringJoiner(", ", instance.getClass().getSimpleName() + "{", "}");
  }

  public ToStringHelper add(String name, Object value)
  {
    fields.add(name + "=" + value);
    return this;
  }

  @Override
  public String toString()
  {
    return fields.toString();
  }
}
