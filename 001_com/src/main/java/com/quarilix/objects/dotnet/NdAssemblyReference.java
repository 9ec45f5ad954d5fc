package com.quarilix.objects.dotnet;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdComparable;
import com.quarilix.util.NdStringResourceSerializable;
import com.quarilix.util.NdWrappedIllegalArgumentException;

/**
 * Represents a reference to an assembly.
 * The reference class implements {@link NdComparable}. When compared to another assembly
 * reference, the method works like this:
 * <ol>
 * <li>Compare the full names of the two assemblies. If they are different, return a value great than or less than 0 based
 * on the result of this comparison. Otherwise, go to step 2.
 * <li>Return a value of less than 0 if one assembly reference's hint path is not null and the other assembly reference's
 * hint path is null.
 * <li>Return a value of greater than 0 if one assembly reference's hint path is null and the other assembly reference's
 * hint path is not null.
 * <li>If both references' hint paths are null or both are not null, compare their values and return a value greater
 * than or less than 0 based on the result of this comparison.
 * </ol>
 */
public class NdAssemblyReference implements NdAssemblyInfo, NdStringResourceSerializable, NdComparable
{
	private String fullName;
	private boolean inGAC;
	private String hintPath;
	private ParsedAssemblyName parsedName;
	private NdAssemblyInfo[] dependentAssemblyInfos;
	
	/**
	 * Returns true if two assembly information objects refer to the same assembly.
	 * @param info The first assembly.
	 * @param other The second assembly.
	 * @return True if the assemblies have the same hint path and same full name
	 * and same global assembly cache indicator
	 */
	public static boolean areEqual(NdAssemblyInfo info, NdAssemblyInfo other)
	{
		boolean areEqual;
		
		// Same instance, including both null, counts as equal before any getter is called.
		if (info == other) // covers both null case
		{
			areEqual = true;
		}
		else if (info == null || other == null)
		{
			areEqual = false;
		}
		else
		{
			// The GAC flag must match too, so the same name and hint path with different GAC flags
			// are not equal.
			if (NdBaseObject.areIdentical(info.getFullName(),
										  other.getFullName()) &&
				NdBaseObject.areIdentical(info.getHintPath(),
										  other.getHintPath()) &&
				info.isInGAC() == other.isInGAC())
			{
				areEqual = true;
			}
			else
			{
				areEqual = false;
			}
		}
		
		return areEqual;
	}
	
	/**
	 * Returns true if one assembly reference refers to the same assembly as
	 * another assembly reference.
	 * @param reference The first assembly reference.
	 * @param other The second assembly reference.
	 * @return True if the assemblies have the same name and same hint path.
	 */
	public static boolean areEqual(NdAssemblyReference reference, NdAssemblyReference other)
	{
		// The casts pick the NdAssemblyInfo overload; without them this call would recurse into
		// itself.
		boolean areEqual = areEqual((NdAssemblyInfo)reference, (NdAssemblyInfo)other);
		
		if (areEqual && reference != null && other != null)
		{
			NdAssemblyInfo[] dependentAssemblyInfos1 = reference.getDependentAssemblyInfos();
			NdAssemblyInfo[] dependentAssemblyInfos2 = other.getDependentAssemblyInfos();
			
			//	At this point, both have references are not null.
			//	There are three scenarios to check for here:
			//		-	Both have no dependent assembly infos
			//		-	Both dependent assembly infos have the same length
			//			and they are same elementwise.
			//		-	All other cases return false.
			if (dependentAssemblyInfos1 == dependentAssemblyInfos2)	// covers both null case.
			{
				areEqual = true;
			}
			else if (dependentAssemblyInfos1 == null || dependentAssemblyInfos2 == null)
			{
				areEqual = false;
			}
			else if (dependentAssemblyInfos1.length == dependentAssemblyInfos2.length)
			{
				for (int i = 0; i < dependentAssemblyInfos1.length; i++) 
				{
					// Dependents are compared by position with the info overload, so the same
					// dependents in a different order are unequal, and the dependents' own
					// dependents are not compared.
					areEqual = areEqual(dependentAssemblyInfos1[i], dependentAssemblyInfos2[i]);
					
					//	Return at the first difference
					if (!areEqual)
					{
						break;
					}
				}
			}
			else
			{
				areEqual = false;
			}
		}
		
		return areEqual;
	}
	
