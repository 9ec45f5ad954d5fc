package com.quarilix.objects.com.ms;

import com.quarilix.objects.com.ComSupport;
import com.quarilix.objects.com.NdCOMSupportException;
import com.ms.com.ComLib;
import com.ms.com.IUnknown;
import com.ms.com.Variant;
import com.ms.com._Guid;
import com.ms.win32.Ole32;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Static helpers for COM variants, type codes, locale identifiers, GUID serialization and COM
 * object creation; the optional platform classes are located reflectively and their absence leaves
 * the related methods degraded.
 */
public class VariantUtil {
    
    /**
     * Contains the string name of the empty classification.
     */
    private static final String EMPTY_NAME = "Empty";

    /**
     * Contains the string name of the null classification.
     */
    private static final String NULL_NAME = "Null";
    
    /**
     * Contains the string name of the 16-bit signed integer classification.
     */
    private static final String SHORT_NAME = "Short";

    /**
     * Contains the string name of the 32-bit signed integer classification.
     */
    private static final String INTEGER_NAME = "Integer";
    
    /**
     * Contains the string name of the single-precision floating-point classification.
     */
    private static final String FLOAT_NAME = "Float";
    
    /**
     * Contains the string name of the double-precision floating-point classification.
     */
    private static final String DOUBLE_NAME = "Double";

    /**
     * Contains the string name of the currency classification.
     */
    private static final String CURRENCY_NAME = "Currency";

    /**
     * Contains the string name of the date classification.
     */
    private static final String DATE_NAME = "Date";

    /**
     * Contains the string name of the string classification.
     */
    private static final String STRING_NAME = "String";

    /**
     * Contains the string name of the object classification.
     */
    private static final String OBJECT_NAME = "Object";

    /**
     * Contains the string name of the error classification.
     */
    private static final String ERROR_NAME = "Error";

    /**
     * Contains the string name of the boolean classification.
     */
    private static final String BOOLEAN_NAME = "Boolean";  
    
    /**
     * Contains the string name of the variant classification.
     */
    private static final String VARIANT_NAME = "Variant";
    
    /**
     * Contains the string name of the iUnknown classification.
     */
    private static final String IUNKNOWN_NAME = "IUnknown";
    
    /**
     * Contains the string name of the unsigned 8-bit integer classification.
     */
    private static final String BYTE_NAME = "Byte";

    /**
     * Contains the string name of the void classification.
     */
    private static final String VOID_NAME = "Void";

    /**
     * Suffix marking a pointer type name.
     */
    private static final String POINTER_SUFFIX = "*";

    /**
     * Suffix marking an array type name.
     */
    private static final String ARRAY_SUFFIX = "[]";

    /**
     * Contains the type codes hashtable.
     */
    private static Hashtable TYPE_CODES = null;

    // Primary language and sublanguage identifiers of a locale identifier

    private static final int NEUTRAL_LANG_ID        = 0x00;
    /**
     * The low 10 bits of a language identifier hold the primary language and the upper bits hold
     * the sublanguage, so 0x0409 splits into primary 0x09 and sublanguage 0x01.
     */
    private static final int ENGLISH_LANG_ID        = 0x09;
    private static final int NEUTRAL_SUBLANG_ID         = 0x00;
    private static final int DEFAULT_SUBLANG_ID         = 0x01;
    private static final int SYSTEM_DEFAULT_SUBLANG_ID  = 0x02;

    /**
     * Masks the low 10 bits; for 0x0809 this gives 0x09.
     */
    private static int getPrimaryLanguageId(int langId) {
        return langId & 0x03ff;
    }

    /**
     * Shifts out the 10 primary-language bits; for 0x0809 this gives 0x02.
     */
    private static int getSubLanguageId(int langId) {
        return langId >> 10;
    }
    
    private static Method getLocaleFromLcidMethod;
    
    static Class localeClass;
    
