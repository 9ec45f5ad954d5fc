package com.quarilix.proxy;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.EventObject;

/**
 * Base type for objects that are dispatched as event notification payloads via a remote
 * API call. Concrete types need to provide whatever helper methods that make sense
 * for the particular event object. At a minimum, one constructor that accepts an
 * argument of <code>EventObject</code> and creates a new, copied event is required.
 *
 */
public abstract class NdRemoteEvent
extends EventObject
implements NdRemoteSerializable {
    /**
     * This is initialized before the constructor body runs marshalFields, so the default
     * marshaller is used at construction. Being transient, it is null after deserialization, and
     * getSource then returns the raw source.
     */
    private transient NdFieldMarshaller fieldMarshaller = createDefaultFieldMarshaller();
    
    /**
     * Reads the default serialized object fields followed by the
     * event source.
     */
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
        NdDotNETLib.defaultReadObjectHelper(in, this);
        // The source of EventObject is transient, so it is read back explicitly, in the same order
        // as in writeObject.
        source = NdDotNETLib.readObjectHelper(in);
    }

    /**
     * Writes the default serialized object fields followed by the
     * source returned by <code>getSourceForSerialization</code>.
     */
    private void writeObject(ObjectOutputStream out)
    throws IOException {
        NdDotNETLib.defaultWriteObjectHelper(out, this);
        NdDotNETLib.writeObjectHelper(out, getSourceForSerialization());
    }
    
    /**
     * Protected method to format source object for serialization.
     * Derived classes may override to mangle on a per object basis
     * whatever processing is needed.  The base method returns the source 
     * as is.
     */
    protected Object getSourceForSerialization() {
    	return source;
    }
    	
    /**
     * Creates a new remote event that uses the source of the supplied event
     * as its source.
     * 
     * @param event Event object to be copied.
     */
    protected NdRemoteEvent(EventObject event) {
        this(event.getSource());
    }

    /**
     * Factory method to create the default field marshaller used for marshalling the
     * source. Sub-classes can override to create more specific marshallers for the source
     * loaded with a specific object marshaller. This method is invoked while the
     * event is being constructed, before the fields are marshalled.
     */
    protected NdFieldMarshaller createDefaultFieldMarshaller() {
        return new RemoteFieldMarshaller(new NdLocalMarshaller());
    }

    /**
     * Creates a new event with the supplied source.
     */
    protected NdRemoteEvent(Object source) {
        super(source);
        // An overridden marshalFields runs before the subclass's own fields are initialized.
        marshalFields();
    }

    /**
     * Marshals the source using the concrete object's current field
     * marshaller. Derived classes that have additional fields to be
     * marshalled override this method and invoke it.
     */
    protected void marshalFields() {
        source = fieldMarshaller.getMarshaller().marshalObject(source);
    }

    /**
     * Sets the field marshaller used to marshal the fields. If the current
     * field marshaller is the default one, all the fields are marshalled
     * again using the supplied field marshaller.
     * 
     * @see #getMarshaller
     *
     * @param fieldMarshaller The marshaller used to marshal event fields.
     */
    public void setMarshaller(NdFieldMarshaller fieldMarshaller) {
        // Fields are marshalled again only while the default marshaller is in place. Replacing a
        // custom marshaller does not marshal them again.
        if (this.fieldMarshaller instanceof RemoteFieldMarshaller) {
            this.fieldMarshaller = fieldMarshaller;
            marshalFields();
        } else {
            this.fieldMarshaller = fieldMarshaller;
        }
    }

    /**
     * Returns the field marshaller used to marshal this object's
     * fields. Objects may choose to marshal whatever fields have meaning within
     * a call-by-reference remoting scheme. Can be null.
     * 
     * @see #setMarshaller
     */    
    protected NdFieldMarshaller getMarshaller() {
        return fieldMarshaller;
    }

    /**
     * Returns the object that created this event. The source is unmarshalled
     * using the current field marshaller, if any.
     */
    public Object getSource() {
        Object result;
        
        if (fieldMarshaller != null) {
            // The source is stored marshalled and unmarshalled on every read.
            result = fieldMarshaller.getMarshaller().unmarshalObject(source);
        } else {
            result = source;
        }

        return result;
    }
}
