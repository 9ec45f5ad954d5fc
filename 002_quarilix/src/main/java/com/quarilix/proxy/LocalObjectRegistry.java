/*
 * Keeps local objects in a Hashtable keyed by their local object ID, and reads or writes that
 * whole table through the Nd serialization reader and writer.
 */
package com.quarilix.proxy;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdObjectReader;
import com.quarilix.util.NdObjectWriter;
import com.quarilix.util.NdSerializable;
import com.quarilix.util.NdSerializationException;

import java.io.IOException;
import java.util.Hashtable;

/**
 * An implementation of <code>LocalObjectTable</code>.
 */
public class LocalObjectRegistry
    implements LocalObjectTable, NdSerializable {

  private Hashtable objects;

  public LocalObjectRegistry() {
    objects = new Hashtable();
  }

  public void readObject(NdObjectReader reader)
      throws IOException, NdSerializationException {
    // Replaces the table with the one read from the stream, which drops any objects registered
    // earlier; an end marker must follow it.
    objects = reader.getHashtable();
    reader.getEnd();
  }

  public void writeObject(NdObjectWriter writer)
      throws IOException, NdSerializationException {
    writer.putHashtable(objects);
    writer.putEnd();
  }

  public NdLocalObject lookupLocal(NameKey key) {
    return (NdLocalObject) objects.get(key);
  }

	public void registerLocal(NdLocalObject newobj) {
		NameKey newid = newobj.getLocalObjectID();
		if (newid == null) {
			throw new IllegalArgumentException(
          NdStrings.formatOne("NullLocalObjectID", newobj));
      }
		NdLocalObject oldobj = (NdLocalObject) objects.get(newid);
		if (oldobj != null) {
			// Registering an object equal to the one already held is accepted silently; a
			// different object under the same ID is rejected, and the first one stays.
			if (!NdBaseObject.areEqual(oldobj, newobj)) {
				throw new IllegalArgumentException(
          NdStrings.formatThree(
              "DuplicateLocalObjectID",
              newid, newobj, oldobj));
      }
    } else {
			objects.put(newid, newobj);
		}
	}

	public void unregisterLocal(NdLocalObject obj) {
		NameKey objid = obj.getLocalObjectID();
		if (objid == null) {
			throw new IllegalArgumentException(
          NdStrings.formatOne("NullLocalObjectID", obj));
      }
		objects.remove(objid);
	}
}
