package com.quarilix.objects.base;

/**
 * This is the base class for external methods.
 *
 * @exclude
 */
public abstract class NdExternalMethodBase implements NdExternalMethod
{
    /**
     * Returns true if the specified method has at least one optional parameter.
     *
     * @param methodSignature the method to examine
     *
     * @return true if the method has an optional parameter
     *
     */
    public static boolean hasOptionalParameters(NdExternalMethodSignature methodSignature)
    {
        return hasOptionalParameters(methodSignature.getParameters());
    }

    /**
     * Returns true if any of the specified array of parameters is optional.
     *
     * @param parameters parameters to examine
     *
     * @return true if the method has an optional parameter
     */
    public static boolean hasOptionalParameters(NdExternalParameter[] parameters)
    {
        boolean rv = false;

        // Scanning from the end finds an optional parameter quickly, since they usually sit at the
        // tail; the result does not depend on the scan order.
        int numParams = parameters.length;

        //check the attributes from the end of the parameters list,
        //we can return as soon as we find the first optional parameter
        for(int i = numParams-1; i >= 0; i--)
        {
            int attribute = parameters[i].getAttribute();

            // bit 1 marks an optional parameter
            if((attribute & NdExternalParameter.PARAMETER_OPTIONAL) == NdExternalParameter.PARAMETER_OPTIONAL)
            {
                rv = true;
                break;
            }
        }

        return rv;
    }

    /**
     * Gets the number of trailing optional parameters (optional parameters at the end of the
     * parameter list) of the given method signature.
     *
     * @param methodSignature the method signature
     *
     * @return count of trailing optional parameters
     *
     */
    public static int getNumTrailingOptionalParameters(NdExternalMethodSignature methodSignature)
    {
        return getNumTrailingOptionalParameters(methodSignature.getParameters());
    }

    /**
     * Gets the number of trailing optional parameters (optional parameters at the end of the
     * array) of the given parameter array.
     *
     * @param parameters array of parameters
     * @return count of trailing optional parameters
     */
    public static int getNumTrailingOptionalParameters(NdExternalParameter[] parameters)
    {
        int numOptional = 0;

        //go backwards from the end of the list counting the number of
        //optional parameters
        for(int i = parameters.length - 1; i >= 0; i--)
        {
            int attribute = parameters[i].getAttribute();

            // Counting stops at the first required parameter. Example: attributes {1,0,1,1} yield
            // 2, not 3.
            if((attribute & NdExternalParameter.PARAMETER_OPTIONAL) == NdExternalParameter.PARAMETER_OPTIONAL)
            {
                numOptional++;
            }
            else
            {
                break;
            }
        }

        return numOptional;
    }

    /**
     * Gets the number of trailing optional parameters (optional parameters at the end of the
     * array) of the given parameter array.
     *
     * @param attributes array of attributes
     * @return count of trailing optional parameters
     *
     */
    public static int getNumTrailingOptionalParameters(int[] attributes)
    {
        // Same count as the parameter-array overload but on raw attribute values; an empty array
        // gives 0.
        int numOptional = 0;

        //go backwards from the end of the list counting the number of
        //optional parameters
        for(int i = attributes.length - 1; i >= 0; i--)
        {
            int attribute = attributes[i];

            if((attribute & NdExternalParameter.PARAMETER_OPTIONAL) == NdExternalParameter.PARAMETER_OPTIONAL)
            {
                numOptional++;
            }
            else
            {
                break;
            }
        }

        return numOptional;
    }

    /**
     * Returns a "persistent" ID for this object. A persistent ID is an ID
     * that a client can use to reattach to an object after re-creating
     * an object model.
     *
     * @param methodSignature the object for which to get the persistent id
     * @return the persistent ID for this method signature
     */
    public static String getPersistentID(NdExternalMethodSignature methodSignature)
    {
        // ID is the name plus the comma-separated parameter type names, e.g. "f(int,String)"; the
        // return type is not included, so two methods differing only there get the same ID.
        NdExternalParameter[] parameters = methodSignature.getParameters();

        StringBuffer b = new StringBuffer();
        b.append(methodSignature.getName());
        b.append('(');

        for(int i = 0; i < parameters.length; i++)
        {
            if(i > 0)
            {
                b.append(',');
            }

            NdExternalTypeDescriptor t = parameters[i].getType();

            b.append(t.getTypeName());
        }

        b.append(')');

        return b.toString();
    }

    /**
     * Gets the parameter attributes for the external method. The parameter attributes
     * are OR'ed to define various parameter characteristics.
     *
     * @return an array of parameter attributes
     */
    protected int[] getParameterAttributes()
    {
        // Computed once and then cached; every attribute is 0, so no parameter is treated as
        // optional here. Callers share the array and must not modify it.
        if(cachedParameterAttributes == null)
        {
            NdExternalParameter[] parameters = getParameters();

            int numParameters = parameters.length;

            cachedParameterAttributes = new int[numParameters];

            for(int i = 0; i < numParameters; i++)
            {
                // New int arrays already start at zero; this loop only spells that out.
                cachedParameterAttributes[i] = 0;
            }
        }

        return cachedParameterAttributes;
    }

    public boolean isHidden()
    {
        return false;
    }

    public String getWarningMessage()
    {
        return "";
    }

    private int[] cachedParameterAttributes;
}
