package com.quarilix.objects.smartforms;

import com.quarilix.util.NdSupportJavaClass;

/*
 * This is a wrapper object to fit to the styling of the param. Use this object to place all
 * desired method calls necessary for things like nav bar requests
 */
public class NdObjectRequest implements NdSupportJavaClass{

   /**
    * Constructor
    */
   public NdObjectRequest() {}
   
   /**
    * @return The name of the table
    */
   public String getName() {
	  return name;
   }

	  /**
	   * @param requestedTable The name of the table
	   */
   public void setName(String requestedTable) {
   	  name = requestedTable;
   }
   
   /**
    * @return The initial data to pass to the router
    */
   public Object getInitialData() {
      return initialData;
   }
   
   /**
    * @param initialData The initial data to pass to the router
    */
   public void setInitialData(Object initialData) {
      this.initialData = initialData;
   }
   
   /**
    * @return The data returned from the router in response to this request
    */
   public Object getRequestedData() {
      return requestedData;
   }
   
   /**
    * @param data Set the data returned from the router in response to this request
    */
   public void setRequestedData(Object data) {
      requestedData = data;
   }
   
   /**
    * @return The alternate request command of this request
    */
   public String getAlternateRequestCommand() {
   	  return alternateRequestCommand;
   }
   
   /**
    * @param alternateRequestCommand The alternate request command of this request
    */
   public void setAlternateRequestCommand(String alternateRequestCommand) {
   	  this.alternateRequestCommand = alternateRequestCommand;
   }
   /**
    * @return The instance data pertaining to this request. The instance data
    * is pulled from the selected data holding the request
    */
   public NdRequestVariable[] getVariables() { 
   	  // Returns null until setVariables has been called.
   	  return variables; 
   }
   
   /**
     * @param index Index to the array of Request Variables
     * @return The instance data pertaining to this request
     */
   public NdRequestVariable getVariables(int index) { 
       // There is no bounds check here, so an index outside the array throws
       // ArrayIndexOutOfBoundsException, and a null array throws NullPointerException.
       return variables[index]; 
   }   
   
   /**
    * @param variables The instance data pertaining to this request. This data
    * is pulled from the selected data holding the request
    */
   public void setVariables(NdRequestVariable[] variables) {
      // The array is stored as given, so later writes through setVariables(int, ...) are seen by
      // any holder of the same array.
      this.variables = variables;
   }
   
   /**
    * @param index The index to the variables array
    * @param variable The instance data pertaining to this request. This data
    * is pulled from the selected data holding the request.
    */
   public void setVariables(int index, NdRequestVariable variable) {
       // This replaces a slot in the current array and never grows it, so the index must be below
       // the array's length. Calling this before setVariables throws NullPointerException.
       this.variables[index] = variable;
   }   
   
   /**
    * @return The parameter values pertaining to this request. The parameter values are
    * not pulled from the selected data but can be set via code or other event
    */
   public NdRequestParameter[] getParameters() {
      return parameters;
   }
   
   /**
    * @param parameters The parameter values pertaining to this request. The
    * parameter values are not pulled from the selected data but can be set via
    * code or other event.
    */
   public void setParameters(NdRequestParameter[] parameters) {
      this.parameters = parameters;
   }
   
   // Private members
   private String name;
   /**
    * Both data fields are plain Objects, so readers must cast them to whatever type the router
    * actually uses.
    */
   private Object initialData;
   private Object requestedData;
   private String alternateRequestCommand;
   private NdRequestVariable[] variables;
   private NdRequestParameter[] parameters;

}
