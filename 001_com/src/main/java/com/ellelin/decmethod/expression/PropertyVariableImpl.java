/*
 * Represents a property reached through an object variable, kept as child zero so any range sits
 * at child one; definedness, naming and equality combine both.
 */
package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.range.Range;
import com.ellelin.decmethod.type.Type;

import java.util.ArrayList;
import java.util.List;

class PropertyVariableImpl extends VariableImpl implements PropertyVariable
{
	private final Variable objectVariable;

	PropertyVariableImpl(Variable objVar, Type type, String name,
						 boolean isDefined, SourceLocation srcLoc)
	{
		// 13: entity id of a property variable
		super(DECMETHOD_PROPERTY_VARIABLE, type, name, isDefined, srcLoc);
		objectVariable = objVar;

		// the object variable becomes the first child, ahead of any range
		List<Object> children = new ArrayList<Object>();
		children.add(objectVariable);
		// Children the superclass constructor already added, such as a range, are kept after the
		// object variable.
		if (!getChildren().isEmpty())
			for (Object o : getChildren())
				children.add(o);
		this.setChildren(children);
	}

	public Variable getObjectVariable()
	{ return objectVariable; }

	/**
	 * Defined only when the object variable and the property itself are both defined.
	 */
	public boolean isDefined()
	{ return objectVariable.isDefined() && super.isDefined(); }

	public String getQualifiedName()
	{
		// Recurses through nested properties, e.g. object a, property b, then property c gives
		// "a.b.c".
		String preName =
			(objectVariable.getEntityId() == DECMETHOD_PROPERTY_VARIABLE)
			? ((PropertyVariable)objectVariable).getQualifiedName()
			: objectVariable.getName();
		return preName + "." + _name;
	}

	// the range is the second child, after the object variable
	public void setRange(Range rng)
	{
		// Replaces index one so the object variable at index zero stays put.
		this.removeChild(1);
		this.addChild(rng);
	}

	public Range getRange()
	{
		return ((getChildren().size() > 1)
				? (Range)getChildren().get(1) : null);
	}

	//equals specific to PropertyVariables
	@Override
	public boolean equals(Object o)
	{
		boolean ret;
		if (this == o) { ret = true; }
		else if (ret = ((o != null) && (o instanceof PropertyVariable))) {
			PropertyVariable casted = (PropertyVariable)o;
			// The same property name on different object variables stays unequal.
			ret = (objectVariable.equals(casted.getObjectVariable())
					 && _name.equals(casted.getName())); }
		return ret;
	}

	@Override
	public int hashCode()
	{ return objectVariable.hashCode() | _name.hashCode(); }

	@Override
	public String toString()
	{ return ("property " + _name + ":" + ((_type != null) ? _type.getName() : "null")); }
}
