package com.quarilix.util;

import java.beans.EventSetDescriptor;
import java.beans.FeatureDescriptor;
import java.beans.IndexedPropertyDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This class is used to dump objects to a binary dump.
 * This object is configured by instantiating one from an existing
 * OutputStream.  Then the putXXX() functions are used to dump various
 * data objects using the primitive Java types and serializable classes.
 */

public class NdObjectWriter extends NdBaseObject implements NdSerializationTags {
    /**
     * Map to find index of a specified string.
     */
    private Hashtable stringIndices;

    /**
     * Map to find index of a specified class.
     */
    private Hashtable classIndices;

    /**
     * Map to find index of a specified serializable object.
     */
    private Hashtable serializableIndices;

    /**
     * Map to find index of a specified special value object.
     */
    private Hashtable valueIndices;

    /**
     * Map to find index of a specified hashtable.
     */
    private Hashtable hashtableIndices;

    /**
     * Ordered table of strings.
     */
    private Object[] strings;

    /**
     * Ordered table of classes.
     */
    private Object[] classes;

    /**
     * Ordered table of serializable objects.
     */
    private Object[] serializables;

    /**
     * Ordered table of hashtables.
     */
    private Object[] hashtables;

    /**
     * Ordered list of special value ids with indices of their
     * string values.  This is an ordered set of pairs, so
     * even indices are value ids (defined as Integers) and odd
     * indices are index of string value.
     */
    private Vector valueRefs;

    /**
     * Stack of objects that have recently been registered but still
     * need to register internal objects.
     */
    private Stack pending;

    /**
     * Mode of operation.
     */
    private int mode;

    /**
     * Mode while walking the object graph to register objects.
     */
    private static final int REGISTERING = 1;

    /**
     * Mode while writing the tables and objects to the stream.
     */
    private static final int WRITING = 2;

    /**
     * Output stream to write data to.
     */
    private OutputStream out;

    /**
     * Flag indicating in the process of saving an object.
     */
    private boolean saving;

    /**
     * Format version for the binary dump file.
     */
    static final String FORMAT_VERSION = "1.0";

    /**
     * True while a lookup or insertion on one of the index tables
     * is in progress.
     */
    private static boolean hashing;

    /**
     * Create a serialization dump to the specified output stream.
     *
     * @param out OutputStream to write the serialized object to.
     * @throws IOException on error writing to the stream.
     */
    public NdObjectWriter(OutputStream out) throws IOException {
        this.out = out;
        initTables();
        writeUtf("Advisor Binary Dump");
        writeUtf(FORMAT_VERSION);
    }

    /**
     * Close the output stream.
     *
     * @throws IOException on error closing the stream.
     */
    public void close() throws IOException {
        out.close();
    }

    /**
     * Return true if this writer is registering a layout of the class
     * hierarchy (as opposed to writing output).
     *
     * @return true if registering, else writing.
     */
    public final boolean isRegistering() {
        return mode == REGISTERING;
    }

    /**
     * Convert the specified object to a string using toString() if non-null,
     * else return the null reference.
     *
     * @param obj Object to convert to a string or null reference.
     * @return the converted object as a string or null reference.
     */
    private String toStringOrNull(Object obj) {
        return obj == null ? null : obj.toString();
    }

    /**
     * Return the index of an object already in a table.
     *
     * @param map Mapping to and from objects and indices.
     * @param obj Object to find in the specified table to return the index of.
     * @return The index of the specified object or -1 if the object is null.
     */
    private int indexOf(Hashtable map, Object obj) {
        try {
            hashing = true;
            // Throws NullPointerException for a non-null object that was never registered, so
            // writing mode relies on the registering pass having seen every object that is later
            // referenced.
            return obj == null ? -1 : ((Integer) map.get(obj)).intValue();
        } finally {
            hashing = false;
        }
    }

    /**
     * Reset tables.
     */
    private void initTables() {
        this.serializableIndices = new Hashtable();
        this.classIndices = new Hashtable();
        this.stringIndices = new Hashtable();
        this.valueIndices = new Hashtable();
        this.hashtableIndices = new Hashtable();
        this.pending = new Stack();
        this.valueRefs = new Vector();
    }

    /**
     * Register an object and return its index.  If not already registered,
     * then allocate and store a new one.
     *
     * @param map Mapping the object should be inserted within.
     * @param obj Object to be searched for.
     * @param create Flag indicating that <code>null</code> is returned
     *               when the object is already registered.
     * @return The index of obj in the specified table, or
     *         <code>null</code> if obj is null or if "create" is set
     *         and obj was already registered.
     */
    private Integer lookupOrAdd(Hashtable map, Object obj, boolean create) {
        if (obj == null) {
            return null;
        } else {
            try {
                hashing = true;
                // Lookup goes through equals and hashCode, so two equal but distinct objects share
                // one index; a key whose hashCode changes after registration can no longer be
                // found.
                Integer ndx = (Integer) map.get(obj);
                if (ndx == null) {
                    // New indices are the table size before insertion, so each table holds the
                    // contiguous range 0..size-1 in registration order, which keysByIndex depends
                    // on.
                    ndx = new Integer(map.size());
                    map.put(obj, ndx);
                    return ndx;
                } else {
                    // Already registered.
                    return create ? null : ndx;
                }
            } finally {
                hashing = false;
            }
        }
    }

