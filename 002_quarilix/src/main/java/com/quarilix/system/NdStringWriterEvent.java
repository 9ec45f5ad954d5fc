/*
 * Event carrying a string's contents, which also serve as the event source.
 */
package com.quarilix.system;

import java.util.EventObject;

public class NdStringWriterEvent extends EventObject {
	public NdStringWriterEvent(String contents) {
		super(contents);
		this.contents = contents;
	}
	public String getContents() {
		return contents;
	}
	private String contents;
}
