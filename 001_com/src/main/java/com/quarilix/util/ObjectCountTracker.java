package com.quarilix.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * This class provides the set of static methods implementing
 * debugging object count tracking facilities. Such facilities
 * allow users to track the instance count of every class derived
 * from NdBaseObject and to dump the current counts.
 *
 */

public final class ObjectCountTracker
{
  /**
   * Maps each concrete Class to an Integer count of its live registered instances. Keys are never
   * removed, so a class stays listed at count 0.
   */
  private static Hashtable instanceCounts = new Hashtable();
  private static Hashtable previousCounts = null;
  private static int finalizedCount = 0;

  /**
   * Counts by the runtime class, so subclasses are tracked separately from their base. Not
   * synchronized beyond the Hashtable itself, so concurrent calls may lose an increment.
   */
  public static void registerInstance ( NdBaseObject obj)
  {
    Class cls = obj.getClass();
    Integer count = (Integer) instanceCounts.get(cls);
    count = new Integer((count==null) ? 1 : count.intValue()+1);
    instanceCounts.put(cls, count);
  }

  /**
   * Throws NullPointerException if the class was never registered, since there is no count to
   * decrement.
   */
  public static void unregisterInstance ( NdBaseObject obj)
  {
    Class cls = obj.getClass();
    Integer count = (Integer) instanceCounts.get(cls);
    count = new Integer(count.intValue() - 1);
    instanceCounts.put(cls, count);
    // Counts every unregister call since the last dumpCounts, which resets it to zero.
    finalizedCount++;
  }

  public static void dumpCounts()
  {
    // Collects and finalizes twice so objects released by finalizers are also unregistered before
    // counts are read.
    System.gc();
    System.runFinalization();
    System.gc();  // In case the finalizers generated additional garbage...
    System.runFinalization();

    System.out.println("finalized since last dump: " + finalizedCount);
    finalizedCount = 0;

    Enumeration e = instanceCounts.keys();
    // This sorted copy is filled but never printed.
    NdArray otherSort = new ClassNameComparator();
    NdArray dumpSort = new CountThenNameComparator();
    while (e.hasMoreElements())
    {
      Object cls = e.nextElement();
      otherSort.addSorted(cls);
      dumpSort.addSorted(cls);
    }

    // Prints the largest counts first; ties are ordered by class name.
    for (int i = 0; i < dumpSort.count(); i++)
    {
      Object o = dumpSort.get(i);
      System.out.println("" + instanceCounts.get(o) + "\t" + ((Class) o).getName());
    }
  }

  /**  dumpDelta() dumps out only the classes which have changed since the last
    *  time the method was invoked.
    */

  public static void dumpDelta()
  {
    System.gc();
    System.runFinalization();
    System.gc();  // In case the finalizers generated additional garbage...
    System.runFinalization();

    // The first call prints nothing and only records a baseline.
    if (previousCounts != null)
    {
      System.out.println("*** DELTA (" + previousCounts.size() + " classes) ***");
      // Only classes present at the previous call are compared, so classes first seen since then
      // are not shown. A change of +3 prints as the class name, a colon and 3.
      Enumeration e = previousCounts.keys();
      while (e.hasMoreElements())
      {
        Object cls = e.nextElement();
        int previousCount = ((Integer) previousCounts.get(cls)).intValue();
        int count = ((Integer) instanceCounts.get(cls)).intValue();
        if (count != previousCount)
          System.out.println(((Class) cls).getName() + NdLocalizedConstants.getColon() + (count - previousCount));
      }
    }

    // The snapshot copies the map, and Integer values are immutable, so later updates cannot alter
    // it.
    previousCounts = (Hashtable) instanceCounts.clone();
  }

  /** The <code>ClassNameComparator</code> class sorts
    * classes by name.
    */
  static class ClassNameComparator extends NdArray
  {
    @Override
    public int compare(Object o, Object p)
    {
      Class c1 = (Class) o;
      Class c2 = (Class) p;
      return c1.getName().compareTo(c2.getName());
    }
  }

  /** The <code>CountThenNameComparator</code> class sorts
    * classes by descending count and then by name.
    */
  static class CountThenNameComparator extends NdArray
  {
    @Override
    public int compare(Object o, Object p)
    {
      Integer count1 = (Integer) instanceCounts.get(o);
      Integer count2 = (Integer) instanceCounts.get(p);
      // Subtracting as count2 minus count1 gives descending order, e.g. 5 and 2 give -3, so the
      // class with 5 sorts first.
      int diff = count2.intValue() - count1.intValue();
      if (diff != 0)
        return diff;
      else
      {
        Class c1 = (Class) o;
        Class c2 = (Class) p;
        return c1.getName().compareTo(c2.getName());
      }
    }
  }
}
