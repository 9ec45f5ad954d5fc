package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.DecMethodEntityImpl;
import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.range.DefaultRangeFactory;
import com.ellelin.decmethod.range.Range;
import com.ellelin.decmethod.type.AlphaNumericType;
import com.ellelin.decmethod.type.DefaultTypeContext;
import com.ellelin.decmethod.type.Type;

/**
 * Variable whose range, when it has one, is stored as child 0.
 */
class VariableImpl extends DecMethodEntityImpl implements Variable
{
	//the type of the variable
	protected final Type _type;

	//the name of the variable
	protected String _name;

	//the definition status of the variable (defined or not)
	protected final boolean _isDefined;


	//create a variable with the given entity id; alphanumeric variables
	//get a full-domain range
	protected VariableImpl(int entityId, Type type, String name,
						   boolean isDefined, SourceLocation srcLoc)
	{
		super(entityId, srcLoc);

		_type = type;
		_name = name;
		_isDefined = isDefined;

		// Alphanumeric variables start with a range covering the whole domain, built from a new
		// default context.
		if ((type != null) && type.isAlphaNumeric()) {
			AlphaNumericType anType = (AlphaNumericType) type;

			DefaultTypeContext ctxt = new DefaultTypeContext();
			DefaultRangeFactory rngFactory =
				new DefaultRangeFactory(ctxt,
										new DefaultExpressionFactory(ctxt));
			this.setRange(rngFactory.getAlphaNumericRange(anType, false,
								anType.getDomainMin(), anType.getDomainMax(),
								false)); }
	}

	//create a plain variable (entity id 12)
	VariableImpl(Type type, String name, boolean isDefined,
			SourceLocation srcLoc)
	{ this(DECMETHOD_VARIABLE, type, name, isDefined, srcLoc); }

	public String getName()
	{ return _name; }

	public Type getType()
	{ return _type; }

	public void rename(String newName)
	{ _name = newName; }

	/**
	 * A variable is defined only when it was flagged defined and has a non-null, non-null-kind
	 * type.
	 */
	public boolean isDefined()
	{ return _isDefined && (_type != null) && !_type.isNull(); }

	// the range is the first child
	public void setRange(Range rng)
	{
		// Removes any earlier range before adding, so the range stays the only child 0.
		this.removeChild(0);
		this.addChild(rng);
	}

	public Range getRange()
	{
		return ((getChildren().size() > 0)
				? (Range)getChildren().get(0)
				: null);
	}

	@Override
	public boolean equals(Object o)
	{
		// Variables are equal by name alone, so variables with the same name but different types
		// compare equal.
		boolean ret;
		if (this == o) { ret = true; }
		else if (ret = ((o != null) && (o instanceof Variable))) {
			Variable casted = (Variable)o;
			ret = _name.equals(casted.getName()); }
		return ret;
	}

	/**
	 * Hash on the name only, matching equals.
	 */
	@Override
	public int hashCode()
	{ return _name.hashCode(); }

	@Override
	public String toString()
	{ return (_name + ":" + ((_type != null) ? _type.getName() : "null")); }
}
