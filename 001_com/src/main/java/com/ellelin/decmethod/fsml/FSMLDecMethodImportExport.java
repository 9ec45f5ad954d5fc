package com.ellelin.decmethod.fsml;

import java.util.Vector;

/**
 * FSML import/export super class
 */
public abstract class FSMLDecMethodImportExport {

	/**
	 * Returns import messages
	 * @return messages
	 */
	public String[] getMessages() {
		// Returns a copy, so callers cannot change the stored messages through it.
		String[] result = new String[this.messages.size()];
		this.messages.copyInto(result);
		return result;
	}

	/**
	 * Adds a new message, unless it is already present
	 * @param message 
	 */
	protected void addMessage(String message) {
          // Duplicate messages are dropped, and the first one recorded keeps its position.
          if(!this.messages.contains(message))
		  this.messages.addElement(message);
	}

	private Vector messages = new Vector();
}
