/*
 * Holds the configuration entry for one assembly: a non-empty full name, a GAC flag, a hint path
 * and, optionally, configs for referenced assemblies outside the GAC. Reading and writing go
 * through the loader and writer of the base class. useInConfig decides which of these properties
 * are written: inGAC only once it has been set, and hintPath only when it is non-empty.
 */
package com.quarilix.dynobj;

import com.quarilix.objects.dotnet.NdAssembly;
import com.quarilix.objects.dotnet.NdAssemblyInfo;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.quarilix.util.NdArrayList;

public class NdAssemblyConfig extends NdAbstractDynObjConfigurationItem {

    /**
     * Leaves fullName and inGAC null and hintPath empty, so useInConfig excludes both inGAC and
     * hintPath until a setter fills them.
     */
    public NdAssemblyConfig() {
    }

    public NdAssemblyConfig(String fullName, boolean inGAC, String hintPath) {
	if (fullName == null || fullName.length() < 1)
	    throw new IllegalArgumentException(NdStrings.getString("AssemblyNameCannotBeNullOrEmpty"));
	this.fullName = fullName;
	// inGAC is boxed so that null can mean "never set"; after this constructor it is non-null, so
	// useInConfig always includes it.
	this.inGAC = (inGAC ? Boolean.TRUE : Boolean.FALSE);
	if (hintPath == null)
	    throw new IllegalArgumentException(NdStrings.getString("AssemblyHintPathCannotBeNull"));
	this.hintPath = hintPath;
    }

    public NdAssemblyConfig(NdAssemblyInfo info) {
	this(info.getFullName(), info.isInGAC(), info.getHintPath());
    }

    public NdAssemblyConfig(NdAssembly assembly, boolean includeReferencedPrivateAssemblies) {
	this(assembly.getFullName(), assembly.isInGAC(), assembly.getLocation());

	try {
	    if (includeReferencedPrivateAssemblies) {
		// The result is expected to contain the given assembly itself, so a length of 1 yields no
		// referenced configs; entries are skipped when their full name equals this one or their
		// location is null or empty.
		NdAssembly[] referencedPrivateAssemblies =
		    NdDotNETLib.getAssemblySupport().getAllReferencedAssembliesNotInGAC(new NdAssembly[] { assembly });
		if (referencedPrivateAssemblies.length > 1) { // skip myself
		    NdArrayList list = new NdArrayList(referencedPrivateAssemblies.length - 1);
		    for (int i = 0; i < referencedPrivateAssemblies.length; i++) {
			// skip myself
			if (!referencedPrivateAssemblies[i].getFullName().equals(this.fullName)) {
			    // skip assemblies without a location
			    if (referencedPrivateAssemblies[i].getLocation() != null
				&& referencedPrivateAssemblies[i].getLocation().length() > 0)
				list.addElement(new NdReferencedAssemblyConfig(referencedPrivateAssemblies[i]));
			}
		    }
		    // When nothing qualifies, referencedAssemblyConfigs stays null rather than becoming an
		    // empty array; for example, three results where the other two lack a location leave it
		    // null.
		    if (list.size() > 0) {
			referencedAssemblyConfigs = new NdReferencedAssemblyConfig[list.size()];
			list.copyInto(referencedAssemblyConfigs);
		    }
		}
	    }
	}
	catch (NdDotNETSupportException sie) {
	    // The checked support exception is wrapped so that callers see the same runtime exception
	    // type as the other configuration paths.
	    throw new NdDynObjRuntimeException(sie);
	}
    }

    public String getFullName() {
	return this.fullName;
    }

    public void setFullName(String fullName) {
	if (fullName == null || fullName.length() < 1)
	    throw new IllegalArgumentException(NdStrings.getString("AssemblyNameCannotBeNullOrEmpty"));
	this.fullName = fullName;
    }

    public String getHintPath() {
	return this.hintPath;
    }

    public void setHintPath(String hintPath) {
	if (hintPath == null)
	    throw new IllegalArgumentException(NdStrings.getString("AssemblyHintPathCannotBeNull"));
	this.hintPath = hintPath;
    }

    public boolean isInGAC() {
	// An inGAC that was never set reads as false.
	return (this.inGAC != null ? this.inGAC : false);
    }

    public void setInGAC(boolean flag) {
	this.inGAC = (flag ? Boolean.TRUE : Boolean.FALSE);
    }

    public NdReferencedAssemblyConfig[] getReferencedAssemblyConfig() {
	return this.referencedAssemblyConfigs;
    }

    public void setReferencedAssemblyConfig(NdReferencedAssemblyConfig[] referencedAssemblyConfigs) {
	this.referencedAssemblyConfigs = referencedAssemblyConfigs;
    }

    /**
     * Throws if no array has been set or if i is outside its bounds; the array is not grown.
     */
    public void setReferencedAssemblyConfig(int i, NdReferencedAssemblyConfig config) {
	this.referencedAssemblyConfigs[i] = config;
    }

    public NdReferencedAssemblyConfig getReferencedAssemblyConfig(int i) {
	return this.referencedAssemblyConfigs[i];
    }

    public boolean useInConfig(String name) {
	if ("inGAC".equals(name))
	    return this.inGAC != null;
	else if ("hintPath".equals(name))
	    return this.hintPath != null && this.hintPath.length() >= 1;
	else
	    return super.useInConfig(name);
    }

    private String fullName;
    private Boolean inGAC;
    /**
     * Defaults to empty, so an object built with the no-arg constructor keeps hintPath out of the
     * written configuration.
     */
    private String hintPath = "";

    private NdReferencedAssemblyConfig[] referencedAssemblyConfigs;
}
