/*
 * Gives pass-through defaults for a source-transforming interface: restructure, encrypt and
 * getFunctionCallName return their input, and the code-fragment getters return empty arrays.
 * setArgument and _getArgument keep a name-to-value table for subclasses. getUniqueRandomName
 * draws names from a seeded Random and records each long name in generatedNames, so later calls
 * never repeat it.
 */
package com.quarilix.codegen;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Default implementation for code obfuscation interface.
 */
public abstract class NdDefaultCodeGeneratorObfuscation implements NdObfuscateGeneratedCode {

	/**
	 * With a fixed seed, each new instance produces the same name sequence.
	 */
	private Random random = new Random(123);
	private Vector generatedNames = new Vector();
	private Hashtable arguments = new Hashtable(11, 1.0F);

	/**
	 * Do nothing
	 */
	@Override
	public String restructure(String source) {

		return source;
	}

	/**
	 * Returns the source unchanged.
	 */
	@Override
	public String encrypt(String machinesource, String source) {

		return source;
	}

	public String getDecryptingCode() {

		return "";
	}

	@Override
	public String[] getFunctionDefnCode() {

		return new String[] {
		};
	}

	@Override
	public String[] getFunctionBlockCode() {

		return new String[] {
		};
	}

	@Override
	public String[] getSpecialObfProgramCode() {

		return new String[] {
		};
	}

	/**
	 * Lengths below 6 yield a fixed prefix of "12345"; longer names are random and unique.
	 */
	@Override
	public String getUniqueRandomName(int nameLength) {

		String name;
		// Short names are not recorded, so the same short length always returns the same prefix; a
		// negative length makes substring throw.
		if (nameLength < 6) {

			return "12345".substring(0, nameLength);
		}
		name = _randomString(nameLength);
		if (isRecorded(name)) {

			// On a collision, this retries with a fresh draw until an unrecorded name appears.
			return getUniqueRandomName(nameLength);
		}
		recordName(name);
		return name;
	}

	@Override
	public String getFunctionCallName(String javafunctionname) {

		return javafunctionname;
	}

	/**
	 * Stores an argument; a null value removes it.
	 */
	@Override
	public void setArgument(String ndname, Object value) {

		if (value != null) {

			arguments.put(ndname, value);
		} else {

			arguments.remove(ndname);
		}
	}

	// for subclass implementors
	protected Object _getArgument(String ndname) {

		return arguments.get(ndname);
	}

	// random string of ASCII letters and digits
	protected String _randomString(int nameLength) {

		String name = "";
		int i, chr;
		for (i = 0; i < nameLength;) {
			// The remainder lies in -126..126, so abs gives 0..126; codes that are not digits or
			// letters are skipped without advancing i, e.g. 65 adds 'A' while 35 adds nothing.
			chr = Math.abs(random.nextInt() % 127);
			if ((chr >= 48 && chr <= 57) || (chr >= 97 && chr <= 122) || (chr >= 65 && chr <= 90)) {
				name = name + (char) chr;
				i++;
			}
		}

		return name;
	}

	private void recordName(String name) {

		generatedNames.addElement(name);
	}

	private String getRecordedName(int pos) {

		return (String) generatedNames.elementAt(pos);
	}

	private boolean isRecorded(String name) {

		return generatedNames.contains(name);
	}

}
