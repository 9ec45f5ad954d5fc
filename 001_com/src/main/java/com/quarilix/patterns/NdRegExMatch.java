package com.quarilix.patterns;

import com.quarilix.util.NdSupportJavaClass;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.Serializable;

/**
 * This class encapsulates the contents of a regular
 * expression search.  The contents are namely:
 * <ul>
 * <li>The string that matched.</li>
 * <li>The strings for any subpatterns (e.g. <code>$1</code> ...)
 *     that may have been part of the original pattern.</li>
 * </ul>
 */
public class NdRegExMatch implements NdSupportJavaClass, Serializable {
	 private String match;
	 private String[] submatches;

	 /**
	  * Default constructor.
	  */
	 public NdRegExMatch() {
		 match = null;
		 // Uses an empty array, not null, so that toString and the getters work on a default
		 // instance.
		 submatches = new String[0];
	 }

	 /**
	  * Standard constructor.
	  * @param match The whole string to have matched, or
	  *   <code>null</code> if it hasn't matched.
	  * @param submatches The subpattern strings that have matched
	  *   (e.g., the contents of <code>$1</code> if that replacement
	  *   is used in the original pattern).
	  */
	 public NdRegExMatch(String match, String[] submatches) {
		 this.match = match;
		 this.submatches = submatches;
	 }

	 /**
	  * Returns the string representation of the object.
	  * The string representation is a string of the match,
	  * and optionally the subexpression strings as a list.
	  * @return the string representation of the object.
	  */
	 @Override
	 public String toString() {
		 // Format example: match "ab" with submatches {"a","b"} gives 'ab'('a', 'b').
		 String m   = this.match == null ? "null" : this.match;
		 int size = this.submatches.length;
		 // The initial capacity is only an estimate of about ten characters per submatch, and the
		 // buffer grows as needed.
		 StringBuffer sb = new StringBuffer(m.length() + 2 + 10 * size);
		 sb.append("'");
		 sb.append(m);
		 sb.append("'");

		 if (size == 0) {
			 return sb.toString();
		 }
		 sb.append("(");
		 for (int i = 0; i < size; i++) {
			 if (i > 0) {
				 sb.append(", ");
			 }
			 sb.append("'");
			 sb.append(this.submatches[i]);
			 sb.append("'");
		 }
		 sb.append(")");
		 return sb.toString();
	 }

	 /**
	  * Returns the string for the entire match of the regular expression.
	  * This corresponds to <code>$0</code> in replacement syntax.
	  */
	 public String getMatch() {
		 return this.match;
	 }
	 /**
	  * Returns the submatch strings.
	  */
	 public String[] getSubmatch() {
		 return this.submatches;
	 }

	 /**
	  * Returns the string for the indexed submatched expression of the regular expression.
	  * Corresponds to <code>$1</code> in replacement syntax.
	  */
	 public String getSubmatch(int i) {
		 try {
			 return this.submatches[i];
		 } catch (ArrayIndexOutOfBoundsException e) {
			 // An out-of-range index becomes an unchecked wrapped exception, not AIOOBE.
			 throw new NdWrappedRuntimeException (e);
		 }
	 }

	
} // NdRegExMatch
