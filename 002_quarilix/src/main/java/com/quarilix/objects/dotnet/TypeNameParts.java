/*
 * Splits a type name of the form "Type, Assembly" into the type part and an optional assembly
 * part.
 */
package com.quarilix.objects.dotnet;

public final class TypeNameParts {
    public final String typeName;
    public final String assemblyName;

    public TypeNameParts(String typeName, String assemblyName) {
        this.typeName = typeName;
        this.assemblyName = assemblyName;
    }

    /**
     * For "List[[A, B]], Lib" the search starts at the last ']' and finds the comma before Lib,
     * giving typeName "List[[A, B]]" and assemblyName "Lib". With no comma, a comma at the very
     * start, or nothing but blanks after it, assemblyName is null and the text stays whole.
     */
    public static TypeNameParts parse(String typeNameArg) {
        String typeName = typeNameArg;
        String assemblyName = null;
        // The assembly separator is the first comma after the last closing bracket.
        int index = typeName.lastIndexOf(']');
        if (index < 0) {
            // Without any ']', the search starts at the front, so the first comma splits.
            index = 0;
        }
        index = typeName.indexOf(',', index);
        if (index > 0 && index + 1 < typeName.length()) {
            assemblyName = typeName.substring(index + 1).trim();
            if (assemblyName.length() < 1) {
                assemblyName = null;
            } else {
                // Only the assembly part is trimmed, so "Foo , Lib" keeps typeName "Foo ".
                typeName = typeName.substring(0, index);
            }
        }
        return new TypeNameParts(typeName, assemblyName);
    }

}
