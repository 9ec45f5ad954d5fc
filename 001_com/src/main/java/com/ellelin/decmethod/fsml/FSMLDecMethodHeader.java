package com.ellelin.decmethod.fsml;

import com.ellelin.decmethod.DecMethodHeader;
import com.ellelin.decmethod.DecMethodOrigin;

import java.util.Set;

/**
 * Decision method header data for FSML
 */
public class FSMLDecMethodHeader implements DecMethodHeader {

	private String copyright;
	/**
	 * Kept as the string it was given; nothing here parses or checks its format.
	 */
	private String timeStamp;
	private String description;
	/**
	 * Source and destination are separate origin objects, each exposing its own project, server,
	 * application and user names.
	 */
	private DecMethodOrigin source;
	private DecMethodOrigin destination;
	private Set info;

	FSMLDecMethodHeader() {
	}

	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodHeader#getCopyright()
	 */
	@Override
	public String getCopyright() {
		return this.copyright;
	}
	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodHeader#getTimeStamp()
	 */
	@Override
	public String getTimeStamp() {
		return this.timeStamp;
	}
	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodHeader#getDescription()
	 */
	@Override
	public String getDescription() {
		return this.description;
	}
	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodHeader#getSource()
	 */
	@Override
	public DecMethodOrigin getSource() {
		return this.source;
	}
	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodHeader#getDestination()
	 */
	@Override
	public DecMethodOrigin getDestination() {
		return this.destination;
	}
	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodHeader#getInfo()
	 */
	@Override
	public Set getInfo() {
		return this.info;
	}
	protected void setCopyright(String copyright) {
		this.copyright = copyright;
	}
	protected void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	protected void setDescription(String description) {
		this.description = description;
	}
	protected void setSource(DecMethodOrigin source) {
		this. source = source;
	}
	protected void setDestination(DecMethodOrigin destination) {
		this.destination = destination;
	}
	protected void setInfo(Set info) {
		this.info = info;
	}
}