    /**
     * Register an object and return true if previously unregistered.
     *
     * @param map Mapping the object should be inserted within.
     * @param obj Object to be added.
     * @return true if the object was added (not already in the table), else false.
     */
    private boolean registerIfNew(Hashtable map, Object obj) {
        return null != lookupOrAdd(map, obj, true);
    }

    /**
     * Return the index of the specified string, adding it if it is
     * not already registered.
     *
     * @param str String to index.
     * @return The index of the string in the string table or null
     *         if the string is null.
     */
    private Integer getOrAddString(String str) {
        return lookupOrAdd(stringIndices, str, false);
    }

    /**
     * Register a serializable object.
     *
     * @param obj Serializable object to be registered.
     */
    private void registerSerializable(NdSerializable obj) {
        // An object is pushed only the first time it is seen, so shared references and cycles are
        // walked once and the loop in registerObject ends.
        if (registerIfNew(serializableIndices, obj)) {
            pending.push(obj);
            // The class is registered alongside the object so writeObjectClassIndices can later
            // find an index for each object's class.
            registerClass(obj.getClass());
        }
    }

    /**
     * Register a class with the writer.
     *
     * @param type Class to register.
     */
    private void registerClass(Class type) {
        if (registerIfNew(classIndices, type)) {
            // The class name goes into the string table because writeClassIndices writes each
            // class as a string index.
            getOrAddString(type.getName());
        }
    }

    /**
     * Register a special value type index.
     *
     * @param obj Object being stored.
     * @param id Identifier for the type of the object.
     * @param value String equivalent of the object being written.
     * @return true to indicate the object must be written.
     */
    private boolean registerValue(Object obj, int id, String value) {
        // Equal values share one entry, and its id and string index are appended only on first
        // registration, keeping valueRefs in step with the indices in valueIndices.
        if (registerIfNew(valueIndices, obj)) {
            this.valueRefs.addElement(new Integer(id));
            // The pair goes in as id then string index, so entry k of valueIndices sits at
            // positions 2k and 2k+1 of valueRefs.
            this.valueRefs.addElement(getOrAddString(value));
        }
        // The result is always true, whether or not the value was new.
        return true;
    }

    /**
     * Register the element in the added hashtable table.
     *
     * @param obj Hashtable to add to the table.
     */
    private boolean registerHashtable(Hashtable obj) {
        return registerIfNew(hashtableIndices, obj);
    }

    /**
     * Define the lists of objects that need to be dumped.  Basically this
     * walks the object graph given the root object passed in to fill
     * lookup tables for strings, classes, and serializable objects that
     * must be dumped in the object stream.
     *
     * @param root Root object of the graph representing the current world
     *             state of the program which is to be backed up.
     * @throws IOException on I/O error.
     * @throws NdSerializationException if an un-registered class is
     *                                  encountered.
     */
    private void registerObject(Object root) throws IOException,
                                                    NdSerializationException {
        this.mode = REGISTERING;

        // Create the lookup tables by enumerating the objects we are
        // supposed to write.
        putJavaObject(root);
        // Each pending object registers its own references through writeObject in registering
        // mode, which can push more objects; the loop runs until the whole reachable graph is
        // registered.
        while (!this.pending.empty()) {
            ((NdSerializable) this.pending.pop()).writeObject(this);
        }
    }

