package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.util.Vector;

/**
 * Purpose:   List type used to store an ordered list of objects.
 * Design:    Growth strategy reduces reads and writes for standard
 *            inserts.
 **/
public class NdArray implements java.io.Serializable{
    public static final String VERSION_ID = "$Revision$";

    private boolean ignoreCase=false;
    private int itemCount;
    private int capacity;
    private transient Object[] items ;
    static final long serialVersionUID = -8215343683530895510L;

    private boolean growByDouble;

    private void readObject(java.io.ObjectInputStream is)
        throws java.io.IOException, ClassNotFoundException{
        NdDotNETLib.defaultReadObjectHelper(is, this);
        // Only capacity and itemCount come back from the default fields, so the transient buffer
        // is rebuilt at the saved capacity and refilled with exactly itemCount elements, in the
        // same order writeObject wrote them.
        items = new Object[capacity];
        for(int i=0; i<itemCount;i++){
            items[i] = NdDotNETLib.readObjectHelper(is);
        }
    }

    private void writeObject(java.io.ObjectOutputStream os)
        throws java.io.IOException{
        NdDotNETLib.defaultWriteObjectHelper(os, this);
        // Only the first itemCount slots are written; the spare capacity past them is never
        // serialized.
        for(int i=0; i<itemCount;i++){
            NdDotNETLib.writeObjectHelper(os, items[i]);
        }
    }

    /**
     *  default constructor
     **/
    public NdArray() {
        this(2);
    }

    public NdArray(int capacity) {
        itemCount = 0;
        this.capacity = capacity;
        items = new Object[this.capacity];
        growByDouble = true;
    }


    public NdArray(java.util.Vector a, boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
        itemCount=a.size();
        capacity = a.size();
        items = new Object[capacity];
        a.copyInto(items);
        growByDouble = true;
    }


    public NdArray(com.quarilix.util.NdArrayList a, boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
        itemCount=a.size();
        capacity = a.size();
        items = new Object[capacity];
        a.copyInto(items);
        growByDouble = true;
    }

    /**
     * constructor with array for self-initiation
     **/
    public NdArray(Object [] a, boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
        itemCount=a.length;
        capacity = a.length;
        items = new Object[capacity];
        System.arraycopy(a, 0, items, 0, capacity);
        growByDouble = false;
    }

    /**
     *
     * this does the average job:
     * - adds only if there's not enough room
     * - adds only count elements
     *
     * @param count The count of gaps to make
     * @param index The index of the first gap (0 .. itemCount)
     **/
    private void makeGap(int index, int count){
        Object[] buffer=items;

        if(count<1){
            return;
        }

        if(index<0||index>itemCount){
            index = itemCount;
        }


        // Growth happens even when the new count would exactly fill the buffer. Doubling takes
        // itemCount 3 plus 1 into capacity 8; without doubling it would be 4.
        if (itemCount+count>=capacity){
            // When growByDouble is false, every insert into a full list allocates again and copies
            // everything, because capacity is set to just the new count.
            capacity = growByDouble?(itemCount+count)*2:itemCount+count;
            buffer= new Object[capacity];
            if(index>0){
                // On growth only the prefix before index is copied here, and the shift below moves
                // the tail into the new buffer. The slots in the gap are left null.
                System.arraycopy(items, 0, buffer, 0, index);
            }
        }

// insert at index
        if(itemCount-index>0){
            // The copy runs from items into buffer. When no new buffer was made they are the same
            // array, and System.arraycopy handles the overlapping ranges correctly.
            System.arraycopy(items, index, buffer, index + count, itemCount -index);
        }
        items=buffer;

        itemCount+=count;
    }



    /**
     * Sets the element at index if it is within the list
     **/
    private boolean setAt(int index, Object value) {
        if (index<0||index>=itemCount) return false;
        items[index]=value;
        return true;
    }

    private void insertItem(int index, Object value) {
        // An index outside 0..itemCount is turned into an append by makeGap, but setAt still
        // checks against the original index. So an out-of-range index leaves a null at the end,
        // and value is never stored.
        makeGap(index,1);
        setAt(index, value);
    }


