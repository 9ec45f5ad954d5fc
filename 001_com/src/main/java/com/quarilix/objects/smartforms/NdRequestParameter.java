package com.quarilix.objects.smartforms;

import com.quarilix.util.NdSupportJavaClass;

import java.util.Vector;

/*
 * This is a wrapper object to fit to the styling of the param. Use this object to place all
 * desired method calls necessary for things like nav bar requests
 */
public class NdRequestParameter implements NdSupportJavaClass {
	
   /**
    * @return The name of the variable whose value to request
    */
   public String getName() {
      return name;
   }
   
   /**
    * @param name The name of the variable whose value to request.
    */
   public void setName(String name) {
      this.name = name;
   }
   
   /**
    * @return The current value of the variable whose value to request.
    */
   public Object getValue() {
      return value;
   }
   
   /**
    * @param value The current value of the variable whose value to request.
    */
   public void setValue(Object value) {
      this.value = value;
   }
   
   /**
    * @return Whether a value list has been set for this parameter
    */
   public boolean hasValueList() {
      // An empty but non-null list counts the same as no list, so removing every item makes this
      // return false again.
      return (valueListItems != null && valueListItems.size() > 0);
   }
   
   /**
    * Adds a value list item (option) to this parameter.
   
    * @param label The label corresponding to the item to add in the rendered user interface.
    * @param value The value corresponding to the item to add. Technically each value
    * should be unique within the list of items to ensure uniqueness of control. However, this
    * is not enforced and multiple rows can be returned with the same value.
    * @return The index of the item added
    */
   public int addValueListItem(String label, String value) {
      return addValueListItem(label, value, null);
   }
   
   /**
    * Adds a value list item (option) to this parameter.
   
    * @param label The label corresponding to the item to add in the rendered user interface.
    * @param value The value corresponding to the item to add. Technically each value
    * should be unique within the list of items to ensure uniqueness of control. However,this
    * is not enforced and multiple rows can be returned with the same value.
    * @param description The description to be added to the value list for this value
    * @return The index of the item added
    */
   public int addValueListItem(String label, String value, String description) {
      ensureValueListItems();
      valueListItems.addElement(new ValueListItem(label, value, description));
      // The new item is always appended, so its index is the last position, for example 2 after
      // two earlier adds.
      return valueListItems.size()-1;
   }
   
   /**
    * Insert a value list item (option) at a specified index to this parameter.
   
    * @param index The index at which to insert the new item
    * @param label The label corresponding to the item to add in the rendered user interface.
    * @param value The value corresponding to the item to add. Technically each value
    * should be unique within the list of items to ensure uniqueness of control. However, this
    * is not enforced and multiple rows can be returned with the same value.
    * @return The index of the item added
    */
   public int insertValueListItem(int index, String label, String value) {
      return insertValueListItem(index, label, value, null);
   }
   
   /**
    * Insert a value list item (option) at a specified index to this parameter.
   
    * @param index The index at which to insert the new item
    * @param label The label corresponding to the item to add in the rendered user interface.
    * @param value The value corresponding to the item to add. Technically each value
    * should be unique within the list of items to ensure uniqueness of control. However, this
    * is not enforced and multiple rows can be returned with the same value.
    * @param description The description to be added to the value list for this value
    * @return The index of the item added
    */
   public int insertValueListItem(int index, String label, String value, String description) {
      ensureValueListItems();
      // The index may be anywhere from 0 to the current size. Items at or after it shift up by
      // one, and a larger index throws ArrayIndexOutOfBoundsException. The list is created first,
      // so on an empty list only index 0 is accepted.
      valueListItems.insertElementAt(new ValueListItem(label, value, description), index);
      // The index is returned unchanged because the item lands exactly there.
      return index;
   }
   
   /**
    * Remove a value list item (option) by the specified index.
   
    * @param index The index of item to remove
    * @return An indicator of whether the item was removed from the value list
    * @exception java.lang.ArrayIndexOutOfBoundsException Thrown if the ValueListItems
    * Vector is either null initially or if it contains less objects than the
    * index passed in.
    */
   public boolean removeValueListItem(int index) {
      // A negative index passes this check but still throws from removeElementAt. This method
      // never returns false: it either removes an item or throws.
      if ((valueListItems != null) && (valueListItems.size() > index)) {
         valueListItems.removeElementAt(index);
         return true;
      }
      else
         throw new ArrayIndexOutOfBoundsException
                       (NdStrings.getString("ValueListDoesNotHaveItems"));
   }
   
