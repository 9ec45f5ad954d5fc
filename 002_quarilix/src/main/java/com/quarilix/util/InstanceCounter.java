/*
 * Keeps per-class counts of live `NdBaseObject` instances in a static table. `trackCreated`
 * increments and `trackFinalized` decrements the entry for the object's runtime class, and
 * `trackFinalized` also tallies finalizations. `dumpCounts` requests collection and finalization
 * twice, then prints and resets the tally, and lists classes by descending count. `dumpDelta`
 * prints each class whose count changed since its previous call, then stores a copy as the new
 * baseline.
 */
package com.quarilix.util;

import java.util.Enumeration;
import java.util.Hashtable;

public final class InstanceCounter
  {
  private static Hashtable liveCounts = new Hashtable();
  private static Hashtable lastSnapshot = null;
  private static int finalizedCount = 0;
  
  public static void trackCreated(NdBaseObject obj)
    {
    Class klass = obj.getClass();
    Integer countObj = (Integer)liveCounts.get(klass);
    // A class seen for the first time starts at 1.
    int count = countObj==null ? 1 : countObj.intValue()+1;
    Integer newCountObj = new Integer(count);
    liveCounts.put(klass, newCountObj);
    }

  public static void trackFinalized(NdBaseObject obj)
    {
    Class klass = obj.getClass();
    // Requires an earlier `trackCreated` for this class, otherwise `countObj` is null and the
    // unboxing throws.
    Integer countObj = (Integer)liveCounts.get(klass);
    Integer newCountObj = new Integer(countObj.intValue()-1);
    liveCounts.put(klass, newCountObj);
    ++finalizedCount;
    }
  
  /**
   * Orders classes by fully qualified name when used with `addSorted`.
   */
  static class ClassNameComparator extends NdArray
    {
    public int compare(Object obj1, Object obj2)
      {
      Class klass1 = (Class)obj1;
      Class klass2 = (Class)obj2;
      return klass1.getName().compareTo(klass2.getName());
      }
    }
  
  static class CountComparator extends NdArray
    {
    public int compare(Object obj1, Object obj2)
      {
      // Counts are read from the live table at compare time, not captured when the class is added.
      Integer count1 = (Integer)liveCounts.get(obj1);
      Integer count2 = (Integer)liveCounts.get(obj2);
      // `count2 - count1` puts larger counts first: counts 5 and 3 give -2, so 5 sorts ahead. Ties
      // fall back to class name.
      int delta = count2.intValue() - count1.intValue();
      if (delta != 0)
        return delta;
      Class klass1 = (Class)obj1;
      Class klass2 = (Class)obj2;
      return klass1.getName().compareTo(klass2.getName());
      }
    }

  public static void dumpCounts()
    {
    // `System.gc` is only a request, so the printed counts can still include objects not yet
    // finalized.
    System.gc();
    System.runFinalization();
    System.gc();
    System.runFinalization();
    System.out.println("finalized since last dump: "+finalizedCount);
    // Reset so the next dump reports only finalizations after this one.
    finalizedCount=0;
    Enumeration classes = liveCounts.keys();
    NdArray nameSortedClasses = new ClassNameComparator();
    NdArray countSortedClasses = new CountComparator();
    while (classes.hasMoreElements())
      {
      Object klass = classes.nextElement();
      nameSortedClasses.addSorted(klass);
      countSortedClasses.addSorted(klass);
      }

    // Prints count, a tab, then class name, from the count-ordered list.
    for (int i=0; i<countSortedClasses.count(); i++)
      {
      Object klass = countSortedClasses.get(i);
      System.out.println(liveCounts.get(klass)+"\t"+((Class)klass).getName());
      }
    }

  public static void dumpDelta()
    {
    System.gc();
    System.runFinalization();
    System.gc();
    System.runFinalization();
    if (lastSnapshot!=null)
      {
      // Walks only the previous snapshot's keys, so classes first seen after that snapshot are not
      // reported.
      System.out.println("*** DELTA ("+lastSnapshot.size()+" classes) ***");
      Enumeration classes = lastSnapshot.keys();
      while (classes.hasMoreElements())
        {
        Object klass = classes.nextElement();
        int oldcnt = ((Integer)lastSnapshot.get(klass)).intValue();
        // Each old key is still in `liveCounts`, because entries are updated but never removed.
        int newcnt = ((Integer)liveCounts.get(klass)).intValue();
        if (newcnt!=oldcnt)
          System.out.println(((Class)klass).getName()+": "+(newcnt-oldcnt));
        }
      }
    // The shallow clone is enough: `Integer` values are immutable and replaced, never changed in
    // place. The first call only records this baseline.
    lastSnapshot = (Hashtable)liveCounts.clone();
    }
  }
