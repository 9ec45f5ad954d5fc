/*
 * Builds an NdScmConfig from an XML resource string. load parses the string into a dynamic-object
 * model. createConfig then picks the first object whose class name ends in "ScmConfig" and passes
 * it to the inherited create, set up with the class prefixes and tables declared at the end.
 * createConfig changes the loader's allow-unused-values setting just before create, and load is
 * synchronized. Parse, reflection and runtime failures are all rethrown wrapped in NdScmException.
 */
package com.quarilix.scm.config;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public class NdScmConfigLoader extends NdDynObjConfigLoader
{
	protected NdScmConfigLoader()
	{
		super();
		// Registers the class prefixes and tag tables before any load, because create depends on
		// them to map tags to classes.
		setClassSearchPrefixes( classSearchPrefixes,
			                    tagToClassNameTable, noCompatReadResourceClasses);
		// This value is overwritten by createConfig whenever a config object is found.
		setAllowUnusedValues(true);
	}

    /**
     * Each call returns a new loader. The constructor is protected, so outside the package this is
     * the way to obtain one.
     */
    public static NdScmConfigLoader getScmConfigLoader()
    {
        return new NdScmConfigLoader();
    }

    public synchronized NdScmConfig load( String resourceString ) throws NdScmException
    {
        NdDynObjModel dynObjModel = null;

        try
        {
            dynObjModel = NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(resourceString);
            return createConfig( dynObjModel );
        }
        catch ( NdDynObjModelXMLException e )
        {
            throw new NdScmException( e );
        }
        catch ( RuntimeException e )
        {
            // Runtime failures raised while building the model or creating objects are wrapped as
            // well, so callers see only NdScmException.
            throw new NdScmException( e );
        }
    }

	private NdScmConfig createConfig( NdDynObjModel model ) throws NdScmException
	{
		NdScmConfig scmConfig = null;
		try
		{
			NdDynObjObject[] objects = model.getDynObjObjects();
			for( int i = 0; i < objects.length; ++i )
			{
				// Matches on the class name suffix, so "com.quarilix.scm.config.NdScmConfig"
				// qualifies. Only the first match is used, because of the break.
				if( objects[i].getDynObjClass().getName().endsWith("ScmConfig") )
				{
					boolean unused = false;
					//
					// Unused values are only allowed when the
					// configuration explicitly enables them.
					//
					if ( objects[i].getDynObjClass().lookupProperty( "AllowUnusedValues" ) != null )
					{
						Object propValue = getPrimitivePropertyValue( objects[i], "AllowUnusedValues" );

						if ( propValue instanceof String )
						{
							// Boolean(String) is true only for "true" in any letter case, so
							// "TRUE" gives true and "yes" gives false.
							unused = new Boolean((String)propValue).booleanValue();
						}
						else if ( propValue instanceof Boolean )
						{
							unused = ((Boolean)propValue).booleanValue();
						}
					}

					// If the property is absent or has another type, false is applied, overriding
					// the constructor's true.
					setAllowUnusedValues( unused );

					scmConfig = (NdScmConfig)create( objects[i] );
					break;
				}
			}
		}
		catch ( InvocationTargetException e )
		{
			throw new NdScmException( e );
		}
		catch ( IllegalAccessException e )
		{
			throw new NdScmException( e );
		}
		catch ( InstantiationException e )
		{
			throw new NdScmException( e );
		}
		catch ( IntrospectionException e )
		{
			throw new NdScmException( e );
		}
		catch ( ClassNotFoundException e )
		{
			throw new NdScmException( e );
		}

		// Returns null when no object qualifies.
		return scmConfig;
	}

	////////////////////////////////////////////////////////////////////////
	//
	// Static members.
	//

	private static final String[] classSearchPrefixes =
    { "com.quarilix.scm.config.Nd",  "com.quarilix.scm.config.NdScmCmd" };

	/**
	 * Rows pair a fully qualified class with one or more short names. NdScmCmdOption has two:
	 * "ScmCmdOption" and "Option".
	 */
	private static final Hashtable tagToClassNameTable =
		createTagToClassNameTable
    ( new String[][] {
		{ "com.quarilix.scm.config.NdScmCmdOption",
          "ScmCmdOption","Option" },
        { "com.quarilix.scm.config.NdScmConfig",
          "ScmConfig"},
		{ "com.quarilix.scm.config.NdScmCommand",
          "ScmCommand" }
	} );

	private static final Hashtable noCompatReadResourceClasses =
		createClassHasNoCompatReadResourceMethodTable
    ( new String[] {
		"com.quarilix.scm.NdScmCommandExecution",
		"com.quarilix.scm.config.NdScmCmdOption",
		"com.quarilix.scm.config.NdScmConfig",
		"com.quarilix.scm.config.NdScmCommand"
	} );
}
