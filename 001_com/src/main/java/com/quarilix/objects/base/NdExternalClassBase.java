package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdExternalJavaClass;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.Hashtable;
import java.util.Vector;

public abstract class NdExternalClassBase implements NdBoundExternalClass
{
	// Which properties are kept when merging property lists.
	private static final int KIND_ALL = 0;
	private static final int KIND_INSTANCE = 1;
	private static final int KIND_STATIC = 2;
	
	private static final NdExternalClass[] NO_INTERFACES = new NdExternalClass[0];

    private static void collectMethods(Vector methodLists,
                                NdExternalClass cls)
                                throws NdInconsistentMethodSignatureException
    {
        methodLists.addElement(cls.getAllDeclaredMethods());
        NdExternalClass superClass = cls.getSuperclass();
        if (superClass != null)
        {
            collectMethods(methodLists, superClass);
        }
    }

    private static void collectProperties(Vector propertyLists,
                                NdExternalClass cls)
                                throws NdInconsistentPropertySignatureException
    {
        propertyLists.addElement(cls.getAllDeclaredProperties());
        NdExternalClass superClass = cls.getSuperclass();
        if (superClass != null)
        {
            collectProperties(propertyLists, superClass);
        }
    }

    private static void collectStaticProperties(Vector propertyLists,
                                NdExternalClass cls)
                                throws NdInconsistentPropertySignatureException
    {
        propertyLists.addElement(cls.getAllDeclaredStaticProperties());
        NdExternalClass superClass = cls.getSuperclass();
        if (superClass != null)
        {
            collectStaticProperties(propertyLists, superClass);
        }
    }

    private static void collectPropertiesAndStaticProperties(
        Vector propertyLists, NdExternalClass cls)
        throws NdInconsistentPropertySignatureException
    {
        propertyLists.addElement(cls.getAllDeclaredProperties());
        propertyLists.addElement(cls.getAllDeclaredStaticProperties());
        NdExternalClass superClass = cls.getSuperclass();
        if (superClass != null)
        {
            collectPropertiesAndStaticProperties(propertyLists, superClass);
        }
    }

    private static void collectValueProperties(Vector propertyLists,
                                NdExternalClass cls)
                                throws NdInconsistentPropertySignatureException
    {
        NdExternalValueProperty prop = cls.getAllDeclaredValueProperties();
        if (prop != null)
        {
            propertyLists.addElement(prop);
        }
        NdExternalClass superClass = cls.getSuperclass();
        if (superClass != null)
        {
            collectValueProperties(propertyLists, superClass);
        }
    }