    /**
     * Searches the list for a given element using a binary search algorithm.
     *
     * @return The position of a matching element in the list,
     *         else a negative number -(insertionPoint+1), where insertionPoint is
     *         the index in the sorted list at which the element can be inserted.
     * @param value The Object to locate (can be null)
     * @precondition Elements must be sorted according to compare(Object, Object).
     **/

    private int binarySearch(Object value) {
        // An empty list gives -1, which decodes as insertion point 0.
        if(itemCount==0) return -1;

        //Logic
        // - find furthest left of left and right elements
        // - find flooring
        // - return either floor or 2nd floor
        //  sign turns this into insertion point
        int i=0, j=itemCount-1, k, d;

        while (true){
            // The list must already be sorted under compare(). If it is not, the result is
            // undefined, though the loop still ends because the range keeps shrinking.
            k = (i+j)/2;
            d = compare(value, items[k]);

            if(d==0){
                return k;
            } else if (k==i&&d<0){
                //' k is floor
               return -(k+1);
            } else if (k==j&&d>0){
                //' k is 2nd floor
               return -(k+2);
            } else {
                // When k sits on an edge of the range, that edge is stepped past. Otherwise a
                // range of two would pick the same k every time and never end.
                if(i==k){//' ceiling
                   i++;
                } else if(j==k){//' ceiling
                   j--;
                } else if (d>0){//' midpoint
                   i=k;
                } else {//' midpoint
                   j=k;
                }
            }
        }
    }

    private int binarySearchStrict(Object value){
        int i = binarySearch(value);
        if(i<0) return i;
        // A compare() hit only means an equal sort key. Strict search also needs identity or
        // equals(), so it scans outward through the run of keys that compare equal.
        if(value==items[i]||(value!=null&&value.equals(items[i]))){
            return i;
        } else {
            //Search surrounding duplicates
            int j=0;
            for(j=i-1;j>=0;j--){
                if(compare(value,items[j])==0){
                   if(value==items[j]||(value!=null&&value.equals(items[j]))){
                        return j;
                    }
                } else {
                    break;
                }
            }
            for(j=i+1;j<itemCount;j++){
                if(compare(value,items[j])==0){
                   if(value==items[j]||(value!=null&&value.equals(items[j]))){
                        return j;
                    }
                } else {
                    break;
                }
            }
            // When no element in the run passes equals(), this returns the insertion form of the
            // compare() hit, -(i+1). Callers therefore cannot tell "not found" apart from a gap
            // position.
            return -(i+1);
        }
    }

    /**
     *
     * Inserts an item into the ArrayList in order
     * @param value The object to insert
     **/
    private void insertSorted(Object value) {
        int i = binarySearch(value);
        // -(i+1) turns the encoded negative result back into the insertion point. For example, -3
        // becomes index 2.
        if(i<0) i=-(i+1);
        insertItem(i, value);
    }


    /**
     * Quick sorts the list
     **/
    private void quickSort(int i, int j){
        // Callers must pass i < j. A range of one element would go into the partition branch with
        // k==i+1 beyond j.
        int f=compare(items[i], items[j]);

        if (j==i+1){  //only two elements
            if (f>0){
                Object t=items[j];
                items[j]=items[i];
                items[i]=t;
            }
            return;
        } else   { //find skew value
            int k=(j-i)/2+i;
            if (f<0){
                f=compare(items[i], items[k]);
                if (f>0){
                    k=i;
                }else if(f==0){
                    k=j;
                }
            }else if (f>0){
                f=compare(items[j], items[k]);
                if (f>0){
                    k=j;
                }else if(f==0){
                    k=i;
                }
            } else{
                // When the two ends compare equal, this scans forward for the first element that
                // differs and uses it to choose the pivot. If every element equals the first one,
                // the range is already sorted and the method returns early.
                k=i+1;
                for (;;) {
                    f=compare(items[i], items[k]);
                    if (f>0){
                        k=i;
                        break;
                    } else if (f==0){
                        if (k==j)return;
                        else k=k+1;
                    } else {
                        break;
                    }
                }
            }
            //sort into two sublists that are partially sorted
            //items left of k will be less than, with k in items.
            int I=i, J=j;
            while (I<=J){
                // The pivot index is made to follow the swap, so k keeps pointing at the pivot
                // element after it is exchanged.
                if (k==J) k=I; 	else
                if (k==I) k=J;
                Object t=items[J]; items[J]=items[I]; items[I]=t;
                while (I<=j&&I!=k&&(compare(items[I], items[k])<0)) I++;
                while (J>=i&&(J==k||(compare(items[J], items[k])>=0))) J--;
            }//partially sorted into I and (J+1)

            //sort the two partitions recursively
            if (i<I-1){
                quickSort(i, I-1);
            }
            if (I<j){
                quickSort(I, j);
            }

            return;
        }
    }

