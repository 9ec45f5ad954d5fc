/*
 * Declares operations on generated source text: making unique names from a seed, restructuring and
 * encrypting with a key, supplying code fragment arrays, and setting parameterised arguments.
 */
package com.quarilix.codegen;

public interface NdObfuscateGeneratedCode {

    public String getUniqueRandomName(int seed);

    public String restructure(String clearTextKey);
    
    public String encrypt(String rawSourceCode, String key);

    public String[] getFunctionDefnCode();

    public String[] getFunctionBlockCode();

    public String[] getSpecialObfProgramCode();

    public String getFunctionCallName(String functionFormat);
    
    public void setArgument(String parameterizedForm, Object value); 
}
