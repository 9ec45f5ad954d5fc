/*
 * A name key extended with an ordered list of string components, in which a repeated component is
 * stored as a shared index reference to its first occurrence instead of as the string again.
 * append records the position of each new string in indexByName. On a repeat it adds an
 * IndexReference interned in the caller-supplied reference table, so keys built against the same
 * table share reference objects. hashCode, equals and toString each start from the base name's
 * result and fold in the component list.
 */
package com.quarilix.proxy;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.SerializableObjectList;
import com.quarilix.util.NdBaseObject;

import java.io.Serializable;
import java.util.Hashtable;

public class CompositeNameKey extends NameKey {
	private SerializableObjectList components;
	private transient Hashtable indexByName;
	private transient Hashtable referenceTable;
	public CompositeNameKey(Hashtable pReferenceTable, String pValue) {
		super(pValue);
		referenceTable = pReferenceTable;
		components = NdDotNETLib.newSerializableObjectList(5);
		indexByName = new Hashtable();
	}

	/**
	 *
	 * @see com.quarilix.proxy.NameKey#hashCode()
	 */
	public int hashCode() {
		int answer = super.hashCode();

		for(int i = 0; i < components.size(); ++i) {
			// The hash is a plain sum of component hashes, so component order does not change it,
			// while equals compares position by position.
			answer += components.get(i).hashCode();
		}

		return answer;
	}

	/**
	 *
	 * @see com.quarilix.proxy.NameKey#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		boolean answer = false;

		if(o instanceof CompositeNameKey) {
			answer = super.equals(o);

			if(answer) {
				CompositeNameKey other = (CompositeNameKey) o;

				// Lengths must match before the pairwise check, so ["a","b"] and ["a"] are unequal
				// even though one is a prefix of the other.
				if(components.size() == other.components.size()) {
					for(int i = 0; i < components.size(); ++i) {
						answer = NdBaseObject.areEqual(components.get(i),other.components.get(i));

						if(!answer) break;
					}
				} else {
					answer = false;
				}
			}
		}

		return answer;
	}

	/**
	 *
	 * @see com.quarilix.proxy.NameKey#toString()
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(super.toString());

		for(int i = 0; i < components.size(); ++i) {
			buf.append(SEPARATOR);
			// A repeated component prints as its reference: base "x" with "a", "b", "a" appended
			// gives "x.a.b.$0".
			buf.append(components.get(i).toString());
		}

		return buf.toString();
	}

	private static final class IndexReference implements Serializable {
		/**
		 * Returns the single IndexReference held in the table for this index, creating and storing
		 * it on the first request.
		 */
		static IndexReference intern(Hashtable pReferenceTable,Integer pIndex) {
			IndexReference ref = (IndexReference) pReferenceTable.get(pIndex);

			if(ref == null) {
				ref = new IndexReference(pIndex);
				pReferenceTable.put(pIndex,ref);
			}

			return ref;
		}

		private IndexReference(int pIndex) {
			index = pIndex;
		}

		/**
		 *
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			return PREFIX+Integer.toString(index);
		}

		/**
		 *
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode() {
			return index;
		}

		/**
		 *
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object o) {
			boolean answer = false;

			if(o instanceof IndexReference) {
				answer = (((IndexReference) o).index) == index;
			}

			return answer;
		}

		public final int index;

		private static final String PREFIX = "$";
	}

	public void appendAll(CompositeNameKey pKey) {
		for(int i = 0; i < pKey.components.size(); ++i) {
			Object compRef = pKey.components.get(i);

			if(compRef instanceof IndexReference) {
				// A reference is resolved through pKey's own list back to the string at the
				// referenced position, so the repeat is re-evaluated against this key's indexes
				// rather than copied as a reference.
				append((String) pKey.components.get(((IndexReference) compRef).index));
			} else {
				append((String) compRef);
			}
		}
	}

	public void append(String pName) {
		// The first occurrence is stored as the string with its position recorded; every later
		// occurrence becomes a reference to that position.
		if(!indexByName.containsKey(pName)) {
			indexByName.put(pName,new Integer(components.size()));
			components.add(pName);
		} else {
			components.add(IndexReference.intern(referenceTable,(Integer) indexByName.get(pName)));
		}
	}

	private static final String SEPARATOR = ".";
}