   /**
    * Remove a value list item (option) that contains the given value. To remove item(s) by
    * label use Vector getValueListItems().
   
    * @param value The value to search through when locating the matching item to be removed
    * @return An indicator of whether the item was removed from the value list
    */
   public boolean removeValueListItem(String value) {
      if ((valueListItems != null) && (value != null)) {
         ValueListItem item;
         // Only the first item whose value matches is removed, so duplicate values need repeated
         // calls.
         for (int i=0; i<valueListItems.size(); i++) {
            item = (ValueListItem)valueListItems.elementAt(i);
            // The value is compared with equals on the argument, so an item whose own value is
            // null never matches. A null argument returns false before this loop is reached.
            if (value.equals(item.getValue())) {
               // removeElement removes the first element equal to this item. ValueListItem does
               // not override equals here, so that is this same instance at index i.
               valueListItems.removeElement(item);
               return true;
            }
         }
      }
      return false;
   }
   
   /**
    * @return Get a vector of available value list items to pick from for the parameter
    */
   public Vector getValueListItems() {
      // The live Vector is returned, not a copy, so changes made through it bypass
      // ensureValueListItems. It is null until the first add or insert.
      return valueListItems;
   }
   
   /**
    * @return The property name to return for the selection constraint on the
    * value list items selection parameter. To populate the valuelist based
    * on a variable value, you must first define a constraint with first a
    * concrete value for the parameter constraint value and a name
    * for the property, forexample, StringValue, IntrinsicLongValue, etc. The actual
    * value of this property will be included to select the value list items used to
    * populate the parameter on the client. You may leave this property null if
    * you want to perform a dynamic refresh of the value list using client code or
    * when the form is reloaded on the client.
    */
   public String getParameterConstraintProperty() {
      return parameterConstraintProperty;
   }
   
   /**
    * @param parameterConstraintProperty The property name to return for the selection
    * constraint on the value list items selection parameter. To populate the valuelist based
    * on a variable value, you must first define a constraint with first a concrete value
    * for the parameterConstraintValue and a name for the
    * property, forexample, StringValue or IntrinsicLongValue. Then that property's value
    * will be included to select the value list items used to populate the parameter on
    * the client. You may leave this property null if you want to perform a dynamic
    * refresh of the value list using client code or when the form is reloaded on the client.
    */
   public void setParameterConstraintProperty(String parameterConstraintProperty) {
      this.parameterConstraintProperty = parameterConstraintProperty;
   }
   
   /**
    * @return The parameter value used in a constraint on the value list items
    * selection parameter. To populate the valuelist based on a given value first define a
    * constraint with a concrete value and a
    * name for the property, forexample, StringValue or IntrinsicLongValue. The name of
    * the selection constraint property should then be set in the
    * parameterConstraintProperty. You can leave this property null if you want to
    * perform a dynamic refresh of the value list using client code
    * or when the form is reloaded on the client.
    */
   public String getParameterConstraintValue() {
      return parameterConstraintValue;
   }
   
   /**
    * @param parameterConstraintValue The parameter value used in a constraint on the
    * value list items selection parameter. To populate the valuelist based
    * on a given value first define a constraint with a concrete value
    * and a name for the property, forexample, StringValue or IntrinsicLongValue. The
    * name of the parameterConstraintProperty should then be set to a corresponding
    * value. You can leave this property null if you want to perform a
    * dynamic refresh of the value list using client code or when the form is reloaded on the
    * client.
    */
   public void setParameterConstraintValue(String parameterConstraintValue) {
      this.parameterConstraintValue = parameterConstraintValue;
   }
   
   
   /**
    * @return True if this parameter has a valid parameter constraint property 
    * and value to be used when refreshing the value list for the parameter
    */
   public boolean hasParameterConstraint() {
      // A constraint counts only when both halves are set. Setting just one of them is treated as
      // no constraint at all.
      return ((parameterConstraintValue != null) && (parameterConstraintProperty != null));
   }
   
   
   
   // Ensure the list of value list items has been initialized
   private void ensureValueListItems() {
      // The list is created lazily, so parameters without options keep a null list.
      if (valueListItems == null)
         valueListItems = new Vector();
   }
   
   
   // Private members
   private String name                     = null;
   private Object value                    = null;
   private Vector valueListItems           = null;
   private String parameterConstraintProperty;
   private String parameterConstraintValue;
}
