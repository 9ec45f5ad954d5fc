/*
 * Binds a CORBA interface to its generated helper class and calls the helper's static id and
 * narrow methods through reflection. The constructor resolves the helper and both methods once and
 * prepares the error messages. Later calls reuse them through NdCORBALib.invokeMethod. The
 * repository id is fetched when first needed and then cached, and isA passes it to a remote
 * object's _is_a.
 */
package com.quarilix.objects.corba;

import com.quarilix.objects.java2.NdJava2SupportException;
import com.quarilix.objects.java2.Java2Lib;

import java.lang.reflect.Method;

public class NdCORBAInterfaceHelper {
    private Class interfaceClass;
    private Class helperClass;
    private Method idMethod;
    private Method narrowMethod;
    private String repositoryId;
    private String idErrorMessage;
    private String narrowErrorMessage;
    private String isAErrorMessage;

    /**
     * Throws IllegalArgumentException for classes that are not subtypes of the CORBA object type.
     * Any failure to load the helper or to find id() or narrow(org.omg.CORBA.Object) becomes an
     * NdCORBAException whose message names the helper class.
     */
    public NdCORBAInterfaceHelper(Class interfaceClass) throws NdCORBAException {
        if (!NdCORBALib.isCorbaInterface(interfaceClass)) {
            throw new IllegalArgumentException(NdStrings.formatWithOne("ClassNotCORBAInterface", interfaceClass.getName()));
        }
        this.interfaceClass = interfaceClass;
        String interfaceClassName = this.interfaceClass.getName();
        // The generated CORBA helper class is named after the interface with a "Helper" suffix
        String helperClassName = new StringBuffer().append(interfaceClassName).append("Helper").toString();
        try {
            // Loads the helper through the interface's own class loader and asks for it to be
            // initialized, so the helper is looked up where the interface came from.
            this.helperClass = Java2Lib.getClassLoaderUtil().classForName(helperClassName, true, interfaceClass.getClassLoader());
            try {
                this.idMethod = this.helperClass.getMethod("id", new Class[0]);
                try {
                    this.narrowMethod = this.helperClass.getMethod("narrow", NdCORBALib.getCorbaObjectClass());
                    // The messages are built once here, so each later invocation failure reuses
                    // them instead of formatting again.
                    this.idErrorMessage = NdStrings.formatWithOne("ErrorInvokingIdMethodInHelperClass", helperClassName);
                    this.narrowErrorMessage = NdStrings.formatWithOne("ErrorInvokingNarrowMethodInHelperClass", helperClassName);
                    this.isAErrorMessage = NdStrings.formatWithOne("ErrorInvokingIsAMethodInClass", interfaceClassName);
                } catch (SecurityException se) {
                    throw new NdCORBAException(NdStrings.formatWithOne("ErrorLoadingNarrowMethodInHelperClass", helperClassName), se);
                } catch (NoSuchMethodException ne) {
                    throw new NdCORBAException(NdStrings.formatWithOne("ErrorLoadingNarrowMethodInHelperClass", helperClassName), ne);
                }
            } catch (SecurityException se2) {
                throw new NdCORBAException(NdStrings.formatWithOne("ErrorLoadingIdMethodInHelperClass", helperClassName), se2);
            } catch (NoSuchMethodException ne2) {
                throw new NdCORBAException(NdStrings.formatWithOne("ErrorLoadingIdMethodInHelperClass", helperClassName), ne2);
            }
        } catch (NdJava2SupportException e) {
            throw new NdCORBAException(NdStrings.formatWithTwo("ErrorLoadingHelperClass", helperClassName, interfaceClassName), e);
        } catch (ClassNotFoundException e2) {
            throw new NdCORBAException(NdStrings.formatWithTwo("ErrorLoadingHelperClass", helperClassName, interfaceClassName), e2);
        }
    }

    public Class getInterfaceClass() {
        return this.interfaceClass;
    }

    public Class getHelperClass() {
        return this.helperClass;
    }

    /**
     * id is static, so it is invoked with a null receiver. The result is cached after the first
     * success; a failure leaves the cache null, so the next call tries again.
     */
    public String getRepositoryId() throws NdCORBAException {
        if (this.repositoryId == null) {
            this.repositoryId = (String) NdCORBALib.invokeMethod(this.idMethod, null, new Object[0], this.idErrorMessage);
        }
        return this.repositoryId;
    }

    /**
     * Passes anyObject to the helper's static narrow as the org.omg.CORBA.Object argument. An
     * argument of the wrong type comes back as NdCORBAException from invokeMethod.
     */
    public Object narrow(Object anyObject) throws NdCORBAException {
        return NdCORBALib.invokeMethod(this.narrowMethod, null, new Object[]{anyObject}, this.narrowErrorMessage);
    }

    /**
     * Returns false without any remote call when the object is not a CORBA object. Otherwise it
     * calls _is_a with the repository id, which may first run the id lookup.
     */
    public boolean isA(Object narrowedObject) throws NdCORBAException {
        boolean isA = false;
        if (NdCORBALib.isCorbaObject(narrowedObject)) {
            Object result = NdCORBALib.invokeMethod(NdCORBALib.getIsAMethod(), narrowedObject, new Object[]{getRepositoryId()}, this.isAErrorMessage);
            isA = ((Boolean) result).booleanValue();
        }
        return isA;
    }
}
