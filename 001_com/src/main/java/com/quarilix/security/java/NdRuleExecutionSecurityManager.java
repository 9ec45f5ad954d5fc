/*
 * Singleton that reads the "srl.security.policy" property and, when it names a Policy class,
 * builds that class by reflection around the current policy (null when no manager exists) and
 * installs it. It adds a default SecurityManager when none is present. It also holds the
 * per-thread rule-execution flag that such a policy can consult. install does nothing once
 * installed, a SecurityException during install leaves it uninstalled without error, and uninstall
 * restores the saved manager and policy.
 */
package com.quarilix.security.java;

import com.quarilix.security.NdSecurityException;
import com.quarilix.system.NdThreadLocal;
import com.quarilix.system.NdThreadUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.security.AccessController;
import java.security.Policy;
import java.security.PrivilegedAction;

public class NdRuleExecutionSecurityManager
{
	private static final String POLICY_PROPERTY = "srl.security.policy";
	private static NdRuleExecutionSecurityManager instance;

	static
	{
		instance = new NdRuleExecutionSecurityManager();
	}

	private SecurityManager previousSecurityManager;
	private Policy previousPolicy;
	private Policy installedPolicy;
	private boolean installed;
	private String policyClassName;
	private NdThreadLocal ruleExecutionFlag = NdThreadUtil.newThreadLocal();

	private NdRuleExecutionSecurityManager()
	{
	}

	public static NdRuleExecutionSecurityManager getInstance()
	{
		return instance;
	}

	public boolean getRuleExecutionFlag()
	{
		Object rc = ruleExecutionFlag.get();
		// A thread that never set the flag reads false.
		return rc == null ? false : ((Boolean) rc).booleanValue();
    }

	public void setRuleExecutionFlag(boolean flag)
	{
		ruleExecutionFlag.set(flag ? Boolean.TRUE : Boolean.FALSE);
    }

	public boolean isInstalled()
	{
		return installed;
	}

	public final synchronized void install() throws NdSecurityException
	{		
		// The property is read again on every call, even when already installed; doInstall uses
		// the stored value.
		policyClassName = NdSystemProperties.getSystemProperty(POLICY_PROPERTY);
		
		if (installed || policyClassName == null)
		{
			return;
		}

		try
		{
			AccessController.doPrivileged(new PrivilegedAction()
			{
				@Override
				public Object run()
				{
					doInstall();

					return null;
				}
			});
		}
		catch (Exception e)
		{
			throw new NdSecurityException(e);
		}
	}

	private void doInstall()
	{
		try
		{
			previousSecurityManager = System.getSecurityManager();
			previousPolicy = previousSecurityManager != null ? Policy.getPolicy() : null;

			// The named class must have a public constructor taking a Policy, as
			// NdRuleExecutionPolicy does.
			installedPolicy = (Policy) Class.forName(policyClassName).getConstructor(Policy.class).newInstance(previousPolicy);
			
			Policy.setPolicy(installedPolicy);

			if (previousSecurityManager == null)
			{
				System.setSecurityManager(new SecurityManager());
			}
			
			// Set only after every step above has succeeded.
			installed = true;
		}
		catch (SecurityException ignored)
		{
			// not permitted to install; stays uninstalled
		}
		catch (Exception ex)
		{
			// Reflection failures are wrapped here, and install wraps them again in
			// NdSecurityException.
			throw new NdWrappedRuntimeException(ex);
		}
	}

	public final synchronized void uninstall() throws NdSecurityException
	{
		try
		{
			AccessController.doPrivileged(new PrivilegedAction()
			{
				@Override
				public Object run()
				{
					doUninstall();

					return null;
				}
			});
		}
		catch (SecurityException e)
		{
			throw new NdSecurityException(e);
		}
	}

	/**
	 * Unlike NdJavaSecurityManager, this always restores the previous manager, null included. It
	 * does nothing when nothing was installed.
	 */
	private void doUninstall()
	{
		if (!installed)
		{
			return;
		}

		installed = false;
		// The manager goes first, while the installed policy still grants the change; the
		// earlier policy alone may not.
		System.setSecurityManager(previousSecurityManager);
		Policy.setPolicy(previousPolicy);

		installedPolicy = null;

		previousSecurityManager = null;
		previousPolicy = null;
	}
}
