/*
 * Wraps a native modifiable indexed collection, taken from NdDotNETLib's collection support or
 * built from a Vector. Indices given by callers are shifted by a fixed offset before they reach
 * the native collection. Each mutation goes to the native collection first, then reports the new
 * count through notifyCountChanged, then fires the matching item event from NdCollection. Cloning
 * copies the native collection and replaces each element with a copy made by the execution
 * context.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.base.NdCloneable;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public
class NdModifiableIndexedCollection extends NdCollection
		implements NdTemplateJavaClass, NdCloneable, Serializable {
static final long serialVersionUID = -8175266065816595691L;

public
NdModifiableIndexedCollection(
		 NdExternalTypeDescriptor elementType)
{
	this(elementType,
			NdDotNETLib.getCollectionSupport().newNativeModifiableIndexedCollection(),
			0);
}

public
NdModifiableIndexedCollection()
{
	this(null,
			NdDotNETLib.getCollectionSupport().newNativeModifiableIndexedCollection());
}


private
NdModifiableIndexedCollection(
		 int initialSize)
{
	this(null,
			NdDotNETLib.getCollectionSupport().newNativeModifiableIndexedCollection(initialSize),
			0);
}

private
NdModifiableIndexedCollection(
		 int initialSize,
		 int initialLowerBound)
{
	this(null,
			NdDotNETLib.getCollectionSupport().newNativeModifiableIndexedCollection(initialSize),
			initialLowerBound);
}

public static
NdModifiableIndexedCollection
newModifiableIndexedCollection()
{
	return new NdModifiableIndexedCollection();
}

public static
NdModifiableIndexedCollection
newModifiableIndexedCollection(
		 int initialSize,
		 int initialLowerBound)
{
	return new NdModifiableIndexedCollection(initialSize, initialLowerBound);
}


public static
NdModifiableIndexedCollection
newModifiableIndexedCollection(
		 int initialSize)
{
	return new NdModifiableIndexedCollection(initialSize);
}

public
int
getCount()
{
	return nativeIndexed.size();
}

/**
 * Rebuilds the old count from the new one. For example, an insert into three elements gives nc = 4
 * and fires (3, 4), and a remove from three gives nc = 2 with delta -1 and fires (3, 2).
 */
private
void
notifyCountChanged(int indexDelta)
{
	int nc = getCount();

	fireItemCountModified(nc - indexDelta, nc);
}

public
NdModifiableIndexedCollection(NdExternalTypeDescriptor elementType,
		NdNativeModifiableIndexedCollection nativeIndexed,
		int firstElementIndex)
{
	super (elementType, nativeIndexed);

	this.nativeIndexed = nativeIndexed;


	// The offset is the collection index minus the native index. A native lower bound of 1 with
	// firstElementIndex 0 gives offset -1, so collection index 0 maps to native index 1.
	indexOffset = firstElementIndex - this.nativeIndexed.getLowerBound();
}

public
NdModifiableIndexedCollection(NdExternalTypeDescriptor elementType,
		NdNativeModifiableIndexedCollection nativeIndexed)
{
	// Starting at the native lower bound gives an offset of 0, so both index spaces coincide.
	this(elementType, nativeIndexed, nativeIndexed.getLowerBound());
}

public
NdModifiableIndexedCollection(NdExternalTypeDescriptor elementType,
		Vector elements, int firstElementIndex)
{
	this(elementType, new NdNativeModifiableIndexedCollectionBase(elements),
			firstElementIndex);
}

public
NdModifiableIndexedCollection(NdExternalTypeDescriptor elementType,
		Vector elements)
{
	this(elementType, elements, 0);
}

public
NdModifiableIndexedCollection(NdExternalTypeDescriptor elementType,
		int initialSize, int firstElementIndex)
{
	this(elementType,
			NdDotNETLib.getCollectionSupport().newNativeModifiableIndexedCollection(initialSize),
			firstElementIndex);
}


public
NdModifiableIndexedCollection(NdExternalTypeDescriptor elementType,
		int initialSize)
{
	this(elementType, initialSize, 0);
}

/**
 * Converts a collection index to a native index. With offset 1, collection index 1 becomes native
 * index 0.
 */
protected final
int
getNativeIndex(int nctIndex)
{
	return nctIndex - indexOffset;
}

/**
 * The inverse of getNativeIndex, used for indices that come back from the native collection.
 */
protected final
int
getCollectionIndex(int nsctIndex)
{
	return nsctIndex + indexOffset;
}

public Enumeration
buildEnumeration() {
	return nativeIndexed.elements();
}

public boolean
contains(Object anObject) {
	return nativeIndexed.contains(anObject);
}


public Object
getElement(int index)

