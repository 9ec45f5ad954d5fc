/*
 * Wraps one object that ClassChecks accepts as COM, and bases equals and hashCode on ClassChecks
 * queries against the wrapped object rather than on Java references. The constructor rejects null
 * and non-COM objects, so both methods have a COM object to query. Each query returns a success
 * flag and writes its answer into a one-element array. A false flag becomes a RuntimeException
 * with a localized failure text. NdCOMSupportException is wrapped in NdWrappedRuntimeException
 * because equals and hashCode cannot declare checked exceptions.
 */
package com.quarilix.objects.com;

import com.quarilix.util.NdWrappedRuntimeException;

final
public class NdCOMObject {

    /* The underlying COM object. */
    private Object comObject;

    private String failureMessage ( String aStringsKey ) {

        // The key is the argument to the "Failed" message, so the text names the call that failed,
        // such as "NdComLib.checkIdentity".
        final String TEXT = NdStrings.formatOne ( "Failed", aStringsKey );

        return TEXT;
    }

    /*
     * Returns the COM object wrapped by the given instance.
     */

    protected static Object getCOMObject ( NdCOMObject aNdComObject ) {
        return aNdComObject.comObject;
    }

    /*
     * This is a dummy implementation: no actual conversion is performed.
     */

    public static Object convertTo ( Object aArgument, String aConverterName ) {
        return aArgument;
    }

// ----------------------------------------------------------------------------------------------------------

    public NdCOMObject ( Object aComObject ) {

        if ( aComObject == null ) {

            throw new IllegalArgumentException ( NdStrings.lookup ( "CannotWrapNullCOMObject" ) );

        }

        // This runs after the null test, so ClassChecks is never asked about null.
        if ( ! ClassChecks.isComObject ( aComObject ) ) {

            throw new IllegalArgumentException ( NdStrings.lookup ( "ObjectIsNotCOMObject" ) );

        }

        comObject = aComObject;

    }

// ----------------------------------------------------------------------------------------------------------

    @Override
    public boolean equals ( Object aOtherObject ) {

        final boolean RESULT;

        if ( aOtherObject instanceof NdCOMObject ) {

            final boolean[] identity = new boolean[ 1 ];

            final boolean OPERATION_SUCCEEDED;
            try
            {
                // Both wrapped COM objects go to ClassChecks, and the answer lands in identity[0].
                OPERATION_SUCCEEDED = ClassChecks.isComEqual ( comObject, ( (NdCOMObject)aOtherObject ).comObject, identity );
            }
            catch ( NdCOMSupportException aException )
            {
                throw new NdWrappedRuntimeException ( aException );
            }

            // When the flag is false, identity[0] was not reported as valid, so an exception is
            // thrown instead of returning false.
            if ( ! OPERATION_SUCCEEDED ) {

                final String TEXT = failureMessage ( "NdComLib.checkIdentity" );
                throw new RuntimeException ( TEXT );

            }

            RESULT = identity[ 0 ];

        } else {

            /*
             * NOTE:  An instance of NdCOMObject is never equal to an instance of a different class,
             * including its underlying comObject.
             */

            RESULT = false;

        }

        return RESULT;

    }

// ----------------------------------------------------------------------------------------------------------

    @Override
    public int hashCode () {

        try
        {
            final int[] hashCode = new int[ 1 ];

            final boolean OPERATION_SUCCEEDED;
            // The hash is taken from ClassChecks for the COM object, not from the wrapper, and is
            // written into hashCode[0].
            OPERATION_SUCCEEDED = ClassChecks.getComIdentityHash ( comObject, hashCode );

            if ( ! OPERATION_SUCCEEDED ) {

                final String TEXT = failureMessage ( "NdComLib.computeIdentityHashCode" );
                throw new RuntimeException ( TEXT );

            }

            // This is read only after the success flag was checked.
            return hashCode[ 0 ];
        }
        catch ( NdCOMSupportException aException )
        {
            throw new NdWrappedRuntimeException ( aException );
        }

    }

}
