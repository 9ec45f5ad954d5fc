package com.quarilix.objects.smartforms;

/*
 * This is a wrapper object to fit to the styling of the param. Use this object to place all
 * desired method calls necessary for things like nav bar requests
 */
public class ValueListItem {
	
   // Create the value list item
   ValueListItem(String label, String value, String description) {
      // The constructor is package-private, so items are created only through NdRequestParameter
      // in this package. No field is checked, so any of them may be null.
      this.value = value;
      this.label = label;
      this.description = description;
   }

   /**
    * This method gets the value of this value list item.
   
    * @return The value of the value list item displayed as the selected option in the UI.
    */
   public String getValue() {
     return value;
   }

   /**
    * This method sets the value of this value list item.
   
    * @param value The value of the value list item displayed as the selected option in the UI.
    */
   public void setValue(String value) {
     // Changing the value after the item has been added changes which item
     // removeValueListItem(String) will match.
     this.value = value;
   }



   /**
    * This method gets the label of this value list item.
   
    * @return The label of the value list item.
    */
   public String getLabel() {
     return label;
   }

   /**
    * This method sets the label of this value list item.
   
    * @param label The label of the value list item.
    */
   public void setLabel(String label) {
     this.label = label;
   }

   /**
    * This method gets the description of this value list item.
   
    * @return The description of the value list item.
    */
   public String getDescription() {
     return description;
   }

   /**
    * This method sets the description of this value list item.
   
    * @param description The description of the value list item.
    */
   public void setDescription(String description) {
     this.description = description;
   }





   // Private members
   private String value;
   private String label;
   private String description;
}
