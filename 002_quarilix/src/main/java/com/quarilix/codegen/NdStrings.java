/*
 * Looks up message texts by id and formats them with zero to four arguments or with an array.
 * Every call goes to one NdStringsLoader, which is created when the class is initialised and keyed
 * on the NdStrings class.
 */
package com.quarilix.codegen;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    /**
     * Created once during static initialisation. The class object is resolved by name and cached
     * in stringsClass.
     */
    static private NdStringsLoader loader
        = new NdStringsLoader(NdStrings.stringsClass==null?(stringsClass=classForName("com.quarilix.codegen.NdStrings")):NdStrings.stringsClass);

    static String getString(String id) {
        return loader.get(id);
    }
    
    static String formatWithArray(String format, Object[] arguments) {
        return loader.format(format, arguments);
    }

     /**
      * The first parameter is a message id that the loader resolves, not literal format text. The
      * other format helpers pass their arguments the same way.
      */
     static String formatOne(String format, Object argument1) {
        return loader.format(format, argument1);
    }
    
     static String formatTwo(String format, Object argument1, Object argument2) {
        return loader.format(format, argument1, argument2);
    }
    
     static String formatThree(String format, Object argument1, Object argument2, Object argument3) {
        return loader.format(format, argument1, argument2, argument3);
    }
    
     static String formatFour(String format, Object argument1, Object argument2,
                             Object argument3, Object argument4) {
        return loader.format(format, argument1, argument2, argument3, argument4);
    }
    
    /**
     * A missing class is turned into a NoClassDefFoundError, so the static initialiser fails
     * instead of handling a checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    //----------------------------------------------------------------------------
    // CLASS CONSTANTS
    //----------------------------------------------------------------------------
    static Class stringsClass;          
}