    static {
        
        // The extended locale class is tried first; when it cannot be loaded, java.util.Locale is
        // used as the lookup target instead.
        Class tempClass = null;
        
        try {
            tempClass = Class.forName("com.ms.util.LocaleX");
        } 
        catch (ClassNotFoundException e) {
        }
        catch (SecurityException e) {
        }
        
        // The cached localeClass is filled on first use, so later lookups of the same class skip
        // Class.forName.
        Class localeClazz = (tempClass != null ? tempClass :
                                                 (localeClass != null ? localeClass : (localeClass = classForName("java.util.Locale"))));
            
        try {
            // When the chosen class has no static getLocaleFromLCID(int), the method stays null
            // and getLocaleName falls back to a hex string.
            getLocaleFromLcidMethod = localeClazz.getMethod("getLocaleFromLCID",
                                                            new Class[] {int.class});
        }
        catch (NoSuchMethodException e) {
            getLocaleFromLcidMethod = null;
        }
        catch (SecurityException e) {
            getLocaleFromLcidMethod = null;
        }
        
        /**
         * Build the COM type code hashtable.
         */
        TYPE_CODES = new Hashtable(16);
        // These codes must match the cases in getTypeName; parseTypeName and getTypeName are
        // inverses only while both tables agree.
        TYPE_CODES.put(EMPTY_NAME, new Short((short) 0));
        TYPE_CODES.put(NULL_NAME, new Short((short) 1));
        TYPE_CODES.put(SHORT_NAME, new Short((short) 2));
        TYPE_CODES.put(INTEGER_NAME, new Short((short) 3));
        TYPE_CODES.put(FLOAT_NAME, new Short((short) 4));
        TYPE_CODES.put(DOUBLE_NAME, new Short((short) 5));
        TYPE_CODES.put(CURRENCY_NAME, new Short((short) 6));
        TYPE_CODES.put(DATE_NAME, new Short((short) 7));
        TYPE_CODES.put(STRING_NAME, new Short((short) 8));
        TYPE_CODES.put(OBJECT_NAME, new Short((short) 9));
        TYPE_CODES.put(ERROR_NAME, new Short((short) 10));
        TYPE_CODES.put(BOOLEAN_NAME, new Short((short) 11));
        TYPE_CODES.put(VARIANT_NAME, new Short((short) 12));
        TYPE_CODES.put(IUNKNOWN_NAME, new Short((short) 13));
        // Codes 14 to 16 and 18 to 23 have no name, so getTypeName rejects them and parseTypeName
        // never produces them.
        TYPE_CODES.put(BYTE_NAME, new Short((short) 17));
        TYPE_CODES.put(VOID_NAME, new Short((short) 24));
    }
    
    static Class stringClass;
    
    static Class iUnknownClass;

    private static Class licenseMgrClass;
    
    private static Method createWithLicMethod;
    