    /**
     * Merges a class's own methods with those inherited from its interfaces and returns the
     * members the class exposes. correctDuplicates lets a later entry replace an earlier one with
     * the same signature instead of failing. allowRedec permits redeclaration and also tracks
     * native signatures, so a member is dropped when one with the same native signature already
     * exists. When there are no interface methods and redeclaration is off or duplicates are
     * corrected, the declared array is returned as it is.
     */
    private static NdExternalMethod[] mergeMethods(
        NdExternalClass ecmClass,
        Vector superMethodLists,
        NdExternalMethod[] methods,
        NdExternalMethod[][] interfaceMethods,
        boolean correctDuplicates,
        boolean allowRedec)
        throws NdInconsistentMethodSignatureException
    {
        NdExternalMethod[] newMethods = null;
        int interfaceCount = interfaceMethods.length;
        int interfaceMethodCount = 0;
        for (int ii = 0; ii < interfaceCount; ii++)
        {
            interfaceMethodCount += interfaceMethods[ii].length;
        }

        int methodCount = methods.length;
        int maxSize = methodCount + interfaceMethodCount;
        // The full merge runs only when interfaces contribute at least one method. Otherwise the
        // else branch either passes the declared methods through unchanged or runs only the
        // native-signature filter.
        if (interfaceMethodCount > 0)
        {
            int superMethodCount = 0;
            int listCount = superMethodLists.size();
            for (int ii = 0; ii < listCount; ii++)
            {
                superMethodCount +=
                    ((NdExternalMethod[])
                     superMethodLists.elementAt(ii)).length;
            }

            // The table is sized for every method that might be inserted: own plus interface plus
            // inherited. For example, 3 own methods, 2 interface methods and 10 inherited give 15.
            int hashtableSize = maxSize + superMethodCount;
            Hashtable superMethodSignatures = new Hashtable(hashtableSize);
            Hashtable superMethodNativeSignatures;
            // Without redeclaration, native signatures are recorded only for own and interface
            // methods, so the smaller size is enough.
            if (!allowRedec)
            {
                superMethodNativeSignatures = new Hashtable(maxSize);
            }
            else
            {
                superMethodNativeSignatures = new Hashtable(hashtableSize);
            }

            Object nativeSigDesc;
            // Superclass lists arrive most derived first, because collectMethods adds each class
            // before recursing into its superclass. With correctDuplicates set, or with two
            // statics from different classes, the later entry replaces the earlier one, so the
            // most distant declaration ends up in the table.
            for (int ii = 0; ii < listCount; ii++)
            {
                NdExternalMethod[] superMethods =
                    (NdExternalMethod[]) superMethodLists.elementAt(ii);

                int superMethodListLength = superMethods.length;
                for (int jj = 0; jj < superMethodListLength; jj++)
                {
                    NdExternalMethod superMethod = superMethods[jj];
                    NdExternalMethodSignatureDescriptor superSig =
                        NdExternalMethodSignatureDescriptor.createDescriptor(
                            superMethod);
                    NdExternalMethod existingSuperMethod =
                        (NdExternalMethod) superMethodSignatures.get(
                            superSig);

                    if (existingSuperMethod != null)
                    {
                        if (correctDuplicates && !allowRedec)
                        {
                            superMethodSignatures.put(
                                superSig, superMethod);
                        }
                        else if (!allowRedec)
                        {
                            // This is an error, but simple redeclaration of
                            // static methods is allowed.
                            if ((!existingSuperMethod.isStatic())
                                || (!superMethod.isStatic())
                                || existingSuperMethod.getDeclaringClass(
                                    ).equals(
                                        superMethod.getDeclaringClass()))
                            {
                                throw new IllegalArgumentException(
                                    NdStrings.formatWithArray(
                                        "DuplicateSuperclassMethodSignature",
                                        new Object[] {
                                            describeClassKind(ecmClass),
                                            ecmClass.getName(),
                                            superMethod.getName(),
                                            describeClassKind(
                                                superMethod.getDeclaringClass()),
                                            superMethod.getDeclaringClass(
                                                ).getName(),
                                            describeClassKind(
                                                existingSuperMethod.getDeclaringClass()),
                                            existingSuperMethod.getDeclaringClass().getName()}));
                            }
                            else
                            {
                                // We'll use the last one found in this case.
                                superMethodSignatures.put(
                                    superSig, superMethod);
                            }
                        }
                        else if (allowRedec
                               && existingSuperMethod.getDeclaringClass(
                                   ).equals(superMethod.getDeclaringClass()))
                        {
                            throw new IllegalArgumentException(
                                NdStrings.formatWithArray(
                                    "DuplicateSuperclassMethodSignature",
                                    new Object[] {
                                        describeClassKind(ecmClass),
                                        ecmClass.getName(),
                                        superMethod.getName(),
                                        describeClassKind(
                                            superMethod.getDeclaringClass()),
                                        superMethod.getDeclaringClass(
                                            ).getName(),
                                        describeClassKind(
                                            existingSuperMethod.getDeclaringClass()),
                                        existingSuperMethod.getDeclaringClass().getName()}));
                        }
                    }
                    else
                    {
                        superMethodSignatures.put(superSig, superMethod);
                    }

                    // Inherited native signatures matter only when redeclaration is allowed.
                    // Without it, this table holds only this class's entries.
                    if (allowRedec)
                    {
                        try
                        {
                            nativeSigDesc = superMethod.getRuntimeBinding(
                                ).getNativeSignatureDescriptor();
                        }
                        catch (NdObjectModelNotBoundException omnbExc)
                        {
                            throw new NdWrappedRuntimeException(
                                NdStrings.formatWith2(
                                    "NoRuntimeBindingForClassMethod",
                                    superMethod.getName(),
                                    ecmClass.getName()),
                                omnbExc);
                        }
                        superMethodNativeSignatures.put(nativeSigDesc,
                                                        superMethod);
                    }
                }
            }

            Vector methodSet = new Vector(maxSize);
            NdExternalMethodSignatureDescriptor sig;
            NdExternalMethod sigMethod;
            NdExternalMethod superMethod;

            for (int ii = 0; ii < methodCount; ii++)
            {
                // Every member of methods must be declared by ecmClass itself. A mismatch fails
                // the whole merge.
                NdExternalMethod method = methods[ii];

                // Verify that the method declaring classes are consistent.
                if (!method.getDeclaringClass().equals(ecmClass))
                {
                    throw new IllegalArgumentException(
                        NdStrings.formatWith4(
                            "MethodInvalidDeclaringClass",
                            method.getName(),
                            describeClassKind(ecmClass),
                            ecmClass.getName(),
                            method.getDeclaringClass().getName()));
                }
                if (method.isStatic()
                    && ecmClass.isInterface())
                {
                    throw new IllegalArgumentException(
                        NdStrings.formatWith2(
                            "MethodsOfInterfacesCannotBeStatic",
                            method.getName(),
                            ecmClass.getName()));
                }

                NdExternalMethodSignatureDescriptor methodSig =
                    NdExternalMethodSignatureDescriptor.createDescriptor(method);

                superMethod =
                    (NdExternalMethod) superMethodSignatures.get(
                        methodSig);

                // Signatures of this class' methods are not checked for
                // inconsistency with inherited methods here.
                if (superMethod != null)
                {
                    if (correctDuplicates && !allowRedec)
                    {
                        // If we have a strategy for correcting duplicates,
                        // use it.
                    	superMethodSignatures.put(methodSig, method);
                    }
                    else if (!allowRedec)
                    {
                        // This is an error, but simple redeclaration of
                        // static methods is allowed.
                        if ((!superMethod.isStatic())
                            || (!method.isStatic())
                            || superMethod.getDeclaringClass().equals(
                                method.getDeclaringClass()))
                        {
                            throw new IllegalArgumentException(
                                NdStrings.formatWithArray(
                                    "DuplicateMethodSignature",
                                    new Object[] {
                                        method.getName(),
                                        describeClassKind(
                                            method.getDeclaringClass()),
                                        method.getDeclaringClass().getName(),
                                        describeClassKind(
                                            superMethod.getDeclaringClass()),
                                        superMethod.getDeclaringClass().getName()}));
                        }
                        else
                        {
                            superMethodSignatures.put(methodSig, method);
                        }
                    }
                    else if (allowRedec
                        && superMethod.getDeclaringClass().equals(
                            method.getDeclaringClass()))
                    {
                        throw new IllegalArgumentException(
                            NdStrings.formatWithArray(
                                "DuplicateMethodSignature",
                                new Object[] {
                                    method.getName(),
                                    describeClassKind(
                                        method.getDeclaringClass()),
                                    method.getDeclaringClass().getName(),
                                    describeClassKind(
                                        superMethod.getDeclaringClass()),
                                    superMethod.getDeclaringClass().getName()}));
                    }
                }
                else
                {
                    superMethodSignatures.put(methodSig, method);
                }

                try
                {
                    nativeSigDesc = method.getRuntimeBinding()
                        .getNativeSignatureDescriptor();
                }
                catch (NdObjectModelNotBoundException omnbExc)
                {
                    throw new NdWrappedRuntimeException(
                        NdStrings.formatWith2(
                            "NoRuntimeBindingForClassMethod",
                            method.getName(),
                            ecmClass.getName()),
                        omnbExc);
                }
                // Native signatures of own methods are always recorded, so the redeclaration check
                // for interface methods that follows can see them.
                superMethodNativeSignatures.put(nativeSigDesc, method);

                // Own methods always come first in the result, in declared order, followed by any
                // interface methods kept.
                methodSet.addElement(method);
            }

            for (int ii = 0; ii < interfaceCount; ii++)
            {
                int interfaceMethodsLength = interfaceMethods[ii].length;

                for (int jj = 0; jj < interfaceMethodsLength; jj++)
                {
                    // Interface methods are kept only when no method with the same signature is
                    // already known. An inconsistent match either throws or, under allowRedec, is
                    // added when its native signature is new.
                    sigMethod = interfaceMethods[ii][jj];

                    // Interface methods cannot be static.
                    if (sigMethod.isStatic())
                    {
                        throw new IllegalArgumentException(
                            NdStrings.formatWith2(
                                "MethodsOfInterfacesCannotBeStatic",
                                sigMethod.getName(),
                                sigMethod.getDeclaringClass().getName()));
                    }

                    sig = NdExternalMethodSignatureDescriptor
                        .createDescriptor(sigMethod);

                    superMethod =
                        (NdExternalMethod) superMethodSignatures.get(sig);

                    try
                    {
                        nativeSigDesc =
                            sigMethod.getRuntimeBinding()
                                .getNativeSignatureDescriptor();
                    }
                    catch (NdObjectModelNotBoundException omnbExc)
                    {
                        throw new NdWrappedRuntimeException(
                            NdStrings.formatWith2(
                                "NoRuntimeBindingForClassMethod",
                                sigMethod.getName(),
                                ecmClass.getName()),
                            omnbExc);
                    }

                    // A method from a later interface with the same signature then counts as a
                    // match against this one.
                    if (superMethod == null)
                    {
                        // This is a new method
                    	superMethodSignatures.put(sig, sigMethod);
                        superMethodNativeSignatures.put(
                            nativeSigDesc, sigMethod);
                        methodSet.addElement(sigMethod);
                    }
                    else
                    {
                        // Consistent matches are skipped silently. An inconsistent match with
                        // correctDuplicates set and allowRedec clear is also dropped without
                        // error.
                        if (NdInconsistentMethodSignatureException
                            .areInconsistent(superMethod, sigMethod))
                        {
                            // This method's signature is inconsistent with
                            // the signature of a method already seen.
                            if (!correctDuplicates && !allowRedec)
                            {
                                throw new NdInconsistentMethodSignatureException(
                                    ecmClass, sigMethod, superMethod);
                            }
                            else if (allowRedec)
                            {
                                // Under allowRedec an inconsistent interface method is still
                                // dropped if some member already has the same native signature.
                                // This prevents two entries from mapping to one native member.
                                if (superMethodNativeSignatures.containsKey(
                                        nativeSigDesc))
                                {
                                    // A method with this native signature
                                    // is already declared -- do not
                                    // declare it.
                                    continue;
                                }

                                // Use this strategy for fixing the
                                // inconsistency.
                                superMethodNativeSignatures.put(
                                    nativeSigDesc, sigMethod);
                                methodSet.addElement(sigMethod);
                                continue;
                            }
                        }

                        // Nothing to do -- the same signature is already
                        // declared.
                    }
                }
            }

            newMethods = new NdExternalMethod[methodSet.size()];
            methodSet.copyInto(newMethods);
        }
        else
        {
            // We don't need to merge interface methods if we're not looking
            // for duplicate signatures of native methods.
            if (!allowRedec || correctDuplicates)
            {
                // The declared methods are used as they are.
                newMethods = methods;
            }
            else
            {
                // We have no interface methods, but because we're looking
                // for native signature redeclarations, we need to check this
                // class' method signatures against the superclass' *native*
                // signatures.
                int superMethodCount = 0;
                // This branch runs only when redeclaration is allowed and correctDuplicates is
                // false. Without interface methods, an own method is kept unless it repeats both
                // the signature and the native signature of an inherited one.
                int listCount = superMethodLists.size();
                for (int ii = 0; ii < listCount; ii++)
                {
                    superMethodCount += ((NdExternalMethod[]) superMethodLists
                        .elementAt(ii)).length;
                }

                int hashtableSize = maxSize + superMethodCount;
                Hashtable superMethodSignatures =
                    new Hashtable(hashtableSize);
                Hashtable superMethodNativeSignatures =
                    new Hashtable(hashtableSize);

                Object nativeSigDesc;
                for (int ii = 0; ii < listCount; ii++)
                {
                    NdExternalMethod[] superMethods =
                        (NdExternalMethod[]) superMethodLists.elementAt(ii);

                    int superMethodListLength = superMethods.length;
                    for (int jj = 0; jj < superMethodListLength; jj++)
                    {
                        NdExternalMethod superMethod = superMethods[jj];
                        NdExternalMethodSignatureDescriptor superSig =
                            NdExternalMethodSignatureDescriptor
                                .createDescriptor(superMethod);
                        NdExternalMethod existingSuperMethod =
                            (NdExternalMethod) superMethodSignatures
                                .get(superSig);

                        // The first inherited method wins for each signature, which is the most
                        // derived one. Native signatures of all inherited methods are recorded.
                        if (existingSuperMethod == null)
                        {
                            superMethodSignatures
                                .put(superSig, superMethod);
                        }

                        try
                        {
                            nativeSigDesc =
                                superMethod.getRuntimeBinding()
                                    .getNativeSignatureDescriptor();
                        }
                        catch (NdObjectModelNotBoundException omnbExc)
                        {
                            throw new NdWrappedRuntimeException(
                                NdStrings.formatWith2(
                                    "NoRuntimeBindingForClassMethod",
                                    superMethod.getName(),
                                    ecmClass.getName()),
                                omnbExc);
                        }
                        superMethodNativeSignatures.put(
                            nativeSigDesc, superMethod);
                    }
                }

                // Add each of this class' methods with no native signature
                // mismatch.
                Vector methodSet = new Vector(maxSize);
                for (int jj = 0; jj < methodCount; jj++)
                {
                    NdExternalMethod method = methods[jj];

                    // Verify that the method declaring classes are consistent.
                    if (!method.getDeclaringClass().equals(ecmClass))
                    {
                        throw new IllegalArgumentException(
                            NdStrings.formatWith4(
                                "MethodInvalidDeclaringClass",
                                method.getName(),
                                describeClassKind(ecmClass),
                                ecmClass.getName(),
                                method.getDeclaringClass().getName()));
                    }

                    if (method.isStatic()
                        && ecmClass.isInterface())
                    {
                        throw new IllegalArgumentException(
                            NdStrings.formatWith2(
                                "MethodsOfInterfacesCannotBeStatic",
                                method.getName(),
                                ecmClass.getName()));
                    }

                    // Check whether the superMethodSignatures Hashtable
                    // contains a mapping for this sig
                    NdExternalMethodSignatureDescriptor methodSig =
                        NdExternalMethodSignatureDescriptor
                            .createDescriptor(method);
                    NdExternalMethod superMethod =
                        (NdExternalMethod)superMethodSignatures.get(methodSig);

                    // A method with a signature not seen in any superclass is kept without looking
                    // up its binding.
                    if (superMethod == null)
                    {
                        // This is not a redeclaration.
                        methodSet.addElement(method);
                    }
                    else
                    {
                        try
                        {
                            nativeSigDesc =
                                method.getRuntimeBinding()
                                    .getNativeSignatureDescriptor();
                        }
                        catch (NdObjectModelNotBoundException omnbExc)
                        {
                            throw new NdWrappedRuntimeException(
                                NdStrings.formatWith2(
                                    "NoRuntimeBindingForClassMethod",
                                    method.getName(),
                                    ecmClass.getName()),
                                omnbExc);
                        }

                        // A match on signature alone is a true redeclaration and is kept. A match
                        // on both signature and native signature is dropped.
                        if (!superMethodNativeSignatures.containsKey(
                                nativeSigDesc))
                        {
                            // This is a true redeclaration.
                            methodSet.addElement(method);
                        }

                        // else -- a superclass declares a method with this
                        // exact native signature -- do not declare it.
                    }
                }

                newMethods = new NdExternalMethod[methodSet.size()];
                methodSet.copyInto(newMethods);
            }
        }

        return newMethods;
    }

