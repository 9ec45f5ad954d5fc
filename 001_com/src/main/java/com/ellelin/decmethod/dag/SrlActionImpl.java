/*
 * An action entity holding an id, name, description and JSON code string; the code string is
 * registered as its only child. The shorter constructor sets the id to -1, and no method here
 * changes any field afterwards.
 */
package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.DecMethodEntityImpl;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.expression.JsonStringConstant;

public class SrlActionImpl extends DecMethodEntityImpl implements SrlAction {
	private int id;
	private String name;
	private JsonStringConstant codeString;
	private String description;

	public SrlActionImpl(String name, String description,
                         JsonStringConstant codeString,
                         SourceLocation loc) {
		this(-1, name, description, codeString, loc);
	}

	public SrlActionImpl(int id, String name, String description,
                         JsonStringConstant codeString,
                         SourceLocation loc) {
		super(DECMETHOD_DAG_SRL_ACTION, loc);
		this.id = id;
		this.name = name;
		this.description = description;
		this.codeString = codeString;
		addChild(codeString);
	}

	public long getId() {
		// The id is stored as an int and widened to long on return.
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public JsonStringConstant getCodeString() {
		return codeString;
	}
}
