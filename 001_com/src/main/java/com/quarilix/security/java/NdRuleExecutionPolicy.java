/*
 * Policy that, while the calling thread's rule-execution flag in NdRuleExecutionSecurityManager is
 * set, grants only the permissions listed in a text file under the data directory. Otherwise it
 * defers to the wrapped policy, or grants everything when there is none. The file is parsed once
 * into a static collection shared by all instances. Each line names a permission class with up to
 * two quoted arguments, "${name}" is replaced by a system property, and each permission is built
 * by reflection. Any read or build error makes the constructor throw NdWrappedRuntimeException.
 */
package com.quarilix.security.java;

import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;

public class NdRuleExecutionPolicy extends Policy
{
	private static final String DATA_DIR_PROPERTY = "dmp.data.dir";
	private static final String DATA_DIR_ENV = "DMP_DATA_DIR";
	private static final String POLICY_FILE_PATH = "/DMP-INF/policy/rule_execution_policy.txt";
	private static boolean loaded = false;
	private Policy delegate;
	private static PermissionCollection permissions;
		
	public NdRuleExecutionPolicy(Policy delegate)
	{
		this.delegate = delegate;
		load();
	}
	
	@Override
	public PermissionCollection getPermissions(CodeSource codesource)
	{
		// Returns the file's permissions for every code source, whatever the flag.
		return permissions;		
	}

	@Override
	public boolean implies(ProtectionDomain domain, Permission permission) 
	{
		if (NdRuleExecutionSecurityManager.getInstance().getRuleExecutionFlag())
		{
			return permissions.implies(permission);
		}
		
		// If the delegate policy is null, enabling all permissions by default
		if (delegate != null)
		{
			return delegate.implies(domain,  permission);
		}
		
		return true;
	}
	
	private void load()
	{
		BufferedReader reader = null;		
			
		// The parsed collection is static, so once one instance has loaded it, later instances
		// skip the file.
		if (loaded && permissions != null)
		{
			return;
		}
		
		try
		{										
			String dataDir = NdSystemProperties.getSystemProperty(DATA_DIR_PROPERTY);
			
			if (dataDir == null)
			{
				dataDir = NdSystemProperties.getSystemProperty(DATA_DIR_ENV);			
			}
			
			// If neither lookup yields a value, string concatenation makes the path start with
			// "null".
			String policyFilePath = dataDir + POLICY_FILE_PATH;
			
			PermissionCollection collection = new Permissions();
			
			String currentLine = null;
			
			reader = new BufferedReader(new FileReader(policyFilePath));
						
			Permission permission = null;
			
			while((currentLine = reader.readLine()) != null)
			{									
				currentLine = currentLine.trim();
				
				if (currentLine.startsWith("//") || currentLine.length() == 0)
				{
					// Comment or empty line - ignored.
					continue;
				}
				
				// line would look like
				// permission <class path> "<argument>";
				// permission <class path> "<argument>","<argument>";
				String[] tokens = currentLine.split("\\s+");
				String arguments = "";
				int argumentCount = 0;
				// Tokens are split on whitespace; tokens[1] is the class name and tokens[0] is not
				// checked.
				String permissionClass = tokens[1].trim();
				
				if (tokens.length > 2)
				{
					// Arguments follow the class name
					arguments = currentLine.substring(currentLine.indexOf("\""), currentLine.indexOf(";"));
				}
				
				// A line with only a class name leaves arguments empty; that splits into one empty
				// token, so the one-String constructor receives "".
				String[] argumentTokens = arguments.split("\"\\s*,");
				
				if (argumentTokens != null)
				{
					argumentCount = argumentTokens.length;
					// Replace the quotes in each token
					for(int i=0; i<argumentTokens.length; i++)
					{
						argumentTokens[i] = argumentTokens[i].replaceAll("\"", "").trim();
						argumentTokens[i] = this.expandProperties(argumentTokens[i]);
					}
				}
								
				Class permissionClassObject = null;
								
				if (argumentCount == 0)
				{
				    permission = (Permission)Class.forName(permissionClass).getConstructor().newInstance();										
				}
				else if (argumentCount == 1)
				{
					permission = (Permission)Class.forName(permissionClass).getConstructor(String.class).newInstance(argumentTokens[0]);					
				}
				else if (argumentCount == 2)
				{
					permission = (Permission)Class.forName(permissionClass).getConstructor(String.class, String.class).newInstance(argumentTokens[0], argumentTokens[1]);										
				}
				
				collection.add(permission);
			}
			
			// The static collection is replaced only after the whole file has parsed.
			permissions = collection;
			
			loaded = true;
		}
		catch(Exception ex)
		{
			throw new NdWrappedRuntimeException(ex);
		}
		finally
		{
		    NdIOUtil.closeSafely(reader);	
		}
	}
	
	private String expandProperties(String arg)
	{
		if (arg != null && arg.contains("${"))
		{
			// Only the first "${...}" is expanded: "${user.home}/rules" looks up user.home. If the
			// property has no value, replace throws NullPointerException.
			String property = arg.substring(arg.indexOf("{")+1, arg.indexOf("}"));
			String value = NdSystemProperties.getSystemProperty(property);
			arg = arg.replace("${" + property + "}", value);
		}
		
		return arg;
		
	}

}