	/**
	 * Property counterpart of mergeMethods. Properties are keyed by name, not by full signature.
	 * memberKind limits which properties enter the result and the native-signature table: KIND_ALL
	 * keeps all, KIND_INSTANCE only non-static and KIND_STATIC only static. Names are still
	 * recorded for every property, so a static and an instance property with the same name
	 * collide.
	 */
	private static NdExternalProperty[] mergeProperties(
		NdExternalClass ecmClass,
		Vector superPropertyLists,
		NdExternalProperty[] properties,
		NdExternalProperty[][] interfaceProperties,
		boolean correctDuplicates,
		boolean allowRedec,
		int memberKind)
		throws NdInconsistentPropertySignatureException
	{
		NdExternalProperty[] newProperties = null;
		int interfaceCount = interfaceProperties.length;
		int interfacePropertyCount = 0;
		for (int ii = 0; ii < interfaceCount; ii++)
		{
			interfacePropertyCount += interfaceProperties[ii].length;
		}

		int propertyCount = properties.length;
		int maxSize = propertyCount + interfacePropertyCount;
		if (interfacePropertyCount > 0)
		{
			int superPropertyCount = 0;
			int listCount = superPropertyLists.size();
			for (int ii = 0; ii < listCount; ii++)
			{
				superPropertyCount += ((NdExternalProperty[]) superPropertyLists.elementAt(ii)).length;
			}

			int hashtableSize = maxSize + superPropertyCount;
			Hashtable superPropertySignatures = new Hashtable(hashtableSize);
			Hashtable superPropertyNativeSignatures;
			if (allowRedec)
			{
				superPropertyNativeSignatures = new Hashtable(hashtableSize);
			}
			else
			{
				superPropertyNativeSignatures = new Hashtable(maxSize);
			}

			Object nativeSigDesc;
			for (int ii = 0; ii < listCount; ii++)
			{
				NdExternalProperty[] superProperties = (NdExternalProperty[]) superPropertyLists.elementAt(ii);

				int superPropertyListLength = superProperties.length;
				for (int jj = 0; jj < superPropertyListLength; jj++)
				{
					NdExternalProperty superProperty = superProperties[jj];

					Object superSig = superProperty.getName();
					NdExternalProperty existingSuperProperty = (NdExternalProperty) superPropertySignatures.get(superSig);

					if (existingSuperProperty != null)
					{
						// Unlike methods, there is no exception for static properties. Without
						// correctDuplicates, two superclass properties with one name always fail
						// unless redeclaration is allowed.
						if (correctDuplicates && !allowRedec)
						{
							// If we have a strategy for correcting duplicates,
							// use it.
							superPropertySignatures.put(superSig, superProperty);
						}
						else if (!allowRedec)
						{
							throw new IllegalArgumentException(NdStrings.formatWithArray(
								"DuplicateSuperclassPropertyName",
								new Object[] {
										describeClassKind(ecmClass),
										ecmClass.getName(),
										superProperty.getName(),
										describeClassKind(superProperty.getDeclaringClass()),
										superProperty.getDeclaringClass().getName(),
										describeClassKind(existingSuperProperty.getDeclaringClass()),
										existingSuperProperty.getDeclaringClass().getName()}));
						}
						else if (allowRedec && existingSuperProperty.getDeclaringClass().equals(superProperty.getDeclaringClass()))
						{
							throw new IllegalArgumentException(NdStrings.formatWithArray(
								"DuplicateSuperclassPropertyName",
								new Object[] {
										describeClassKind(ecmClass),
										ecmClass.getName(),
										superProperty.getName(),
										describeClassKind(superProperty.getDeclaringClass()),
										superProperty.getDeclaringClass().getName(),
										describeClassKind(existingSuperProperty.getDeclaringClass()),
										existingSuperProperty.getDeclaringClass().getName()}));
						}
					}
					else
					{
						superPropertySignatures.put(superSig, superProperty);
					}

					if (allowRedec)
					{
						nativeSigDesc = NdExternalPropertyBase.getNativeSignatureDescriptor(superProperty);
						if (memberKind == KIND_ALL)
						{
							superPropertyNativeSignatures.put(nativeSigDesc, superProperty);
						}
						else if (memberKind == KIND_INSTANCE)
						{
							if (!superProperty.isStatic())
							{
								superPropertyNativeSignatures.put(nativeSigDesc, superProperty);
							}
						}
						else if (memberKind == KIND_STATIC)
						{
							if (superProperty.isStatic())
							{
								superPropertyNativeSignatures.put(nativeSigDesc, superProperty);
							}
						}
					}
				}
			}

			Vector propertySet = new Vector(maxSize);

			Object sig;
			NdExternalProperty superProperty;
			NdExternalProperty sigProperty;

			// Own properties outside memberKind are still checked and entered in the name table.
			// They are left out of the result and the native table.
			for (int ii = 0; ii < propertyCount; ii++)
			{
				NdExternalProperty property = properties[ii];

				// Verify that the property declaring classes are consistent.
				if (!property.getDeclaringClass().equals(ecmClass))
				{
					throw new IllegalArgumentException(NdStrings.formatWith4(
						"PropertyInvalidDeclaringClass",
						property.getName(),
						describeClassKind(ecmClass),
						ecmClass.getName(),
						property.getDeclaringClass().getName()));
				}

				sig = property.getName();
				superProperty = (NdExternalProperty) superPropertySignatures.get(sig);

				// Signatures of this class' properties are not checked for
				// inconsistency with inherited properties here.
				if (superProperty != null)
				{
					if (correctDuplicates && !allowRedec)
					{
						superPropertySignatures.put(sig, property);
					}
					else if (!allowRedec)
					{
						throw new IllegalArgumentException(NdStrings.formatWithArray(
							"DuplicatePropertyName",
							new Object[] {
									property.getName(),
									describeClassKind(property.getDeclaringClass()),
									property.getDeclaringClass().getName(),
									describeClassKind(superProperty.getDeclaringClass()),
									superProperty.getDeclaringClass().getName()}));
					}
					else if (allowRedec && superProperty.getDeclaringClass().equals(property.getDeclaringClass()))
					{
						throw new IllegalArgumentException(NdStrings.formatWithArray(
							"DuplicatePropertyName",
							new Object[] {
									property.getName(),
									describeClassKind(property.getDeclaringClass()),
									property.getDeclaringClass().getName(),
									describeClassKind(superProperty.getDeclaringClass()),
									superProperty.getDeclaringClass().getName()}));
					}
				}
				else
				{
					superPropertySignatures.put(sig, property);
				}

				nativeSigDesc = NdExternalPropertyBase.getNativeSignatureDescriptor(property);
				if (memberKind == KIND_ALL)
				{
					superPropertyNativeSignatures.put(nativeSigDesc, property);
					propertySet.addElement(property);
				}
				else if (memberKind == KIND_INSTANCE)
				{
					if (!property.isStatic())
					{
						superPropertyNativeSignatures.put(nativeSigDesc, property);
						propertySet.addElement(property);
					}
				}
				else if (memberKind == KIND_STATIC)
				{
					if (property.isStatic())
					{
						superPropertyNativeSignatures.put(nativeSigDesc, property);
						propertySet.addElement(property);
					}
				}
			}

			for (int ii = 0; ii < interfaceCount; ii++)
			{
				int interfacePropertiesLength = interfaceProperties[ii].length;

				for (int jj = 0; jj < interfacePropertiesLength; jj++)
				{
					// The name is recorded for a new interface property even if memberKind later
					// excludes it. That can hide a same-named interface property of the wanted
					// kind that appears later.
					sigProperty = interfaceProperties[ii][jj];

					sig = sigProperty.getName();
					superProperty = (NdExternalProperty) superPropertySignatures.get(sig);
					nativeSigDesc = NdExternalPropertyBase.getNativeSignatureDescriptor(sigProperty);

					if (superProperty == null)
					{
						// This is a new property
						superPropertySignatures.put(sig, sigProperty);

						if (memberKind == KIND_ALL)
						{
							superPropertyNativeSignatures.put(nativeSigDesc, sigProperty);
							propertySet.addElement(sigProperty);
						}
						else if (memberKind == KIND_INSTANCE)
						{
							if (!sigProperty.isStatic())
							{
								superPropertyNativeSignatures.put(nativeSigDesc, sigProperty);
								propertySet.addElement(sigProperty);
							}
						}
						else if (memberKind == KIND_STATIC)
						{
							if (sigProperty.isStatic())
							{
								superPropertyNativeSignatures.put(nativeSigDesc, sigProperty);
								propertySet.addElement(sigProperty);
							}
						}
					}
					else if (NdInconsistentPropertySignatureException.areInconsistent(
							superProperty, sigProperty))
					{
						// This property's signature is inconsistent with the
						// signature of a property already seen.
						if (!correctDuplicates)
						{
							throw new NdInconsistentPropertySignatureException(
								ecmClass,
								sigProperty,
								superProperty);
						}

						// Only declare it if no property with this native
						// signature is declared yet.
						if (!superPropertyNativeSignatures.containsKey(nativeSigDesc))
						{
							if (memberKind == KIND_ALL)
							{
								superPropertyNativeSignatures.put(nativeSigDesc, sigProperty);
								propertySet.addElement(sigProperty);
							}
							else if (memberKind == KIND_INSTANCE)
							{
								if (!sigProperty.isStatic())
								{
									superPropertyNativeSignatures.put(nativeSigDesc, sigProperty);
									propertySet.addElement(sigProperty);
								}
							}
							else if (memberKind == KIND_STATIC)
							{
								if (sigProperty.isStatic())
								{
									superPropertyNativeSignatures.put(nativeSigDesc, sigProperty);
									propertySet.addElement(sigProperty);
								}
							}
						}
					}
				}
			}

			newProperties = new NdExternalProperty[propertySet.size()];
			propertySet.copyInto(newProperties);
		}
		else
		{
			// We don't need to merge interface properties if we're not looking
			// for duplicate signatures of native properties.
			if (!allowRedec || correctDuplicates)
			{
				newProperties = properties;
			}
			else
			{
				// We have no interface properties, but because we're looking
				// for native signature redeclarations, we need to check this
				// class' property signatures against the superclass' *native*
				// signatures.
				int superPropertyCount = 0;
				int listCount = superPropertyLists.size();
				for (int ii = 0; ii < listCount; ii++)
				{
					superPropertyCount += ((NdExternalProperty[]) superPropertyLists.elementAt(ii)).length;
				}

				int hashtableSize = maxSize + superPropertyCount;
				Hashtable superPropertySignatures = new Hashtable(hashtableSize);
				Hashtable superPropertyNativeSignatures = new Hashtable(hashtableSize);

				Object nativeSigDesc;
				for (int ii = 0; ii < listCount; ii++)
				{
					NdExternalProperty[] superProperties = (NdExternalProperty[]) superPropertyLists.elementAt(ii);

					int superPropertyListLength = superProperties.length;
					for (int jj = 0; jj < superPropertyListLength; jj++)
					{
						NdExternalProperty superProperty = superProperties[jj];
						Object superSig = superProperty.getName();
						NdExternalProperty existingSuperProperty = (NdExternalProperty) superPropertySignatures.get(superSig);

						if (existingSuperProperty == null)
						{
							superPropertySignatures.put(superSig, superProperty);
						}

						nativeSigDesc = NdExternalPropertyBase.getNativeSignatureDescriptor(superProperty);
						if (memberKind == KIND_ALL)
						{
							superPropertyNativeSignatures.put(nativeSigDesc, superProperty);
						}
						else if (memberKind == KIND_INSTANCE)
						{
							if (!superProperty.isStatic())
							{
								superPropertyNativeSignatures.put(nativeSigDesc, superProperty);
							}
						}
						else if (memberKind == KIND_STATIC)
						{
							if (superProperty.isStatic())
							{
								superPropertyNativeSignatures.put(nativeSigDesc, superProperty);
							}
						}
					}
				}

				// In this branch, own properties are not checked against ecmClass as their
				// declaring class.
				Vector propertySet = new Vector(propertyCount);
				for (int jj = 0; jj < propertyCount; jj++)
				{
					NdExternalProperty property = properties[jj];

					Object propertySig = property.getName();

					// Check whether the superPropertySignatures Hashtable
					// contains a mapping for this sig
					NdExternalProperty superProperty = (NdExternalProperty) superPropertySignatures.get(propertySig);

					if (superProperty == null)
					{
						// This is not a redeclaration.
						if (memberKind == KIND_ALL)
						{
							// The name is recorded only when the property is of the selected kind,
							// unlike the interface branch.
							superPropertySignatures.put(propertySig, property);
							propertySet.addElement(property);
						}
						else if (memberKind == KIND_INSTANCE)
						{
							if (!property.isStatic())
							{
								superPropertySignatures.put(propertySig, property);
								propertySet.addElement(property);
							}
						}
						else if (memberKind == KIND_STATIC)
						{
							if (property.isStatic())
							{
								superPropertySignatures.put(propertySig, property);
								propertySet.addElement(property);
							}
						}
					}
					else
					{
						nativeSigDesc = NdExternalPropertyBase.getNativeSignatureDescriptor(property);
						if (!superPropertyNativeSignatures.containsKey(nativeSigDesc))
						{
							// This is a true redeclaration.
							if (memberKind == KIND_ALL)
							{
								superPropertyNativeSignatures.put(nativeSigDesc, property);
								propertySet.addElement(property);
							}
							else if (memberKind == KIND_INSTANCE)
							{
								if (!property.isStatic())
								{
									superPropertyNativeSignatures.put(nativeSigDesc, property);
									propertySet.addElement(property);
								}
							}
							else if (memberKind == KIND_STATIC)
							{
								if (property.isStatic())
								{
									superPropertyNativeSignatures.put(nativeSigDesc, property);
									propertySet.addElement(property);
								}
							}
						}
						// else -- a property with this exact native signature
						// is already declared -- do not declare it.
					}
				}

				newProperties = new NdExternalProperty[propertySet.size()];
				propertySet.copyInto(newProperties);
			}
		}

		return newProperties;
	}

