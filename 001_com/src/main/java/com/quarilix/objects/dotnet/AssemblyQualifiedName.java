package com.quarilix.objects.dotnet;

/**
 * A Java representation of a .NET assembly qualified name.
 * 
 */
public final class AssemblyQualifiedName
{
	/**
	 * Constructor.
	 * 
	 * @param typeName fully qualified type name
	 * @param assemblyName name of assembly, or {@code null}
	 */
	public AssemblyQualifiedName(String typeName, String assemblyName)
	{
		this.typeName = typeName;
		this.assemblyName = assemblyName;
	}

	/**
	 * Parses an assembly qualified name and returns an object representing the value.
	 * 
	 * @param assemblyQualifiedName assembly qualified name
	 * @return parsed object representing the value specified
	 */
	public static AssemblyQualifiedName parse(String assemblyQualifiedName)
	{
		String typeName = assemblyQualifiedName;
		String assemblyName = null;
		
		// Start looking for the assembly comma after the last ']' so commas inside generic
		// arguments are skipped; for example "List`1[[A, B]], Asm" splits only at the comma before
		// "Asm".
		int comma = assemblyQualifiedName.lastIndexOf(']');
		if (comma < 0)
		{
			comma = 0;
		}
		comma = assemblyQualifiedName.indexOf(',', comma);
		// A comma at index 0 or as the final character leaves the whole string as the type name
		// with no assembly.
		if ((comma > 0) && (comma + 1 < assemblyQualifiedName.length()))
		{
			String possibleAssemblyName = assemblyQualifiedName.substring(comma + 1).trim();
			// If only whitespace follows the comma, no split is made and the input stays the type
			// name.
			if (possibleAssemblyName.length() >= 1)
			{
				typeName = assemblyQualifiedName.substring(0, comma);
				assemblyName = possibleAssemblyName;
			}
		}
		
		return new AssemblyQualifiedName(typeName, assemblyName);
	}
	
	/** Fully qualified type name. */
	public final String typeName;
	/** Name of the assembly where the type is located, or {@code null} if none was given. */
	public final String assemblyName;
}
