package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdFieldMarshaller;
import com.quarilix.proxy.NdLocalMarshaller;
import com.quarilix.proxy.NdMarshaller;
import com.quarilix.proxy.NdRemoteObjectID;
import com.quarilix.proxy.NdRemoteSerializable;
import com.quarilix.proxy.MarshalUtils;
import com.quarilix.proxy.RemoteFieldMarshaller;

/**
 Represents a request to invoke a method on an NdRemoteObject.
*/
public class MethodInvocationRequest extends NdRPCMessage
  implements NdRemoteSerializable
{
  /**
   * Fields that cross the wire; args and extraSerialNumber are kept in marshaled form and must be
   * unmarshaled through the current marshaller before use.
   */
  private SerializableMethodRef method;
  private NdRemoteObjectID objectId;
  private Object[] args;
  private boolean oneWay;
  
  /**
   * Declared as Object rather than Long because it holds whatever marshalObject returns, which
   * need not be a Long.
   */
  private Object extraSerialNumber;
  
  /**
   * Transient, so it is not serialized; the receiving side must call setMarshaller before any
   * getter is used.
   */
  private transient NdFieldMarshaller marshaller;
  
  /**
   Creates a new MethodInvocationRequest object with the argument values passed in.
  */
  MethodInvocationRequest(long serialNumber, 
                          Long extraSerialNumber, 
                          SerializableMethodRef method, 
                          NdRemoteObjectID objectId, 
                          Object[] args, 
                          boolean oneWay)
  {
    super(serialNumber);
    this.extraSerialNumber = extraSerialNumber;
    this.method = method;
    this.objectId = objectId;
    this.args = args;
    this.oneWay = oneWay;
    // Starts with a remote-wrapping local marshaller so setMarshaller knows the fields still need
    // re-marshaling once the real marshaller arrives.
    this.marshaller = new RemoteFieldMarshaller(new NdLocalMarshaller());
    // Runs after every field is assigned, because it replaces args and extraSerialNumber with
    // their marshaled forms.
    marshalFields();
  }
  /**
   Marshals and re-marshals fields as the marshaller shifts from local to remote and vice versa.
  */
  protected void marshalFields()
  {
    // Replaces the array reference, so the caller's array is not the one stored once marshaling
    // returns a new array.
    this.args = MarshalUtils.marshalArray(marshaller, this.args);
    this.extraSerialNumber = marshaller.marshalObject(this.extraSerialNumber);
  }

  /**
   Sets the marshaller to use.
  */
  @Override
  public void setMarshaller(NdFieldMarshaller marshaller)
  {
    // Re-marshals only while the initial RemoteFieldMarshaller is in place; after any other
    // marshaller is set, later calls just swap it and leave the fields alone.
    if (this.marshaller instanceof RemoteFieldMarshaller)
    {
      // Store this marshaller for use by getMarshaller
      this.marshaller = marshaller;
      // But re-marshal objects that may have been marshaled
      marshalFields();
    }
    else
    {
      // Otherwise just store it for later use
      this.marshaller = marshaller;
    }
  }
  protected NdMarshaller getMarshaller()
  {
    return this.marshaller;
  }
  /**
   Returns the extra serial number carried by this request.
  */
  public Long getSerialNumberValue()
  {
    // The cast fails if the unmarshaled value is not a Long; a null extra serial number comes back
    // as null.
    return (Long) marshaller.unmarshalObject(extraSerialNumber);
  }
  /**
   Returns the remote object id of the object against which the method will be invoked.
  */
  public Object getObjectId()
  {
    // objectId is never marshaled in marshalFields, yet it is still passed through unmarshalObject
    // here.
    return marshaller.unmarshalObject(this.objectId);
  }
  /**
   Returns the serializable method reference that identifies the method that should be invoked.
  */
  public SerializableMethodRef getMethod()
  {
    return this.method;
  }
  /**
   Returns the arguments that should be passed to the remote method.
  */
  public Object[] getArgs()
  {
    // Unmarshals on every call, so each toString and getArgs call repeats the work.
    return MarshalUtils.unmarshalArray(marshaller, this.args);
  }
  /**
   Returns true if this object represents a one way method request.
  */
  public boolean isOneWay()
  {
    return this.oneWay;
  }
  /**
   Returns a human-readable representation of this object
  */
  @Override
  public String toString()
  {
    String argList = null;
    Object[] argValues = getArgs();
    if ((argValues != null) && (argValues.length > 0))
    {
      StringBuffer buf = new StringBuffer("(");
      // All but the last argument go through describeOperand with a separator; for 3 args this
      // loop handles indexes 0 and 1.
      for (int i = 0; i < (argValues.length - 1); ++i)
      {
        buf.append(NdRemoteProxyBase.describeOperand(argValues[i]));
        buf.append(", ");
      }
      // The last argument is appended with its own toString, not describeOperand.
      buf.append(argValues[argValues.length -1]);
      buf.append(")");
      argList = buf.toString();
    }
    String methodType = oneWay ? NdStrings.get("OneWayMethod") : NdStrings.get("Method");
    // getSerialNumberValue().toString() throws if the extra serial number is null.
    String msg = argList != null ? 
      NdStrings.format("MethodInvocationRequestWithArgs", new Object[] {methodType, getMethod(), NdRemoteProxyBase.describeOperand(getObjectId()), argList, Long.toString(getSerialNumber()), getSerialNumberValue().toString()}) :
      NdStrings.format("MethodInvocationRequest", new Object[] {methodType, getMethod(), NdRemoteProxyBase.describeOperand(getObjectId()), Long.toString(getSerialNumber()), getSerialNumberValue().toString()});
    return msg;
  }
}
