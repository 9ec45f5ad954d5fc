package com.quarilix.objects.java;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * Property change support for <code>ND collections</code>.
 *
 * Besides standard property change events it fires the collection's
 * item modification, addition, removal and clearing events.
 *
 * @see NdCollectionItemListModifiedEvent
 * @see NdCollectionItemModifiedEvent
 */
public class NdCollectionPropertyChangeSupport {
	/**
	 * The source is recorded in every event fired by this object.
	 */
	private Object	source;
	/**
	 * Created on the first add, so firing with no listener ever added returns early without
	 * allocating anything.
	 */
	private Vector	listeners;

	/**
	 * Constructor.
	 *
	 * @param source The object on which the property change occurred.
	 */
	public NdCollectionPropertyChangeSupport(Object source) {
		this.source = source;
	}

	/**
	 * Add a <code>PropertyChangeListener</code> to the listener list.
	 *
	 * @param listener the <code>PropertyChangeListener</code> to be added
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		// Duplicates are not filtered, so a listener added twice is notified twice.
		if (listeners == null) 
			listeners = new Vector();

		listeners.addElement(listener);
	  }

	/**
	 * Remove a <code>PropertyChangeListener</code> from the listener list.
	 *
	 * @param listener the <code>PropertyChangeListener</code> to be removed
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if (listeners == null) 
			return;

		// Vector.removeElement removes only the first occurrence of a listener added more than
		// once.
		listeners.removeElement(listener);
	  }

	/**
	 * Must receive a snapshot: listeners run outside any lock and may add or remove listeners
	 * while being notified.
	 */
	private void notifyListeners(PropertyChangeEvent event, Vector listeners) {
		for (int i = 0; i < listeners.size(); i++) {
	PropertyChangeListener target =
			(PropertyChangeListener)listeners.elementAt(i);
			target.propertyChange(event);
		}
	}

	/**
	 * Fires a standard property modification event.  Nothing is fired
	 * when the old value is non-null and equal to the new value.
	 *
	 * @param propertyName The property that was changed.
	 * @param oldValue The old value of the property.
	 * @param newValue The new value of the property.
	 */
	public void firePropertyModified(String propertyName,
			Object oldValue, Object newValue)
	{
		PropertyChangeEvent	event = null;

		// Null old values always fire, even when the new value is also null; the "$value" and
		// "isContained" notifications rely on this, since they pass null twice.
		if (oldValue != null && oldValue.equals(newValue))
			return;

		// The field is read once into a local, so a concurrent removal cannot leave it null
		// between the check and the clone.
		Vector targets;
		if ((targets = listeners) == null) 
			return;

		// Iterating a clone keeps the notification loop stable when listeners register or
		// unregister during delivery.
		targets = (Vector)targets.clone();

		event = new PropertyChangeEvent(source, propertyName,
			oldValue, newValue);
		notifyListeners(event, targets);
	}

	/**
	 * Fires a custom item modification event, followed by
	 * <code>"$value"</code> and <code>"isContained"</code> property
	 * modification events.
	 *
	 * @param index The array index of the item modified.
	 * @param oldValue The old value of the modified item.
	 * @param newValue The new value of the modified item.
	 */
	public void fireItemModified(Object index, Object oldValue,
			Object newValue) {
		// Returns before the follow-up events too, so an unchanged item fires nothing at all.
		NdCollectionItemModifiedEvent event;
		// Nothing is fired when the value did not change
		if (oldValue != null && oldValue.equals(newValue))
			return;

		Vector targets;
		if ((targets = listeners) == null) 
			return;

		targets = (Vector)targets.clone();

		event = new NdCollectionItemModifiedEvent(source, index, oldValue, newValue);
		notifyListeners(event, targets);

		// Null old and new values bypass the equality check, so these notifications always reach
		// listeners as generic "something changed" signals.
		firePropertyModified("$value", null, null);
		firePropertyModified("isContained", null, null);
	}

	/**
	 * Fires a custom array item addition event, followed by
	 * <code>"$value"</code> and <code>"isContained"</code> property
	 * modification events.
	 *
	 * @param oldCount The item count passed to the addition event.
	 * @param newIndex The array index where the item was added.
	 * @param value The value of the added item.
	 */
	public void fireItemAdded(int oldCount, Object newIndex, Object value)
	{
		// No equality check here: every addition is reported, even of a null or duplicate value.
		Vector targets;
		if ((targets = listeners) == null) 
			return;

		targets = (Vector)targets.clone();

		NdCollectionItemAddedEvent event
				= new NdCollectionItemAddedEvent(source, oldCount, newIndex, value);
		// The item event goes out first, so listeners see the specific change before the generic
		// "$value" and "isContained" signals.
		notifyListeners(event, targets);
		firePropertyModified("$value", null, null);
		firePropertyModified("isContained", null, null);
	}

	/**
	 * Fires a custom array item removal event, followed by
	 * <code>"$value"</code> and <code>"isContained"</code> property
	 * modification events.
	 *
	 * @param oldCount The number of array items before the removal.
	 * @param oldIndex The array index where the item was removed.
	 * @param oldValue The value of the removed item.
	 */
	public void fireItemRemoved(int oldCount, Object oldIndex, Object oldValue)
	{
		// Every removal is reported, with no check on the index or value.
		Vector targets;
		if ((targets = listeners) == null) 
			return;

		targets = (Vector)targets.clone();

		NdCollectionItemRemovedEvent event
				= new NdCollectionItemRemovedEvent(source, oldCount, oldIndex, oldValue);
		notifyListeners(event, targets);
		firePropertyModified("$value", null, null);
		firePropertyModified("isContained", null, null);
	}

	/**
	 * Fires a count property modification event.
	 *
	 * @param oldCount The old value of the count property.
	 * @param newCount The new value of the count property.
	 */
	public void fireItemCountModified(int oldCount, int newCount) {
		// Equal counts fire nothing, because the boxed old value is non-null and equals the new
		// one.
		firePropertyModified("count", new Integer(oldCount), new Integer(newCount));
	}

	/**
	 * Fires a list cleared event, then a count modification to zero and
	 * <code>"$value"</code> and <code>"isContained"</code> property
	 * modification events.
	 *
	 * @param oldCount The number of array items before the clearing.
	 */
	public void fireItemListCleared(int oldCount) {
		// With no listeners, even the count change to zero is skipped.
		Vector targets;
		if ((targets = listeners) == null) 
			return;

		targets = (Vector)targets.clone();

		NdCollectionItemListClearedEvent event
				= new NdCollectionItemListClearedEvent(source, oldCount);
		notifyListeners(event, targets);

		// Fired after the cleared event; if oldCount is already 0 no count event goes out.
		fireItemCountModified(oldCount, 0);
		firePropertyModified("$value", null, null);
		firePropertyModified("isContained", null, null);
	}
}
