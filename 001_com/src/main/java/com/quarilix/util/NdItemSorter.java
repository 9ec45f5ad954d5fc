/*
 * Sorts an array of mixed values and keeps both the sorted values and, for each position, the
 * index that value had in the input. sort wraps each value with its index in a SortEntry and adds
 * it through addSorted to an NdArray subclass whose compare delegates to this class's compare. It
 * then reads the entries back by position. Direction, stability and case mode are instance state
 * that compare reads, so set them before sort or reverseOrder runs.
 */
package com.quarilix.util;

import java.util.Date;

public class NdItemSorter {
  public static final int SORT_ASCENDING = 0;
  public static final int SORT_DESCENDING = 1;

  private Object[] originalItems;
  private Object[] sortedItems;
  private int[] sortedIndexes;
  private boolean caseInsensitive;
  private int sortDirection = SORT_ASCENDING;
  private boolean stable = false;

  /**
   * Pairs a value with its original input position, so the index survives the sort.
   */
  private class SortEntry {
    int index;
    Object value;
  }

  private class SortEntryArray extends NdArray {

    SortEntryArray(Object[] values) {
      super(values.length);
      for (int i = 0; i < values.length; i++) {
        SortEntry e = new SortEntry();
        e.index = i;
        e.value = values[i];
        addSorted(e);
      }
    }

    /**
     * On a tie with stable set, compares the original indexes instead. Ascending order is forced
     * for that comparison and the saved direction restored afterwards. Two equal values at inputs
     * 3 and 7 therefore put 3 first in both directions.
     */
    public int compare(Object obj1, Object obj2) {
      SortEntry e1 = (SortEntry)obj1, e2 = (SortEntry)obj2;
      int comp = NdItemSorter.this.compare(e1.value, e2.value);
      if (stable && comp==0) {
        int oldSortDirection = sortDirection;
        sortDirection = SORT_ASCENDING;
        Integer index1 = new Integer(e1.index), index2 = new Integer(e2.index);
        comp = NdItemSorter.this.compare(index1, index2);
        sortDirection = oldSortDirection;
      }
      return comp;
    }
  }

  public NdItemSorter() {
  }

  public NdItemSorter(Object[] objects) {
    sort(objects, false);
  }

  public NdItemSorter(Object[] objects, boolean caseInsensitive) {
    sort(objects, caseInsensitive);
  }

  /**
   * Replaces all previous results. The caseInsensitive argument overwrites the stored mode, while
   * direction and stability keep whatever the setters last chose.
   */
  public void sort(Object[] objects, boolean caseInsensitive) {
    this.originalItems = objects;
    this.sortedItems = new Object[objects.length];
    this.sortedIndexes = new int[objects.length];
    this.caseInsensitive = caseInsensitive;

    SortEntryArray entries = new SortEntryArray(objects);

    for (int i = 0; i < objects.length; ++i) {
      SortEntry e = (SortEntry)entries.get(i);
      sortedItems[i] = e.value;
      sortedIndexes[i] = e.index;
    }
  }

  public Object[] getOriginalItems() {
    return originalItems;
  }

  public Object[] getSortedItems() {
    return sortedItems;
  }

  public int[] getSortedIndexes() {
    return sortedIndexes;
  }

  public void setSortDirection(int sortDirection) {
    this.sortDirection = sortDirection;
  }

  public void setStable(boolean stable) {
    this.stable = stable;
  }

  /**
   * With stable on, re-sorts with the direction flipped, so tied items keep their input order,
   * then restores the stored direction. Otherwise it reverses both arrays in place, which also
   * reverses the order of ties.
   */
  public void reverseOrder() {
    if (stable) {
      int oldSortDirection = sortDirection;
      sortDirection = sortDirection == SORT_ASCENDING ? SORT_DESCENDING : SORT_ASCENDING;
      sort(getOriginalItems(), caseInsensitive);
      sortDirection = oldSortDirection;
      return;
    }

    // Swapping pairs up to length / 2 leaves the middle element of an odd-length array alone: with
    // 5 items, 0 swaps with 4, 1 with 3, and 2 stays.
    for (int i = 0; i < sortedItems.length / 2; ++i) {
      Object obj;
      int index;

      obj = sortedItems[i];
      sortedItems[i] = sortedItems[sortedItems.length - 1 - i];
      sortedItems[sortedItems.length - 1 - i] = obj;
      index = sortedIndexes[i];
      sortedIndexes[i] = sortedIndexes[sortedIndexes.length - 1 - i];
      sortedIndexes[sortedIndexes.length - 1 - i] = index;
    }
  }

  /**
   * Uses the first rule that both arguments satisfy, in this order: strings, NdComparable, Date,
   * Number, Comparable. A pair matching none, such as a String and an Integer, counts as equal.
   */
  public int compare(Object obj1, Object obj2) {
    int comp = 0;
    if (obj1 instanceof String && obj2 instanceof String) {
      String s1 = (String)obj1, s2 = (String)obj2;
      if (caseInsensitive) {
        comp = compareIgnoreCase(s1, s2);
      } else {
        comp = s1.compareTo(s2);
      }
    } else if (obj1 instanceof NdComparable && obj2 instanceof NdComparable) {
      comp = ((NdComparable)obj1).compareTo((NdComparable)obj2);
    } else if (obj1 instanceof Date && obj2 instanceof Date) {
      Date date1 = (Date)obj1, date2 = (Date)obj2;
      comp = date1.before(date2) ? -1 : date1.equals(date2) ? 0 : 1;
    } else if (obj1 instanceof Number && obj2 instanceof Number) {
      double val1 = ((Number)obj1).doubleValue();
      double val2 = ((Number)obj2).doubleValue();
      // Numbers of different classes compare by double value, so Integer 2 and Double 2.0 tie.
      comp = val1 < val2 ? -1 : val1 == val2 ? 0 : 1;
    } else if (obj1 instanceof Comparable && obj2 instanceof Comparable) {
      comp = ((Comparable)obj1).compareTo(obj2);
    }
    // Descending order only negates the result, which is why the stable tie-break resets the
    // direction to keep ties ascending.
    return sortDirection == SORT_ASCENDING
      ? comp : -comp;
  }

  /**
   * Compares character by character, trying upper and then lower case before treating characters
   * as different. When one string is a prefix of the other, the shorter sorts first: "ab" against
   * "ABC" gives 2 - 3 = -1.
   */
  private int compareIgnoreCase(String str1, String str2) {
    int n1 = str1.length();
    int n2 = str2.length();
    int i, j;
    for (i = 0, j = 0; i < n1 && j < n2; i++, j++) {
      char ch1 = str1.charAt(i);
      char ch2 = str2.charAt(j);
      if (ch1 != ch2) {
        ch1 = Character.toUpperCase(ch1);
        ch2 = Character.toUpperCase(ch2);
        if (ch1 != ch2) {
          ch1 = Character.toLowerCase(ch1);
          ch2 = Character.toLowerCase(ch2);
          if (ch1 != ch2) {
            return ch1 - ch2;
          }
        }
      }
    }
    return n1 - n2;
  }
}
