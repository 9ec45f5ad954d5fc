/*
 * Describes NdCollection to JavaBeans introspection: a bound count property read by getCount, a
 * bound isContained property tied to isNative and contains, and method descriptors for
 * buildEnumeration and contains. Descriptors are accumulated through setInfo, which appends to
 * what is already held, so a subclass constructor can call setInfo again after this one to add
 * more. getSetOperationProperty builds a property descriptor for the typed set-operation getters
 * that NdCollection declares.
 */
package com.quarilix.objects.java;

import com.quarilix.util.NdWrappedRuntimeException;

import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

public class NdCollectionBeanInfo extends SimpleBeanInfo
{
	//============================================================
	public NdCollectionBeanInfo ()
	//============================================================
	{
		this (NdCollection.class);
	}

	//============================================================
	protected NdCollectionBeanInfo (Class beanClass)
	//============================================================
	{
		// NdCollection Property Descriptors
		PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[2];
		try
		{
			// The count property has no setter, id 0 and an empty parameter-index array.
			propertyDescriptors[0] = new NdCollectionPropertyDescriptor ("count", NdCollection.class,
				"getCount", null, 0,
				new Integer[0]);
			propertyDescriptors[0].setBound (true);

			Integer[] isContParamIntArr = new Integer[1];
			isContParamIntArr[0] = new Integer (1);
			Method containsMethod = NdCollection.class.getDeclaredMethod (
				"contains", new Class[] {Object.class});
			// Passes isNative as the getter name together with the reflected contains method and
			// the parameter-index array {1}.
			propertyDescriptors[1] = new NdCollectionIsContainedPropertyDescriptor ("isContained", NdCollection.class,
				"isNative", null, 0,
				isContParamIntArr, containsMethod, null);
			propertyDescriptors[1].setBound (true);
		}
		catch (Exception exc)
		{
			// Any reflection or descriptor failure is rethrown as an Error carrying only the
			// exception's toString text.
			throw new Error (exc.toString ());
		}

		// Collection Method Descriptors
		MethodDescriptor[] methodDescriptors = new MethodDescriptor[2];
		// No extra "functions" defined
		MethodDescriptor[] templateMethodDescriptors = new MethodDescriptor[0];

		try
		{
			// getDeclaredMethod finds these abstract methods because NdCollection declares them
			// itself; a method inherited from a supertype would not be found this way.
			Method method = NdCollection.class.getDeclaredMethod ("buildEnumeration", new Class[] {});
			methodDescriptors[0] = new NdCollectionEnumerationMethodDescriptor (method,
				0,
				new Integer[0]);
			Method containsMeth = NdCollection.class.getDeclaredMethod (
				"contains", new Class[] {Object.class});
			Integer[] paramIntArr = new Integer[1];
			paramIntArr[0] = new Integer (1);
			methodDescriptors[1] = new NdCollectionContainsMethodDescriptor (
				containsMeth, 0,
				paramIntArr, new String[] {"item"});
		}
		catch (Exception exc)
		{
			throw new Error (exc.toString ());
		}

		// The instance fields are already null when this body runs, so the first setInfo call
		// adopts these arrays directly.
		setInfo (propertyDescriptors, methodDescriptors, templateMethodDescriptors);
	}

	/**
	 * Property and method descriptors are appended after the existing ones (2 base properties plus
	 * 3 from a later call gives 5), while the template method descriptors replace any earlier set.
	 */
	protected void setInfo (PropertyDescriptor[] propDesc, MethodDescriptor[] methDesc,
		MethodDescriptor[] templDesc)
	{
		if (propertyDescriptors != null)
		{
			PropertyDescriptor[] oldPropDesc = propertyDescriptors;
			propertyDescriptors = new PropertyDescriptor[oldPropDesc.length + propDesc.length];
			System.arraycopy (oldPropDesc, 0, propertyDescriptors, 0, oldPropDesc.length);
			System.arraycopy (propDesc, 0, propertyDescriptors, oldPropDesc.length, propDesc.length);
		}
		else
		{
			propertyDescriptors = propDesc;
		}
		if (methodDescriptors != null)
		{
			MethodDescriptor[] oldMethDesc = methodDescriptors;
			methodDescriptors = new MethodDescriptor[oldMethDesc.length + methDesc.length];
			System.arraycopy (oldMethDesc, 0, methodDescriptors, 0, oldMethDesc.length);
			System.arraycopy (methDesc, 0, methodDescriptors, oldMethDesc.length, methDesc.length);
		}
		else
		{
			methodDescriptors = methDesc;
		}
		extraMethodDescriptors = templDesc;
	}

	/**
	 * Builds a bound property named baseName whose getter is "get" + primType + "SetOperation"
	 * with the parameter-index array {0}, then marks the name special on the descriptor stored
	 * under "ND_TEMPLATE_FEATURE_DESCRIPTOR". Any failure, including a stored value that is not a
	 * ReplaceFeatureDescriptor, is wrapped in NdWrappedRuntimeException.
	 */
	public static
	PropertyDescriptor getSetOperationProperty (Class beanClass, String baseName, String primType)
	{
		try
		{
			Integer[] paramIndices = new Integer[1];
			paramIndices[0] = new Integer (0);
			PropertyDescriptor pd = new NdCollectionPropertyDescriptor (
				baseName, beanClass, "get" + primType + "SetOperation", null,
				0, paramIndices);
			((ReplaceFeatureDescriptor)pd.getValue ("ND_TEMPLATE_FEATURE_DESCRIPTOR")).setNameSpecial (true);
			pd.setBound (true);
			return pd;
		}
		catch (Exception exc)
		{
			throw new NdWrappedRuntimeException (exc);
		}
	}

	//============================================================
	public PropertyDescriptor[] getPropertyDescriptors ()
	//============================================================
	{
		return propertyDescriptors;
	}

	//============================================================
	public MethodDescriptor[] getMethodDescriptors ()
	//============================================================
	{
		// Returns a new array on each call, regular descriptors first and template ones after;
		// both arrays must already be set, which the constructor's setInfo call ensures.
		MethodDescriptor[] res = new MethodDescriptor[methodDescriptors.length + extraMethodDescriptors.length];
		System.arraycopy (methodDescriptors, 0, res, 0, methodDescriptors.length);
		System.arraycopy (extraMethodDescriptors, 0, res, methodDescriptors.length, extraMethodDescriptors.length);
		return res;
	}

	//============================================================
	// Local Declarations
	//============================================================
	private PropertyDescriptor[] propertyDescriptors = null;
	private MethodDescriptor[] methodDescriptors = null;
	private MethodDescriptor[] extraMethodDescriptors = null;
} // End of file.
