package com.quarilix.patterns;

import com.quarilix.util.NdSupportJavaClass;

import java.io.Serializable;

/**
 * Defines options for searching against
 * a regular expression pattern.
 * The options currently relate to whether 
 * the search is case sensitive or not, and
 * whether the search is single line or not.
 *  
 */
public class NdRegExOptions implements NdSupportJavaClass, Serializable, Cloneable {
	
	private boolean caseSensitive = true;
	private boolean singleLine = false;
    
	public NdRegExOptions() {
	}
	/**
	 * Sets the regular expression options to the values specified
	 * in the arguments.
	 *
	 * @see isCaseSensitive()
	 * @see isSingleLine()
	 */
	public NdRegExOptions(boolean newCaseSensitive, boolean newSingleLine) {
		this.caseSensitive = newCaseSensitive;
		this.singleLine = newSingleLine;
	}

	/**
	 * Returns a flag indicating whether the search parameters are
	 * case sensitive or not.
	 * @return True if the search is case sensitive, false if
	 *   the search will ignore any differences in character case.
	 */
	public boolean isCaseSensitive() {
		return this.caseSensitive;
	}
	/**
	 * Sets a flag indicating whether the search parameters are
	 * case sensitive or not.
	 * @param caseSensitive True if the search is case sensitive, false if
	 *   the search will ignore any differences in character case.
	 */
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	/**
	 * Returns a flag indicating whether the search parameters are
	 * considered to be from a single line or multiple lines.
	 * Defaults to false.
	 * @return True if the search assumes only a single line
	 *   of the text to search.  If false, the search
	 *   has to take the occurrence of new line symbols into account.
	 */
	public boolean isSingleLine() {
		return this.singleLine;
	}
	/**
	 * Sets the flag indicating whether the search parameters are
	 * considered to be from a single-line or multiple-line.
	 * Defaults to false.
	 * @param singleLine True if the search assumes only a single line
	 *   of the text to search.  If false, the search
	 *   has to take the occurrence of new line symbols into account.
	 */
	public void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
	}


    @Override
    public String toString() {
        // Gives two digits, case-sensitive then single-line. The defaults give "10".
        return (this.caseSensitive ? "1" : "0") +
        	(this.singleLine ? "1" : "0");
    }

	/**
	 * Encodes the options as bits: 2 for case sensitive, 1 for single line.
	 */
    public int toInt() {
        // For example, case-sensitive and single-line gives 3, and the defaults give 2.
        return (this.caseSensitive ? 2 : 0) +
        	(this.singleLine ? 1 : 0);
    }

	/**
	 * Overrides the <code>Object</code> clone
	 * method by implementing {@link Cloneable}
	 * for this object.
	 * It is not synchronized.
	 */
	@Override
	public Object clone() {
		try {
			// This class implements Cloneable, so the catch block cannot be reached. Both fields
			// are primitives, so the shallow copy is independent of the original.
			return super.clone();
		} catch (CloneNotSupportedException cnse) {
			throw new InternalError(cnse.toString());
		}
	}


} // NdRegExOptions
