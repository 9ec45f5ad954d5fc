package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TimeZone;

/**
 * Object output stream that replaces time zones with serializable handles when .NET support is enabled.
 */
public class NdObjectOutputStream extends ObjectOutputStream {

    /** Creates a new instance of NdObjectOutputStream. */
    public NdObjectOutputStream(OutputStream stream) throws IOException {
        super (stream);

        if (NdDotNETLib.isDotNETSupportEnabled()) {
            // Replacement is enabled only when .NET support is on, so replaceObject is never
            // called in any other mode.
            this.enableReplaceObject(true);
        }
    }

    protected static class SerializableObjectHandle implements Serializable {
        /**
         * The wrapped object is transient, so default serialization skips it. Each subclass must
         * write and read its content itself.
         */
        private transient Object object;

        protected SerializableObjectHandle (Object object) {
            setObject (object);
        }

        protected final void setObject(Object object) {
            this.object = object;
        }

        public final Object getObject() {
            return object;
        }
    }

    // Class for replace TimeZone
    static final class TimeZoneHandle extends SerializableObjectHandle {

        TimeZoneHandle (TimeZone timeZone) {
            super (timeZone);
        }

        private void writeObject(ObjectOutputStream stream) throws IOException {

            // The default fields are written first, and readObject reads back in exactly the same
            // order: default fields, then one object.
            NdDotNETLib.defaultWriteObjectHelper(stream, this);

            Object object = getObject();
            if (object != null) {
                // Only the time zone ID string is written. Reading it back rebuilds the zone by
                // ID.
                NdDotNETLib.writeObjectHelper(stream, ((TimeZone)object).getID());
            } else {
            // A null zone is still written as one object, so readObject always finds exactly one
            // value to read after the default fields.
            NdDotNETLib.writeObjectHelper(stream, object);
            }
        }

        private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
            NdDotNETLib.defaultReadObjectHelper(stream, this);

            Object object = NdDotNETLib.readObjectHelper(stream);
            if (object != null) {
                // This rebuilds the time zone from its ID. For example, the ID "UTC" becomes
                // TimeZone.getTimeZone("UTC").
                setObject(TimeZone.getTimeZone((String) object));
            } else {
                setObject (object);
            }
        }
    }

    protected Object replaceObject(Object object) throws IOException {
        Object result;

        if (NdDotNETLib.isDotNETSupportEnabled()) {
            if (object instanceof TimeZone) {
                // This looks the zone up again by its own ID before wrapping it. When that lookup
                // gives a zone with another ID or other rules, the original TimeZone is written as it is.
                TimeZone timeZone = (TimeZone)object;
                TimeZone lookedUp = TimeZone.getTimeZone(timeZone.getID());
                if (lookedUp.getID().equals(timeZone.getID()) && lookedUp.hasSameRules(timeZone)) {
                    result = new TimeZoneHandle ((TimeZone)object);
                } else {
                    result = object;
                }
            } else {
                result = object;
            }
        } else {
            result = object;
        }
        return result;
    }
}