    /**
     * Merges value properties. superPropertyLists holds NdExternalValueProperty elements directly,
     * most derived first, not arrays. The result may hold several value properties when duplicates
     * are corrected, and it is empty when none exist.
     */
    private static NdExternalValueProperty[] mergeValueProperties(
        NdExternalClass ecmClass,
        Vector superPropertyLists,
		NdExternalValueProperty valueProperty,
		NdExternalValueProperty[][] interfaceProperties,
		boolean correctDuplicates,
		boolean allowRedec)
		throws NdInconsistentPropertySignatureException
	{
		NdExternalValueProperty[] newProperties;
		int interfaceCount = interfaceProperties.length;
		int interfacePropertyCount = 0;
		for (int ii = 0; ii < interfaceCount; ii++)
		{
			interfacePropertyCount += interfaceProperties[ii].length;
		}

		NdExternalValueProperty previouslyFound = null;
		if (interfacePropertyCount > 0)
		{
			int listCount = superPropertyLists.size();
			// Two superclass value properties are an error unless duplicates are corrected or
			// redeclaration is allowed.
			if (listCount > 1 && !correctDuplicates && !allowRedec)
			{
				NdExternalValueProperty vpFromSuperclass1 =
					(NdExternalValueProperty) superPropertyLists
						.elementAt(0);
				NdExternalValueProperty vpFromSuperclass2 =
					(NdExternalValueProperty) superPropertyLists
						.elementAt(1);
				throw new IllegalArgumentException(
					NdStrings.formatWithArray(
						"DuplicateSuperclassValueProperty",
						new Object[] {
								describeClassKind(ecmClass),
								ecmClass.getName(),
								describeClassKind(
									vpFromSuperclass2.getDeclaringClass()),
								vpFromSuperclass2.getDeclaringClass().getName(),
								describeClassKind(
									vpFromSuperclass1.getDeclaringClass()),
								vpFromSuperclass1.getDeclaringClass().getName()}));
			}
			// Comparisons start from the nearest superclass value property. That property is not
			// itself added to the result.
			if (listCount > 0)
			{
				// Start with the most derived superclass value property
				previouslyFound =
					(NdExternalValueProperty) superPropertyLists.elementAt(0);
			}

			Vector propertySet = new Vector();
			Hashtable propertyNativeSignatures = new Hashtable();

			if (valueProperty != null)
			{
				if (!valueProperty.getDeclaringClass().equals(ecmClass))
				{
					throw new IllegalArgumentException(NdStrings.formatWith3(
						"ValuePropertyInvalidDeclaringClass",
						describeClassKind(ecmClass),
						ecmClass.getName(),
						valueProperty.getDeclaringClass().getName()));
				}

				if (listCount > 0 && !correctDuplicates && !allowRedec)
				{
					NdExternalValueProperty vpFromSuperclass =
						(NdExternalValueProperty) superPropertyLists
							.elementAt(0);
					throw new IllegalArgumentException(NdStrings.formatWithArray(
						"DuplicateValueProperty",
						new Object[] {
								describeClassKind(valueProperty.getDeclaringClass()),
								valueProperty.getDeclaringClass().getName(),
								describeClassKind(vpFromSuperclass.getDeclaringClass()),
								vpFromSuperclass.getDeclaringClass().getName()}));
				}

				propertyNativeSignatures.put(
					NdExternalPropertyBase.getNativeSignatureDescriptor(valueProperty),
					valueProperty);
				propertySet.addElement(valueProperty);

				// Under allowRedec alone, the declared value property must stay consistent with
				// the inherited one. In every other case the declared one becomes the reference
				// for the interfaces.
				if (allowRedec && !correctDuplicates && previouslyFound != null)
				{
					if (NdInconsistentPropertySignatureException
						.areInconsistent(previouslyFound, valueProperty))
					{
						throw new NdInconsistentPropertySignatureException(
							ecmClass,
							valueProperty,
							previouslyFound);
					}
				}
				else
				{
					previouslyFound = valueProperty;
				}
			}

			// Check interfaces for duplicate value properties.
			NdExternalValueProperty interfaceValueProperty;
			Object nativeSigDesc;
			for (int ii = 0; ii < interfaceCount; ii++)
			{
				int interfacePropertiesLength = interfaceProperties[ii].length;

				for (int jj = 0; jj < interfacePropertiesLength; jj++)
				{
					interfaceValueProperty = interfaceProperties[ii][jj];
					nativeSigDesc = NdExternalPropertyBase
						.getNativeSignatureDescriptor(interfaceValueProperty);

					// If this is the first one we've seen, it's the one
					if (previouslyFound == null)
					{
						previouslyFound = interfaceValueProperty;
						propertyNativeSignatures.put(nativeSigDesc, interfaceValueProperty);
						propertySet.addElement(interfaceValueProperty);
					}
					else if (
						NdInconsistentPropertySignatureException
							.areInconsistent(
								previouslyFound,
								interfaceValueProperty))
					{
						if (!correctDuplicates)
						{
							throw new NdInconsistentPropertySignatureException(
								ecmClass,
								interfaceValueProperty,
								previouslyFound);
						}
						// When duplicates are corrected, an inconsistent interface value property
						// is added only if its native signature is new.
						if (!propertyNativeSignatures.containsKey(nativeSigDesc))
						{
							propertyNativeSignatures.put(nativeSigDesc, interfaceValueProperty);
							propertySet.addElement(interfaceValueProperty);
						}
					}
				}
			}

			newProperties = new NdExternalValueProperty[propertySet.size()];
			propertySet.copyInto(newProperties);
		}
		else
		{
			// previouslyFound is always null here, because it is set only in the branch above, so
			// this test never throws.
			if (allowRedec && !correctDuplicates && previouslyFound != null
				&& NdInconsistentPropertySignatureException
					.areInconsistent(previouslyFound, valueProperty))
			{
				throw new NdInconsistentPropertySignatureException(
					ecmClass,
					valueProperty,
					previouslyFound);
			}

			// With no interface value properties, the result holds only the class's own value
			// property, or nothing.
			if (valueProperty != null)
			{
				newProperties = new NdExternalValueProperty[] {valueProperty};
			}
			else
			{
				newProperties = new NdExternalValueProperty[0];
			}
		}
		return newProperties;
	}

