/*
 * Identifies a method by its name plus the ordered type descriptors of its parameters, with
 * equality and hashing defined over both. Descriptors made from a name with types or parameters
 * are new instances on each call. Those made from an NdExternalMethod are interned in a shared
 * static table: a mutable lookup key is built first and probed against the table, and only on a
 * miss is a plain descriptor created and stored under the class lock.
 */
package com.quarilix.objects.base;

import java.util.Hashtable;

/** Represents the signature of a method.  Instances of this class
 * are used to identify a method by its name and parameter types.
 * Signatures created from methods are interned.
 */
public class NdExternalMethodSignatureDescriptor
{
  //================================================================ Fields

  private String name;
  private NdExternalTypeDescriptor [] parameterTypes;

  /**
   * Created on the first store; maps each interned descriptor to itself.
   */
  private static Hashtable descriptorCache;
  private static MutableSignatureDescriptor signatureBuilder;

  //============================================= Construction and Destruction

  NdExternalMethodSignatureDescriptor ()
  {
  }

  /**
   * Keeps the given array itself, so later changes to that array show in this descriptor.
   */
  private NdExternalMethodSignatureDescriptor (String name,
                                               NdExternalTypeDescriptor [] parameterTypes)
  {
    this.name = name;
    this.parameterTypes = parameterTypes;
  }

  /**
   * Takes each parameter's type descriptor in order; parameter names and attributes are dropped.
   */
  private NdExternalMethodSignatureDescriptor (String name,
                                               NdExternalParameter [] parameters)
  {
    this.name = name;
    this.parameterTypes = new NdExternalTypeDescriptor [parameters.length];
    for (int i = 0; i < parameters.length; i++)
      this.parameterTypes [i] = parameters [i].getType ();
  }

  private NdExternalMethodSignatureDescriptor (NdExternalMethod method)
  {
    this.name = method.getName ();
    NdExternalParameter [] parameters = method.getParameters ();
    this.parameterTypes = new NdExternalTypeDescriptor [parameters.length];
    for (int i = 0; i < parameters.length; i++)
      this.parameterTypes [i] = parameters [i].getType ();
  }


  //========================================================== Public Methods

  public static NdExternalMethodSignatureDescriptor createDescriptor (String name,
                                                                      NdExternalTypeDescriptor [] parameterTypes)
  {
    return new NdExternalMethodSignatureDescriptor (name, parameterTypes);
  }
  
  public static NdExternalMethodSignatureDescriptor createDescriptor (String name,
                                                                      NdExternalParameter [] parameters)
  {
    return new NdExternalMethodSignatureDescriptor (name, parameters);
  }
  
  public static NdExternalMethodSignatureDescriptor createDescriptor (NdExternalMethod method)
  {
    // The cheap mutable key is built only for probing; a stored descriptor is created just on a
    // miss.
    NdExternalMethodSignatureDescriptor newSignature = buildDescriptor (method);
    NdExternalMethodSignatureDescriptor signature;

    // This first probe runs without the class lock; on a miss cacheDescriptor probes again while
    // holding it, since another thread may have stored an equal signature in between.
    if (descriptorCache != null &&
        (signature = (NdExternalMethodSignatureDescriptor)descriptorCache.get (newSignature)) !=  null)
      return signature;
    else
      return cacheDescriptor (method, newSignature);
  }

  private synchronized static NdExternalMethodSignatureDescriptor cacheDescriptor (NdExternalMethod method,
                                                                                   NdExternalMethodSignatureDescriptor newSignature)
  {
    NdExternalMethodSignatureDescriptor signature = null;

    if (descriptorCache != null &&
        (signature = (NdExternalMethodSignatureDescriptor)descriptorCache.get (newSignature)) !=  null)
      return signature;

    // The stored entry is a fresh plain descriptor, not the mutable probe key.
    signature = new NdExternalMethodSignatureDescriptor (method);

    if (descriptorCache == null) descriptorCache = new Hashtable ();

    // Stored as its own key, so a get with any equal signature returns this shared instance.
    descriptorCache.put (signature, signature);

    return signature;
  }

  /** Get the name of the method.
   */
  String getName ()
  {
    // The nested lookup key overrides this getter and the next one with its own fields; equals and
    // hashCode read through them, so a key and a stored descriptor compare alike.
    return this.name;
  }

  /** Get an array containing descriptors describing each parameter's type. */
  NdExternalTypeDescriptor [] getParameterTypes ()
  {
    return this.parameterTypes;
  }

  public int hashCode ()
  {
    String name = this.getName ();
    NdExternalTypeDescriptor [] parmTypes = this.getParameterTypes ();
    int numParms = parmTypes.length;
    // The name hash and each parameter hash are divided by the parameter count plus one before
    // summing, which keeps the sum within int range; e.g. name hash 10 with parameter hashes 6 and
    // 9 gives divisor 3 and 3 + 2 + 3 = 8.
    int divisor = numParms + 1;
    int hashCode = name.hashCode () / divisor;

    for (int i = 0; i < numParms; i++)
      hashCode += parmTypes[i].hashCode () / divisor;
    return hashCode;
  }

  public boolean equals (Object otherObject)
  {
    String name = this.getName ();
    NdExternalTypeDescriptor [] parmTypes = this.getParameterTypes ();
    boolean isEqual = false;

    if (otherObject != null && otherObject instanceof NdExternalMethodSignatureDescriptor)
    {
      NdExternalMethodSignatureDescriptor otherSignature = (NdExternalMethodSignatureDescriptor)otherObject;

      // Names are compared first, then the type lists by length and element by element; the loop
      // stops at the first unequal pair, leaving isEqual false.
      isEqual = name.equals (otherSignature.getName ());
      if (isEqual)
      {
        NdExternalTypeDescriptor [] otherParmTypes = otherSignature.getParameterTypes ();
        int numParms = parmTypes.length;

        isEqual = otherParmTypes.length == numParms;
        if (isEqual)
          for (int i = 0; i < numParms && (isEqual = parmTypes[i].equals (otherParmTypes[i])); i++);
      }
    }
    return isEqual;
  }

  //========================================================= Private Methods

  /** Builds a lookup key for the cache from the method's name and parameter types. */
  private static NdExternalMethodSignatureDescriptor buildDescriptor (NdExternalMethod method)
  {
    // Uses the mutable subclass, whose values sit in its own fields rather than the base ones.
    MutableSignatureDescriptor signature = new MutableSignatureDescriptor ();

    signature.setName (method.getName ());

    NdExternalParameter [] parameters = method.getParameters ();
    NdExternalTypeDescriptor [] parameterTypes;

    parameterTypes = new NdExternalTypeDescriptor [parameters.length];

    for (int i = 0; i < parameters.length; i++)
      parameterTypes[i] = parameters[i].getType ();

    signature.setParameterTypes (parameterTypes);

    return signature;
  }

  //========================================================= Nested Classes

  private static class MutableSignatureDescriptor
    extends NdExternalMethodSignatureDescriptor
  {
    /**
     * These hide the base fields, which stay null in a lookup key.
     */
    private String name;
    private NdExternalTypeDescriptor [] parameterTypes;

    MutableSignatureDescriptor ()
    {
    }

    void setName (String name)
    {
      this.name = name;
    }

    void setParameterTypes (NdExternalTypeDescriptor [] parameterTypes)
    {
      this.parameterTypes = parameterTypes;
    }

    String getName ()
    {
      return this.name;
    }

    NdExternalTypeDescriptor [] getParameterTypes ()
    {
      return this.parameterTypes;
    }
  }
}
