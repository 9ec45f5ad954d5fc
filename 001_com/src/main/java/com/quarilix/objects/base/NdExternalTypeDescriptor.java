package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.ClassSerializer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Provides the base class for external type descriptor implementations embedded in implementing host platforms.
 */
public abstract class NdExternalTypeDescriptor implements Serializable {
    
    /**
     * Both fields are transient because the default Java form cannot carry them; writeObject and
     * readObject handle them through the host class serializer.
     */
    private transient Class javaClass;
    private transient Object nativeTypeDescriptor;
    
    private void writeObject(final ObjectOutputStream out) throws IOException {
        // The default fields are written first, then the class and the native descriptor.
        // readObject must read back in exactly this order.
        NdDotNETLib.defaultWriteObjectHelper(out, this);
        
        final ClassSerializer classserializer = NdDotNETLib.getJavaSerializationSupport();
        classserializer.writeClass(out, this.javaClass);
        classserializer.writeObject(out, this.nativeTypeDescriptor);
    }
    
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        NdDotNETLib.defaultReadObjectHelper(in, this);
        
        final ClassSerializer classserializer = NdDotNETLib.getJavaSerializationSupport();
        // These are read in the same order writeObject wrote them, after the default fields.
        this.javaClass = classserializer.readClass(in);
        this.nativeTypeDescriptor = classserializer.readObject(in);
    }
    
    protected NdExternalTypeDescriptor(final Class javaClass, final Object nativeTypeDescriptor) {
        this.javaClass = javaClass;
        this.nativeTypeDescriptor = nativeTypeDescriptor;
    }
    
    /**
     * Returns the native type descriptor describing this external type descriptore.
     * @return native type descriptor instance implemented or supported by the embedding host platform.
     */
    protected Object getNativeTypeDescriptor() { return nativeTypeDescriptor; }
    
    /**
     * Returns the name of the java class provider associated with this type descriptor.
     * @return name of the java class provider associated with this type descriptor.  
     */
    protected String getClassProviderName() {
        return javaClass.getName();
    }
    
    /**
     * Returns the name of this type.<br/>
     * This name is defined by the native type descriptor associated with this external type descriptor implementation.
     * @return type name implemented by the native type descriptor associated with this external type descriptor implementation. 
     */
    protected String getTypeName() {
        // The type name is whatever the native descriptor's toString returns.
        return getNativeTypeDescriptor().toString();
    }
   
    /**
     * Returns the hash code value for this type descriptor.<br/>
     * The hash code value is computed as a weighted addition of the hash code values of the class provider of this type and the native type descriptor.
     */
    public int hashCode() {
        // Both halves are taken before adding so the sum stays in range. With hashes 8 and 4 the
        // result is 4 + 2 = 6.
        return javaClass.hashCode()/2 + nativeTypeDescriptor.hashCode()/2;
    }
    
    /**
     * Determines whether two external type descriptores are equal.  
     */
    public boolean equals(final Object o) {
    	boolean equal;
    	if (o == this) {
    		equal = true;
    	} else {
			equal = false;
			if (o!=null && o instanceof NdExternalTypeDescriptor) {
				final NdExternalTypeDescriptor otherdesc = (NdExternalTypeDescriptor)o;
				// Equality needs both the same provider class and an equal native descriptor, so
				// identical native types from different providers are not equal.
				equal = javaClass.equals(otherdesc.javaClass);
				if (equal) {
					equal = nativeTypeDescriptor.equals(otherdesc.nativeTypeDescriptor);
				}
			}
    	}
        return equal;
    }
    
    static final long serialVersionUID = -7708884636534675978L;    
    
}