	/** Returns a textual description of the kind of the class.
	 * @param cls The class whose kind is described
	 * @return Textual description of the kind of class
	 */
    /*package*/
	static String describeClassKind(NdExternalClass cls)
	{
		String clsKindDesc;
		if (cls.isInterface())
		{
			clsKindDesc = NdStrings.getString("Interface");
		}
		else if (cls instanceof NdExternalEnumeration)
		{
			clsKindDesc = NdStrings.getString("Enumeration");
		}
		else
		{
			clsKindDesc = NdStrings.getString("Class");
		}

		return clsKindDesc;
	}

	/**
	 * Creates the list of methods with unique signatures.
	 * @param declaringClass class whose methods are merged
	 * @param superMethodLists method lists of the superclasses
	 * @param methods methods declared by the given class
	 * @param interfaceMethods interface methods of the declaring class
	 * @return array of methods without duplicates
	 */
	protected static NdExternalMethod[] createUniqueMethodList(
		NdExternalClass declaringClass,
		Vector superMethodLists,
		NdExternalMethod[] methods,
		NdExternalMethod[][] interfaceMethods)
		throws NdInconsistentMethodSignatureException
	{
		return mergeMethods(
			declaringClass,
			superMethodLists,
			methods,
			interfaceMethods,
			false,
			false);
	}

	/**
	 * Mappable variant: duplicates replace earlier entries instead of failing, and an
	 * inconsistency becomes an Error.
	 */
	protected static NdExternalMethod[] createUniqueMappableMethodList(
		NdExternalClass declaringClass,
		Vector superMethodLists,
		NdExternalMethod[] methods,
		NdExternalMethod[][] interfaceMethods)
	{
		NdExternalMethod[] newMethods;
		try
		{
			newMethods =
				mergeMethods(
					declaringClass,
					superMethodLists,
					methods,
					interfaceMethods,
					true,
					false);
		}
		catch (NdInconsistentMethodSignatureException e)
		{
			// The checked exception is not declared here, so it is rethrown as an Error that
			// carries only its text.
			throw new Error(e.toString());	
		}
		return newMethods;
	}

	/**
	 * Collects the methods of the given class and of each of its superclasses.
	 * @return a vector with an array of methods for the class and for each of
	 * its superclasses, starting with the given class.
	 * @exception NdInconsistentMethodSignatureException
	 */
	public static Vector getAllMethods(NdExternalClass cls)
		throws NdInconsistentMethodSignatureException
	{
		Vector retval = new Vector();
		collectMethods(retval, cls);
		return retval;
	}

	/** Returns an array of all methods of a class that are accessible on that
	 * class, including those inherited from interfaces or from its superclasses.
	 * @exception NdInconsistentMethodSignatureException If a method from an
	 *  interface or super class is not consistently defined.
	 * @param cls The class to query
	 * @return Returns array of all accessible methods.
	 */
	public static NdExternalMethod[] getAllAccessibleMethods(
		NdExternalClass cls)
		throws NdInconsistentMethodSignatureException
	{
		Vector allMethodLists = getAllMethods(cls);
		NdExternalMethod[] retval;

		// With redeclaration, the first method seen for each signature wins, which is the most
		// derived one. Without it, all lists are concatenated and duplicates are kept.
		if (isMethodRedeclarationAllowed(cls))
		{
			// The capacity is at least 1 so the table is valid when the list is empty.
			Hashtable methodSignatures =
				new Hashtable(Math.max(allMethodLists.size(), 1));
			Vector uniqueMethodsVector = new Vector();

			for (int ii = 0; ii < allMethodLists.size(); ii++)
			{
				NdExternalMethod[] methods =
					(NdExternalMethod[]) allMethodLists.elementAt(ii);
				for (int jj = 0; jj < methods.length; jj++)
				{
					NdExternalMethod method = methods[jj];
					NdExternalMethodSignatureDescriptor sig =
						NdExternalMethodSignatureDescriptor.createDescriptor(
							method);

					NdExternalMethod uniqueMethod =
						(NdExternalMethod) methodSignatures.get(sig);
					if (uniqueMethod == null)
					{
						uniqueMethodsVector.addElement(method);
						methodSignatures.put(sig, method);
					}
				}
			}

			retval = new NdExternalMethod[uniqueMethodsVector.size()];
			uniqueMethodsVector.copyInto(retval);
		}
		else
		{
			int cnt = 0;
			for (int ii = 0; ii < allMethodLists.size(); ii++)
			{
				cnt += ((NdExternalMethod[]) allMethodLists.elementAt(ii))
					.length;
			}

			retval = new NdExternalMethod[cnt];
			cnt = 0;
			for (int ii = 0; ii < allMethodLists.size(); ii++)
			{
				NdExternalMethod[] methods =
					(NdExternalMethod[]) allMethodLists.elementAt(ii);
				System.arraycopy(methods, 0, retval, cnt, methods.length);
				cnt += methods.length;
			}
		}

		return retval;
	}

	/** Creates the list of instance properties with unique names.
	 * @param declaringClass The class whose properties are merged
	 * @param superPropertyLists List of property lists for each superclass
	 * @param properties Properties for this particular class
	 * @param interfaceProperties Properties from this class' interfaces
	 * @return Returns a list of unique properties
	 */
	protected static NdExternalProperty[] createUniquePropertyList(
		NdExternalClass declaringClass,
		Vector superPropertyLists,
		NdExternalProperty[] properties,
		NdExternalProperty[][] interfaceProperties)
		throws NdInconsistentPropertySignatureException
	{
		return mergeProperties(
			declaringClass,
			superPropertyLists,
			properties,
			interfaceProperties,
			false,
			false,
			KIND_INSTANCE);
	}

	/** Indicates whether redeclaration of members is allowed.
	 * @return Whether redeclaration of members is allowed.
	 */
	protected boolean isMemberRedeclarationAllowed()
	{
		return false;
	}

	/**
	 * Indicates whether the given class, once unwrapped, allows redeclaration
	 * of its members.
	 * @param cls External class that is tested for member redeclaration
	 * @return Whether redeclaration of members is allowed.
	 */
	protected static boolean isMemberRedeclarationAllowed(NdExternalClass cls)
	{
		// Wrappers are peeled off so the decision comes from the innermost class. Classes that are
		// not NdExternalClassBase never allow redeclaration.
		while (cls instanceof NdExternalClassWrapper)
		{
			cls =
				((NdExternalClassWrapper) cls)
					.getWrappedClass();
		}

		boolean isMemberRedecAllowed;
		if (cls instanceof NdExternalClassBase)
		{
			isMemberRedecAllowed =
				((NdExternalClassBase) cls).isMemberRedeclarationAllowed();
		}
		else
		{
			isMemberRedecAllowed = false;
		}

		return isMemberRedecAllowed;
	}

	/** Indicates whether redeclaration of methods is allowed.
	 * @return Whether redeclaration of methods is allowed.
	 */
	protected boolean isMethodRedeclarationAllowed()
	{
		return isMemberRedeclarationAllowed();
	}

