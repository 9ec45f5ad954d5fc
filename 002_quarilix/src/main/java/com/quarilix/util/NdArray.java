/*
 * Growable object list that keeps a count and capacity over a plain array and supports insert,
 * delete, move, reorder and bulk copy. Ordering for sorting and searching comes entirely from
 * compare, which sortQuick, addSorted and the binary searches share, so sorted lookups are valid
 * only while the items are in compare order. Items are serialized one by one after the other
 * fields.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

public class NdArray  implements Serializable{
    public static final String VERSION_ID = "$Revision: 236949 $";
    /**
     * When false, as for arrays built from an Object[], growth allocates exactly the needed size
     * instead of doubling.
     */
    private boolean growable;    
    private boolean ignoreCase = false;
    private int itemCount;
    private int capacity;
    /**
     * Slots from itemCount up to capacity are unused; deletions null them.
     */
    private transient Object[] items;
    
    
    
    static final long serialVersionUID = -8215343683530895510L;
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// capacity and itemCount must be restored here first, since the array is sized and filled
		// from them.
		NdDotNETLib.defaultReadObjectHelper(in, this);
		items = new Object[capacity];
		for (int i = 0; i< itemCount; i++){
			items[i] = NdDotNETLib.readObjectHelper(in);
		}
	}
	private void writeObject(ObjectOutputStream out) throws IOException {
		NdDotNETLib.defaultWriteObjectHelper(out, this);
		for (int i = 0; i< itemCount; i++){
			NdDotNETLib.writeObjectHelper(out, items[i]);
		}
	}
    
    

    /**
     * Starts with room for two items.
     */
    public NdArray ()
    {
      this (2);
    }

    public NdArray (int initialCapacity)
    {
      itemCount = 0;
      capacity = initialCapacity;
      items = new Object [capacity];      
      growable = true;
    }

    
    /**
     * The list owns a fresh array, but the elements are the same references the Vector holds.
     */
    public NdArray (Vector idata, boolean ignoreCase)
    {
    	this.ignoreCase = ignoreCase;
      itemCount = idata.size ();
      capacity = idata.size ();
      items = new Object [capacity];
      idata.copyInto (items);
      growable = true;
    }

    public NdArray (Object[] idata, boolean ignoreCase)
    {
    	this.ignoreCase = ignoreCase;
      itemCount = idata.length;
      capacity = idata.length;
      items = new Object[capacity];
      System.arraycopy (idata, 0, items, 0, capacity);
      growable = false;
    }

    
    private void makeRoom (int idx, int number)
    {
      Object [] newBuf = items;

      // Clamping sends any out-of-range idx to the end, so the gap is appended there.
      if (number < 1) return;

      // Clamp idx to valid range.
      if (idx < 0 || idx > itemCount) {
        idx = itemCount;
      }

      // The test uses >=, so the array grows even when the new items would exactly fit; for
      // example, capacity 2 with one item grows to (1+1)*2 = 4 on the next add.
      if (itemCount + number >= capacity) {
        capacity = growable ? (itemCount + number) * 2 : itemCount + number;
        newBuf = new Object [capacity];
        // Only a new buffer needs the prefix copied; in place, the prefix is already where it
        // belongs.
        if (idx > 0) System.arraycopy (items, 0, newBuf, 0, idx);
      }

      if (itemCount - idx > 0) {
        // System.arraycopy handles the overlap when shifting inside the same array. The opened
        // slots still hold old references and must be filled by the caller.
        System.arraycopy (items, idx, newBuf, idx + number, itemCount-idx);
      }
      items = newBuf;
      itemCount += number;
    }

    
    private boolean setItem (int idx, Object item)
    {
      // The index range is 0 to itemCount-1, so the slot must already exist, as created by
      // makeRoom.
      if (idx < 0 || idx >= itemCount) return false;
      items[idx] = item;
      return true;
    }
    
    
    private void insertItem (int idx, Object item)
    {
        // idx must lie in 0 to itemCount; otherwise makeRoom appends while setItem rejects the
        // index.
        makeRoom (idx, 1);
        setItem (idx, item);
    }

    
    /**
     * Requires items to be in compare order. It returns a matching index, or -1-insertionPoint
     * when there is no match; for example, searching 25 in [10,20,30] narrows to index 2 and
     * returns -3.
     */
    private int binarySearch (Object item)
    {
        if (itemCount == 0) return -1;

        int item_left = 0;
        int item_right = itemCount - 1;
        for (;;) {
          int current = (item_left + item_right) / 2;
          int compare_result = compare(item, items[current]);
          if (compare_result == 0) return current; //item was found
          else if (current == item_left && compare_result < 0) return -1-current;
          else if (current == item_right && compare_result > 0) return -2-current;

          // When the midpoint equals a bound, that bound is stepped by one so the loop always
          // shrinks the range.
          if (item_left == current) item_left++;
          else if (item_right == current) item_right--;
          else if(compare_result > 0) item_left = current;
          else item_right = current;
        }
    }
    
    /**
     * compare can report 0 for items that are not equal, such as strings that differ only in case
     * or unrelated objects with the same hash code, so the run of compare-equal neighbours is
     * scanned for an equal or identical item.
     */
    private int binarySearchStrict (Object item)
    {
        int pos = binarySearch (item);
        if (pos < 0) return pos;
        if (item == items[pos] || (item != null && item.equals(items[pos]))) return pos;
        int i;
        for (i = pos - 1; i >= 0 && compare(item, items[i]) == 0; i--){
        	if (item == items[i] || (item != null && item.equals(items[i]))) return i;  
        }
        for (i = pos + 1; i < itemCount && compare(item, items[i]) == 0; i++){
        	if (item == items[i] || (item != null && item.equals(items[i]))) return i;  
        }
        // Returns the encoded form of pos, so the insertion point is the run where
        // equal-by-compare items sit.
        return -1-pos; // item wasn't found
    }
    
    /**
     * Inserts the item at its sorted position.
     * 
	 * <p>
	 * @param item The item to be added.
	 */
    private void addSortedItem (Object item)
    {
        int pos = binarySearch (item);
        // A compare-equal item found by the search gets the new item inserted just before it.
        if (pos < 0) pos = -1-pos; // not found: use the insertion point
        insertItem (pos, item);        
    }
    
    
    /**
     * Requires right > left; sortQuick only calls with at least two items.
     */
    private void quickSortRange (int left, int right)
    {
        // quick sort for a range of items from index left to index right, inclusive
        int diff = compare(items[left], items[right]);
        if (right == left+1) {
          if (diff > 0) { // swap elements
            Object temp = items[right]; 
            items[right] = items[left]; 
            items[left] = temp;
          }
          return;
        }

        int middle = left + (right - left) / 2;
        // The pivot index comes from comparing the ends and the midpoint.
        if (diff < 0) { // need median of 3
            int cmp_left_middle = compare(items[left], items[middle]);
            if (cmp_left_middle > 0) middle = left;
            else if (cmp_left_middle == 0) middle = right;
        } 
        else if (diff <= 0) {
            int i=left + 1;
            for(;;) {
              int diff_left_i = compare(items[left], items[i]);
              if (diff_left_i < 0) break;
              if (diff_left_i > 0) {
                middle = left;
                break;
              }
              if (i==right) return; // all are equal
              ++i;
            }
        } else { // diff > 0
            int cmp_right_middle = compare(items[right], items[middle]);
            if (cmp_right_middle > 0) middle = right;
            else if (cmp_right_middle == 0) middle = left;
        }

        int i=left, j=right;
        for(;;) {
          // middle tracks the pivot's index. Since the swap below exchanges items[i] and items[j],
          // the index follows the pivot if it sits at either of them.
          if (middle == j) middle = i;
          else if (middle == i) middle = j;
          Object temp = items[j]; 
          items[j] = items[i]; 
          items[i] = temp;

          while (i<=right && i!=middle && compare(items[i], items[middle])<0) i++;
          while (j>=left && (j==middle || compare(items[j], items[middle])>=0)) j--;

          if (i>j) break;

        }
        // Items before i compare below the pivot and the rest compare at or above it, so the two
        // parts are sorted separately.
        if (left < i-1) {
            quickSortRange(left, i-1);
        }
        if (i < right) {
            quickSortRange(i, right);
        }
    }
    
    
    
    
    public boolean insert (int idx, Object item)
    {
        // idx may equal itemCount, which appends.
        if (idx < 0 || idx > itemCount) return false;
        insertItem (idx, item);
        return true;
    }

    public boolean set (int idx, Object item)
    {
      return setItem (idx, item);
    }
    
    public void add (Object item)
    {        
     insertItem (itemCount, item);
    }
    /**
	 * Inserts the item at its sorted position.
	 * 
	 * <p>
	 * @param item The item to be added.
	 */
    public void addSorted (Object item)
    {        
		addSortedItem(item);
    }
    /**
	 * Inserts each item at its sorted position.
	 * 
	 * <p>
	 * @param items The items to be added.
	 */
    public void addSorted(Object[] items)
    {
		if (items == null)
			return;
		for (int i = 0; i < items.length; i++){
			addSortedItem(items[i]);
		}    	
    }
    
    public boolean del (int idx)
    {
      return del (idx,1);
    }

    public boolean del (int idx, int number)
    {
      // For number 0 the method returns true and changes nothing.
      if (idx < 0 || idx+number > itemCount) return false;
      if (itemCount-(idx+number) > 0) {
        System.arraycopy (items, idx+number, items, idx, itemCount-(idx+number));
      }
      itemCount -= number;
      // Vacated slots are nulled so the array keeps no references to removed items.
      for (int i = itemCount; i < itemCount + number; i++){
    	  items[i] = null;
      }
      // An emptied list with a large array drops back to capacity 2.
      if (itemCount == 0 && capacity > 10) {
        capacity = 2;
        items = new Object [capacity];
      }
      return true;
    }

    public boolean delAll ()
    {
      return del (0,itemCount);
    }

    /**
     * Unlike delAll, the current capacity is kept.
     */
    public boolean deleteAll ()
    {
      for (int i = 0; i <itemCount;i++){
    	  items[i] = null;
      }
      itemCount = 0;    
      return true;
    }
    
    public Object get (int idx)
    {
      // A null return cannot be told apart from a stored null.
      if (idx < 0 || idx >= itemCount) return null;
      return items[idx];
    }

    public int count ()
    {
      return itemCount;
    }

    public boolean move (int idx, int newIdx)
    {
    	// newPos is the source index and pos is the destination. For example, move(0,2) on
    	// [a,b,c,d] shifts b and c left and gives [b,c,a,d].
    	int newPos = idx;
    	int pos = newIdx; 
    	int number = 1;
      if (pos < 0 || pos+number > itemCount) return false;
      if (newPos < 0 || newPos+number > itemCount) return false;
      if (newPos == pos) return true;
      Object[] moving = new Object [number];
      int i;
      for (i=0;i<number;i++){
    	  moving[i] = items[newPos+i];
      }
      if (pos < newPos) {
    	  for (i = (newPos+number)-1; i >= pos+number; i--){
			 items[i] = items[i-number];
    	  }
      } else {
        // Moving forward shifts the items between source and destination down by one slot.
        for (i = newPos; i < pos; i++){
        	items[i] = items[i+number];
        }
      }
      for (i=0;i<number;i++){
    	  items[pos+i] = moving[i];
      }
      return true;
    }


    public void concatenate (NdArray l)
    {
      int numItems = l.count ();
      int start = itemCount;
      // numItems is read before makeRoom, and the appended slots are then filled from l in order.
      makeRoom (start, numItems);
      int i = 0;
      while (i < numItems){
    	  setItem (start++, l.get (i++));
      }
    }
    
    
    public boolean reorder (int idx, int [] new_order)
    {
    	// new_order holds absolute indices inside [idx, idx+count). For example, idx 1 with {2,1}
    	// on [a,b,c] gives [a,c,b].
    	int pos = idx;
      int count = new_order.length;
      if (count == 0) return true;
      if (pos < 0 || pos+count > itemCount) return false;
      for (int i = 0; i < count; i++){
    	  if (new_order[i] < pos || new_order[i] >= pos+count) {
    		  return false;
    	  }
      }
      // Items are gathered into temp first, so writes back into the range never overwrite an item
      // that has not been read yet.
      Object [] temp = new Object [count];
      for (int i = 0; i < count; i++){
    	  temp[i] = items[new_order[i]];
      }
      for (int i = 0; i < count; i++){
    	  items[pos+i] = temp[i];
      }
      return true;
    }

    /**
     * Nulls sort first. NdComparable is checked before String, and both sides must match the type.
     * Strings honour ignoreCase. Other pairs fall back to Integer order, then to the natural order
     * of two Comparables of one class, then to hash-code order.
     */
    public int compare(Object x, Object y) {
        if (x == null) return y == null ? 0 : -1;
        if (y == null) return 1;
        if (x == y) {
          return 0;
        }
        else if (x instanceof NdComparable && y instanceof NdComparable) {
          return ((NdComparable)x).compareTo((NdComparable)y);
        }
        else if (ignoreCase && x instanceof String && y instanceof String) {
          String s1 = ((String) x).toLowerCase();
          String s2 = ((String) y).toLowerCase();
          return s1.compareTo(s2);
        }
        else if ((! ignoreCase) && x instanceof String && y instanceof String) {
          return ((String) x).compareTo((String) y);
        }
        else if(x instanceof Integer && y instanceof Integer) {
          int x1 = ((Integer) x).intValue();
          int y1 = ((Integer) y).intValue();
          return x1 < y1 ? -1 : (x1 == y1 ? 0 : 1);
        }
        else if (x.getClass() == y.getClass() && x instanceof Comparable) {
          return ((Comparable) x).compareTo(y);
        }
        int x1 = x.hashCode();
        int y1 = y.hashCode();
        return x1 < y1 ? -1 : (x1 == y1 ? 0 : 1);
      }
    
    public boolean sortQuick (int start, int number)
    {		
	  // The range start to start+number-1 must lie inside the items.
	  if (start < 0 || start+number > itemCount) return false;
	  if (number < 2) return true;
	  quickSortRange (start, start+number - 1);
	  return true;
	}
    
    public boolean sortQuick ()
    {   
    	return sortQuick(0, itemCount);
    }
    
    /** 
     * Find the item from the sorted list...
     */
    public int lookupSorted (Object item)
    {
        // The result uses binarySearch's encoding, so a negative value n means the item belongs at
        // -1-n.
        int pos = binarySearch(item);        
        return pos;
    }
    
    public int lookupSortedStrict (Object item)
    {
        int pos = binarySearchStrict(item);         
        return pos;
    }
    
    public int lookup (Object item)
    {      
      // Unlike the sorted lookups, this works on unsorted items and uses equals or identity, not
      // compare.
      for (int i=0;i<itemCount;i++){
    	  if (item == items[i] || (item != null && item.equals (items[i]))){
    		  return i;
    	  }
      }      
      return -1;
    }
	
    
	public String toString()
	{
		String str = getClass().getName()+"[";
		
		str += "count="+itemCount+",items=";
		for (int i=0;i<itemCount;i++){
			if (i != 0){
				str += ",";
			}
			str += items[i];
		}
		str += "]";
		return str;
	}

	public void copyInto(Object[] array)
	{
		if (items != null){
			// array must have room for itemCount elements, or System.arraycopy throws.
			System.arraycopy (items, 0, array, 0, itemCount);
		}
	}

	public Vector getVector()
	{
		Vector vec = new Vector(itemCount);
		for (int i = 0; i < itemCount; i++){
			vec.addElement(items[i]);         
		}      
		return vec;
	}
	public Object[] getArray()
	{
		// Returns a new array holding exactly the live items, sharing their references.
		Object[] arr = new Object[itemCount];
		System.arraycopy (items, 0, arr, 0, itemCount);
			return arr;
	}

    
	
	
}
