package com.quarilix.codegen.ms;

import com.quarilix.codegen.NdGeneratedClassLoader;
import com.ms.security.PermissionDataSet;
import com.ms.security.PermissionSet;
import com.ms.security.PolicyEngine;
import com.ms.security.SecurityClassLoader;

import java.security.Principal;

/**
 * Microsoft-specific variant of NdGeneratedClassLoader that defines classes
 * through a SecurityClassLoader delegate carrying the permissions and principal
 * of an authoritative class.
 */
public class NdMSGeneratedClassLoader extends NdGeneratedClassLoader
{
	////////////////////////////////////
	// Instance data
	////////////////////////////////////

	/**
	 * Delegate that defines generated classes with the permissions and principal
	 * of the authoritative class.
	 */
	private PolicyClassLoader loaderDelegate;
	
	/**
	 * SecurityClassLoader that defines classes with a fixed permission set and
	 * principal, and loads everything else through the owning loader.
	 */
	private static class PolicyClassLoader extends SecurityClassLoader
	{
		/**
		 * Loads of every class name go through this loader, so generated classes resolve their
		 * references in the same hierarchy as the outer loader.
		 */
		private NdGeneratedClassLoader parentLoader;
		private PermissionSet permissions;
		private Principal principal;
		
		PolicyClassLoader(NdGeneratedClassLoader parentLoader, PermissionSet permissions, Principal principal)
		{
			this.parentLoader = parentLoader;
			this.permissions = permissions;
			this.principal = principal;
		}

		/**
		 * @see com.ms.security.SecurityClassLoader#loadClass(java.lang.String, boolean)
		 */		
		protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException 
		{
			// keep everything in the same delegation hierarchy!
			return parentLoader.loadClass(name, resolve);
		}
				
		protected Class defineWithPolicy(String className, byte[] classBits, int offset, int length) 
		{
			// exposes SecurityClassLoader's protected defineClass to the outer loader
			return super.defineClass(className, classBits, offset, length, permissions, principal);
		}
				
		protected void linkClass(Class newclass) 
		{
			// exposes the protected resolveClass to the outer loader
			super.resolveClass(newclass);
		}
	}
	
    ////////////////////////////////////
    // General functions
    ////////////////////////////////////

	/**
	 * Init our delegate's fields using permissions of passed-in class
	 */
	private void initDelegate(Class authoritativeClass)
	{
		// Both values stay null when there is no authoritative class or the policy engine reports
		// no permissions, and the delegate is still built with them.
		PermissionSet permissions = null;
		Principal principal = null;
		if (authoritativeClass != null)
		{
		    PermissionDataSet permissionsOfClass = PolicyEngine.getPermissionsOfClass(authoritativeClass);
		    if (permissionsOfClass != null)
		    {
		        permissions = permissionsOfClass.toPermissionSet();
		    }
		    principal = PolicyEngine.getPrincipalOfClass(authoritativeClass);		
		}
		
		// The delegate is always created, even from the no-argument constructor, so defineClass2
		// and resolveClass2 never see a null delegate.
		this.loaderDelegate = new PolicyClassLoader(this, permissions, principal);
	}
	
    ////////////////////////////////////
    // Class creation
    ////////////////////////////////////

	/**
     * Creates a loader whose generated classes get the permissions and
     * principal of the given authoritative class.
     */
	public NdMSGeneratedClassLoader(ClassLoader parent, Class authoritativeClass)	
	{
		// call parent ctor
		super(parent, authoritativeClass);
				
		// init our delegate
		this.initDelegate(authoritativeClass);
	}

	/**
     * Keep basic default constructor as well.
     */
	public NdMSGeneratedClassLoader()
	{
		// init our delegate
		this.initDelegate(null);		
	}
	
	/**
	 * Override our parent's "hook" and delegate.
	 */
	protected Class defineClass2(String name, byte[] data, int offset, int length)
	{
		// The class is defined by the delegate, not by this loader, so it carries the delegate's
		// permission set and principal.
		return loaderDelegate.defineWithPolicy(name, data, offset, length);
	}
	
	/**
	 * Override our parent's "hook" and delegate.
	 */
	protected void resolveClass2(Class newClass)
	{
		// Resolution must go to the same loader that defined the class, which is the delegate.
		loaderDelegate.linkClass(newClass);
	}
}