	/** Indicates whether redeclaration of methods is allowed.
	 * @param cls External class that is tested for method redeclaration
	 * @return Whether redeclaration of methods is allowed.
	 */
	protected static boolean isMethodRedeclarationAllowed(NdExternalClass cls)
	{
		while (cls instanceof NdExternalClassWrapper)
		{
			cls =
				((NdExternalClassWrapper) cls)
					.getWrappedClass();
		}

		boolean isMethodRedecAllowed;
		if (cls instanceof NdExternalClassBase)
		{
			isMethodRedecAllowed =
				((NdExternalClassBase) cls).isMethodRedeclarationAllowed();
		}
		else
		{
			isMethodRedecAllowed = false;
		}

		return isMethodRedecAllowed;
	}

	/**
	 * Mappable instance-property variant: duplicates are corrected, and an inconsistency becomes
	 * an Error.
	 */
	protected static NdExternalProperty[] createUniqueMappablePropertyList(
		NdExternalClass cls,
		Vector propertyLists,
		NdExternalProperty[] properties,
		NdExternalProperty[][] interfaceProperties)
	{
		NdExternalProperty[] unqProperties;

		try
		{
			unqProperties =
				mergeProperties(
					cls,
					propertyLists,
					properties,
					interfaceProperties,
					true,
					false,
					KIND_INSTANCE);
		}
		catch (NdInconsistentPropertySignatureException ipexc)
		{
			throw new Error(ipexc.toString());	
		}
		return unqProperties;
	}

	protected static NdExternalProperty[] createUniqueStaticPropertyList(
		NdExternalClass declaringClass,
		Vector superPropertyLists,
		NdExternalProperty[] properties,
		NdExternalProperty[][] interfaceProperties)
		throws NdInconsistentPropertySignatureException
	{
		return mergeProperties(
			declaringClass,
			superPropertyLists,
			properties,
			interfaceProperties,
			false,
			false,
			KIND_STATIC);
	}

	protected static NdExternalProperty[] createUniqueMappableStaticPropertyList(
		NdExternalClass cls,
		Vector propertyLists,
		NdExternalProperty[] properties,
		NdExternalProperty[][] interfaceProperties)
	{
		NdExternalProperty[] unqProperties;
		try
		{
			unqProperties =
				mergeProperties(
					cls,
					propertyLists,
					properties,
					interfaceProperties,
					true,
					false,
					KIND_STATIC);
		}
		catch (NdInconsistentPropertySignatureException ipexc)
		{
			throw new Error(ipexc.toString());
		}

		return unqProperties;
	}

	/** Collects the properties of the given class and of each of its
	 * superclasses.
	 * @param cls The class to reflect on
	 * @return a vector with an array of properties for the class and for each
	 * of its superclasses, starting with the given class.
	 * @exception NdInconsistentPropertySignatureException
	 */
	public static Vector getAllProperties(NdExternalClass cls)
		throws NdInconsistentPropertySignatureException
	{
		Vector retval = new Vector();
		collectProperties(retval, cls);
		return retval;
	}

	/** Returns an array of all properties of a class that are accessible on that
	 * class, including those inherited from interfaces or from its superclasses.
	 * @exception NdInconsistentPropertySignatureException If a property from an
	 * interface or super class is not consistently defined.
	 * @param cls The class to query
	 * @return Returns array of all accessible properties.
	 */
	public static NdExternalProperty[] getAllAccessibleProperties(
		NdExternalClass cls)
		throws NdInconsistentPropertySignatureException
	{
		Vector allPropertyLists = getAllProperties(cls);

		NdExternalProperty[] retval;

		// Properties are deduplicated by name only, with the most derived one winning.
		if (isMemberRedeclarationAllowed(cls))
		{
			Hashtable propertySignatures =
				new Hashtable(Math.max(allPropertyLists.size(), 1));
			Vector uniquePropertysVector = new Vector();

			for (int ii = 0; ii < allPropertyLists.size(); ii++)
			{
				NdExternalProperty[] properties =
					(NdExternalProperty[]) allPropertyLists.elementAt(ii);
				for (int jj = 0; jj < properties.length; jj++)
				{
					NdExternalProperty property = properties[jj];
					Object sig = property.getName();

					NdExternalProperty uniqueProperty =
						(NdExternalProperty) propertySignatures.get(sig);
					if (uniqueProperty == null)
					{
						uniquePropertysVector.addElement(property);
						propertySignatures.put(sig, property);
					}
				}
			}

			retval = new NdExternalProperty[uniquePropertysVector.size()];
			uniquePropertysVector.copyInto(retval);
		}
		else
		{
			int cnt = 0;
			for (int ii = 0; ii < allPropertyLists.size(); ii++)
			{
				cnt += ((NdExternalProperty[]) allPropertyLists.elementAt(ii))
					.length;
			}

			retval = new NdExternalProperty[cnt];
			cnt = 0;
			for (int ii = 0; ii < allPropertyLists.size(); ii++)
			{
				NdExternalProperty[] properties =
					(NdExternalProperty[]) allPropertyLists.elementAt(ii);
				System.arraycopy(properties, 0, retval, cnt, properties.length);
				cnt += properties.length;
			}
		}

		return retval;
	}

	/** Collects the static properties of the given class and of each of its
	 * superclasses.
	 * @param cls The class to reflect on
	 * @return a vector with an array of static properties for the class and
	 * for each of its superclasses, starting with the given class.
	 * @exception NdInconsistentPropertySignatureException
	 */
	public static Vector getAllStaticProperties(NdExternalClass cls)
		throws NdInconsistentPropertySignatureException
	{
		Vector retval = new Vector();
		collectStaticProperties(retval, cls);
		return retval;
	}

	/**
	 * Returns an array of all static properties of a class that are accessible
	 * on that class, including those inherited from interfaces or from its
	 * superclasses.
	 * @exception NdInconsistentPropertySignatureException If a property from an
	 * interface or super class is not consistently defined.
	 * @param cls The class to query
	 * @return Returns array of all accessible static properties.
	 */
	public static NdExternalProperty[] getAllAccessibleStaticProperties(
		NdExternalClass cls)
		throws NdInconsistentPropertySignatureException
	{
		Vector allPropertyLists = getAllStaticProperties(cls);

		NdExternalProperty[] retval;

		if (isMemberRedeclarationAllowed(cls))
		{
			Hashtable propertySignatures =
				new Hashtable(Math.max(allPropertyLists.size(), 1));
			Vector uniquePropertysVector = new Vector();

			for (int ii = 0; ii < allPropertyLists.size(); ii++)
			{
				NdExternalProperty[] properties =
					(NdExternalProperty[]) allPropertyLists.elementAt(ii);
				for (int jj = 0; jj < properties.length; jj++)
				{
					NdExternalProperty property = properties[jj];
					Object sig = property.getName();

					NdExternalProperty uniqueProperty =
						(NdExternalProperty) propertySignatures.get(sig);
					if (uniqueProperty == null)
					{
						uniquePropertysVector.addElement(property);
						propertySignatures.put(sig, property);
					}
				}
			}

			retval = new NdExternalProperty[uniquePropertysVector.size()];
			uniquePropertysVector.copyInto(retval);
		}
		else
		{
			int cnt = 0;
			for (int ii = 0; ii < allPropertyLists.size(); ii++)
			{
				cnt += ((NdExternalProperty[]) allPropertyLists.elementAt(ii))
					.length;
			}

			retval = new NdExternalProperty[cnt];
			cnt = 0;
			for (int ii = 0; ii < allPropertyLists.size(); ii++)
			{
				NdExternalProperty[] properties =
					(NdExternalProperty[]) allPropertyLists.elementAt(ii);
				System.arraycopy(properties, 0, retval, cnt, properties.length);
				cnt += properties.length;
			}
		}

		return retval;
	}

	/**
	 * Each class contributes two elements, its instance properties and then its static properties,
	 * starting with cls.
	 */
	public static Vector getAllPropertiesAndStaticProperties(NdExternalClass cls)
		throws NdInconsistentPropertySignatureException
	{
		Vector retval = new Vector();
		collectPropertiesAndStaticProperties(retval, cls);
		return retval;
	}

	/** Determines the value property of a class from its own value property,
	 * those of its superclasses and those of its interfaces.
	 * @param declaringClass Class to create from
	 * @param superValuePropertyLists value properties of the superclasses
	 * @param valueProperty the value property from this class
	 * @param interfaceValueProperties value properties from interfaces
	 * @return Returns the first merged value property, or null if there is none.
	 */
	protected static NdExternalValueProperty createUniqueValuePropertyList(
		NdExternalClass declaringClass,
		Vector superValuePropertyLists,
		NdExternalValueProperty valueProperty,
		NdExternalValueProperty[] interfaceValueProperties)
		throws NdInconsistentPropertySignatureException
	{
		NdExternalValueProperty retval = null;
		// The interface value properties are wrapped as a single group.
		NdExternalValueProperty[] handles =
			mergeValueProperties(declaringClass,
				superValuePropertyLists,
				valueProperty,
				new NdExternalValueProperty[][] {interfaceValueProperties},
				false,
				false);
		// Only the first merged value property is returned, which is the declared one if present.
		if (handles.length > 0)
		{
			retval = handles[0];
		}
		return retval;
	}

