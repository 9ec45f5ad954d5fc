/*
 * Supplies shared JavaFileObject behaviour for subclasses that give a simple name, package and
 * extension: the name and URI are both derived from the package-qualified name, while timestamp,
 * delete, nesting kind and access level return fixed answers.
 */
package com.quarilix.codegen;

import com.quarilix.util.NdWrappedRuntimeException;

import java.net.URI;
import java.net.URISyntaxException;

import javax.lang.model.element.Modifier;
import javax.lang.model.element.NestingKind;
import javax.tools.JavaFileObject;

/* Common base class for Java file objects. */
abstract class SourceFileObject implements JavaFileObject {
	protected SourceFileObject() {
	}
	
    /* No nesting kind is reported. */
    @Override
    public NestingKind getNestingKind() {
        return null;
    }

    /* No access level is reported. */
    @Override
    public Modifier getAccessLevel() {
        return null;
    }

    protected abstract String getExtension();
    
    public abstract String getSimpleName();
    
    public abstract String getPackageName();
    
    public String getQualifiedName() {
    	String pkg = getPackageName();
    	
    	String name;
    	// A null or empty package yields the bare simple name, with no leading dot.
    	if (pkg != null && pkg.length() > 0) {
    		name = pkg + "." + getSimpleName();
    	} else {
    		name = getSimpleName();
    	}
		return name;
    }
    
    private String getResourcePath() {
    	// With package a.b, simple name C and extension .java, the path is a/b/C.java, a relative
    	// URI with no scheme.
    	String path = getQualifiedName().replace('.', '/');
    	
    	return path + getExtension();
    }

    @Override
    public URI toUri() {
        try {
            return new URI(getResourcePath());
        }
        
        catch (URISyntaxException e) {
            // The checked URISyntaxException is rethrown unchecked, since toUri declares no
            // exceptions.
            throw new NdWrappedRuntimeException(e);
        }
    }

    @Override
    public String getName() {
        return getQualifiedName();
    }

    @Override
    public long getLastModified() {
        return 0;
    }

    @Override
    public boolean delete() {
        return true;
    }

}
