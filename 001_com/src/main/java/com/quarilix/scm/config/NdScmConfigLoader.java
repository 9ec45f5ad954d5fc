package com.quarilix.scm.config;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public class NdScmConfigLoader extends NdDynObjConfigLoader  {

    /**
     * Search prefixes used to turn a short element name into a class name in this package.
     */
    private final static String[] classNamePrefixes = {
        "com.quarilix.scm.config.Nd",
        "com.quarilix.scm.config.NdScmCmd"
    };


    /**
     * Maps XML tags to classes; both "ScmCmdOption" and "Option" load NdScmCmdOption.
     */
    private final static Hashtable tagToClassNameTable2 = createTagToClassNameTable (
            new String[][] {
                {"com.quarilix.scm.config.NdScmCmdOption", "ScmCmdOption", "Option"},
                {"com.quarilix.scm.config.NdScmConfig", "ScmConfig"},
                {"com.quarilix.scm.config.NdScmCommand", "ScmCommand"},
            }
            );


    /**
     * Classes listed here are loaded without a compatibility resource-read method.
     */
    private final static Hashtable noCompatReadResourceTable = createClassHasNoCompatReadResourceMethodTable (
            new String[] {
                "com.quarilix.scm.NdScmCommandExecution",
                "com.quarilix.scm.config.NdScmCmdOption",
                "com.quarilix.scm.config.NdScmConfig",
                "com.quarilix.scm.config.NdScmCommand"
            }
            );


    protected NdScmConfigLoader () {
        // The tables must be registered before any load, since create resolves classes through
        // them.
        setClassSearchPrefixes (classNamePrefixes, tagToClassNameTable2, noCompatReadResourceTable);

        // ALLOW_UNUSED_VALUES_PROPERTY_NAME
        setAllowUnusedValues (true);
    }




    /**
     * Factory for new loader objects.
     */
    public static NdScmConfigLoader getScmConfigLoader () {
        return new NdScmConfigLoader ();
    }


    /**
     * This method uses the XML dynamic object model package to load a SCM
     * configuration from the specified XML and instantiate objects accordingly.
     *
     * @param xmlFileValue     The XML from which the configuration is loaded.
     *
     * @exception NdScmException
     *                              There is a formatting, loading, or
     *                              construction problem preventing
     *                              this from completing successfully.
     */
    public synchronized NdScmConfig load (String xmlFileValue)
    throws NdScmException {

        NdDynObjModel model = null;

        // RuntimeExceptions are wrapped too, so callers see only NdScmException.
        try {
            // The string names the XML file or URL and is passed directly to the XML factory.
            model = NdDynObjModelXMLFactory.getDefaultFactory ().newDynObjectModelFromXML (xmlFileValue);

            return createConfigFromModel (model);
        }
        catch (NdDynObjModelXMLException ex) {
            throw new NdScmException (ex);
        }
        catch (RuntimeException ex) {
            throw new NdScmException (ex);
        }
    }


    /**
     * This private method takes the NdDynObjectModel that was read from an XML file
     * and instantiates the supplied objects.
     *
     * @param model                  Specifies the loaded model.
     *
     * @return                       Returns NdScmConfig constructed.
     *
     * @exception NdScmException
     *                               There is a problem constructing the item graph.
     */
    private NdScmConfig createConfigFromModel (NdDynObjModel model)
    throws NdScmException {
        NdScmConfig nextScmConfig = null;

        try {
            NdDynObjObject[] nextDynObjObjects = model.getDynObjObjects ();

            for (int i = 0; i < nextDynObjObjects.length; i++) {
                // Only the first object whose class name ends in "ScmConfig" is built, and any
                // later objects are ignored; with none, null is returned.
                if (nextDynObjObjects[i].getDynObjClass ().getName ().endsWith ("ScmConfig")) {
                    // Unused values are rejected by default and allowed only if the config sets
                    // the property to true.
                    boolean allowUnusedValues = false;

                    // Unused values are allowed only when the configuration itself turns the property on.
                    if (nextDynObjObjects[i].getDynObjClass ().lookupProperty (NdScmConfig.ALLOW_UNUSED_VALUES_PROPERTY_NAME) != null) {
                        Object allowUnusedValuesValue = getPrimitivePropertyValue (nextDynObjObjects[i], NdScmConfig.ALLOW_UNUSED_VALUES_PROPERTY_NAME);

                        if (allowUnusedValuesValue instanceof String) {
                            // Any string other than a case-insensitive "true" gives false; values
                            // of other types leave the flag false.
                            allowUnusedValues = Boolean.valueOf ((String)allowUnusedValuesValue).booleanValue ();
                        }
                        else if (allowUnusedValuesValue instanceof Boolean) {
                            allowUnusedValues = ((Boolean)allowUnusedValuesValue).booleanValue ();
                        }
                    }

                    // Must be set before create, because the flag applies to this loader while the
                    // object graph is built.
                    setAllowUnusedValues (allowUnusedValues);

                    nextScmConfig = (NdScmConfig)create (nextDynObjObjects[i]);
                    // Each command reads its quoting rules from the configuration that holds it.
                    NdScmCommand[] commands = nextScmConfig.getScmCommand ();
                    for (int c = 0; commands != null && c < commands.length; c++) {
                        if (commands[c] != null) {
                            commands[c].setParentConfig (nextScmConfig);
                        }
                    }
                    break;
                }
            }
        }
        catch (InvocationTargetException ex) {
            throw new NdScmException (ex);
        }
        catch (IllegalAccessException ex) {
            throw new NdScmException (ex);
        }
        catch (InstantiationException ex) {
            throw new NdScmException (ex);
        }
        catch (IntrospectionException ex) {
            throw new NdScmException (ex);
        }
        catch (ClassNotFoundException ex) {
            throw new NdScmException (ex);
        }

        return nextScmConfig;
    }



}