    static {
        
        // A missing LicenseMgr class leaves both licenseMgrClass and createWithLicMethod null;
        // createLicenseMgr then returns null and createWithLicense throws.
        try {
            licenseMgrClass = Class.forName("com.ms.com.LicenseMgr");
        }
        catch (ClassNotFoundException e) {
            licenseMgrClass = null;
        }
        
        if (licenseMgrClass != null) {
            
            try {
                // The parameter list must be (String, String, IUnknown, int) exactly, matching the
                // argument array built in createWithLicense.
                createWithLicMethod =
                    licenseMgrClass.getMethod("createWithLic", 
                                              new Class[] {(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))),
                                                           (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))),
                                                           (iUnknownClass != null ? iUnknownClass : (iUnknownClass = classForName("com.ms.com.IUnknown"))),
                                                           Integer.TYPE});
            }
            catch (NoSuchMethodException e) {
                createWithLicMethod = null;
            }
            catch (SecurityException e) {
                createWithLicMethod = null;
            }
        }
    }

    // Type code of the void type
    public static final short VT_VOID_CODE = 24;

    // Type code returned for unrecognized type names
    public static final short VT_UNKNOWN_CODE = 29;

    /**
     * Built with the no-argument constructor and shared by every caller.
     */
    public static final _Guid NULL_GUID = new _Guid();

    /**
     * The IUnknown interface identifier, passed to CoCreateInstance so that the new object is
     * returned as IUnknown.
     */
    public static final _Guid IUNKNOWN_IID = new _Guid("{00000000-0000-0000-C000-000000000046}");

    protected VariantUtil() {
    }

    /**
     * Write a potentially null guid to an output stream.
     *
     * @param out the output stream.
     *
     * @param guid the guid to write.
     */
    public static void writeGuid(ObjectOutputStream out, _Guid guid) throws IOException {

        // A null guid is written as a null byte array so that readGuid can return null for it.
        if (guid != null) {
            out.writeObject(guid.toByteArray());
        }
        else {
            out.writeObject((byte[]) null);
        }
    }

    /**
     * Read a potentially null guid from an input stream.
     *
     * @param in the input stream.
     *
     * @return the guid.
     */
    public static _Guid readGuid(ObjectInputStream in) throws OptionalDataException, IOException, ClassNotFoundException {
        _Guid guid = null;
        // Expects exactly one object, as written by writeGuid; a null array yields a null guid.
        byte[] guidBytes = (byte[]) in.readObject();

        if (guidBytes != null) {
            guid = new _Guid(guidBytes);
        }

        return guid;
    }
 
    /**
     * Get the type name associated with the given type code.
     *
     * @param codeIn the type code.
     * @return The type name.
     */
    public static String getTypeName(short codeIn)
    {
        String typeName = null;

        // Keeps only the low 12 bits so that the pointer (0x4000) and array (0x2000) flags are
        // ignored; for example 0x4003 maps to Integer.
        short code = (short) (codeIn & 0xfff);

        switch (code) {
            case 0: {
                typeName = EMPTY_NAME;
                break;
            }
            case 1: {
                typeName = NULL_NAME;
                break;
            }
            case 2: {
                typeName = SHORT_NAME;
                break;
            }
            case 3: {
                typeName = INTEGER_NAME;
                break;
            }
            case 4: {
                typeName = FLOAT_NAME;
                break;
            }
            case 5: {
                typeName = DOUBLE_NAME;
                break;
            }
            case 6: {
                typeName = CURRENCY_NAME;
                break;
            }
            case 7: {
                typeName = DATE_NAME;
                break;
            }
            case 8: {
                typeName = STRING_NAME;
                break;
            }
            case 9: {
                typeName = OBJECT_NAME;
                break;
            }
            case 10: {
                typeName = ERROR_NAME;
                break;
            }
            case 11: {
                typeName = BOOLEAN_NAME;
                break;
            }
            case 12: {
                typeName = VARIANT_NAME;
                break;
            }
            case 13: {
                typeName = IUNKNOWN_NAME;
                break;
            }
            case 17: {
                typeName = BYTE_NAME;
                break;
            }
            case 24: {
                typeName = VOID_NAME;
                break;
            }
            default: {
                // The message carries the original code including its modifier bits.
                throw new IllegalArgumentException(NdStrings.getMessage("UnknownVariantType", Short.toString(codeIn)));
            }
        }

        return typeName;
    }
    
    /**
     * Get the type name, with potential modifiers (pointer, array), associated with the given type code.
     *
     * @param code the type code.
     *
     * @return The type name with modifiers.
     */
    public static String getTypeNameWithModifiers(short code)
    {
        // Throws IllegalArgumentException for an unknown base type before any suffix is added.
        StringBuffer typeName = new StringBuffer(getTypeName(code));

        // Handle code with modifiers
        if ((code & 0x4000) == 0x4000) {
            typeName.append(POINTER_SUFFIX);
        }

        // Handle code with modifiers
        if ((code & 0x2000) == 0x2000) {
            // The pointer suffix always comes before the array suffix, so 0x6003 yields
            // "Integer*[]", a form parseTypeName accepts.
            typeName.append(ARRAY_SUFFIX);
        }

        return typeName.toString();
    }

    /**
     * Get the type code associated with the given type name.
     *
     * @param name the type name.
     *
     * @return The type code.
     */
    public static short parseTypeName(String name)
    {
        boolean pointerFound = false;

        // Check for a pointer
        int index = name.indexOf(POINTER_SUFFIX);
        // A suffix at position 0 has no base name before it, so it does not count as a modifier
        // and the whole name is looked up.
        if (index > 0) {
            pointerFound = true;
        }

        boolean arrayFound = false;

        // Check for an array
        int arrayIndex = name.indexOf(ARRAY_SUFFIX);
        if (arrayIndex > 0) {
            arrayFound = true;
        }

        // Without a pointer suffix, cut at the array suffix instead
        if (index == -1) {
            // Cutting at the earlier of the two suffixes matters only for the order "*[]"; for
            // "Integer[]*" the cut falls at "*", leaving "Integer[]", which is not in the table.
            index = arrayIndex;
        }

        // If a modifier was found, back up to the index and use that part of the name
        String typeName;
        if (index > 0) {
            typeName = name.substring(0, index);
        }
        else {
            typeName = name;
        }

        short code;

        // Attempt to look up the actual type code in the hashtable
        Short value = (Short) TYPE_CODES.get(typeName);

        // The type code was found
        if (value != null) {
            
            code = value.shortValue();

            // Handle code with modifiers
            if (pointerFound == true) {
                code |= 0x4000;
            }

            // Handle code with modifiers
            if (arrayFound == true) {
                code |= 0x2000;
            }
        }
        else {
            // Unknown names map to VT_UNKNOWN_CODE, and any modifiers on them are dropped.
            code = VT_UNKNOWN_CODE;
        }

        return code;
    }

    /**
     * Get the system default locale identifier.
     *
     * @return The system default locale identifier.
     */
    public static int getSystemDefaultLcid()
    {
        // Sublanguage 2 shifted into the upper bits with the neutral primary language: (2 << 10) |
        // 0 = 0x0800.
        return ((SYSTEM_DEFAULT_SUBLANG_ID << 10) | NEUTRAL_LANG_ID);
    }

    /**
     * Get the name of the locale associated with the given locale identifier.
     *
     * @param lcid the locale identifier.
     *
     * @return The locale name.
     */
    public static String getLocaleName(int lcid)
    {
        // Neutral sublanguage.
        if (getSubLanguageId(lcid) == NEUTRAL_SUBLANG_ID) {
            // English locale.
            if (getPrimaryLanguageId(lcid) == ENGLISH_LANG_ID) {
                // Reached for any identifier with a zero sublanguage, such as 0x0009.
                return NdStrings.getMessage("LocaleEnglish");
            }
            // Neutral locale.
            else {
                return NdStrings.getMessage("LocaleNeutral");
            }
        }
        // No primary language ID.
        else if (getPrimaryLanguageId(lcid) == NEUTRAL_LANG_ID) {
            // System Default locale.
            if (getSubLanguageId(lcid) == SYSTEM_DEFAULT_SUBLANG_ID) {
                // Matches the value from getSystemDefaultLcid, 0x0800.
                return NdStrings.getMessage("LocaleSystemDefault");
            }
            // Default locale.
            else if (getSubLanguageId(lcid) == DEFAULT_SUBLANG_ID) {
                return NdStrings.getMessage("LocaleDefault");
            }
        }

        // The name is not a well known name; get the locale name
        String lcidName = null;
        
        if (getLocaleFromLcidMethod != null) {
            try {
                // Invoked as a static method; a failing or unavailable lookup leaves lcidName null
                // so that the hex fallback applies.
                Object value = getLocaleFromLcidMethod.invoke(null, new Object[] {new Integer(lcid)});
                
                if (value != null) {
                    lcidName = ((Locale) value).getDisplayName();
                } 
            }
            catch (IllegalAccessException e) {
                lcidName = null;
            }
            catch (IllegalArgumentException e) {
                lcidName = null;
            }
            catch (InvocationTargetException e) {
                lcidName = null;
            }
        }
        
        // Build a hex string containing the locale identifier
        if (lcidName == null) {
            StringBuffer buffer = new StringBuffer("0x");
            // Produces, for example, "0x409" for 1033, with no zero padding.
            buffer.append(Integer.toHexString(lcid));
            lcidName = buffer.toString();
        }

        return lcidName;
    }
    
    /**
     * Returns false rather than failing when comObject does not implement IUnknown.
     */
    public static boolean supportsInterface(Object comObject, _Guid iid) {
        
        boolean success = false;
        
        // Calling ComLib.supportsInterface with an object that does not
        // implement IUnknown throws a ClassCastException.
        
        try {
            success = ComLib.supportsInterface(comObject, iid);
        }
        catch (ClassCastException e) {
            // Do nothing
        }
        
        return success;
    }

    /**
     * Creates a plain COM object outside any transaction context, with no aggregating outer
     * object.
     */
    static IUnknown createComInstance(_Guid classId) {
        // 21 = in-process, local and remote server contexts
        return Ole32.CoCreateInstance(classId, null, 21, 
                                      IUNKNOWN_IID);
    }
    
    /**
     * Create a COM object that implements IUnknown.
     *
     * @param classId the object classId.
     *
     * @return The new object.
     * 
     * @throws NdCOMSupportException.
     */
    public static IUnknown createComObject(_Guid classId) throws NdCOMSupportException {

        // If MTS is on and this thread has an object context, then use MTS
        // to create the object otherwise, just create a normal object
        
        boolean useMts = false;
        
        // Transactional creation is used only when support is enabled and the current thread has
        // an object context; otherwise an ordinary instance is created.
        if (ComSupport.isMtsEnabled()) {
            if (ComSupport.getMtsObjectContext() != null) {
                useMts = true;    
            }
        }
        
        // Create the object
        IUnknown comObject = null;
        
        if (useMts == true) {
            comObject = (IUnknown) ComSupport.createMtsObject(classId);
        }
        else {
            comObject = createComInstance(classId);
        }
        
        return comObject;
    }
    
    /**
     * Clone a variant, cloning indirectly when it holds a reference.
     *
     * @param variant the variant to clone, may be null.
     *
     * @return The cloned variant, or null if the given variant is null.
     */
    public static Variant cloneVariant(Variant variant) {
        
        Variant clonedVariant = null;
        
        if (variant != null) {
            // A by-reference variant (flag 0x4000) is cloned through cloneIndirect; other variants
            // use plain clone.
            if ((variant.getvt() & 0x4000) == 0x4000) {
                clonedVariant = variant.cloneIndirect();
            }
            else {
                clonedVariant = (Variant) ((Variant) variant).clone();
            }
        }
        
        return clonedVariant;
    }

    /**
     * Returns null, without an error, when the LicenseMgr class is unavailable.
     */
    public static Object createLicenseMgr() throws NdCOMSupportException {
        
        Object licenseMgr = null;
        
        if (licenseMgrClass != null) {
            try {
                licenseMgr = licenseMgrClass.newInstance();
            }
            catch (InstantiationException e) {
                throw new NdCOMSupportException(e);
            }
            catch (IllegalAccessException e) {
                throw new NdCOMSupportException(e);
            }
            catch (SecurityException e) {
                throw new NdCOMSupportException(e);
            }
        }
        
        return licenseMgr;
    }
    
    /**
     * Throws NdCOMSupportException when the license creation method was not found, and wraps any
     * reflective failure.
     */
    public static IUnknown createWithLicense(Object licenseMgr, String clsid, String strBlobOUT, IUnknown outer, int context) throws NdCOMSupportException {
        
        IUnknown instance = null;
        
        if (createWithLicMethod != null) {
            try {
                instance = (IUnknown) createWithLicMethod.invoke(licenseMgr, 
                                                                 new Object[] {clsid, strBlobOUT, outer, new Integer(context)});
            }
            catch (IllegalAccessException e) {
                throw new NdCOMSupportException(e);
            }
            catch (IllegalArgumentException e) {
                throw new NdCOMSupportException(e);
            }
            catch (InvocationTargetException e) {
                throw new NdCOMSupportException(e);
            }
            catch (SecurityException e) {
                throw new NdCOMSupportException(e);
            }
        }
        else {
            throw new NdCOMSupportException(NdStrings.getMessage("CreateWithLicenseNotSupported"));
        }
        
        return instance;
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, so a failure during static initialization
     * aborts class loading.
     */
    static Class classForName(String name) {
        
        try {
            return Class.forName(name);
        } 
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