	protected static NdExternalValueProperty[] createUniqueMappableValuePropertyList(
		NdExternalClass clsMeta,
		Vector superValuePropertyLists,
		NdExternalValueProperty valueProperty,
		NdExternalValueProperty[][] interfaceValueProperties)
	{
		NdExternalValueProperty[] unqProperties;
		try
		{
			// The superclass lists here are arrays, which are flattened into the single-element
			// form that mergeValueProperties expects.
			Vector allSuperclassValueProperties = new Vector();
			int superclassCount = superValuePropertyLists.size();
			for (int ii = 0; ii < superclassCount; ii++)
			{
				NdExternalValueProperty[] superclassValueProperties =
					(NdExternalValueProperty[])
					superValuePropertyLists.elementAt(ii);
				for (int jj = 0; jj < superclassValueProperties.length; jj++)
				{
					allSuperclassValueProperties.addElement(superclassValueProperties[jj]);
				}
			}
			unqProperties =
				mergeValueProperties(
					clsMeta,
					allSuperclassValueProperties,
					valueProperty,
					interfaceValueProperties,
					true,
					false);
		}
		catch (NdInconsistentPropertySignatureException ipexc)
		{
			throw new Error(ipexc.toString());
		}

		return unqProperties;
	}

	/**
	 * Collects the value properties of the given class and of each of its
	 * superclasses that have one.
	 * @return a vector of value properties, starting with the given class.
	 * @exception NdInconsistentPropertySignatureException
	 */
	public static Vector getAllValueProperties(NdExternalClass cls)
		throws NdInconsistentPropertySignatureException
	{
		Vector retval = new Vector();
		collectValueProperties(retval, cls);
		return retval;
	}

	/**
	 * Returns the first value property of the class or its superclasses.
	 * @param cls The class to query
	 * @return the first value property found, or null if there is none
	 * @exception NdInconsistentPropertySignatureException
	 */
	public static NdExternalValueProperty getAllAccessibleValueProperties(NdExternalClass cls)
		throws NdInconsistentPropertySignatureException
	{
		Vector allValueLists = getAllValueProperties(cls);

		NdExternalValueProperty retval;

		if (allValueLists.size() > 0)
		{
			retval = (NdExternalValueProperty) allValueLists.elementAt(0);
		}
		else
		{
			retval = null;
		}

		// Return the first or only value property.
		return retval;
	}

	/**
	 * Returns the collection class that the given class is or derives from,
	 * searching the declared interfaces first and then the superclass.
	 *
	 * @param cls a NdExternalClass to test
	 * @return the collection class, or null if there is none
	 */
	public static NdExternalCollectionClass getCollectionClass(NdExternalClass cls)
	{
		NdExternalCollectionClass retval = null;

		// A class that is itself a collection class is returned directly. Otherwise interfaces are
		// searched depth first, then the superclass chain. The first match wins.
		if (cls instanceof NdExternalCollectionClass)
		{
			retval = (NdExternalCollectionClass) cls;
		}

		if (retval == null)
		{
			// Try to find the class from which this collection is derived.
			NdExternalClass[] interfaces = cls.getDeclaredInterfaces();
			for (int ii = 0; ii < interfaces.length; ii++)
			{
				NdExternalClass iface = interfaces[ii];
				retval = getCollectionClass(iface);
				if (retval != null)
				{
					break;
				}
			}
		}

		if (retval == null)
		{
			// Try to find the class from which this collection is derived.
			NdExternalClass superClass = cls.getSuperclass();
			if (superClass != null)
			{
				retval = getCollectionClass(superClass);
			}
		}

		return retval;
	}

	/**
	 * Tests whether the given class is a collection.
	 *
	 * @param cls a NdExternalClass to test
	 * @return true if a collection class is found for the class
	 *
	 * @see #getCollectionClass
	 */
    public static boolean isCollection(NdExternalClass cls)
	{
		boolean value = false;
		if (getCollectionClass(cls) != null)
		{
			value = true;
		}

		return value;
	}

	/**
	 * Tests whether or not a class is a NdExternalNullableValueType.
	 * @param cls a NdExternalClass instance to test
	 * @return true if .NET support is enabled and the unwrapped class is a
	 *  nullable value type, otherwise false
	 */
	public static boolean isNullableValueType(NdExternalClass cls)
	{
		boolean wasnullable;

		// Without .NET support, nothing is a nullable value type.
		if (NdDotNETLib.isDotNETSupportEnabled())
		{
			while (cls instanceof NdExternalClassWrapper)
			{
				cls = ((NdExternalClassWrapper) cls).getWrappedClass();
			}

			if (cls instanceof NdExternalNullableValueType)
			{
				wasnullable = true;
			}
			else
			{
				wasnullable = false;
			}
		}
		else
		{
			wasnullable = false;
		}

		return wasnullable;
	}

	/** Tests whether values of a class may be null.
	 * @param cls a NdExternalClass instance to test
	 * @return false only for .NET value types that are not nullable
	 */
	public static boolean isNullable(NdExternalClass cls)
	{
		boolean wasnullable;

		if(NdDotNETLib.isDotNETSupportEnabled())
		{
			while (cls instanceof NdExternalClassWrapper)
			{
				cls = ((NdExternalClassWrapper) cls).getWrappedClass();
			}

			if (cls instanceof NdExternalNullableValueType)
			{
				wasnullable = true;
			}
			else if(cls instanceof NdExternalJavaClass)
			{
				Class javaClass = ((NdExternalJavaClass)cls).getJavaClass();
				if(NdDotNETLib.isNonJavaValueType(javaClass))
				{
					wasnullable = 
						NdDotNETLib.getGenericTypesSupport().isNullableJavaType
							(javaClass);
				}
				else
				{
					wasnullable = true;
				}
			}
			else
			{
				wasnullable = true;
			}
		}
		else
		{
			// Without .NET support, every class is treated as nullable.
			wasnullable = true;
		}

		return wasnullable;
	}

	/** Returns the value property declared by this class; none by default.
	 * @see NdExternalClass#getDeclaredValueProperty
	 */
	@Override
	public NdExternalValueProperty getDeclaredValueProperty()
	{
		return null;
	}

	/**
	 * Looks up the value property of this class: the declared one, else the
	 * first one found in the declared interfaces, else the one of the
	 * superclass.
	 *
	 * @return the value property found, or null if there is none.
	 */
	@Override
	public NdExternalValueProperty lookupValueProperty()
	{
		NdExternalValueProperty valueProperty = getDeclaredValueProperty();

		if (valueProperty == null)
		{
			NdExternalClass[] interfaces = getDeclaredInterfaces();

			for (int ii = 0; ii < interfaces.length; ii++)
			{
				NdExternalClass iface = interfaces[ii];

				valueProperty = iface.lookupValueProperty();
				if (valueProperty != null)
				{
					break;
				}
			}
		}

		if (valueProperty == null)
		{
			NdExternalClass superClass = getSuperclass();
			if (superClass != null)
			{
				valueProperty = superClass.lookupValueProperty();
			}
		}

		return valueProperty;
	}

	// Guards against circular class hierarchies.
	private boolean methodsInProgress;

	private boolean propertiesInProgress;

	private boolean staticPropertiesInProgress;

	private boolean valuePropertyInProgress;

	/** Returns an empty short description.
	 * @see NdExternalClass#getShortDescription
	 */
	@Override
	public String getShortDescription()
	{
		return "";
	}

	/** Returns an empty warning message.
	 * @see NdExternalClass#getWarningMessage
	 */
	@Override
	public String getWarningMessage()
	{
		return "";
	}

	/**
	 * Returns the declared methods of this class merged with the methods of
	 * its declared interfaces.
	 * @exception NdInconsistentMethodSignatureException Thrown if a method
	 * signature is inconsistent with a method from an interface or superclass.
	 * @exception IllegalStateException If the class hierarchy is circular.
	 */
	@Override
	public synchronized NdExternalMethod[] getAllDeclaredMethods()
		throws NdInconsistentMethodSignatureException, IllegalStateException
	{
		NdExternalMethod[] retval;

		try
		{
			if (methodsInProgress)
			{
				// The flag is set only after this check, so the cycle exception does not come from
				// a legitimate first call. The finally block clears the flag on this path too.
				throw new IllegalStateException(NdStrings.formatWith2("CircularClassHierarchy",
					"getAllDeclaredMethods", getName()));
			}
			methodsInProgress = true;

			NdExternalClass[] interfaces = getDeclaredInterfaces();
			int ifaceCount = interfaces.length;
			if (ifaceCount > 0)
			{
				NdExternalMethod[][] interfaceMethodLists =
					new NdExternalMethod[ifaceCount][];

				int methodCount = 0;
				for (int ii = 0; ii < ifaceCount; ii++)
				{
					NdExternalClass iface = interfaces[ii];
					interfaceMethodLists[ii] = iface.getAllDeclaredMethods();
					methodCount += interfaceMethodLists[ii].length;
				}

				if (methodCount > 0)
				{
					NdExternalClass superClass = getSuperclass();
					Vector superMethods;
					if (superClass != null)
					{
						superMethods = getAllMethods(superClass);
					}
					else
					{
						superMethods = new Vector();
					}

					retval =
						mergeMethods(
							this,
							superMethods,
							getDeclaredMethods(),
							interfaceMethodLists,
							false,
							isMethodRedeclarationAllowed());
				}
				else
				{
					retval =
						getDeclaredMethods();
				}
			}
			else
			{
				retval = getDeclaredMethods();
			}
		}
		finally
		{
			methodsInProgress = false;
		}

		return retval;
	}

