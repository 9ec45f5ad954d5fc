package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdFieldMarshaller;
import com.quarilix.proxy.NdLocalMarshaller;
import com.quarilix.proxy.NdRemoteSerializable;
import com.quarilix.proxy.RemoteFieldMarshaller;

/**
 Represents a response from the server side that indicates that an exception has occurred on the server side.
*/
public class ExceptionResponse extends CorrelatedRPCMessage
  implements NdRemoteSerializable
{
  private Object exception;
  /**
   * Transient; it starts as a RemoteFieldMarshaller and must be replaced via setMarshaller after
   * deserialization.
   */
  private transient NdFieldMarshaller marshaller;
  /**
   Constructs a response from a serial number and the serial number of the request to which the response is being sent so that the correlation of response to request can be maintained.
   @param exception The exception that should be returned from the proxy call.
  */
  ExceptionResponse(long serialNumber, long correlationLabel, Throwable exception)
  {
    super(serialNumber, correlationLabel);
    this.marshaller = new RemoteFieldMarshaller(new NdLocalMarshaller());
    // Assigned before marshalException, which overwrites it with the marshaled form.
    this.exception = exception;
    marshalException();
  }
  /**
   Marshals the exception, and re-marshals it if the marshaller is changed.
  */
  protected void marshalException()
  {
    this.exception = this.marshaller.marshalObject(this.exception);
  }
  /**
   Sets the marshaller to use when marshaling the exception field.
  */
  @Override
  public void setMarshaller(NdFieldMarshaller marshaller)
  {
    // Same rule as the request: re-marshal only while the initial RemoteFieldMarshaller is still
    // set.
    if (this.marshaller instanceof RemoteFieldMarshaller)
    {
      // Store this marshaller for use by getMarshaller
      this.marshaller = marshaller;
      // But re-marshal the exception
      marshalException();
    }
    else
    {
      this.marshaller = marshaller;
    }
  }
  /**
   Returns the exception that should be returned.
  */
  public Throwable getException()
  {
    // The cast throws ClassCastException if unmarshaling yields something other than a Throwable.
    return (Throwable) this.marshaller.unmarshalObject(exception);
  }
  @Override
  public String toString()
  {
    return NdStrings.format("ExceptionResponseForInvocationRequest", Long.toString(getRequestId()), getException());
  }
}
