package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdExternalJavaType;
import com.quarilix.objects.java.NdJavaTypes;
import com.quarilix.objects.java.NdPrimitiveJavaTypeDescriptor;
import com.quarilix.objects.java5.NdExternalJavaGenericType;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Thrown to indicate that two method implementations are inconsistent due to the restriction laws of a selected host platform binding.
 */
public class NdInconsistentMethodSignatureException extends Exception {

    private NdExternalClass implementationClass;
    private NdExternalMethod firstMethod;
    private NdExternalMethod secondMethod;
    
    /**
     * Used to accept a non-generic Object return that is overridden by a generic return type.
     */
    private static final Class OBJECT_CLASS = Object.class;
    
    private void initFields(final NdExternalClass implementationClass, final NdExternalMethod firstMethod, final NdExternalMethod secondMethod) {
        this.implementationClass = implementationClass;
        this.firstMethod = firstMethod;
        this.secondMethod = secondMethod;
    }
    
    /**
     * Any descriptor that is not a non-primitive Java type is treated as inconsistent.
     * Assignability is tested on the Java classes, and generic types must carry equal generic
     * info.
     */
    private static boolean isReturnTypeInconsistentForMethods(final NdExternalMethod overridemember, final NdExternalMethod basemember) {
        
        boolean result;
        final NdExternalTypeDescriptor overridereturntype = overridemember.getReturnType();
        // A primitive Java return type that differs from the base is always inconsistent here. The
        // primitive test further down can therefore never be reached as true.
        if (overridereturntype instanceof NdPrimitiveJavaTypeDescriptor) {
            result = true;
        } else {
            
            if (overridereturntype instanceof NdExternalJavaType) {
                
                final NdExternalTypeDescriptor basereturntype = basemember.getReturnType();
                if (basereturntype instanceof NdExternalJavaType) {
                    
                    if (overridereturntype instanceof NdPrimitiveJavaTypeDescriptor) {
                        
                        result = true;
                        
                    } else {
                        
                        // The variable named baseclass holds the first argument's class and
                        // derivedclass the second's, matching the argument order of
                        // isClassAssignableFrom.
                        final Class baseclass = ((NdExternalJavaType)overridereturntype).getJavaClass();
                        final Class derivedclass = ((NdExternalJavaType)basereturntype).getJavaClass();
                        
                        if (NdDotNETLib.isClassAssignableFrom(baseclass, derivedclass)) {
                            
                            //Check generic class parameters where this applies...
                            if (overridereturntype instanceof NdExternalJavaGenericType && basereturntype instanceof NdExternalJavaGenericType) {
                                
                                final NdExternalJavaGenericType overridergentype = (NdExternalJavaGenericType)overridereturntype;
                                final NdExternalJavaGenericType basergentype = (NdExternalJavaGenericType)basereturntype;
                                
                                //Differing generic type info makes the return types inconsistent...
                                if (overridergentype.getGenericTypeInfo().equals(basergentype.getGenericTypeInfo())) {                                
                                    result = false;
                                } else {
                                    result = true;
                                }
                                
                            } else {
                                
                                // Only the second-argument type is generic, so the combination
                                // counts as inconsistent.
                                if (overridereturntype instanceof NdExternalJavaGenericType) {
                                    result = true;
                                } else if (basereturntype instanceof NdExternalJavaGenericType) {
                                    
                                    // Only the other side is generic. This is consistent only when
                                    // the first argument's class is exactly Object.
                                    final Class rootbaseclass = ((NdExternalJavaType)overridereturntype).getJavaClass();
                                    if (rootbaseclass.equals(OBJECT_CLASS)) {
                                        result = false;
                                    } else {
                                        result = true;
                                    }
                                    
                                } else {
                                    result = false;
                                }
                            }                            
                        } else {
                            result = true;
                        }
                    }
                    
                } else {
                    result = true;
                }
                
            } else {
                result = true;
            }
            
        }
        
        return result;
    }
    
