package com.quarilix.objects.base;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.SerializationHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
* Utility object to pair an object with a type, and
* to locate this pair in a hash table.
*/
class ObjectTypePair implements Serializable {

    static final long serialVersionUID = 2266625539006716298L;
	
	/**
	 * Transient because writeObject and readObject handle it through SerializationHelper instead of
	 * default serialization.
	 */
	private transient Object object;
	private NdExternalTypeDescriptor type;
	private NdExternalTypeDescriptor secondType;

    /**
    * Construct
    */
	ObjectTypePair(
		Object setObject, 
		NdExternalTypeDescriptor setType
	) {
		object = setObject;
		type = setType;
		secondType = null;
	}

    /**
    * Construct
    */
	ObjectTypePair(
		Object setObject, 
		NdExternalTypeDescriptor setType,
        NdExternalTypeDescriptor setSecondType
	) {
		object = setObject;
		type = setType;
		secondType = setSecondType;
	}

	Object getObject() {
		return object;
	}
	
	NdExternalTypeDescriptor getType() {
		return type;
	}
	
	NdExternalTypeDescriptor getSecondType() {
		return secondType;
	}

	public int hashCode() {
		// Each hash is halved before adding to limit overflow; for example 10 and 7 give 5 + 3 =
		// 8. Throws if object or type is null.
		int result = (object.hashCode() / 2) + (type.hashCode() / 2);
		if( secondType != null ) {
			// The combined value is halved again so the three terms stay in range; a pair with no
			// second type keeps the two-term result.
			result = (result / 2) + (secondType.hashCode() / 2);
		}
		return result;
	}

	/**
	 * Equal only when object, type and secondType all match, so pairs that differ only in their
	 * second type are distinct keys.
	 */
	public boolean equals(Object compareObj) {
		boolean result = false;
		if (compareObj instanceof ObjectTypePair) {
			ObjectTypePair compareObjectTypePair = (ObjectTypePair)compareObj;
			result =  NdBaseObject.areEqual(compareObjectTypePair.object,object);
			if( result ) {
				result = NdBaseObject.areEqual(compareObjectTypePair.type,type);
			}			
			if( result ) {
				result = NdBaseObject.areEqual(compareObjectTypePair.secondType, secondType);
			} 
		}
		return result;
	}

	/**
    * Writes this object's data, including the transient
    * paired object, to an output stream.
    *
    * @param  out  The output stream to write the objects data to.
    */
    private void writeObject(ObjectOutputStream out) throws IOException  {
        // Default fields must be written first, then the object; readObject reads them in the same
        // order.
        out.defaultWriteObject();
        SerializationHelper.writeTaggedObject(out,object);
    }

	/**
    * Restores this object's data, including the transient
    * paired object, from an input stream.
    *
    * @param  in  The input stream to read the objects data from.
    */
    private void readObject(ObjectInputStream in)  throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        object = SerializationHelper.readTaggedObject(in);
    }
}
