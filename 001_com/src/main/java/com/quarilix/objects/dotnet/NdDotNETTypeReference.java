package com.quarilix.objects.dotnet;

import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdStringResourceSerializable;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Represents a reference to a type in a .NET assembly. The reference consists of
 * the type and assembly names, which uniquely identify the type in the .NET
 * Common Type System.
 */
public class NdDotNETTypeReference implements NdStringResourceSerializable
{
	public final String typeName;
	public final NdAssemblyInfo assemblyInfo;
	public final NdAssemblyInfo[] dependentAssemblyInfos;
	
	/**
	 * Constructs a new NdDotNETTypeReference object.
	 * @param pTypeName The full type name, without the assembly name included.
	 * @param pAssemblyInfo The assembly info for the assembly that contains
	 * the type.
	 * @param pDependentAssemblyInfos The assembly infos for any dependent
	 * assemblies. These could be all of the assemblies referenced by the root
	 * assembly or just the ones specific to the assembly that contains the
	 * type.
	 */
	public NdDotNETTypeReference(String pTypeName, NdAssemblyInfo pAssemblyInfo, NdAssemblyInfo[] pDependentAssemblyInfos)
	{
		typeName = pTypeName;
		assemblyInfo = pAssemblyInfo;
		dependentAssemblyInfos = pDependentAssemblyInfos;
	}
	
	/**
	 * Parses a .NET type reference created by {@link #getResourcePropertyValue() }
	 * into an NdDotNETTypeReference.
	 * @param resourcePropertyValue The resource property value.
	 * @return The NdDotNETTypeReference.
	 */
	public static NdDotNETTypeReference parse(String resourcePropertyValue)
	{
		AssemblyQualifiedName nameParts = AssemblyQualifiedName.parse(resourcePropertyValue);
		NdAssemblyReference assemblyReference;
		
		// A value with no assembly part gives a reference with a null assembly info and no
		// dependents.
		if (nameParts.assemblyName != null)
		{
			assemblyReference = new NdAssemblyReference(nameParts.assemblyName);
		}
		else
		{
			assemblyReference = null;
		}
		
		// Dependents are taken from the parsed assembly string, so parse keeps them even though
		// the instance getResourcePropertyValue leaves them out.
		return new NdDotNETTypeReference(nameParts.typeName, assemblyReference,
										 assemblyReference != null ? assemblyReference.getDependentAssemblyInfos() : null);
	}
	
	/**
	 * Gets the property value for a .NET type reference that is consumable via
	 * the parse() method above. The value includes the type name and the assembly
	 * name, if there is one. If there are dependent assemblies, they will be included
	 * in the assembly reference information.
	 * @param pTypeName The name of the .NET type.
	 * @param pAssemblyInfo The assembly info for the assembly containing the type.
	 * @param pDependentAssemblyInfos The assembly infos for any dependent
	 * assemblies. These could be all of the assemblies referenced by the root
	 * assembly or just the ones specific to the assembly that contains the
	 * type.
	 * @return The string containing the resource property value for this .NET
	 * type reference.
	 */
	public static String getResourcePropertyValue(String pTypeName, NdAssemblyInfo pAssemblyInfo, NdAssemblyInfo[] pDependentAssemblyInfos)
	{
		// A null assembly info writes only the type name, and any dependents passed in are then
		// dropped.
		return getResourcePropertyValue(pTypeName,
										pAssemblyInfo != null ? NdAssemblyReference.getResourcePropertyValue(pAssemblyInfo,
																							  	 			 pDependentAssemblyInfos)
																			 	  : null);
	}
	
	/**
	 * Gets the property value for a .NET type reference that is consumable via
	 * the parse() method above. The value includes the type name and the assembly
	 * name, if there is one. Dependent assemblies are not considered. 
	 * @param pTypeName The name of the .NET type.
	 * @param pAssemblyInfo The assembly info for the assembly containing the type.
	 * @return The string containing the resource property value for this .NET
	 * type reference.
	 */
	public static String getResourcePropertyValue(String pTypeName, NdAssemblyInfo pAssemblyInfo)
	{
		return getResourcePropertyValue(pTypeName, pAssemblyInfo, null);
	}
	