    /**
     * Primitives, boxed primitives and String on either side never allow a differing return type;
     * only assignable reference types pass.
     */
    private static boolean isReturnTypeInconsistentForClasses(final Class baseclass, final Class overrideclass) {
        boolean result;
        if (NdJavaTypes.isJavaPrimitiveType(baseclass) || NdJavaTypes.isBoxedJavaPrimitiveType(baseclass) || NdJavaTypes.JAVA_STRING_CLASS.equals(baseclass)) {
            result = true;
        } else if (NdJavaTypes.isJavaPrimitiveType(overrideclass) || NdJavaTypes.isBoxedJavaPrimitiveType(overrideclass) || NdJavaTypes.JAVA_STRING_CLASS.equals(overrideclass)) {
            result = true;
        } else {
            if (NdDotNETLib.isClassAssignableFrom(baseclass, overrideclass)) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;    
    }
    
    /**
     * Determines whether two methods have incompatible or inconsistent return types to be overriden as per the restriction laws of the selected host platform binding.<br/>
     * Override consistency is tested by examining the return types.  
     * If the two return types are equal then there is no inconsistency (false result).
     * If the two declarng classes are the same but the return types are distinct then there is inconsistency (true result).
     * If one declaring class is assignable from the other, the return types of the two methods are compared.
     * If neither declaring class is assignable from the other, there is a return type inconsitency.
     * @param basemember base member declared by the overriding method member.
     * @param overridemember method member being declared to override the base member.
     * @return true if the two methods are inconsistent as described; false, otherwise. 
     */
    public static boolean areReturnTypesInconsistent(final NdExternalMethod basemember, final NdExternalMethod overridemember) {
        
        boolean result;
        final NdExternalTypeDescriptor basereturntype = basemember.getReturnType();
        final NdExternalTypeDescriptor overridereturntype = overridemember.getReturnType();
        // Equal return type descriptors are always consistent, whatever the declaring classes are.
        if (!basereturntype.equals(overridereturntype)) {
            
            final NdExternalClass baseclass = basemember.getDeclaringClass();                                 
            final NdExternalClass derivedclass = overridemember.getDeclaringClass();
            
            // The same class declaring two different return types is always a conflict.
            if (baseclass.equals(derivedclass)) {
                
                //Inconsistent return types...
                result = true;
                
            } else if (baseclass.isAssignableFrom(derivedclass)) {
                
                // The arguments are passed as (base, override) into parameters named
                // (overridemember, basemember); the helper relies on this positional order.
                result = isReturnTypeInconsistentForMethods(basemember, overridemember);
                
            } else if (derivedclass.isAssignableFrom(baseclass)) {
                
                //Compare by swapping base and override
                result = isReturnTypeInconsistentForMethods(overridemember, basemember);
                
            } else {
                
                //Inconsistent return types...
                result = true;
            }
        } else {
            
            //Identical return types...
            result = false;
        }
        
        return result;
    }
    
    /**
     * Determines whether two overriding method implementations have incompatible or inconsistent return types as per the restriction laws of the selected host platform binding.<br/>
     * Override consistency is tested by examining the return types.  
     * If the two return types are equal then there is no inconsistency (false result).
     * If the two declarng classes are the same but the return types are distinct then there is inconsistency (true result).
     * If one class is assignable from the other, the return types are compared.
     * If neither class is assignable from the other, there is a return type inconsitency.
     * @param baseclass class declaring the base method implementation.
     * @param basereturntype the base declared (ovet-riden) return type.
     * @param overridingclass the class declaring the overriding method implementation. 
     * @param overridereturntype the over-riding return type.
     * @return true if the two methods are inconsistent as described; false, otherwise. 
     */
    public static boolean areReturnTypesInconsistent(final Class baseclass, final Class basereturntype, final Class overridingclass, final Class overridereturntype) {
        
        boolean result;
        // Equal return classes are always consistent, checked before looking at the declaring
        // classes.
        if (!basereturntype.equals(overridereturntype)) {
            
            if (baseclass.equals(overridingclass)) {
                
                //Inconsistent return types...
                result = true;
                
            } else if (baseclass.isAssignableFrom(overridingclass)) {
                
                result = isReturnTypeInconsistentForClasses(basereturntype, overridereturntype);
                
            } else if (overridingclass.isAssignableFrom(baseclass)) {
                
                //Compare by swapping base and override
                result = isReturnTypeInconsistentForClasses(overridereturntype, basereturntype);
                
            } else {
                
                //Inconsistent return types...
                result = true;
            }
        } else {
            
            //Identical return types...
            result = false;
        }
        
        return result;
    }    
    
    /**
     * Determines whether two methods have an inconsistent implementation as per the restriction laws of the selected host platform binding.<br/>
     * Create:
     * <br/>
     * Create two <code>NdExternalMethodSignatureDescriptor</code> descriptors describing the method signatures and use <b>equals</b> method to test if the signatures are equal.
     * Next, two methods are inconsistent, if either of the two methods are static and the other is not or<br/>
     * if their return types are not compatible.<br/>
     * If both of the methods are static, there is no further check required.<br/>
     * Now, the host platform binding is used to obtain the signature descriptor of the first method and the second method.
     * If these signature are not equal the two host platform suppported methods are clearly inconsistent.
     * @param firstmethod the first method.
     * @param secondmethod the second method.
     * @return true if the two methods are inconsistent as described; false, otherwise.  
     */
    public static boolean areInconsistent(final NdExternalMethod firstmethod, final NdExternalMethod secondmethod) {
        
        // Starts false, so methods whose name or parameter types differ are never reported
        // inconsistent.
        boolean result = false;
        
        //Check if the method signatures are equal as a start condition test...
        final NdExternalMethodSignatureDescriptor firstsig = NdExternalMethodSignatureDescriptor.createDescriptor(firstmethod);
        final NdExternalMethodSignatureDescriptor secondsig = NdExternalMethodSignatureDescriptor.createDescriptor(secondmethod);
        // Overloads with different parameter lists are separate methods, not conflicts, so only
        // matching signatures are checked further.
        boolean sigok = firstsig.equals(secondsig);
        if (sigok) {
            
            final boolean isfirststatic = firstmethod.isStatic();
            final boolean isecondstatic = secondmethod.isStatic();
            
            // A static and an instance method with the same signature always conflict.
            if (isfirststatic && !isecondstatic || !isfirststatic && isecondstatic) {
                
                //If either of the methods are static and the other is not then the methods are inconsistent...
                result = true;
                
            } else {
                
                //If either of the methods return types are not of the same descriptor type, then they differ...
                boolean returnsok = firstmethod.getReturnType().equals(secondmethod.getReturnType());
                if (!returnsok) {
                    // Only differing return types reach the override rules; static status has
                    // already been checked.
                    result = areReturnTypesInconsistent(firstmethod, secondmethod);
                } else if (isfirststatic && isecondstatic) {
                    
                    //Static methods need no native signature comparison...
                    result = false;
                    
                } else {
                    
                    //Check if the native signature descriptors are equal; if they are not clearly they are inconsistent...
                    NdExternalMethod currentmethod = null;
                    try {
                        // currentmethod tracks which binding lookup is in progress, so a failure
                        // names the right method.
                        currentmethod = firstmethod; 
                        final Object firstnativemethod = firstmethod.getRuntimeBinding().getNativeSignatureDescriptor();
                        currentmethod = secondmethod;
                        // Two instance methods with matching signatures and return types still
                        // conflict when their host native signatures differ.
                        sigok = firstnativemethod.equals(secondmethod.getRuntimeBinding().getNativeSignatureDescriptor());
                        if (!sigok) {
                            result = true;
                        }
                    }
                    catch (NdObjectModelNotBoundException onbex) {
                        throw new NdWrappedRuntimeException(NdStrings.formatWith2("NoRuntimeBindingForClassMethod", currentmethod.getName(), currentmethod.getDeclaringClass().getName()), onbex);
                    }                
                }
            }
        }
        return result;
    }
    
    /**
     * Constructs an instance of an inconsistent method signature exception for the implementing class and the two methods which are inconsistent. 
     * @param implementingclass the class implmenting the inconsistent methods. 
     * @param method1 implemented method representing the first inconsistent method declaration.
     * @param method2 implemented method representing the alternate inconsistent method declaration.
     */
    public NdInconsistentMethodSignatureException(final NdExternalClass implementingclass, final NdExternalMethod method1, final NdExternalMethod method2) {
        super();
        // The fields are only read by getMessage and the getters. getMessage dereferences all
        // three, so none may be null.
        initFields(implementingclass, method1, method2);
    }
    
    /**
     * Constructs an instance of an inconsistent method signature exception for the implementing class and the two methods which are inconsistent. 
     * @param implementingclass the class implmenting the inconsistent methods. 
     * @param method1 implemented method representing the first inconsistent method declaration.
     * @param method2 implemented method representing the alternate inconsistent method declaration.
     * @param message detail message pertaining to this exception.
     */
    public NdInconsistentMethodSignatureException(final NdExternalClass implementingclass, final NdExternalMethod method1, final NdExternalMethod method2, final String message) {
        super(message);
        initFields(implementingclass, method1, method2);
    }
    
    /**
     * Returns the message to identifying this inconsistent method signature exception.
     * @return string that identifies this inconsistent method signature exception.
     * @see java.lang.Throwable#getMessage()
     */
    public String getMessage() {
        
        final StringBuffer result = new StringBuffer();
        final String detailmessage = super.getMessage();
        // A non-empty detail message goes first on its own line, ahead of the generated
        // description.
        if (detailmessage!=null && detailmessage.length()>0) {
            result.append(detailmessage);
            result.append("\n");
        }
        Object[] elements = {firstMethod.getName(),
                                       NdExternalClassBase.describeClassKind(implementationClass),
                                       implementationClass.getName(),
                                       NdExternalClassBase.describeClassKind(firstMethod.getDeclaringClass()),
                                       firstMethod.getDeclaringClass().getName(),
                                       NdExternalClassBase.describeClassKind(secondMethod.getDeclaringClass()),
                                       secondMethod.getDeclaringClass().getName()};        
        // The argument order must match the placeholders in the "InconsistentMethods" resource
        // text.
        result.append(NdStrings.formatWithArray("InconsistentMethods", elements));

        //Check return types
        if (!firstMethod.getReturnType().equals(secondMethod.getReturnType())) {
            final String returntypemessage = NdStrings.getString("InconsistentMethodReturnTypes");
            result.append("\n");
            result.append(returntypemessage);
        }
        
        //Check static qualifier consistency
        if (firstMethod.isStatic()!=secondMethod.isStatic()) {
            final String staticmessage = NdStrings.getString("InconsistentMethodStaticQualifier");
            result.append("\n");
            result.append(staticmessage);
        }
        
        // The native signature comparison is repeated here, so getMessage can throw a wrapped
        // runtime exception when a binding is missing.
        if (!firstMethod.isStatic() && !secondMethod.isStatic()) {
            NdExternalMethod currentmethod = null;
            try {
                currentmethod = firstMethod; 
                final Object firstnativemethod = firstMethod.getRuntimeBinding().getNativeSignatureDescriptor();
                currentmethod = secondMethod;
                final boolean runtimesignatureok = firstnativemethod.equals(secondMethod.getRuntimeBinding().getNativeSignatureDescriptor());        
                if (!runtimesignatureok) {
                    final String signaturemsg = NdStrings.getString("InconsistentMethodNativeImplementations");
                    result.append("\n");
                    result.append(signaturemsg);
                }
            }
            catch (NdObjectModelNotBoundException onbex) {
                throw new NdWrappedRuntimeException(NdStrings.formatWith2("NoRuntimeBindingForClassMethod", currentmethod.getName(), currentmethod.getDeclaringClass().getName()), onbex);
            }
        }
        
        return result.toString();
    }
    
    /**
     * Returns the class implementing the two inconsistent methods.
     * @return class implementing the inconsistent methods.
     */
    public NdExternalClass getImplementationClass() {
        return implementationClass;
    }
    
    /**
     * Returns the first inconsistent method implementation.
     * @return first inconsistent method.
     */
    public NdExternalMethod getMethod1() {
        return firstMethod;
    }
    
    /**
     * Returns the second inconsistent method implementation.
     * @return second inconsistent method.
     */
    public NdExternalMethod getMethod2() {
        return secondMethod;
    }
    
}
