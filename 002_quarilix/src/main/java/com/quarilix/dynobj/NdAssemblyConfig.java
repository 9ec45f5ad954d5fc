/*
 * Holds the configuration for one assembly: its full name, whether it is in the GAC, and a hint
 * path. It can also hold configs for referenced assemblies that are outside the GAC. Constructors
 * and setters reject a null or empty name and a null hint path. useInConfig lets the writer skip
 * an unset GAC flag and an empty hint path. Reading and writing come from
 * NdAbstractDynObjConfigurationItem.
 */
package com.quarilix.dynobj;

import com.quarilix.objects.dotnet.NdAssembly;
import com.quarilix.objects.dotnet.NdAssemblyInfo;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.quarilix.util.NdArrayList;

public class NdAssemblyConfig extends NdAbstractDynObjConfigurationItem {

    public NdAssemblyConfig() {
        // An empty hint path is the "not given" value; useInConfig then leaves it out of the
        // configuration.
        hintPath = "";
    }
    
    public NdAssemblyConfig(String fullName, boolean inGAC, String hintPath) {
        this.hintPath = "";
        if(fullName == null || fullName.length() < 1)
            throw new IllegalArgumentException(NdStrings.getString("AssemblyNameCannotBeNullOrEmpty"));
        this.fullName = fullName;
        // Kept as a Boolean rather than a boolean so that null can mean "never set"; isInGAC reads
        // null as false.
        this.inGAC = inGAC ? Boolean.TRUE : Boolean.FALSE;
        if(hintPath == null)
            throw new IllegalArgumentException(NdStrings.getString("AssemblyHintPathCannotBeNull"));
        this.hintPath = hintPath;
    }

    public NdAssemblyConfig(NdAssemblyInfo nai) {
        this(nai.getFullName(), nai.isInGAC(), nai.getHintPath());
    }

    /**
     * With includeReferencedAssemblies set, asks the .NET assembly support for referenced
     * assemblies that are not in the GAC and wraps any support failure in a runtime exception.
     */
    public NdAssemblyConfig(NdAssembly assembly, boolean includeReferencedAssemblies) {
        this(assembly.getFullName(), assembly.isInGAC(), assembly.getLocation());
        if(includeReferencedAssemblies) {
            NdAssembly parents[] = new NdAssembly[1];
            parents[0] = assembly;
            NdAssembly referencedAssemblies[];
            try {
                referencedAssemblies = NdDotNETLib.getAssemblySupport().getAllReferencedAssembliesNotInGAC(parents);
            } catch(NdDotNETSupportException ndotsx) {
                throw new NdDynObjRuntimeException(ndotsx);
            }
            // The block runs only when the result has more than one entry. Entries whose full name
            // equals this assembly's, and entries with a null or empty location, are skipped.
            if(referencedAssemblies.length > 1) {
                NdArrayList references = new NdArrayList(referencedAssemblies.length - 1);
                for(int arI = 0; arI < referencedAssemblies.length; arI++) {
                    if(referencedAssemblies[arI].getFullName().equals(fullName))
                        continue;
                    String loc = referencedAssemblies[arI].getLocation();
                    if(loc != null && loc.length() > 0)
                        references.addElement(new NdReferencedAssemblyConfig(referencedAssemblies[arI]));
                }

                // When nothing qualifies, referencedAssemblyConfig stays null rather than becoming
                // an empty array.
                if(references.size() > 0) {
                    referencedAssemblyConfig = new NdReferencedAssemblyConfig[references.size()];
                    references.copyInto(referencedAssemblyConfig);
                }
            }
        }
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        if(fullName == null || fullName.length() < 1)
            throw new IllegalArgumentException(NdStrings.getString("AssemblyNameCannotBeNullOrEmpty"));
        this.fullName = fullName;
    }

    public String getHintPath() {
        return hintPath;
    }

    public void setHintPath(String hintPath) {
        if(hintPath == null)
            throw new IllegalArgumentException(NdStrings.getString("AssemblyHintPathCannotBeNull"));
        else
            this.hintPath = hintPath;
    }

    public boolean isInGAC() {
        return inGAC != null ? inGAC.booleanValue() : false;
    }

    public void setInGAC(boolean inGAC) {
        this.inGAC = inGAC ? Boolean.TRUE : Boolean.FALSE;
    }

    public NdReferencedAssemblyConfig[] getReferencedAssemblyConfig() {
        return referencedAssemblyConfig;
    }

    public void setReferencedAssemblyConfig(NdReferencedAssemblyConfig referencedAssemblyConfig[]) {
        this.referencedAssemblyConfig = referencedAssemblyConfig;
    }

    public void setReferencedAssemblyConfig(int n, NdReferencedAssemblyConfig referencedAssemblyConfig) {
        // Writes into the existing array, so the array must already be set and n must be within
        // its length, or the array access throws.
        this.referencedAssemblyConfig[n] = referencedAssemblyConfig;
    }

    public NdReferencedAssemblyConfig getReferencedAssemblyConfig(int n) {
        return referencedAssemblyConfig[n];
    }

    // --- implement NdDynObjConfigurationItem -----
    public boolean useInConfig(String propName) {
        // With the default constructor, inGAC is null and hintPath is "", so both return false and
        // neither is written. Any other property name falls through to the superclass, which
        // returns true.
        if("inGAC".equals(propName))
            return inGAC != null;
        if("hintPath".equals(propName))
            return hintPath != null && hintPath.length() >= 1;
        else
            return super.useInConfig(propName);
    }

    private String fullName;
    private Boolean inGAC;
    private String hintPath;
    private NdReferencedAssemblyConfig referencedAssemblyConfig[];
}