	/**
	 * Constructs a new NdAssemblyReference object using a string previously created
	 * using a call to {@link #getResourcePropertyValue()}.
	 * @param assemblyNamePlus A string that includes the assembly name
	 * and optional qualifiers. If this string has 1 or more embedded '|' characters,
	 * then the remainder of the string will be parsed as a list of dependent assembly
	 * infos. Each dependent assembly info in the list will include the assembly name
	 * and optional qualifiers for the sub-assembly.
	 */
	public NdAssemblyReference(String assemblyNamePlus)
	{
		// Serialized form is "name|inGAC|hint|count|dep1name|dep1GAC|dep1hint|..."; for example
		// "A|true|C:\a.dll||1|B|false||" gives fullName A, inGAC true, hint path C:\a.dll and one
		// dependent B. A string with no bar is taken whole as the full name.
		int nextBarPos = assemblyNamePlus.indexOf("|");
		
		if (nextBarPos >= 0)
		{
			fullName = assemblyNamePlus.substring(0, nextBarPos);
			
			// At least something after the bar, let's start with the inGAC thing
			if (nextBarPos < assemblyNamePlus.length() - 1)
			{
				int startNextBarPos = nextBarPos;
				
				// A missing second bar means the text after the first bar is ignored, and inGAC
				// and hint path take their defaults.
				nextBarPos = assemblyNamePlus.indexOf("|", (startNextBarPos + 1));
				
				// We must be finding the next bar now
				if (nextBarPos >= 0)
				{
					if (nextBarPos > startNextBarPos + 1)
					{
						// Boolean.valueOf yields false for any text other than "true" in any case,
						// so a malformed flag does not throw.
						inGAC = Boolean.valueOf(assemblyNamePlus.substring(startNextBarPos + 1,
																		   nextBarPos)).booleanValue();
					}
					else
					{
						inGAC = false;
					}
					
					// There is something after the GAC thing, so lets do the optional hint path
					if (nextBarPos < assemblyNamePlus.length() - 1)
					{
						startNextBarPos = nextBarPos;
						
						nextBarPos = assemblyNamePlus.indexOf("|", (startNextBarPos + 1));
						
						// A third bar can't be at index 0 here, so testing for greater than 0
						// works the same as testing for at least 0.
						if (nextBarPos > 0)
						{
							if (nextBarPos > startNextBarPos + 1)
							{
								hintPath = assemblyNamePlus.substring(startNextBarPos + 1,
																	  nextBarPos);
							}
							else
							{
								hintPath = "";
							}
							
							// There must be another bar after the hint Path
							if (nextBarPos < assemblyNamePlus.length() - 1)
							{
								// We might have some dependent assembly infos
								startNextBarPos = nextBarPos;
								
								nextBarPos = assemblyNamePlus.indexOf("|", (startNextBarPos + 1));
								
								// A count field that is not followed by any dependent text is
								// rejected.
								if (nextBarPos > 0 &&
									nextBarPos < assemblyNamePlus.length() - 1)
								{
									if (nextBarPos > startNextBarPos + 1)
									{
										int dependentCount = 0;
										
										try
										{
											// A non-numeric count is wrapped so the caller sees
											// the whole input string in the message.
											dependentCount = Integer.parseInt(assemblyNamePlus.substring(startNextBarPos + 1,
																										 nextBarPos));
										}
										catch (Exception e)
										{
											throw new NdWrappedIllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyReference",
																												assemblyNamePlus),
															 							e);
										}
										
										// A count of zero or less leaves dependentAssemblyInfos
										// null, as in a reference with no dependents.
										if (dependentCount > 0)
										{
											dependentAssemblyInfos = new NdAssemblyInfo[dependentCount];
											
											for (int i = 0; i < dependentCount; i++) 
											{
												if (nextBarPos >= assemblyNamePlus.length() - 1)
												{
													throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyReference",
																														assemblyNamePlus));
												}
												
												// Start of this dependent assembly info
												startNextBarPos = nextBarPos;
												
												// Next there is the full assembly name for the dependent assembly
												int nextNextBarPos = assemblyNamePlus.indexOf("|", (nextBarPos + 1));
												
												if (nextNextBarPos > 0 &&
													nextNextBarPos <= assemblyNamePlus.length() - 1)
												{
													// Next comes the inGAC flag
													nextBarPos = assemblyNamePlus.indexOf("|", (nextNextBarPos + 1));
													
													if (nextBarPos > 0 &&
														nextBarPos <= assemblyNamePlus.length() - 1)
													{
														// Finally the hint path
														nextNextBarPos = assemblyNamePlus.indexOf("|", (nextBarPos + 1));
														
														if (nextNextBarPos > 0 &&
															nextNextBarPos <= assemblyNamePlus.length() - 1)
														{
															if (nextNextBarPos > startNextBarPos + 1)
															{
																// The substring is "name|inGAC|hint" without the
																// trailing bar, so the recursive parse reads it as a
																// plain reference with no dependents of its own.
																String dependentAssemblyInfoString = assemblyNamePlus.substring(startNextBarPos + 1,
																												  				nextNextBarPos);
																
																dependentAssemblyInfos[i] = new NdAssemblyReference(dependentAssemblyInfoString);
															}
															
															// Moving to the dependent's closing bar makes it the
															// start of the next dependent.
															nextBarPos = nextNextBarPos;
														}
														else
														{
															throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyReference",
																															assemblyNamePlus));
														}
													}
													else
													{
														throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyReference",
																														assemblyNamePlus));
													}
												}
												else
												{
													throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyReference",
																															assemblyNamePlus));
												}
											}
										}
									}
									else
									{
										throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyReference",
																											assemblyNamePlus));
									}
								}
								else
								{
									throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyReference",
																										assemblyNamePlus));
								}
							}
							else
							{
								throw new IllegalArgumentException(NdStrings.formatMessage("InvalidAssemblyReference",
																									assemblyNamePlus));
							}
						}
						else
						{
							// With no bar after it, the rest of the string is the hint path, which
							// keeps the simple "name|inGAC|hint" form readable.
							hintPath = assemblyNamePlus.substring(startNextBarPos + 1);
						}
					}
					else
					{
						hintPath = "";
					}
				}
				else
				{
					inGAC = false;
					hintPath = "";
				}
			}
			else
			{
				inGAC = false;
				hintPath = "";
			}
		}
		else
		{
			fullName = assemblyNamePlus;
			inGAC = false;
			hintPath = "";
		}
	}
	
	/**
	 * Parsed lazily and cached. fullName has no setter, so the cache can't go stale.
	 */
	private ParsedAssemblyName getParsedName()
	{
		if (parsedName == null)
		{
			parsedName = ParsedAssemblyName.parse(fullName);
		}
		
		return parsedName;
	}
	
	
	/**
	 * Constructs an NdAssemblyReference.
	 * @param assemblyInfo An assembly info object with the information for
	 * a particular assembly.
	 * @param pDependentAssemblyInfos An array of NdAssemblyInfo objects that
	 * define the dependent assemblies for this assembly info object. May be
	 * null.
	 */
	public NdAssemblyReference(NdAssemblyInfo assemblyInfo, NdAssemblyInfo[] pDependentAssemblyInfos)
	{
		fullName = assemblyInfo.getFullName();
		inGAC = assemblyInfo.isInGAC();
		hintPath = assemblyInfo.getHintPath();
		// The array is stored as given, not copied, so later changes to it by the caller show
		// through here.
		dependentAssemblyInfos = pDependentAssemblyInfos;
	}
	
	/**
	 * Constructs an NdAssemblyReference.
	 * @param assemblyInfo An assembly info object with the information for
	 * a particular assembly.
	 */
	public NdAssemblyReference(NdAssemblyInfo assemblyInfo)
	{
		this(assemblyInfo, null);
	}
	
	/**
	 * Constructs an NdAssemblyReference.
	 * @param pFullName The full name of the assembly.
	 * @param pInGAC An indicator as to whether or not the assembly is
	 * in the global assembly cache.
	 * @param pHintPath The hint path of the assembly. Can be null or empty string
	 */
	public NdAssemblyReference(String pFullName, boolean pInGAC, String pHintPath)
	{
		fullName = pFullName;
		inGAC = pInGAC;
		hintPath = pHintPath;
	}
	
	/**
	 * Constructs an NdAssemblyReference from an NdAssembly.
	 * @param assembly The assembly
	 */
	public NdAssemblyReference(NdAssembly assembly)
	{
		this(assembly.getFullName(),
			 assembly.isInGAC(),
			 assembly.getLocation());
	}
	
	/**
	 * A null hint path is written as empty, so after a round trip through the string constructor
	 * it comes back as "" rather than null.
	 */
	private static StringBuffer newPropertyBuffer(String fullName, boolean inGAC, String hintPath)
	{
		StringBuffer propertyBuffer = new StringBuffer(fullName);
		
		propertyBuffer.append("|");
		
		propertyBuffer.append(String.valueOf(inGAC));
		
		propertyBuffer.append("|");
		
		if (hintPath != null)
		{
			propertyBuffer.append(hintPath);
		}
		
		return propertyBuffer;
	}
	
	/**
	 * Gets the value for this object to be serialized as a string to a resource.
	 * @param pFullName The full name of the assembly.
	 * @param pInGAC True if the assembly is in the gac
	 * @param pHintPath The hint path of the assembly. Can be null or empty string
	 * @return The value of this object to be serialized.
	 */
	public static String getResourcePropertyValue(String pFullName, boolean pInGAC, String pHintPath)
	{
		return newPropertyBuffer(pFullName, pInGAC, pHintPath).toString();
	}
	
	/**
	 * Gets the value for this object to be serialized as a string a resource.
	 * @param pAssemblyInfo The assembly info
	 * @return The value of this object to be serialized.
	 */
	public static String getResourcePropertyValue(NdAssemblyInfo pAssemblyInfo)
	{
		return getResourcePropertyValue(pAssemblyInfo.getFullName(),
										pAssemblyInfo.isInGAC(),
										pAssemblyInfo.getHintPath());
	}
	
	/**
	 * Unlike the top-level entry, each dependent ends with a bar, which is what the parser looks
	 * for to find the end of its hint path.
	 */
	private static void appendAssemblyInfo(StringBuffer propertyBuffer, NdAssemblyInfo assemblyInfo)
	{
		// First the full name
		propertyBuffer.append(assemblyInfo.getFullName());
		propertyBuffer.append("|");
		// And the inGAC indicator
		propertyBuffer.append(String.valueOf(assemblyInfo.isInGAC()));
		propertyBuffer.append("|");
		// Now the hint path
		String hintPath = assemblyInfo.getHintPath();
		
		if (hintPath != null)
		{
			propertyBuffer.append(hintPath);
		}
		
		propertyBuffer.append("|");
	}
	
	private static String buildResourcePropertyValue(String fullName, boolean inGAC, String hintPath,
											   NdAssemblyInfo[] dependentAssemblyInfos)
	{
		StringBuffer propertyBuffer = newPropertyBuffer(fullName, inGAC, hintPath);
		
		if (dependentAssemblyInfos != null &&
			dependentAssemblyInfos.length > 0)
		{
			// The extra bar leaves an empty field after the hint path. The parser expects this
			// field before the count.
			propertyBuffer.append("|"); // The bar
			
			propertyBuffer.append(String.valueOf(dependentAssemblyInfos.length));
			
			propertyBuffer.append("|"); // The bar
			
			for (int i = 0; i < dependentAssemblyInfos.length; i++)
			{
				appendAssemblyInfo(propertyBuffer, dependentAssemblyInfos[i]);
			}
		}
		
		return propertyBuffer.toString();
	}
	
	/**
	 * Gets the value for this object to be serialized as a string a resource.
	 * @param pAssemblyInfo The assembly info
	 * @param pDependentAssemblyInfos An array of NdAssemblyInfo objects that
	 * define the dependent assemblies for this assembly info object. May be
	 * null.
	 * @return The value of this object to be serialized.
	 */
	public static String getResourcePropertyValue(NdAssemblyInfo pAssemblyInfo, NdAssemblyInfo[] pDependentAssemblyInfos)
	{
		return buildResourcePropertyValue(pAssemblyInfo.getFullName(),
										  pAssemblyInfo.isInGAC(),
										  pAssemblyInfo.getHintPath(),
										  pDependentAssemblyInfos);
	}
		
	/**
	 * Gets the value for this object to be serialized as a string a resource.
	 * @return The value of this object to be serialized. If there are dependent
	 * assemblies, then the returned resource property value will be an aggregated
	 * set of assembly references.
	 */
	public String getResourcePropertyValue()
	{
		return buildResourcePropertyValue(fullName, inGAC, hintPath, dependentAssemblyInfos);
	}
	
	/**
	 * Gets the array of dependent assembly infos  for this assembly reference object.
	 * Will be null if it is a non aggregated reference.
	 * @return The array of dependent assembly infos for this object.
	 */
	public NdAssemblyInfo[] getDependentAssemblyInfos()
	{
		return dependentAssemblyInfos;
	}
	
	/**
	 * Gets the name for this assembly.
	 * Will not be version, culture, etc. info.
	 * @return The name for this assembly.
	 */
	public String getName()
	{
		return getParsedName().name;
	}
	
	/**
	 * Gets the full name for this assembly.
	 * Will not be null.
	 * @return The full name for this assembly. This is also used as the
	 * display name of the assembly.
	 */
	public String getFullName()
	{
		return fullName;
	}
	
	/**
	 * Gets the version of this assembly.
	 * Will not be null.
	 * @return The version of this assembly.
	 */
	public String getVersion()
	{
		// Full names without a version part give "" rather than null.
		String version = getParsedName().version;
		
		if (version == null)
		{
			version = "";
		}
		
		return version;
	}
	
	/**
	 * Gets the public key token for this assembly.
	 * Will not be null.
	 * @return The public key token for this assembly.
	 */
	public String getPublicKeyToken()
	{
		String publicKeyToken = getParsedName().publicKeyToken;

		if (publicKeyToken == null)
		{
			publicKeyToken = "";
		}
		
		return publicKeyToken;
	}
	
	/**
	 * Gets the culture of this assembly.
	 * Will not be null.
	 * @return The culture of this assembly.
	 */
	public String getCultureDisplayName()
	{
		String culture = getParsedName().culture;
		
		if (culture == null)
		{
			culture = "";
		}
		
		return culture;
	}
	
	/**
	 * Gets the description for this assembly.
	 * CURRENTLY ALWAYS RETURNS EMPTY STRING
	 * Will not be null.
	 * @return An empty string
	 */
	public String getDescription()
	{
		return "";
	}
	
	/**
	 * Gets the hint path for this assembly
	 * to be serialized in a resource. May be null or "" in which case it is not serialized.
	 * @return The hint path.
	 */
	public String getHintPath()
	{
		return hintPath;
	}
	
	/**
	 * Returns true if the assembly is in the GAC.
	 * @return True if the assembly is in the GAC.
	 */
	public boolean isInGAC()
	{
		return inGAC;
	}
	
	/**
	 * Compares this object with another object
	 * See class descirption on {@linkplain NdAssemblyReference} for details of the comparsion
	 * @param other The other object to be campared with this object.
	 * @return A value less than 0 if this object is less than the other object,
	 * greater than 0 if this object is greater than the other object, or 0 if this
	 * object is equal to the other object.
	 * @exception ClassCastException if the other object is not an NdAssemblyReference.
	 */
	public int compareTo(NdComparable other)
	{
		// null sorts first: comparing to null gives -1, so this object sorts after it.
		int result = 1;
		if(other==this)
			result=0;
		else if(other==null)
			result=-1;
		else if(other instanceof NdAssemblyReference)
		{
			NdAssemblyReference otherAssemblyReference=(NdAssemblyReference)other;
			
			// String.compareTo is case sensitive, so names differing only in case do not compare
			// equal.
			result=getFullName().compareTo(otherAssemblyReference.getFullName());
			
			if(result==0)
			{
				String thisHintPath=this.getHintPath();
				String otherHintPath=otherAssemblyReference.getHintPath();
				
				// With reference equality, two distinct but equal hint path strings fall through
				// to compareTo, which still gives 0.
				if(thisHintPath==otherHintPath)
					result=0;
				else if(thisHintPath==null)
					result=1;
				else if(otherHintPath==null)
					result=-1;
				else result=thisHintPath.compareTo(otherHintPath);
			}
		}
		else
		{
			// Any NdComparable that is not an assembly reference is rejected, as the Comparable
			// contract allows.
			throw new ClassCastException(NdStrings.formatMessage2("CannotCastToAssemblyReference",
																  other.getClass().getName(),
																  NdAssemblyReference.class.getName()));
		}
		return result;
	}
}
