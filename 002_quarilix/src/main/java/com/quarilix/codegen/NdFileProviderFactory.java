/*
 * Configurable factory that creates a file provider from a class name, optionally passing
 * constructor arguments. Without a class name it uses NdStandardFileProvider.
 */
package com.quarilix.codegen;

import com.quarilix.dynobj.xml.NdXmlConfigurableFactory;

public class NdFileProviderFactory extends NdXmlConfigurableFactory {

    public NdFileProviderFactory() {
        this("com.quarilix.codegen.NdStandardFileProvider");
    }

    public NdFileProviderFactory(String fileProviderClassName) {
        super(fileProviderClassName);
    }

    public NdFileProviderFactory(String fileProviderClassName, Object[] constArgs) {
        super(fileProviderClassName, constArgs);
    }

    public NdFileProvider createFileProvider() {
        // The cast throws ClassCastException if the configured class does not implement
        // NdFileProvider.
        return (NdFileProvider)newInstance();
    }
}