	/**
	 * Gets the property value for a .NET type reference that is consumable via
	 * the parse() method above. The value includes the type name and the assembly
	 * name, if there is one. This method does not consider dependent assemblies.
	 * @param pTypeName The name of the .NET type.
	 * @param pAssemblyNamePlus The assembly reference string. May be null or empty.
	 * @return The string containing the resource property value for this .NET
	 * type reference.
	 */
	public static String getResourcePropertyValue(String pTypeName, String pAssemblyNamePlus)
	{
		String resourcePropertyValue = pTypeName;
		
		if (pAssemblyNamePlus != null &&
			pAssemblyNamePlus.length() > 0)
		{
			// The ", " separator must match what AssemblyQualifiedName.parse splits on, or the
			// type and assembly parts won't round-trip.
			resourcePropertyValue = resourcePropertyValue + ", " + pAssemblyNamePlus;
		}
		
		return resourcePropertyValue;
	}
	
		
	/**
	 * Gets the property value for a .NET type reference that is consumable via
	 * the parse() method above. The value includes the type name and the assembly
	 * name, if there is one. Dependent assemblies are not included.
	 * @return The string containing the resource property value for this .NET
	 * type reference.
	 */
	@Override
	public String getResourcePropertyValue()
	{
		// Dependents are left out, so parsing this value gives a reference without them.
		return getResourcePropertyValue(typeName, assemblyInfo);
	}
	
	/**
	 * Strips the assemblyInfo for this type reference and its list of dependent assemblies of
	 * any dependency upon gac'ed, mscorlib or product assemblies.
	 * @return This object if .NET support is disabled or there is no assembly info; a type reference
	 * without assembly info if the assembly is mscorlib or a product assembly; otherwise a new type
	 * reference whose dependent assemblies exclude the gac'ed, mscorlib and product assemblies.
	 */
	public NdDotNETTypeReference stripAdvisorCORLIBAndGACDependentAssemblies()
	{
		NdDotNETTypeReference typeReference;
		
		if(NdDotNETLib.isDotNETSupportEnabled())
		{
			typeReference=this;
			
			if(assemblyInfo!=null)
			{
				AssemblyNamingSupport thisAssemblyNamingSupport=null;
				
				try 
				{
					thisAssemblyNamingSupport = NdDotNETLib.getDotNETProductInfo();
				}
				catch(NdDotNETSupportException e)
				{
					throw new NdWrappedRuntimeException(e);
				}
				
				boolean isTypeReferenceGACedOrAdvisorAssembly=false;
				
				// A prefix match on the full name marks a product assembly, whose reference is
				// reduced to the bare type name.
				if(!thisAssemblyNamingSupport.startsWithPrefix(assemblyInfo.getFullName()))
				{
					NdAssemblySupport assemblySupport=null;
					
					try
					{
						assemblySupport=NdDotNETLib.getAssemblySupport();
					}
					catch(NdDotNETSupportException e)
					{
						throw new NdWrappedRuntimeException(e);
					}
						
					if(assemblySupport.isMSCORLIB(assemblyInfo))
					{
						isTypeReferenceGACedOrAdvisorAssembly=true;
					}
					else
					{
						NdAssemblyInfo[] recastDependentAssemblyInfos=null;
						
						if(dependentAssemblyInfos!=null && dependentAssemblyInfos.length>0)
						{
							NdArrayList recastAssemblyInfoArrayList=new NdArrayList(dependentAssemblyInfos.length);
							
							for(int i=0;i<dependentAssemblyInfos.length;i++)
							{
								// Dependents that are GAC'ed, mscorlib or product assemblies are
								// dropped, and only the rest are kept in their original order.
								if(!(dependentAssemblyInfos[i].isInGAC()) &&
								   !(assemblySupport.isMSCORLIB(dependentAssemblyInfos[i])) &&
								   !(thisAssemblyNamingSupport.startsWithPrefix(dependentAssemblyInfos[i].getFullName())))
								{
									recastAssemblyInfoArrayList.addElement(dependentAssemblyInfos[i]);
								}
							}
							
							// If every dependent is dropped, the dependents are null instead of an
							// empty array. That matches how the serializer treats "no dependents".
							if(recastAssemblyInfoArrayList.size()>0)
							{
								recastDependentAssemblyInfos=new NdAssemblyInfo[recastAssemblyInfoArrayList.size()];
								recastAssemblyInfoArrayList.copyInto(recastDependentAssemblyInfos);
							}
						}
						
						// A new object is always made here, even when no dependent was removed.
						typeReference=new NdDotNETTypeReference(typeName,assemblyInfo,recastDependentAssemblyInfos);
					}
				}
				else
				{
					isTypeReferenceGACedOrAdvisorAssembly=true;
				}
				
				if(isTypeReferenceGACedOrAdvisorAssembly)
				{
					typeReference=new NdDotNETTypeReference(typeName,null,null);
				}
			}
		}
		else
		{
			typeReference=this;
		}
		
		return typeReference;
	}
}