{

	// The index is converted, but its range is not checked here; the native collection handles
	// out-of-range access.
	return nativeIndexed.elementAt(getNativeIndex(index));
}

public
void
setElement(int index, Object newElement)

{
	// An index below the lower bound plus the count replaces an existing element and fires a
	// modify event. Any other index stores through the native collection as a growth by one and
	// fires count and add events.
	if (index < getLowerBound() + getCount()) {

		// The old element is read before the write, so the modify event can carry both values.
		Object oldElement = getElement(index);

		nativeIndexed.setElementAt(newElement, getNativeIndex(index));

		fireItemModified(new Integer(index), oldElement, newElement);

	}
	else {

		nativeIndexed.setElementAt(newElement, getNativeIndex(index));

		notifyCountChanged(1);

		fireItemAdded(getCount(), new Integer(index), newElement);

	}
}



public
int
getLowerBound()
{
	// Always equals the firstElementIndex passed to the constructor, because the offset was
	// derived from this same native lower bound.
	return getCollectionIndex(nativeIndexed.getLowerBound());
}

/**
 * The native match position is shifted into the collection's index space; the native result is
 * passed through unchanged otherwise.
 */
public
int
getFirstElementIndex(Object element)
{
	return getCollectionIndex(nativeIndexed.indexOf(element));
}

public
int
getLastElementIndex(Object element)
{
	return getCollectionIndex(nativeIndexed.lastIndexOf(element));
}

public
void
clear()
{
	// The count is captured before clearing, because getCount() returns 0 afterwards and the event
	// must report how many elements went.
	int count = getCount();

	((NdNativeModifiableIndexedCollection)nativeIndexed).removeAllElements();

	fireItemListCleared(count);
}

public
void
insert(int index, Object element)

{
	((NdNativeModifiableIndexedCollection)nativeIndexed).insertElementAt(element,
											getNativeIndex(index));

	notifyCountChanged(1);

	fireItemAdded(getCount(), new Integer(index), element);

}

public
void
append(Object element)

{
	// Appending is an insert at the position one past the last collection index.
	insert(getLowerBound() + getCount(), element);
}

public
void
remove(int index)	{

	// The element is fetched before removal, so fireItemRemoved can report what was taken out.
	Object element = getElement(index);

	((NdNativeModifiableIndexedCollection)nativeIndexed).removeElementAt(
			getNativeIndex(index));

	notifyCountChanged(-1);

	fireItemRemoved(getCount(), new Integer(index), element);
}

public Object
clone(NdExecutionContext context) throws CloneNotSupportedException
{
	// Only a native collection implementing NdNativeCloneable can be copied; otherwise the clone
	// is refused.
	if (!(nativeIndexed instanceof NdNativeCloneable))
		throw new CloneNotSupportedException(
				NdStrings.getString("NativeCollNotCloneable"));

	NdNativeModifiableIndexedCollection nativeClone =
			(NdNativeModifiableIndexedCollection)((NdNativeCloneable)nativeIndexed).clone();

	// Passing this collection's lower bound keeps the same collection indices valid on the clone,
	// whatever lower bound the native copy reports.
	NdModifiableIndexedCollection clone = new NdModifiableIndexedCollection(
			getContainedType(),
			nativeClone,
			getLowerBound());

	int adjustedListCount = getCount();

	for (int i = getLowerBound(); i < getLowerBound() + adjustedListCount; i++) {

		Object elem = getElement(i);
		Object elemClone;

		// Elements the native side reports as null objects are shared, not cloned through the
		// context.
		if (((NdNativeCloneable)nativeIndexed).isNullObject(elem))
			elemClone = elem;
		else
			elemClone = context.clone(elem);

		// Each slot is below the clone's lower bound plus count, so this replaces the element in
		// place and fires modify events on the clone.
		clone.setElement(i, elemClone);
	}

	return clone;

}

public
String
toString() {

	return super.toString() + " " + NdStrings.getFormattedString("CollectionFor",
			nativeIndexed);

}

private
void
writeObject(ObjectOutputStream out) throws IOException
{

	NdDotNETLib.defaultWriteObjectHelper(out, this);

}

private
void
readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
{

	NdDotNETLib.defaultReadObjectHelper(in, this);

	/* restore the transient native collection reference */
	nativeIndexed = (NdNativeIndexedCollection)super.getNativeCollection();

}



/**
 * Declared with the read-only type, so the mutating methods cast it to
 * NdNativeModifiableIndexedCollection. Every public constructor supplies one of those.
 */
protected transient NdNativeIndexedCollection nativeIndexed;
/**
 * Fixed at construction: the collection index minus the native index.
 */
private int indexOffset;


}
