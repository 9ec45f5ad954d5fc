package com.quarilix.objects.base;

/**
 * An interface for type conversion for a group of types.
 */
public interface NdTypeConverter 
{
    /**
     * For a given source object, return an instance
     * of the specified type
     * @param context the execution context
     * @param destinationType the destination type
     * @param source the source object to be converted
     * @throws WrappedCheckedException exception thrown during conversion
     */
    public Object convertTo( NdExecutionContext context, 
                             NdExternalTypeDescriptor destinationType, 
                             Object source ) 
       throws WrappedCheckedException;
    
    /**
     * Test a source and destination type pair for implicit conversion.
     * @param mapper an NdExternalClassMapper
     * @param typeConversion a type conversion pair to be tested for implicit conversion
     * @return true if destination is a valid implicit conversion for the source
     */
    public boolean isImplicitConversion( NdExternalClassMapper mapper,
                                         NdExternalTypeConversionDescriptor typeConversion );
    
    /**
     * Test a source and destination type pair for explicit conversion.
     * @param mapper an NdExternalClassMapper
     * @param typeConversion a type conversion pair to be tested for explicit conversion
     * @return true if destination is a valid explicit conversion for the source
     */
    public boolean isExplicitConversion( NdExternalClassMapper mapper,
                                         NdExternalTypeConversionDescriptor typeConversion );
    
}