    public boolean insert(int index, Object value){
        if (index<0||index>itemCount) return false;
        insertItem(index, value);
        return true;
    }

    public boolean set(int index, Object value) {
        return setAt(index, value);
    }

    /**
     *  public method to add an object to the end of the list
     **/
    public void add(Object value) {
        insertItem(itemCount, value);
    }


    public void addSorted(Object value){
        insertSorted(value);
    }

    /**
     * Inserts each element in order; a null array is ignored.
     **/
    public void addSorted(Object[] value){
        if(value==null){
            return;
        }
        for(int i=0; i<value.length; i++){
            insertSorted(value[i]);
        }
    }

    public boolean del(int index){
        return this.del(index, 1);
    }

    public boolean del(int index, int count){
        // count is not checked for being negative or zero. A zero count inside the range succeeds
        // without changing anything.
        if(index<0||index+count>itemCount) return false;

        if (itemCount-(index+count)>0) {
            System.arraycopy(items, index + count, items, index, itemCount -(index+count));
        }
        itemCount-=count;

        // The vacated slots are cleared so the list no longer holds references to removed objects.
        for(int k=itemCount; k<itemCount+count; k++){
           items[k]=null;
        }		if(itemCount==0 && capacity>10){
            capacity=2;
            items= new Object[capacity];
        }
        return true;
    }

    public boolean delAll(){
        return del(0, itemCount);
    }

    public boolean deleteAll(){
        for(int i=0; i<itemCount; i++){
           items[i]=null;
        }
        itemCount=0;
        return true;
    }

    public Object get(int index){
        if (index<0||index>=itemCount){
            return null;
        }
        return items[index];
    }

    public int count(){
        return itemCount;
    }

    /**
     * Moves a list element
     *
     * @param From Index of element before move
     **/
    public boolean move(int From, int To) {

        // Amt is fixed at 1, so only a single element is ever moved.
        int i, j, Amt=1;
        Object[] buffer;


        if (To<0||To+Amt>itemCount){
           return false;
        } else if (From<0||From+Amt>itemCount){
           return false;
        } else if (From==To){
           return true;
        }
    // Copy elements to be moved forward
        buffer=new Object[Amt];
        for(j=0; j<Amt; j++){
            buffer[j]=items[From+j];
        }
        //Shuffle elements short of movement point
        if(To<From){
            for(j=From+Amt-1;j>=To+Amt;j--){
               items[j]=items[j-Amt];
            }
        }else{
            // When moving forward, the elements between From and To slide left one place before
            // the saved element is written at To.
            for(j=From;j<To;j++){
               items[j]=items[j+Amt];
            }
        }

    //Insert original
        for(j=0; j<Amt; j++){
           items[To+j]=buffer[j];
        }
        return true;
    }


    /**
     * Concatenates the list onto the end of this list.
     * @param arrList The ArrayList to concatenate.
     **/
    public void concatenate(NdArray arrList) {
        int c = arrList.count(),j=itemCount;
        // The count is read before the gap is made. Passing this list to itself therefore appends
        // the original c elements, because the new slots are filled from indices below c.
        makeGap(itemCount, c);
        for (int i=0; i<c; i++){
            setAt(j+i, arrList.get(i));
        }
    }