    /**
     * Return the keys of the hashtable ordered by the values.  Requires
     * that all values be a contiguous set of Integers starting with 0.
     *
     * @param map Hashtable to scan.
     * @return ordered array of the entries in the hashtable.
     */
    private Object[] keysByIndex(Hashtable map) {
        // Each index from 0 to size-1 occurs exactly once, so every slot is filled and none is
        // overwritten.
        Object[] ordered = new Object[map.size()];
        Enumeration keys = map.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            // Insertion order is restored from the stored index because Hashtable enumeration
            // order does not follow insertion order.
            ordered[indexOf(map, key)] = key;
        }
        return ordered;
    }

    /**
     * Build lists that were previously found (by calling the
     * getOrAddXXX functions) so that they can be dynamically
     * written to the contiguous table and utilized.
     */
    private void buildTables() {
        this.strings = keysByIndex(this.stringIndices);
        this.serializables = keysByIndex(this.serializableIndices);
        this.classes = keysByIndex(this.classIndices);
        this.hashtables = keysByIndex(this.hashtableIndices);
    }

    /**
     * Write a compact encoding of the specifed int to the
     * specified stream.
     *
     * @param num Integer to write to the stream.
     * @throws IOException on I/O error.
     */
    private void writeCompactInt(int num) throws IOException {
        // The bias is added in long arithmetic, so values near Integer.MAX_VALUE cannot overflow
        // into a smaller range.
        long tmp;
        // One byte covers -64..63; the value is biased by +64 so the byte lies in 0..127 with the
        // top bit clear. For example, -1 is written as 63.
        if ((tmp = (long) num + 64) >= 0 && tmp < 128) {
            // Easy case... a single byte with the top bit clear
            out.write((int) tmp);
        } else if ((tmp = (long) num + 4096) >= 0 && tmp < 16384) {
            // Two bytes cover -4096..12287 after a +4096 bias; the first byte's top bits 10 mark
            // the length and its low 6 bits hold bits 13..8. For example, 100 becomes 4196,
            // written as 0x90 0x64.
            out.write(0x80 + (int) (tmp >>> 8 & 0x3f));
            out.write(0x00 + (int) (tmp >>> 0 & 0xff));
        } else if ((tmp = (long) num + 1048576) >= 0 && tmp < 2097152) {
            // Three bytes after a +1048576 bias, with the prefix 110 and 5 data bits in the first
            // byte.
            out.write(0xc0 + (int) (tmp >>> 16 & 0x1f));
            out.write(0x00 + (int) (tmp >>> 8 & 0xff));
            out.write(0x00 + (int) (tmp >>> 0 & 0xff));
        } else if ((tmp = (long) num + 134217728) >= 0 && tmp < 268435456) {
            // Four bytes after a +134217728 bias, with the prefix 1110 and 4 data bits in the
            // first byte.
            out.write(0xe0 + (int) (tmp >>> 24 & 0x0f));
            out.write(0x00 + (int) (tmp >>> 16 & 0xff));
            out.write(0x00 + (int) (tmp >>> 8 & 0xff));
            out.write(0x00 + (int) (tmp >>> 0 & 0xff));
        } else {
            // Full 32-bit value after a marker byte.
            int n = num;
            // Values outside every biased range are written without a bias as four big-endian
            // bytes after the 0xf0 marker.
            out.write(0xf0);
            out.write(0x00 + (int) (n >>> 24 & 0xff));
            out.write(0x00 + (int) (n >>> 16 & 0xff));
            out.write(0x00 + (int) (n >>> 8 & 0xff));
            out.write(0x00 + (int) (n >>> 0 & 0xff));
        }
    }

    /**
     * Write the "UTF8" encoded string to the stream.
     *
     * @param str String to write to the stream.
     * @throws IOException on I/O error.
     */
    private void writeUtf(String str) throws IOException {
        // The prefix counts chars, not bytes, so a reader has to decode char by char rather than
        // skip a byte length.
        int n = str.length();
        writeCompactInt(n);
        for (int i = 0; i < n; i++) {
            char c = str.charAt(i);
            // The character 0 is left out of the one-byte case and falls to the two-byte form 0xc0
            // 0x80, so no zero byte is written for it.
            if (c >= 0x01 && c <= 0x7f) {
                // Easy case: single byte
                out.write((int) c);
            } else if (c > 0x07ff) {
                out.write(0xe0 | (c >> 12 & 0x0f));
                out.write(0x80 | (c >> 6 & 0x3f));
                out.write(0x80 | (c >> 0 & 0x3f));
            } else {
                out.write(0xc0 | (c >> 6 & 0x1f));
                out.write(0x80 | (c >> 0 & 0x3f));
            }
        }
    }

    /**
     * Write the list of strings to the stream.
     *
     * @throws IOException on I/O error.
     */
    private void writeStrings() throws IOException {
        writeCompactInt(this.strings.length);
        for (int i = 0; i < this.strings.length; i++) {
            writeUtf((String) this.strings[i]);
        }
    }

    private static class ClassDescriptor {
        public Class type;
        public long serialVersionUid;
        public Class superType;
        public ClassDescriptor(Class t, long uid, Class st) {
            this.type = t;
            this.serialVersionUid = uid;
            this.superType = st;
        }
    }

    /**
     * Build the class descriptors of the specified class and add
     * it to the hashtable of class descriptors.  If the class
     * descriptor already exists in the hashtable, just return the
     * existing one.  If a problem occurs, throw an exception.
     *
     * @param table Map to store class descriptor of specified type and
     *              where to look for the descriptor of this class and
     *              any super classes of this class as well.
     * @param type Class to create or find the class descriptor of.
     * @return the created descriptor or matching one from the specified table.
     * @throws IOException on I/O error.
     * @throws NdSerializationException if there is a problem extracting
     *                                  class information.
     */
    private static ClassDescriptor buildClassDescriptor(Hashtable table,
            Class type) throws IOException, NdSerializationException {
        // See if the descriptor exists already
        ClassDescriptor desc = (ClassDescriptor) table.get(type);
        // A descriptor already in the table is returned unchanged, so a superclass shared by
        // several classes is described once.
        if (desc == null) {
            // Get the serialization id of this class.
            ObjectStreamClass classId = ObjectStreamClass.lookup(type);
            // ObjectStreamClass.lookup returns null for a class that does not implement
            // Serializable.
            if (classId == null) {
                throw new NdSerializationException(
                        NdStrings.format1("ClassNotSerializable", type.getName()));
            }
            long uid = classId.getSerialVersionUID();
            Class superType = type.getSuperclass();

            // If the superclass is NdSerializable, it is described as well.
            if (NdBaseObject.isAssignableFrom(NdSerializable.class, superType)) {
                // Keep track of the data for this class
                desc = new ClassDescriptor(type, uid, superType);

                // Add the result to the list of known ones
                table.put(type, desc);

                // Generate the super class descriptor if needed
                buildClassDescriptor(table, superType);
            } else {
                // Keep track of the data for this class
                desc = new ClassDescriptor(type, uid, null);

                // Add the result to the list of known ones
                table.put(type, desc);
            }
        }
        return desc;
    }

    /**
     * Write out the list of indices into the "strings" field corresponding
     * to the classes table.
     *
     * @throws IOException on I/O error.
     * @throws NdSerializationException if class information is inconsistent or
     *                                  unexpected.
     */
    private void writeClassIndices() throws IOException,
                                            NdSerializationException {
        int n = this.classes.length;
        writeCompactInt(n);
        for (int i = 0; i < n; i++) {
            Class type = (Class) this.classes[i];
            // This relies on registerClass having added the class name to the string table in the
            // registering pass.
            writeCompactInt(indexOf(this.stringIndices, type.getName()));
        }
    }

    /**
     * Write out the list of class descriptors for this layout with
     * special tab entries including super classes.
     *
     * @throws IOException on I/O error.
     * @throws NdSerializationException if class information is inconsistent or
     *                                  unexpected.
     */
    private void writeClassDescriptors() throws IOException,
                                                 NdSerializationException {
        // Build the list of layouts from the root classes
        Hashtable classLayouts = new Hashtable();
        int n = this.classes.length;
        for (int i = 0; i < n; i++) {
            buildClassDescriptor(classLayouts, (Class) this.classes[i]);
        }

        // Write out the classes we want descriptors for
        writeCompactInt(classLayouts.size());
        Enumeration keys = classLayouts.keys();
        while (keys.hasMoreElements()) {
            Class key = (Class) keys.nextElement();
            ClassDescriptor desc = (ClassDescriptor) classLayouts.get(key);
            writeUtf(key.getName());
            // A long is written as two compact ints, high word first.
            putLongVal(desc.serialVersionUid);
            if (desc.superType == null) {
                // No serializable superclass follows
                writeCompactInt(-1);
            } else {
                // Superclass name follows
                writeCompactInt(-18);
                writeUtf(desc.superType.getName());
            }
        }
    }

    /**
     * Write out the list of class indices for each serializable object.
     *
     * @throws IOException on I/O error.
     */
    private void writeObjectClassIndices() throws IOException {
        // The nth entry gives the class index of the serializable with index n, which is the order
        // writeSerializables writes them in.
        writeCompactInt(this.serializables.length);
        for (int i = 0; i < this.serializables.length; i++) {
            writeCompactInt(indexOf(this.classIndices, this.serializables[i].getClass()));
        }
    }

    /**
     * Number of hashtables written.
     *
     * @throws IOException on I/O error.
     */
    private void writeHashtableCount() throws IOException {
        writeCompactInt(this.hashtables.length);
    }

    /**
     * Write the list of valueRefs provided.
     *
     * @throws IOException on I/O error.
     */
    private void writeValueRefs() throws IOException {
        // The count is the number of pairs; the loop then writes both the id and the string index
        // of each pair.
        writeCompactInt(this.valueRefs.size() / 2);
        for (int i = 0; i < this.valueRefs.size(); i++) {
            writeCompactInt(((Integer) this.valueRefs.elementAt(i)).intValue());
        }
    }

    /**
     * Write out the objects to the stream.
     *
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    private void writeSerializables() throws IOException,
                                              NdSerializationException {
        // Each object writes its own data in writing mode, in index order, so a reader can match
        // the data to the class indices written earlier.
        for (int i = 0; i < this.serializables.length; i++) {
            ((NdSerializable) this.serializables[i]).writeObject(this);
        }
    }

    /**
     * Write out the hashtable entries for the specific hashtable.
     *
     * @param table Hashtable to write out to the stream.
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    private void writeHashtableEntries(Hashtable table) throws IOException,
                                                               NdSerializationException {
        writeCompactInt(table.size());
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            // In writing mode every key and value must already be registered, which putHashtable
            // does for them in the registering pass.
            putJavaObject(key);
            putJavaObject(table.get(key));
        }
    }

    /**
     * Write entries in all of the hashtables if any.
     * 
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    private void writeHashtables() throws IOException,
                                          NdSerializationException {
        for (int i = 0; i < this.hashtables.length; i++) {
            writeHashtableEntries((Hashtable) this.hashtables[i]);
        }
    }

    /**
     * Write out the class layouts to the stream.  This when read will
     * reconstruct the class hierarchy, but each class can implement the
     * data items for each class in an arbitrary way.
     *
     * @throws IOException on I/O error.
     * @throws NdSerializationException if the layout could not be constructed
     *                                  as expected.
     */
    private void writeTables() throws IOException, NdSerializationException {
        // The section order below is the file layout, and a reader must read the sections in the
        // same order.
        this.mode = WRITING;

        // Write the tables out in order.
        writeStrings();
        writeClassDescriptors();
        writeClassIndices();
        writeObjectClassIndices();
        writeHashtableCount();
        writeValueRefs();
        writeSerializables();
        writeHashtables();
    }

    /**
     * Write an int if currently writing.
     *
     * @param num Value to write to the stream if currently writing.
     * @throws IOException on I/O error.
     */
    private void writeIntIfWriting(int num) throws IOException {
        if (this.mode == WRITING) {
            writeCompactInt(num);
        }
    }

    /**
     * Write the index of the string if currently writing, else
     * register the string.
     *
     * @param str String to reference.
     * @throws IOException on I/O error.
     */
    private void writeStringRefIfWriting(String str) throws IOException {
        if (this.mode == WRITING) {
            // A null string gives -1 through indexOf, so null needs no entry in the string table.
            writeCompactInt(indexOf(this.stringIndices, str));
        } else {
            getOrAddString(str);
        }
    }

    /**
     * Write special value tagged codes if currently writing, else
     * register the value.
     *
     * @param value Value being referenced.
     * @param id tag indicating type of object.
     * @param str String equivalent of the value being encoded.
     * @throws IOException on I/O error.
     */
    private void writeValueTagIfWriting(Object value, int id,
                                        String str) throws IOException {
        if (this.mode == WRITING) {
            writeCompactInt(id);
            // The id is written with the index so a reader knows the type of value entry being
            // referenced.
            writeCompactInt(indexOf(this.valueIndices, value));
        } else {
            registerValue(value, id, str);
        }
    }

    /**
     * Write the index of a serializable object.  If we are not
     * writing, register it instead.
     *
     * @param obj Object being stored.
     * @throws IOException on I/O error.
     */
    public void putSerializable(NdSerializable obj) throws IOException {
        if (this.mode == WRITING) {
            // A null object gives -1 from indexOf.
            writeCompactInt(indexOf(this.serializableIndices, obj));
        } else {
            // registerIfNew ignores null, so registering a null object does nothing.
            registerSerializable(obj);
        }
    }

    /**
     * Store the object using standard Java serialization, the
     * serialized bytes handled by putByteVal() elements.
     *
     * @param obj Object to write using java serialization.
     * @throws IOException on I/O error.
     */
    public void putJavaSerializable(Serializable obj) throws IOException {
        if (!this.writeTagIfNonNull(-45, obj)) {
            return;
        }
        // The serialized bytes are written with putByteValArray. In registering mode the object is
        // still serialized, but nothing is written.
        byte[] serialized = SerializationHelper.serializeToBytes(obj);
        putByteValArray(serialized);
    }

    /**
     * Store the contents of the hashtable.
     *
     * @param table Hashtable to store.
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    public final void putHashtable(Hashtable table) throws IOException,
                                                           NdSerializationException {
        // The hashtable's contents are written later by writeHashtables, so here a table becomes
        // just an index and is the same for every reference to it.
        if (this.mode == WRITING) {
            // Only the index of the hashtable is written here; its
            // entries are written with the tables.
            if (table == null) {
                writeCompactInt(-1);
            } else {
                // The index refers to the position of the table in the hashtables section, counted
                // from 0.
                writeCompactInt(indexOf(this.hashtableIndices, table));
            }
        } else {
            if (table != null) {
                // For all of the entries in the hashtable, add it
                // and write element.
                if (!registerHashtable(table)) {
                    return;
                }
                Enumeration keys = table.keys();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    putJavaObject(key);
                    putJavaObject(table.get(key));
                }
            }
        }
    }

    /**
     * Boolean value.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putBoolVal(boolean val) throws IOException {
        // Booleans are written as tags -4 and -5, not as 0 or 1.
        writeIntIfWriting(val ? -4 : -5);
    }

    /**
     * Byte value.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putByteVal(byte val) throws IOException {
        writeIntIfWriting((int) val);
    }

    /**
     * Char value.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putCharVal(char val) throws IOException {
        writeIntIfWriting((int) val);
    }

    /**
     * Short value.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putShortVal(short val) throws IOException {
        writeIntIfWriting((int) val);
    }

    /**
     * Integer.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putIntVal(int val) throws IOException {
        writeIntIfWriting((int) val);
    }

    /**
     * Long value.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putLongVal(long val) throws IOException {
        // Save as 2 int writes
        writeIntIfWriting((int) (val >>> 32 & 0xffffffffL));
        writeIntIfWriting((int) (val >>> 0 & 0xffffffffL));
    }

    /**
     * Float value.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putFloatVal(float val) throws IOException {
        // Floats are written as their raw bit pattern, so NaN payloads and -0.0 survive the round
        // trip.
        writeIntIfWriting(Float.floatToIntBits(val));
    }

    /**
     * Double value.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putDoubleVal(double val) throws IOException {
        // Save as 2 int writes
        putLongVal(Double.doubleToLongBits(val));
    }

    /**
     * String value.  May be <code>null</code>.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putString(String val) throws IOException {
        // Written as an index into the string table, with id for
        // null of -1.
        writeStringRefIfWriting(val);
    }

    /**
     * Boolean value array.  May be <code>null</code>.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putBoolValArray(boolean[] val) throws IOException {
        if (val == null) {
            // The null array is written as -1 and an empty array as 0; a reader tells them apart
            // by the sign.
            writeIntIfWriting(-1);
        } else {
            writeIntIfWriting(val.length);
            for (int i = 0; i < val.length; i++) {
                putBoolVal(val[i]);
            }
        }
    }

    /**
     * Byte value array.  May be <code>null</code>.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putByteValArray(byte[] val) throws IOException {
        if (val == null) {
            writeIntIfWriting(-1);
        } else {
            writeIntIfWriting(val.length);
            for (int i = 0; i < val.length; i++) {
                putByteVal(val[i]);
            }
        }
    }

    /**
     * Char value array.  May be <code>null</code>.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putCharValArray(char[] val) throws IOException {
        if (val == null) {
            writeIntIfWriting(-1);
        } else {
            writeIntIfWriting(val.length);
            for (int i = 0; i < val.length; i++) {
                putCharVal(val[i]);
            }
        }
    }

    /**
     * Short value array.  May be <code>null</code>.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putShortValArray(short[] val) throws IOException {
        if (val == null) {
            writeIntIfWriting(-1);
        } else {
            writeIntIfWriting(val.length);
            for (int i = 0; i < val.length; i++) {
                putShortVal(val[i]);
            }
        }
    }

    /**
     * Int value array.  May be <code>null</code>.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putIntValArray(int[] val) throws IOException {
        if (val == null) {
            writeIntIfWriting(-1);
        } else {
            writeIntIfWriting(val.length);
            for (int i = 0; i < val.length; i++) {
                writeIntIfWriting(val[i]);
            }
        }
    }

    /**
     * Long value array.  May be <code>null</code>.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putLongValArray(long[] val) throws IOException {
        if (val == null) {
            writeIntIfWriting(-1);
        } else {
            writeIntIfWriting(val.length);
            for (int i = 0; i < val.length; i++) {
                putLongVal(val[i]);
            }
        }
    }

    /**
     * Float value array.  May be <code>null</code>.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putFloatValArray(float[] val) throws IOException {
        if (val == null) {
            writeIntIfWriting(-1);
        } else {
            writeIntIfWriting(val.length);
            for (int i = 0; i < val.length; i++) {
                putFloatVal(val[i]);
            }
        }
    }

    /**
     * Double value array.  May be <code>null</code>.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putDoubleValArray(double[] val) throws IOException {
        if (val == null) {
            writeIntIfWriting(-1);
        } else {
            writeIntIfWriting(val.length);
            for (int i = 0; i < val.length; i++) {
                putDoubleVal(val[i]);
            }
        }
    }

    /**
     * String array.  May be <code>null</code>.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     */
    public final void putStringArray(String[] val) throws IOException {
        if (val == null) {
            writeIntIfWriting(-1);
        } else {
            writeIntIfWriting(val.length);
            for (int i = 0; i < val.length; i++) {
                writeStringRefIfWriting(val[i]);
            }
        }
    }

    /**
     * Write the specified tag to the stream without assigning an index.
     *
     * @param tag Tag to write to the stream.
     * @param obj Object which will be null or real data.
     * @return true if object is non-null, else false.
     * @throws IOException on I/O error.
     */
    protected boolean putTag(int tag, Object obj) throws IOException {
        // This lets subclasses write their own tag together with the null marker -1, with no index
        // assigned.
        return writeTagIfNonNull(tag, obj);
    }

    /**
     * Write magic tag if the specified object is non-null, else the
     * null marker.
     *
     * @param tag Tag to write to the stream.
     * @param obj Object which if non-null will cause the tag to be written.
     * @return true if the object is non-null, else false.
     * @throws IOException on I/O error.
     */
    private boolean writeTagIfNonNull(int tag, Object obj) throws IOException {
        if (obj != null) {
            writeIntIfWriting(tag);
            return true;
        } else {
            // -1 means null, so a reader checks for -1 before reading any further data for the
            // object.
            writeIntIfWriting(-1);
            return false;
        }
    }

    /**
     * Array of objects.  May be <code>null</code>.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    public final void putArray(Object val) throws IOException,
                                                  NdSerializationException {
        if (!writeTagIfNonNull(-19, val)) {
            return;
        }
        int n = Array.getLength(val);
        Class componentType = val.getClass().getComponentType();
        // A value that reaches this point is always an array, so it has a component type.
        advAssert(componentType != null);
        writeIntIfWriting(n);

        // Special piece of data specifying type of array
        putJavaClass(componentType);
        for (int i = 0; i < n; i++) {
            Object obj = Array.get(val, i);
            putJavaObject(obj);
        }
    }

    /**
     * Write a vector of objects.  Can have "null" elements.
     *
     * @param id tag indicating type of vector-like object.
     * @param vec Vector to write to the stream.
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    private void writeVectorLike(int id, Vector vec) throws IOException,
                                                            NdSerializationException {
        if (!writeTagIfNonNull(id, vec)) {
            return;
        }
        // Elements are written one by one with putJavaObject, so null elements take the -1 marker.
        writeIntIfWriting(vec.size());
        for (int i = 0; i < vec.size(); i++) {
            putJavaObject(vec.elementAt(i));
        }
    }

    /**
     * Vector of objects.  May be <code>null</code>.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    public final void putVector(Vector val) throws IOException,
                                                   NdSerializationException {
        // Stack extends Vector, which is why putJavaObject checks for Stack before Vector, so the
        // tag -33 is kept.
        writeVectorLike(-32, val);
    }

    /**
     * Stack of objects.  May be <code>null</code>.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    public final void putStack(Stack val) throws IOException,
                                                 NdSerializationException {
        writeVectorLike(-33, val);
    }

    /**
     * Class object.
     *
     * @param klass Value to write to the stream.
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    public final void putJavaClass(Class klass) throws IOException,
                                                       NdSerializationException {
        putJavaObject(klass);
    }

    /**
     * Field object.  Only the name and declaring class of the
     * field are written.
     *
     * @param field Field (internal object) to write to the stream.
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    public final void putField(Field field) throws IOException,
                                                   NdSerializationException {
        if (!writeTagIfNonNull(-27, field)) {
            return;
        }
        // Only the name and declaring class are written; a reader has to look the field up again
        // by these.
        writeStringRefIfWriting(field.getName());
        putJavaClass(field.getDeclaringClass());
    }

    /**
     * Method object.  Only the name, declaring class and parameter
     * types of the method are written.
     *
     * @param method Method (internal object) to write to the stream.
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    public final void putMethod(Method method) throws IOException,
                                                      NdSerializationException {
        if (!writeTagIfNonNull(-26, method)) {
            return;
        }
        writeStringRefIfWriting(method.getName());
        putJavaClass(method.getDeclaringClass());

        // Get parameter types
        Class types[] = method.getParameterTypes();
        // The parameter types are written so overloaded methods can be told apart.
        writeIntIfWriting(types.length);
        for (int i = 0; i < types.length; i++) {
            putJavaClass(types[i]);
        }
    }

    /**
     * Constructor object.  Only the declaring class and parameter
     * types of the constructor are written.
     *
     * @param ctor Constructor (internal object) to write to the stream.
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    public final void putConstructor(Constructor ctor) throws IOException,
                                                              NdSerializationException {
        if (!writeTagIfNonNull(-28, ctor)) {
            return;
        }
        putJavaClass(ctor.getDeclaringClass());

        // Get parameter types
        Class types[] = ctor.getParameterTypes();
        writeIntIfWriting(types.length);
        for (int i = 0; i < types.length; i++) {
            putJavaClass(types[i]);
        }
    }

    /**
     * Write the feature attributes.  The named attributes are written
     * as a set of string-to-object pairs.
     *
     * @param desc FeatureDescriptor describing the object.
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    private void writeFeatureAttributes(FeatureDescriptor desc) throws IOException,
                                                                       NdSerializationException {
        // Display name and short description go through the string table, so null values are
        // allowed.
        writeStringRefIfWriting(desc.getDisplayName());
        writeStringRefIfWriting(desc.getShortDescription());
        putBoolVal(desc.isExpert());
        putBoolVal(desc.isHidden());
        Enumeration keys = desc.attributeNames();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            writeStringRefIfWriting(key);
            putJavaObject(desc.getValue(key));
        }
        // A null name ends the attribute list
        writeStringRefIfWriting(null);
    }

    /**
     * Write the specified property descriptor.
     *
     * @param desc PropertyDescriptor describing the object.
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    public final void putPropertyDescriptor(PropertyDescriptor desc) throws IOException,
                                                                            NdSerializationException {
        // Encode the feature descriptors
        if (desc == null) {
            writeIntIfWriting(-1);
            return;
        } else if (desc instanceof IndexedPropertyDescriptor) {
            writeIntIfWriting(-41);
            putMethod(((IndexedPropertyDescriptor) desc).getIndexedReadMethod());
            putMethod(((IndexedPropertyDescriptor) desc).getIndexedWriteMethod());
        } else {
            writeIntIfWriting(-40);
        }
        // The fields shared by both kinds of descriptor follow the indexed methods, if any.
        writeStringRefIfWriting(desc.getName());
        putMethod(desc.getReadMethod());
        putMethod(desc.getWriteMethod());
        putBoolVal(desc.isConstrained());
        putBoolVal(desc.isBound());

        // Encode some of the standard attributes.
        writeFeatureAttributes(desc);
    }

    /**
     * Write the specified method descriptor.
     *
     * @param desc MethodDescriptor describing the object.
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    public final void putMethodDescriptor(MethodDescriptor desc) throws IOException,
                                                                        NdSerializationException {
        if (!writeTagIfNonNull(-42, desc)) {
            return;
        }

        // Store the class, method, and name
        putJavaClass(desc.getClass());
        putMethod(desc.getMethod());
        writeStringRefIfWriting(desc.getName());

        // Dump the parameter descriptors if specified
        ParameterDescriptor[] params = desc.getParameterDescriptors();
        // A null parameter list is written as -1, which makes the loop below run zero times.
        int nparams = params == null ? -1 : params.length;
        writeIntIfWriting(nparams);
        for (int i = 0; i < nparams; i++) {
            putParameterDescriptor(params[i]);
        }

        // Encode some of the standard attributes.
        writeFeatureAttributes(desc);
    }

    /**
     * Write the specified parameter descriptor.
     *
     * @param desc ParameterDescriptor describing the object.
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    public final void putParameterDescriptor(ParameterDescriptor desc) throws IOException,
                                                                              NdSerializationException {
        if (!writeTagIfNonNull(-43, desc)) {
            return;
        }

        // Encode some of the standard attributes.
        writeFeatureAttributes(desc);
    }

    /**
     * Write the specified event set descriptor.
     *
     * @param desc EventSetDescriptor describing the object.
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    public final void putEventSetDescriptor(EventSetDescriptor desc) throws IOException,
                                                                            NdSerializationException {
        if (!writeTagIfNonNull(-44, desc)) {
            return;
        }

        // Encode the event listener class, # methods, and methods.
        writeStringRefIfWriting(desc.getName());
        putJavaClass(desc.getListenerType());
        Method[] methods = desc.getListenerMethods();
        writeIntIfWriting(methods.length);
        for (int i = 0; i < methods.length; i++) {
            putMethod(methods[i]);
        }

        // Put the add and remove listener methods
        putMethod(desc.getAddListenerMethod());
        putMethod(desc.getRemoveListenerMethod());

        // Store the in_default and unicast flags
        putBoolVal(desc.isInDefaultEventSet());
        putBoolVal(desc.isUnicast());

        // Encode some of the standard attributes.
        writeFeatureAttributes(desc);
    }

    /**
     * Object.  May be <code>null</code>.  The object may be a primitive
     * type object (Boolean, Integer, etc), a java serializable object,
     * or an NdSerializable object.
     *
     * @param val Value to write to the stream.
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization problem.
     */
    public void putJavaObject(Object val) throws IOException,
                                                 NdSerializationException {
        if (val == null) {
           writeIntIfWriting(-1);
        } else if (val instanceof NdSerializable) {
            // The tag is written first and then the object's index.
            writeIntIfWriting(-20);
            NdSerializable ndObj = (NdSerializable) val;
            putSerializable(ndObj);
        } else if (val instanceof String) {
            writeIntIfWriting(-18);
            putString((String) val);
        } else if (val instanceof Boolean) {
            // Boxed primitives are written as value references with their string form, so equal
            // boxed values share one table entry.
            writeValueTagIfWriting(val, -10, val.toString());
        } else if (val instanceof Byte) {
            writeValueTagIfWriting(val, -11, val.toString());
        } else if (val instanceof Character) {
            writeValueTagIfWriting(val, -12,
                                 new StringBuffer().append("").append(((Character) val).charValue()).toString());
        } else if (val instanceof Short) {
            writeValueTagIfWriting(val, -13, val.toString());
        } else if (val instanceof Integer) {
            writeValueTagIfWriting(val, -14, val.toString());
        } else if (val instanceof Long) {
            writeValueTagIfWriting(val, -15, val.toString());
        } else if (val instanceof Float) {
            writeValueTagIfWriting(val, -16, val.toString());
        } else if (val instanceof Double) {
            writeValueTagIfWriting(val, -17, val.toString());
        } else if (val.getClass().isArray()) {
            putArray(val);
        } else if (val instanceof BigInteger) {
            writeValueTagIfWriting(val, -31, val.toString());
        } else if (val instanceof BigDecimal) {
            writeValueTagIfWriting(val, -30, val.toString());
        } else if (val instanceof Stack) {
            putStack((Stack) val);
        } else if (val instanceof Vector) {
            putVector((Vector) val);
        } else if (val instanceof Hashtable) {
            writeIntIfWriting(-34);
            putHashtable((Hashtable) val);
        } else if (val instanceof Locale) {
            writeValueTagIfWriting(val, -35, val.toString());
        } else if (val instanceof TimeZone) {
            // A TimeZone is recorded by its ID, not by toString.
            writeValueTagIfWriting(val, -36, ((TimeZone) val).getID());
        } else if (val instanceof java.lang.Class) {
            // Classes are written as value references by name
            writeValueTagIfWriting(val, -25, ((Class) val).getName());
        } else if (val instanceof Field) {
            putField((Field) val);
        } else if (val instanceof Method) {
            putMethod((Method) val);
        } else if (val instanceof Constructor) {
            putConstructor((Constructor) val);
        } else if (val instanceof PropertyDescriptor) {
            putPropertyDescriptor((PropertyDescriptor) val);
        } else if (val instanceof MethodDescriptor) {
            putMethodDescriptor((MethodDescriptor) val);
        } else if (val instanceof ParameterDescriptor) {
            putParameterDescriptor((ParameterDescriptor) val);
        } else if (val instanceof EventSetDescriptor) {
            putEventSetDescriptor((EventSetDescriptor) val);
        } else if (val instanceof Serializable) {
            // Fall back to standard Java serialization
            putJavaSerializable((Serializable) val);
        } else {
            throw new NdSerializationException(NdStrings.format1(
                    "ClassNotSerializable", val.getClass().getName()));
        }
    }


    /**
     * Marks the end of the object.
     * 
     * @throws IOException on I/O error.
     */
    public final void putEnd() throws IOException {
        writeIntIfWriting(-2);
    }

    /**
     * If specified, marks more for an object definition.
     * 
     * @throws IOException on I/O error.
     */
    public final void putMore() throws IOException {
        writeIntIfWriting(-3);
    }

    /**
     * Return true while a writer is performing a lookup or insertion
     * on one of its index tables.
     * 
     * @return true if the writer is operating on a Hashtable.
     */
    public static boolean isHashing() {
        // The flag is static, so it is shared by every writer in the JVM.
        return hashing;
    }

    /**
     * Writes the specified object to the output stream.  This function
     * makes sure the object layout is put in the stream first, and then
     * writes the object.
     * 
     * @param obj Object to write to the stream.
     * @throws IOException on I/O error.
     * @throws NdSerializationException on serialization error.
     */
    public synchronized void saveObject(Object obj) throws IOException,
                                                           NdSerializationException {
        // writeObject callbacks run inside saveObject, and a nested call would reset the tables
        // while they are still being used.
        if (this.saving) {
            throw new NdSerializationException(
                    NdStrings.getString("SaveObjectNotRecursive"));
        }
        try {
            this.saving = true;

            // Write out the list of hierarchy layouts, string table, and
            // idList of all serializable objects.
            registerObject(obj);
            buildTables();
            writeTables();

            // Now write the object.
            putJavaObject(obj);
            // The tables are reset after each save so the next save builds new ones; if the save
            // throws, they are not reset.
            this.initTables();
        } finally {
            this.saving = false;
        }
    }
}
