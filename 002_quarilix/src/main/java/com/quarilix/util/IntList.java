/*
 * A growable list of primitive ints. `values` holds the data, `capacity` tracks its length, and
 * `elementCount` is the used prefix. Storage grows in steps of 16.
 */
package com.quarilix.util;

public class IntList implements Cloneable
  {
  private static final int INITIAL_CAPACITY = 16;
  
  private int [] values;
  private int capacity;
  private int elementCount;

  public IntList()
    {
    values = new int [INITIAL_CAPACITY];
    capacity = INITIAL_CAPACITY;
    elementCount = 0;
    }
  
  public int get(int index)
    {
    // Not checked against `elementCount`. An index between size and capacity returns zero or a
    // leftover value.
    return values[index];
    }
  
  public int size()
    {
    return elementCount;
    }
  
  private void ensureCapacity(int newCapacity)
    {
    if (newCapacity <= capacity)
      return;
    // Capacity rises in multiples of 16: at capacity 16, a need of 17 gives 32. Only the used
    // prefix is copied.
    while (newCapacity > capacity)
      capacity += INITIAL_CAPACITY;
    int [] newValues = new int [capacity];
    System.arraycopy(values, 0, newValues, 0, elementCount);
    values = newValues;
    }
  
  public void add(int value)
    {
    ensureCapacity(elementCount+1);
    values[elementCount] = value;
    ++elementCount;
    }
  
  public void insert(int value, int index)
    {
    ensureCapacity(elementCount+1);
    // Shifts from the end toward `index` so no value is overwritten before it moves. `index` must
    // be in 0..size.
    for (int i=elementCount; i>index; --i)
      values[i] = values[i-1];
    values[index] = value;
    ++elementCount;
    }
  
  public void set(int value, int index)
    {
    // Setting past the end extends the size. For example, size 2 then `set(7,5)` gives size 6, and
    // slots 2..4 hold zero or whatever the array already held there.
    if (index >= elementCount)
      {
      ensureCapacity(index+1);
      elementCount = index + 1;
      }
    ensureCapacity(index);
    values[index] = value;
    }
  
  public int indexOf(int value)
    {
    for (int i=0; i<elementCount; ++i)
      {
      if (value==values[i])
        return i;
      }
    return -1;
    }
  
  public int removeAt(int index)
    {
    // Only the upper bound is checked here; a negative index fails on the array access instead.
    if (index>=elementCount)
      throw new ArrayIndexOutOfBoundsException("Index="+index+", size="+elementCount);
    int value = values[index];
    for (int i=index; i<elementCount-1; ++i)
      values[i] = values[i+1];
    --elementCount;
    return value;
    }
  
  public Object clone()
    {
    try
      {
      IntList clone = (IntList)super.clone();
      // A fresh array of the same capacity, so the clone and the original never share storage.
      clone.values = new int [this.capacity];
      System.arraycopy(values, 0, clone.values, 0, this.elementCount);
      return clone;
      }
    catch (CloneNotSupportedException ex)
      {
      // we're Cloneable, so this is impossible
      throw new InternalError();
      }
    }
  }
