package com.quarilix.objects.java;

/**
* This class is a simple tree node wrapper for a String key.
*/
final class StringValue extends TreeNode
{
  private String value;

  StringValue(final String value)
  {
    this.value = value;
  }

  @Override
  public final int compareKey(final Object key)
  {
    // Throws ClassCastException when the key is not a String and NullPointerException when the
    // value is null.
    return this.value.compareTo((String)key);
  }

  @Override
  public final Object getKey()
  {
    return this.value;
  }

  @Override
  public final String toString()
  {
    return this.value;
  }
}
