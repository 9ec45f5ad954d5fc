package com.quarilix.objects.dotnet;

import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdStringResourceSerializable;
import com.quarilix.util.NdWrappedRuntimeException;

/*
 * A type name with an optional assembly reference and its dependent assemblies.
 */
public class NdDotNETTypeReference implements NdStringResourceSerializable {
	
	/**
	 * Fields are final, but the dependent array is shared, not copied.
	 */
	public final String typeName;
	public final NdAssemblyInfo assemblyInfo;
	public final NdAssemblyInfo[] dependentAssemblyInfos;
	
	public NdDotNETTypeReference(String tn, NdAssemblyInfo a, NdAssemblyInfo[] d) {
		typeName = tn;
		assemblyInfo = a;
		dependentAssemblyInfos = d;
	}
	
	public static NdDotNETTypeReference parse(String s) {
		TypeNameParts parts = TypeNameParts.parse(s);
		NdAssemblyReference a = null;
		
		if (parts.assemblyName != null) {
			// The assembly part is parsed in the |-separated NdAssemblyReference form, and its
			// dependents are carried over.
			a = new NdAssemblyReference(parts.assemblyName);
		}
		
		return new NdDotNETTypeReference(parts.typeName, a, (a != null) ? a.getDependentAssemblyInfos() : null);
	}
	
	/**
	 * @return	The full type name, followed by ", " and the resource
	 *  property data for the assembly information if there is any.
	 */
	public static String getResourcePropertyValue(String fullTypeName, 
												  NdAssemblyInfo assemblyInfo,
												  NdAssemblyInfo[] dependentAssemblyInfos) {
		String assemblyInfoString = null;
		
		if (assemblyInfo != null) {
			assemblyInfoString = 
				NdAssemblyReference.getResourcePropertyValue(assemblyInfo, 
															 dependentAssemblyInfos);
		}
		
		return getResourcePropertyValue(fullTypeName, assemblyInfoString);
	}
	
	/**
	 * @return	The full type name, followed by ", " and the resource
	 *  property data for the assembly information if there is any.
	 */
	public static String getResourcePropertyValue(String fullTypeName, 
												  NdAssemblyInfo assemblyInfo) {
		return getResourcePropertyValue(fullTypeName, assemblyInfo, null);
	}

	/**
	 * @return	The full type name, followed by ", " and the assembly
	 *  property if that is neither null nor empty.
	 */
	public static String getResourcePropertyValue(String fullTypeName, 
												  String assemblyInfoProperty) {
		String value = fullTypeName;
		
		// A null or empty assembly property gives just the type name, without ", ".
		if (assemblyInfoProperty != null && assemblyInfoProperty.length() > 0) {
			value = value + ", " + assemblyInfoProperty;
		}
		
		return value;
	}
	
	/**
	 * @return	The full type name, followed by ", " and the resource
	 *  property data for the assembly information if there is any.
	 */
	public String getResourcePropertyValue() {
		// Dependents are not written here, so a round trip through this string drops them.
		return getResourcePropertyValue(typeName, assemblyInfo);
	}
	
	/**
	 * Returns a reference without the assembly if the assembly is a product
	 * assembly or mscorlib; otherwise drops the dependent assemblies that are
	 * in the GAC, mscorlib or product assemblies.  Returns this reference if
	 * .NET support is disabled or there is no assembly.
	 */
	public NdDotNETTypeReference stripAdvisorCORLIBAndGACDependentAssemblies() {
		
		if (!NdDotNETLib.isDotNETSupportEnabled() || assemblyInfo == null) {
			return this;
		}
		
		AssemblyNameProvider productInfo;
		
		try {
			productInfo = NdDotNETLib.getDotNETProductInfo();
		}
		catch (NdDotNETSupportException e) {
			// Support errors become unchecked, so this method declares no checked exception.
			throw new NdWrappedRuntimeException(e);
		}

		// Platform assemblies and mscorlib need no reference, so both the assembly and its
		// dependents are dropped.
		if (productInfo.isPlatformAssembly(assemblyInfo.getFullName())) {
			return new NdDotNETTypeReference(typeName, null, null);
		}
		
		NdAssemblySupport assemblySupport;
		
		try {
			assemblySupport = NdDotNETLib.getAssemblySupport();
		}
		catch (NdDotNETSupportException e) {
			throw new NdWrappedRuntimeException(e);
		}		
			
		if (assemblySupport.isMSCORLIB(assemblyInfo)) {
			return new NdDotNETTypeReference(typeName, null, null);
		}
		
		NdAssemblyInfo[] e = null;
		
		if (dependentAssemblyInfos != null && dependentAssemblyInfos.length > 0) {
			NdArrayList pruneList = 
				new NdArrayList(dependentAssemblyInfos.length);
			
			for (int count = 0; count < dependentAssemblyInfos.length; count += 1) {
				if (!dependentAssemblyInfos[count].isInGAC() &&
					!assemblySupport.isMSCORLIB(dependentAssemblyInfos[count]) &&
					!productInfo.isPlatformAssembly(dependentAssemblyInfos[count].getFullName())) {
					pruneList.addElement(dependentAssemblyInfos[count]);
				}
			}
			
			// If every dependent is pruned the array stays null rather than empty, matching the
			// string form of no dependents.
			if (pruneList.size() > 0) {
				e = new NdAssemblyInfo[pruneList.size()];
				pruneList.copyInto(e);
			}
		}
			
		return new NdDotNETTypeReference(typeName, assemblyInfo, e);
	}
}
