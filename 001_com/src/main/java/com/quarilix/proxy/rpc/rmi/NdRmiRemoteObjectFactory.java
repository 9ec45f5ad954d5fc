package com.quarilix.proxy.rpc.rmi;

import com.quarilix.dynobj.NdDynObjRuntimeException;
import com.quarilix.dynobj.NdFactoryBase;
import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.rpc.NdNativeRemoteObjectFactory;
import com.quarilix.proxy.rpc.NdRemoteException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.Remote;
import java.util.Hashtable;

/**
 * The implementation of NdNativeRemoteObjectFactory for the Java RMI environment.
 * This factory finds the classes that implement the desired remote object
 * through naming conventions: for an interface pkg.NdName the implementation
 * class is pkg.rmi.NdRmiNameImpl.
 */

public class NdRmiRemoteObjectFactory implements NdNativeRemoteObjectFactory {

/**
 *  Creates a new instance of an RMI-style remote object factory.
 *
 *@param  properties  Parameter is not used for the RMI version.
 *@exception  NdRemoteException  Thrown if there is an implementation-level problem.
 */
    public NdRmiRemoteObjectFactory (Hashtable properties)
        throws NdRemoteException {}


    protected Class findImplementationClass (Class interfaceClass)
            throws NdRemoteException {
        // Worked example: interface pkg.NdName becomes pkg.rmi.NdRmiNameImpl, and pkg.Foo becomes
        // pkg.rmi.RmiFooImpl.
        String interfaceName = interfaceClass.getName ();

        StringBuffer rmiClassName = new StringBuffer (NdBeanInfo.getPackageName (interfaceName));

        // A class in the default package has an empty package name, so no leading dot is added and
        // the result starts with "rmi.".
        if (rmiClassName.length () > 0) {
            rmiClassName.append (".");
        }

        rmiClassName.append ("rmi.");

        String shortClassName = NdBeanInfo.getShortClassName (interfaceName);

        // The "Nd" prefix is moved in front of "Rmi" instead of being kept after it, giving
        // NdRmiName rather than RmiNdName.
        if (shortClassName.startsWith ("Nd")) {
            shortClassName = shortClassName.substring (2);
            rmiClassName.append ("Nd");
        }

        rmiClassName.append ("Rmi");
        rmiClassName.append (shortClassName);
        rmiClassName.append ("Impl");

        Class implementationClass;

        try {
            // Loads the class with the caller's class loader, so the implementation must be
            // visible to the loader that loaded this factory.
            implementationClass = Class.forName (rmiClassName.toString ());
        }
        catch (ClassNotFoundException ex) {
            throw new NdRemoteException (
                    NdStrings.formatTwo ("UnableToFindRemoteObjectImplementationClass", rmiClassName.toString (), interfaceName));
        }

        // The cast to Remote in createRemoteObject relies on this check; a class that exists but
        // is not Remote is rejected here with its own message.
        if (!Remote.class.isAssignableFrom (implementationClass)) {
            throw new NdRemoteException (
                    NdStrings.formatTwo ("RemoteObjectImplementationClassIsNotRemoteObject", rmiClassName.toString (), interfaceName));
        }
        return implementationClass;
    }


    private Remote createRemoteObject (Class interfaceClass,
            Object[] ctorParams)
            throws NdRemoteException {
        Class implementationClass = findImplementationClass (interfaceClass);

        Constructor ctor;

        try {
            // The constructor is chosen from the runtime types of ctorParams, so a null or
            // mismatched argument shows up here as an NdRemoteException.
            ctor = NdFactoryBase.findInvocableConstructor (implementationClass, ctorParams);
        }
        catch (NdDynObjRuntimeException ex) {
            throw new NdRemoteException (ex);
        }

        Remote newRemoteObject;

        try {
            // Every reflection failure, including an exception thrown by the constructor itself,
            // is rethrown as NdRemoteException wrapping the original.
            newRemoteObject = (Remote) ctor.newInstance (ctorParams);
        }
        catch (InstantiationException ex) {
            throw new NdRemoteException (ex);
        }
        catch (IllegalAccessException ex) {
            throw new NdRemoteException (ex);
        }
        catch (IllegalArgumentException ex) {
            throw new NdRemoteException (ex);
        }
        catch (InvocationTargetException ex) {
            throw new NdRemoteException (ex);
        }

        return newRemoteObject;
    }


/**
 *  Creates a new anonymous remote object implementing the specified
 *  interface class.
 *
 *@param  interfaceClass       Specifies the interface that the returned remote
 *      object implements.
 *@param  ctorParams           Specifies the parameters to the constructor of
 *      the remote object.
 *@exception  NdRemoteException         Thrown if there is an implementation-level problem.
 *@return                      The object reference, staticly typed as java.lang.Object, needed to invoke
 *      remote operations.
 */
    public Object newAnonymousRemoteObject (Class interfaceClass,
            Object[] ctorParams)
            throws NdRemoteException {
        return createRemoteObject (interfaceClass, ctorParams);
    }


/**
 *  Creates a new well-known remote object implementing the specified
 *  interface class and binds it under the given name in the naming context.
 *
 *@param  interfaceClass       Specifies the interface that the returned remote
 *      object implements.
 *@param  ctorParams           Specifies the parameters to the constructor of
 *      the remote object.
 *@param  namingContext        The context in which to place the name.
 *@param  wellKnownName  Specifies a name associated with the new
 *      remote object.
 *@exception  NdRemoteException         Thrown if a remote protocol error occurs.
 *@exception  NdNamingException         Thrown if the naming service reports an error.
 *@return                      The object reference, staticly typed as java.lang.Object, needed to invoke
 *      remote operations.
 */
    public Object newWellKnownRemoteObject (Class interfaceClass,
            Object[] ctorParams,
            NdNamingContext namingContext,
            String wellKnownName)
            throws NdRemoteException, NdNamingException {
        // The object is created and exported before binding, so if bind fails the new object stays
        // exported but is never returned.
        Remote newRemoteObject = createRemoteObject (interfaceClass, ctorParams);

        namingContext.bind (wellKnownName, newRemoteObject);

        return newRemoteObject;
    }


/**
 *  Gets the type class of the native remote object that is consistent with the
 *  native remoting architecture for this environment.
 *
 *@return    This implementation returns Remote.
 */
    public Class getNativeRemoteObjectType () {
        return Remote.class;
    }


/**
     *  Closes the remote object factory. Does nothing in this implementation.
     */
    public void close () {}
}
