package com.quarilix.objects.smartforms;

import com.quarilix.util.NdSupportJavaClass;

/*
 * This is a wrapper object to fit to the styling of the param. Use this object to place all
 * desired method calls necessary for things like nav bar requests
 */
public class NdRequestVariable implements NdSupportJavaClass{

   /**
    * Constructor
    */
   public NdRequestVariable(){}
   
   /**
    * @return The name of the field
    */
   public String getName() {
      return name;
   }
   
   /**
    * @param name The name of the field.
    */
   public void setName(String name) {
      // The name and page name are plain settable fields with no checks, so either may stay null.
      this.name = name;
   }
   
   /**
    * @return The current value of the of the field
    */
   public Object getValue() {
      return value;
   }
   
   /**
    * @param value The current value of the field whose value to request.
    */
   public void setValue(Object value) {
      // The value is held as an Object, so callers must cast it to the type they stored.
      this.value = value;
   }
   
   /**
    * @return The page name to which the field belongs
    */
   public String getPageName() {
      return pageName;
   }
   
   /**
    * @param pageName The page name to which the field belongs
    */
   public void setPageName(String pageName) {
      this.pageName = pageName;
   }
   
   
   
   

    // Private members
    private String name             = null;
    private Object value            = null;
    private String pageName         = null;
}
