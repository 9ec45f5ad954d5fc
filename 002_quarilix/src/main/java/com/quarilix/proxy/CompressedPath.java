package com.quarilix.proxy;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.SerializableObjectList;
import com.quarilix.util.NdBaseObject;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * <p/> The CompressedPath holds segments of path.  When a path segment matches
 * an earlier path segment, instead of holding on to the string itself, it holds
 * on to a reference to the index of that segment in the list of segments.
 */
public class CompressedPath extends StringKey {

    /**
     * Segments after the base name; each is either a String or a PathReference to the index of an
     * earlier equal String, the base name having index 0 and segment i index i + 1.
     */
    private SerializableObjectList items;
    private transient Hashtable indexByString;
    private transient Hashtable referenceTable;
    private static final String SEPARATOR = ".";

    /**
     * The base name is indexed at 0 so a later equal segment becomes a reference; the segments
     * follow from index 1.
     */
    public CompressedPath(Hashtable referenceTable, String name) {
        super(name);
        this.referenceTable = referenceTable;
        items = NdDotNETLib.newSerializableObjectList(5);
        indexByString = new Hashtable();
        indexByString.put(name, new Integer(items.size()));
    }

    /**
     * Adds the segment hashes to the name's hash; equal paths hold equal items, so their codes
     * match.
     */
    public int hashCode() {
        int code = super.hashCode();
        for (int i = 0; i < items.size(); i++) {
            code += items.get(i).hashCode();
        }
        return code;
    }

    public boolean equals(Object o) {
        boolean equals = false;
        if (o instanceof CompressedPath) {
            equals = super.equals(o);
            if (equals) {
                // same class, check the list
                CompressedPath that = (CompressedPath) o;
                if (items.size() == that.items.size()) {
                    for (int i = 0; i < items.size(); i++) {
                        equals = NdBaseObject.areEqual(items.get(i), that.items.get(i));
                        if (!equals) {
                            // bail out
                            break;
                        }
                    }
                } else {
                    // the two paths are not equal!
                    equals = false;
                }
            }
        }
        return equals;
    }

    /**
     * Segments are joined with "."; a reference prints as "$" plus its index, e.g. "a.b.$0".
     */
    public String toString() {
        StringBuffer buff = new StringBuffer(super.toString());

        for (int i = 0; i < items.size(); i++) {
            buff.append(SEPARATOR).append(items.get(i).toString());
        }
        return buff.toString();
    }

    /**
     * Reference to an earlier segment, by its index in the path: 0 for the base name, i + 1 for
     * segment i.
     */
    private static final class PathReference implements Serializable {

        public final int index;

        /**
         * Shares one PathReference per index through refTable so repeated references reuse one
         * instance.
         */
        static PathReference getOrCreate(Hashtable refTable, Integer ref) {
            PathReference pathRef = (PathReference) refTable.get(ref);
            if (pathRef == null) {
                pathRef = new PathReference(ref.intValue());
                refTable.put(ref, pathRef);
            }
            return pathRef;

        }

        private static final String PREFIX = "$";

        private PathReference(int index) {
            this.index = index;
        }

        public String toString() {
            return PREFIX + Integer.toString(index);
        }

        public int hashCode() {
            return index;
        }

        public boolean equals(Object o) {
            boolean equals = false;
            if (o instanceof PathReference) {
                PathReference that = (PathReference) o;
                equals = (that.index == index);
            }
            return equals;
        }
    }

    /**
     * References are resolved against that path's own items, then re-added so they are compressed
     * again against this path's index.
     */
    public void addAll(CompressedPath that) {
        for (int i = 0; i < that.items.size(); i++) {
            Object segment = that.items.get(i);
            if (segment instanceof PathReference) {
                int index = ((PathReference) segment).index;
                addSegment(index == 0 ? that.value : (String) that.items.get(index - 1));
            } else {
                addSegment((String) segment);
            }

        }
    }

    /**
     * First occurrence is stored as text; a repeat is stored as a reference, e.g. adding
     * "x","y","x" to base name "b" yields x, y, $1.
     */
    public void addSegment(String segment) {
        if (!indexByString.containsKey(segment)) {
            indexByString.put(segment, new Integer(items.size() + 1));
            items.add(segment);
        } else {
            // add a reference
            items.add(PathReference.getOrCreate(referenceTable, (Integer) indexByString.get(segment)));
        }
    }
}