	/**
	 * Returns the declared properties of this class merged with the
	 * properties of its declared interfaces.
	 * @exception NdInconsistentPropertySignatureException If a property
	 *  is inconsistent with an interface or superclass property.
	 * @exception IllegalStateException If the class hierarchy is circular.
	 */
	@Override
	public synchronized NdExternalProperty[] getAllDeclaredProperties()
		throws NdInconsistentPropertySignatureException, IllegalStateException
	{
		NdExternalProperty[] retval;

		try
		{
			if (propertiesInProgress)
			{
				throw new IllegalStateException(NdStrings.formatWith2(
					"CircularClassHierarchy",
					"getAllDeclaredProperties",
					getName()));
			}
			propertiesInProgress = true;

			NdExternalClass[] interfaces = getDeclaredInterfaces();
			int ifaceCount = interfaces.length;
			if (ifaceCount > 0)
			{
				// The array is twice as long: instance properties of each interface fill the first
				// half and static ones the second. A merge by kind can then detect name clashes
				// across both.
				NdExternalProperty[][] interfacePropertyLists =
					new NdExternalProperty[2 * ifaceCount][];

				int propertyCount = 0;
				for (int ii = 0; ii < ifaceCount; ii++)
				{
					NdExternalClass iface = interfaces[ii];
					interfacePropertyLists[ii] =
						iface.getAllDeclaredProperties();
					propertyCount += interfacePropertyLists[ii].length;
				}

				// If no interface contributes instance properties, the static half is never loaded
				// and the declared properties are returned as they are.
				if (propertyCount > 0)
				{
					for (int ii = 0; ii < ifaceCount; ii++)
					{
						NdExternalClass iface = interfaces[ii];
						interfacePropertyLists[ii + ifaceCount] =
							iface.getAllDeclaredStaticProperties();
					}

					NdExternalClass superClass = getSuperclass();
					Vector superProperties;
					if (superClass != null)
					{
						// Superclass instance and static lists are both passed, so names clash
						// across kinds.
						superProperties = getAllPropertiesAndStaticProperties(superClass);
					}
					else
					{
						superProperties = new Vector();
					}

					retval =
						mergeProperties(
							this,
							superProperties,
							getDeclaredProperties(),
							interfacePropertyLists,
							false,
							isMemberRedeclarationAllowed(),
							KIND_INSTANCE);
				}
				else
				{
					retval = getDeclaredProperties();
				}
			}
			else
			{
				retval = getDeclaredProperties();
			}
		}
		finally
		{
			propertiesInProgress = false;
		}

		return retval;
	}

	/**
	 * Returns the declared static properties of this class merged with the
	 * static properties of its declared interfaces.
	 * @exception NdInconsistentPropertySignatureException If a property
	 *  is inconsistent with an interface or superclass property.
	 * @exception IllegalStateException If the class hierarchy is circular.
	 */
	@Override
	public synchronized NdExternalProperty[] getAllDeclaredStaticProperties()
		throws NdInconsistentPropertySignatureException, IllegalStateException
	{
		NdExternalProperty[] retval;

		try
		{
			if (staticPropertiesInProgress)
			{
				throw new IllegalStateException(NdStrings.formatWith2(
					"CircularClassHierarchy",
					"getAllDeclaredStaticProperties",
					getName()));
			}
			staticPropertiesInProgress = true;

			NdExternalClass[] interfaces = getDeclaredInterfaces();
			int ifaceCount = interfaces.length;
			if (ifaceCount > 0)
			{
				// Layout is reversed from getAllDeclaredProperties: static properties come first
				// and instance properties second.
				NdExternalProperty[][] interfacePropertyLists =
					new NdExternalProperty[2 * ifaceCount][];

				int propertyCount = 0;
				for (int ii = 0; ii < ifaceCount; ii++)
				{
					NdExternalClass iface = interfaces[ii];
					interfacePropertyLists[ii] =
						iface.getAllDeclaredStaticProperties();
					propertyCount += interfacePropertyLists[ii].length;
				}

				if (propertyCount > 0)
				{
					for (int ii = 0; ii < ifaceCount; ii++)
					{
						NdExternalClass iface = interfaces[ii];
						interfacePropertyLists[ii + ifaceCount] =
							iface.getAllDeclaredProperties();
					}

					NdExternalClass superClass = getSuperclass();
					Vector superProperties;
					if (superClass != null)
					{
						superProperties = getAllPropertiesAndStaticProperties(superClass);
					}
					else
					{
						superProperties = new Vector();
					}

					retval =
						mergeProperties(
							this,
							superProperties,
							getDeclaredStaticProperties(),
							interfacePropertyLists,
							false,
							isMemberRedeclarationAllowed(),
							KIND_STATIC);
				}
				else
				{
					retval = getDeclaredStaticProperties();
				}
			}
			else
			{
				retval = getDeclaredStaticProperties();
			}
		}
		finally
		{
			staticPropertiesInProgress = false;
		}

		return retval;
	}

    /**
     * Value-property merge guarded against cycles like the other getAllDeclared methods.
     * Interfaces without a value property are skipped. When none has one, the declared value
     * property is returned.
     */
    @Override
    public synchronized NdExternalValueProperty getAllDeclaredValueProperties()
        throws NdInconsistentPropertySignatureException,
               IllegalStateException
    {
        NdExternalValueProperty retval;
        
        try
        {
            if(valuePropertyInProgress)
            {
                throw new IllegalStateException(
                    NdStrings.formatWith2("CircularClassHierarchy",
                        "getAllDeclaredValueProperties", getName()));
            }
            valuePropertyInProgress = true;
            NdExternalClass[] interfaces = getDeclaredInterfaces();
            int ifaceCount = interfaces.length;
            
            if (ifaceCount > 0)
            {
                Vector ifaceProps = new Vector();
                for (int ii = 0; ii < ifaceCount; ii++)
                {
                    NdExternalClass iface = interfaces[ii];
                    NdExternalValueProperty prop =
                        iface.getAllDeclaredValueProperties();
                    if (prop != null)
                    {
                        ifaceProps.addElement(prop);
                    }
                }
                // ifaceCount is reused as the number of interfaces that do have a value property.
                ifaceCount = ifaceProps.size();
        
                if (ifaceCount > 0)
                {
                    NdExternalClass superClass = getSuperclass();
                    Vector superPropLists;
                    if (superClass != null)
                    {
                        superPropLists = getAllValueProperties(superClass);
                    }
                    else
                    {
                        superPropLists = new Vector();
                    }
                    NdExternalValueProperty declVal =
                        getDeclaredValueProperty();
                    NdExternalValueProperty[] interfaceProperties =
                        new NdExternalValueProperty[ifaceCount];
                    ifaceProps.copyInto(interfaceProperties);
                    NdExternalValueProperty[] props =
                        mergeValueProperties(
                            this,
                            superPropLists,
                            declVal,
                            new NdExternalValueProperty[][]{interfaceProperties},
                            false,
                            isMemberRedeclarationAllowed());
                    if (props.length > 0)
                    {
                        retval = props[0];
                    }
                    else
                    {
                        retval = null;
                    }
                }
                else
                {
                    retval = getDeclaredValueProperty();
                }
            }
            else
            {
                retval = getDeclaredValueProperty();
            }
        }
        finally
        {
            valuePropertyInProgress = false;
        }
        
        return retval;
    }

	/**
	 * Get a flag indicating whether or not this is an interface class.
	 * @return true if this class represents an interface.
	 */
	@Override
	public boolean isInterface()
	{
		return false;
	}

	/**
	 * Get the interfaces declared by this class.
	 * @return array of interfaces directly declared by this class; length will
	 * be zero if no interfaces are declared
	 */
	@Override
	public NdExternalClass[] getDeclaredInterfaces()
	{
		return NO_INTERFACES;
	}

	/**
	 * Tests if the <code>NdExternalObject</code>
	 * argument is an instance of the NdExternalClass.
	 * <code>null</code> is not an instance of any class.
	 * @param externalObject a <code>NdExternalObject</code> object to test
	 * @return <code>true</code> if the argument is not null and is an instance
	 *         of this class; <code>false</code> otherwise.
	 */
	@Override
	public boolean isInstance(NdExternalObject externalObject)
	{
		boolean retval = false;

		// A null object is never an instance, so no call is made on it.
		if (null != externalObject)
		{
			retval = this.isAssignableFrom(externalObject.getExternalClass());
		}

		return retval;
	}

	/**
	 * Obtains the bound external class binding
	 * @return this class.
	 */
	@Override
	public NdBoundExternalClass getRuntimeBinding()
		throws NdObjectModelNotBoundException
	{
		return this;
	}

	/**
	 * Tests if this class is either the same as, or is a superclass or
	 * superinterface (directly or indirectly) of, the specified class.
	 * @param otherClass - the external class to test.
	 * @return true if the implementation class of this class matches that of
	 * the other class or of one of its supertypes.
	 */
	@Override
	public boolean isAssignableFrom(NdExternalClass otherClass)
	{
		boolean retval;
		NdExternalTypeDescriptor thisImplClass = getImplementationClass();
		NdExternalTypeDescriptor otherImplClass =
            otherClass.getImplementationClass();
		// Identity is decided by implementation class descriptors, not by object equality.
		retval = otherImplClass.equals(thisImplClass);

		// Declared interfaces of the other class are searched only when this class is an
		// interface.
		if (!retval && this.isInterface())
		{
			NdExternalClass[] interfaces = otherClass.getDeclaredInterfaces();
			int cnt;
			for (cnt = 0; !retval && cnt < interfaces.length; cnt++)
			{
				NdExternalClass iface = interfaces[cnt];
				retval = this.isAssignableFrom(iface);
			}
		}

		NdExternalClass superClass = otherClass;
		// Each superclass check recurses, which for interfaces also walks that superclass's
		// interfaces, so the search covers the whole hierarchy.
		while (!retval && (superClass = superClass.getSuperclass()) != null)
		{
			retval = this.isAssignableFrom(superClass);
		}

		return retval;
	}
	
}
