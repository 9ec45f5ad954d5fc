package com.quarilix.util.hmi;

import com.quarilix.util.NdBaseObject;

/**
 * Class for holding an HMI method descriptor.
 */
public class NdHmiMethodDescriptor
{
	/**
	 * Holds a method name with parallel arrays of argument type names and values.
	 */
	private String _methodName;
	private String[] _argTypeNames;
	private String[] _argValues;

	public NdHmiMethodDescriptor(String methodName, String[] argTypeNames,
			String[] argValues)
	{
		_methodName = methodName;
		_argTypeNames = argTypeNames;
		_argValues = argValues;
		// Values may be null; otherwise there must be exactly one value per type name.
		NdBaseObject.advAssert(_argValues == null
				|| _argValues.length == _argTypeNames.length);
	}

	public String getMethodName()
	{
		return _methodName;
	}

	public String[] getArgTypeNames()
	{
		return _argTypeNames;
	}

	public String[] getArgValues()
	{
		return _argValues;
	}

	/**
	 * Gives, for example, "m(int 3, String x)". When the value array is null, only the type
	 * names are given.
	 */
	public String toString()
	{
		StringBuffer desc = new StringBuffer();
		desc.append(_methodName);
		desc.append("(");
		int count = (_argValues != null) ? _argValues.length
				: (_argTypeNames != null ? _argTypeNames.length : 0);
		for (int i = 0; i < count; ++i)
		{
			if (i > 0)
			{
				desc.append(", ");
			}
			desc.append(_argTypeNames[i]);
			if (_argValues != null)
			{
				desc.append(" ");
				desc.append(_argValues[i]);
			}
		}
		desc.append(")");
		return desc.toString();
	}
}
