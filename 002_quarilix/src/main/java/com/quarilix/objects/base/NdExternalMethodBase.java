package com.quarilix.objects.base;

/**
 * Base implementation of an external method.
 */
public abstract class NdExternalMethodBase
  implements NdExternalMethod
{
  //================================================================= Fields

  private int [] parameterAttributes;

  //========================================================== Public Methods

  /**
   * Tests whether the method contains any optional parameters.
   */
  public static boolean hasOptionalParameters
    (NdExternalMethodSignature signature)
  {
    return hasOptionalParameters (signature.getParameters ());
  }

  /**
   * Tests whether the method contains any optional parameters.
   */
  public static boolean hasOptionalParameters (NdExternalParameter [] params)
  {
    // Any optional parameter counts, wherever it sits; an empty array gives false.
    boolean anyOptionals = false;

    // The attribute is a bit mask, so other bits may be set together with PARAMETER_OPTIONAL.
    for (int i = params.length - 1; i >= 0; --i)
      if ((params [i].getAttribute () & NdExternalParameter.PARAMETER_OPTIONAL)
            == NdExternalParameter.PARAMETER_OPTIONAL)
      {
        anyOptionals = true;
        break;
      }
    return anyOptionals;
  }

  /** Determine the number of optional parameters found at the end of the
   * parameter list.
   */
  public static int getNumTrailingOptionalParameters
    (NdExternalMethodSignature signature)
  {
    return getNumTrailingOptionalParameters (signature.getParameters ());
  }

  /** Determine the number of optional parameters found at the end of the
   * parameter list.
   */
  public static int getNumTrailingOptionalParameters (NdExternalParameter [] params)
  {
    int optionals = 0;

    // Counts from the end and stops at the first non-optional parameter. For attributes {1,0,1,1}
    // the result is 2, not 3.
    for (int i = params.length - 1; i >= 0; --i)
      if ((params [i].getAttribute () & NdExternalParameter.PARAMETER_OPTIONAL)
            == NdExternalParameter.PARAMETER_OPTIONAL)
        ++optionals;
      else
        break;
    return optionals;
  }

  /** Determine the number of optional parameters found at the end of the
   * list of parameter attributes.
   */
  public static int getNumTrailingOptionalParameters (int [] params)
  {
    int optionals = 0;

    // Same count over raw attribute values; an empty array gives 0.
    for (int i = params.length - 1; i >= 0; --i)
      if ((params [i] & NdExternalParameter.PARAMETER_OPTIONAL)
            == NdExternalParameter.PARAMETER_OPTIONAL)
        ++optionals;
      else
        break;
    return optionals;
  }

  /**
   * Builds a description of the method from its name and parameter types.
   * @return an ID that identifies the method.
   */
  public static String getPersistentID (NdExternalMethodSignature signature)
  {
    // For name "f" with parameter types A and B the ID is "f(A,B)"; with no parameters it is
    // "f()".
    NdExternalParameter [] params = signature.getParameters ();
    StringBuffer fullDescription = new StringBuffer ();

    fullDescription.append (signature.getName ());
    fullDescription.append ('(');
    for (int i=0; i < params.length; i++)
    {
      if (i>0)
        fullDescription.append (',');
      // Uses only the type names, so two overloads whose type names match get the same ID.
      fullDescription.append (params [i].getType ().getTypeName ());
    }
    fullDescription.append (')');

    return fullDescription.toString ();
  }

  //============================================= Implementation - NdExternalMember

  /**
   * Tests whether the method is hidden.
   */
  public boolean isHidden ()
  {
    return false;
  }

  /**
   * Returns the empty string. Override this member to return a
   * non-empty warning message.
   */
  public String getWarningMessage ()
  {
    return "";
  }

  /**
   * Lazily creates the attributes of the parameters, all of them normal.
   */
  protected int [] getParameterAttributes ()
  {
    // Built once on first use; later changes to getParameters() are not reflected.
    if (parameterAttributes == null)
    {
      int size = getParameters ().length;

      parameterAttributes = new int [size];
      // Every entry is PARAMETER_NORMAL, so no parameter counts as optional here.
      for (int i = 0; i < size; i++)
        parameterAttributes [i] = 0;
    }
    return parameterAttributes;
  }

  /**
   * Returns the bound {@link NdBoundExternalMethod} for the current
   * runtime if one is available.
   * @throws NdObjectModelNotBoundException if not bound
   */
  public abstract NdBoundExternalMethod getRuntimeBinding ()
    throws NdObjectModelNotBoundException;

  public abstract NdExternalTypeDescriptor getReturnType ();

  public abstract String getName ();

  public abstract boolean isStatic ();

  public abstract boolean isExpert ();

  public abstract String getShortDescription ();

  public abstract NdExternalClass getDeclaringClass ();

  public abstract NdExternalParameter [] getParameters ();
}
