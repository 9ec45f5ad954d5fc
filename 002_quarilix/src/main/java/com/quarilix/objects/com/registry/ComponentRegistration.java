/*
 * Holds the result of RegistryManager.buildComponentRegistration for one installed product: the
 * ProductInfo itself plus the capability, classpath and signer file paths, the resolved
 * ComponentEntry objects and the TypeLibEntry records gathered from its packages.
 * RegistryManager.unregisterComponentAndFiles reads these arrays back to decide which classes,
 * type libraries and files to remove. The array getters hand out copies, and toString renders the
 * non-empty groups as a tab-indented listing.
 */
package com.quarilix.objects.com.registry;

import com.quarilix.objects.com.ComponentEntry;
import com.quarilix.objects.com.ProductInfo;

public class ComponentRegistration
{

    private ProductInfo component;
    private String[] capabilities;
    private String[] classpaths;

    private String[] signers;

    private ComponentEntry[] javaClasses;

    private TypeLibEntry[] typeLibraries;

    /**
     * Package-private, so only code in this package builds instances. The arrays are stored as
     * given, not copied. Every array must be non-null, because the getters and toString read their
     * length without a check.
     */
    ComponentRegistration(ProductInfo component, String[] capabilities, String[] classpaths, String[] signers,
                          ComponentEntry[] javaClasses, TypeLibEntry[] typeLibraries)
    {
        this.component = component;

        this.capabilities = capabilities;
        this.classpaths = classpaths;
        this.signers = signers;
        this.javaClasses = javaClasses;
        this.typeLibraries = typeLibraries;
    }

    public ProductInfo getComponent()
    {
        return this.component;
    }

    public String[] getCapabilities()
    {
        // Returns a fresh array on each call, so a caller that changes the result cannot alter
        // this registration, though the elements are shared. Every array getter below uses the
        // same copy pattern.
        String[] tmp = new String[this.capabilities.length];
        System.arraycopy(this.capabilities, 0, tmp, 0, this.capabilities.length);
        return tmp;
    }

    public String[] getClasspaths()
    {
        String[] tmp = new String[this.classpaths.length];
        System.arraycopy(this.classpaths, 0, tmp, 0, this.classpaths.length);
        return tmp;
    }

    public String[] getSigners()
    {
        String[] tmp = new String[this.signers.length];
        System.arraycopy(this.signers, 0, tmp, 0, this.signers.length);
        return tmp;
    }

    public ComponentEntry[] getJavaClasses()
    {
        ComponentEntry[] tmp = new ComponentEntry[this.javaClasses.length];
        System.arraycopy(this.javaClasses, 0, tmp, 0, this.javaClasses.length);
        return tmp;
    }

    public TypeLibEntry[] getTypeLibraries()
    {
        TypeLibEntry[] tmp = new TypeLibEntry[this.typeLibraries.length];
        System.arraycopy(this.typeLibraries, 0, tmp, 0, this.typeLibraries.length);
        return tmp;
    }

    /**
     * Builds one section per non-empty array, in fixed order. Each section is the
     * NdStrings.getString text for that section's key followed by one newline-and-tab-prefixed
     * line per element. An empty array adds nothing.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        // Only this first section omits the leading newline. With no capabilities, the output
        // therefore starts with a newline before the classpaths heading. With all five arrays
        // empty, the result is an empty string.
        int size = this.capabilities.length;
        if (size > 0)
        {
            sb.append(NdStrings.getString("CapabilitiesFiles"));
            for (int i = 0; i < size; i++)
            {
                sb.append("\n\t");
                sb.append(this.capabilities[i]);
            }
        }

        size = this.classpaths.length;
        if (size > 0)
        {
            sb.append("\n");
            sb.append(NdStrings.getString("ClasspathsFiles"));
            for (int i = 0; i < size; i++)
            {
                sb.append("\n\t");
                sb.append(this.classpaths[i]);
            }
        }

        size = this.signers.length;
        if (size > 0)
        {
            sb.append("\n");
            sb.append(NdStrings.getString("SignersFiles"));
            for (int i = 0; i < size; i++)
            {
                sb.append("\n\t");
                sb.append(this.signers[i]);
            }
        }

        size = this.javaClasses.length;
        if (size > 0)
        {
            sb.append("\n");
            sb.append(NdStrings.getString("JavaClasses"));
            for (int i = 0; i < size; i++)
            {
                sb.append("\n\t");
                // Classes are listed by description and type libraries by file path, not by their
                // toString.
                sb.append(this.javaClasses[i].getDescription());
            }
        }

        size = this.typeLibraries.length;
        if (size > 0)
        {
            sb.append("\n");
            sb.append(NdStrings.getString("TypeLibraries"));
            for (int i = 0; i < size; i++)
            {
                sb.append("\n\t");
                sb.append(this.typeLibraries[i].getFile());
            }
        }

        return sb.toString();
    }
}