    public boolean reorder(int index, int[] nd) {
        int i, j;

        i=nd.length;

        if(i==0){
            //No action, done
            return true;
        }

        // Every entry of nd must be an absolute index inside [index, index+i). The block is
        // rebuilt so that its j-th slot takes items[nd[j]]. Repeated indices duplicate elements
        // and drop others.
        if (index<0||index+i>itemCount) return false;	//Spans array
        for(j=0;j<i;j++){
            if (nd[j]<index||nd[j]>=index+i)return false; //Out of range
        }

        // Reading through a copy keeps the reads from seeing slots that have already been
        // overwritten in the loop below.
        Object[] buffer= new Object[i];
        for(j=0;j<i; j++){
           buffer[j]=items[nd[j]];
        }
        for(j=0; j<i; j++){
           items[index+j]=buffer[j];
        }
        return true;
    }


    /**
     *   returns:
     *   int<0: a<b
     *   int=0: a==b
     *   int>0: a>b
     *   a==null returns -1
     *   b==null returns 1
     *   This means that null goes in the first positon
     **/
    public int compare(Object a, Object b){
        if(a==null){
            if(b==null){
                return 0;
            }else{
                return -1;
            }
        }else if(b==null){
            return 1;
        }

        // Nulls sort first. Equal references end the comparison before any type dispatch.
        if (a==b) {
            return 0;
        } else if(a instanceof  NdComparable &&
                  b instanceof  NdComparable ){
            return ((NdComparable) a).compareTo((NdComparable) b);
        } else if((ignoreCase)&&(a instanceof String)&&(b instanceof String)){
            a=((String) a).toLowerCase();
            b=((String) b).toLowerCase();
            return ((String) a).compareTo((String) b);
        }else if(!(ignoreCase)&&(a instanceof String)&&(b instanceof String)){
            return ((String) a).compareTo((String) b);
        }else if((a instanceof Integer)&&(b instanceof Integer)){
            int ia=((Integer) a).intValue(), ib=((Integer) b).intValue();
            return (ia<ib)?-1:((ia==ib)?0:1);
        } else if((a.getClass()==b.getClass())&&(a instanceof Comparable)){
            return ((Comparable) a).compareTo(b);
        } else {
            // Mixed or non-comparable types are ordered by hashCode. Distinct objects with equal
            // hashes therefore compare as equal.
            int ha=a.hashCode(), hb=b.hashCode();
            return (ha<hb)?-1:((ha==hb)?0:1);
        }
    }


    /**
     * Applies an in-place quick-sort algorithm to the entire array
     * @see #sortQuick(int, int)
     **/
    public boolean sortQuick(){
        return sortQuick(0,itemCount);
    }


    /**
     * Quick sort algorithm
     *
     * @param index The first index to sort from
     * @param n The number of items to sort
     **/
    public boolean sortQuick(int index, int n){
        // n is the number of elements, not an end index. For example, sortQuick(2,3) sorts indices
        // 2..4.
        if (index<0||index+n>itemCount) return false;
        if (n<2) return true;
        quickSort(index,index+n-1);
        return true;
    }


    public int lookupSorted(Object a){
        return binarySearch(a);
    }


    public int lookupSortedStrict(Object a){
        return binarySearchStrict(a);
    }


    public int lookup(Object a){
        for(int i=0; i<itemCount; i++){
            if (a==items[i]||(a!=null && a.equals(items[i]))){
                return i;
            }
        }
        return -1;
    }


    @Override
    public String toString(){
        String s=this.getClass().getName()+"[count="+itemCount+",items=";
        for(int i=0; i<itemCount; i++){
            if(i!=0){
                s+=",";
            }
            s+=items[i];
        }
        s+="]";
        return s;
    }


    public void copyInto(Object [] a)
    {
        if(items!=null)
	        System.arraycopy(items, 0, a, 0, itemCount);
    }


    public Vector getVector(){
        Vector a=new Vector(itemCount);
        for(int i=0; i<itemCount; i++){
            a.addElement(items[i]);
        }
        return a;
    }

    public Object[] getArray() {
        Object[] a= new Object[itemCount];
        System.arraycopy(items, 0, a, 0, itemCount);
	    return a;
    }

}
