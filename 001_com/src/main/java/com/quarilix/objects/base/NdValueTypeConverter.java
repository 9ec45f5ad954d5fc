package com.quarilix.objects.base;

/**
 * Implements a type converter based on an external value property.
 * <p>
 * This implementation will cause a value property to be read to
 * perform the conversion on <code>convertTo</code> and an exception
 * to be thrown if the value property can't be accessed.
 * <p>
 * The <code>isImplicitConversion</code> method checks the
 * implementation class for a value property and returns true only
 * if a value property is returned and has a type that is valid to
 * convert to.
 */
public class NdValueTypeConverter implements NdTypeConverter {
	/**
	 * For a given source object, return an instance
	 * of the specified type
	 * @param context the execution context
	 * @param destinationType the destination type
	 * @param source the source object to be converted
	 * @throws WrappedCheckedException exception thrown during conversion
	 */
    @Override
    public Object convertTo( NdExecutionContext     context, 
                             NdExternalTypeDescriptor     destinationType, 
                             Object                 source ) 
       throws WrappedCheckedException 
   	{
		// Only external objects can be converted; any other source, including null, raises the
		// non-object error.
		if (source instanceof NdExternalObject) {
			NdExternalObject            eo      = (NdExternalObject) source;
			NdExternalClass             nec     = eo.getExternalClass();
			// The implementation type is taken before anything else because it is needed to
			// describe the source in every error message.
			NdExternalTypeDescriptor    sourceType = nec.getImplementationClass();
			NdExternalValueProperty     ndvp    = null;

			if (nec != null) {
				ndvp = nec.lookupValueProperty();
				// Indexed value properties and those without a read method pass this check without
				// error, so the later read call decides whether they can be used.
				if (ndvp != null && !(ndvp instanceof NdExternalIndexedProperty)) {
					if (ndvp.getReadMethod() != null) {
						// The destination must equal the value property's declared type exactly;
						// no widening is attempted.
						if (!destinationType.equals(ndvp.getPropertyType())) {
							throw new WrappedCheckedException(NdStrings.formatWith4(
								"ValueConverterCannotConvert",
								TypeDescriptorFormatter.describeTypeName(sourceType),
								TypeDescriptorFormatter.describeClassProvider(sourceType),
								TypeDescriptorFormatter.describeTypeName(destinationType),
								TypeDescriptorFormatter.describeClassProvider(destinationType)));
						}
					}
				}
			}

			if (ndvp != null) {
				NdExternalMethod    readMethod = ndvp.getReadMethod();

				try {
					// Reading the value property performs the conversion, with no arguments; any
					// failure, including a missing binding, is wrapped with a conversion message.
					return readMethod.getRuntimeBinding().invoke(context,(NdExternalObject)source,new Object[0]);
				} catch( Exception e ) {
					throw new WrappedCheckedException(
											   NdStrings.formatWith4(
								"ValueConverterConversionException",
								TypeDescriptorFormatter.describeTypeName(sourceType),
								TypeDescriptorFormatter.describeClassProvider(sourceType),
								TypeDescriptorFormatter.describeTypeName(destinationType),
								TypeDescriptorFormatter.describeClassProvider(destinationType)),e);
				}
			} else {
				// A class without a value property cannot be converted.
				throw new WrappedCheckedException(NdStrings.formatWith4(
																								   "ValueConverterCannotConvert",
																					TypeDescriptorFormatter.describeTypeName(sourceType),
																					TypeDescriptorFormatter.describeClassProvider(sourceType),
																					TypeDescriptorFormatter.describeTypeName(destinationType),
																					TypeDescriptorFormatter.describeClassProvider(destinationType)));
			}
		} else {
			throw new WrappedCheckedException(NdStrings.formatWith2(
																						   "ValueConverterCannotConvertNonObject",
				 TypeDescriptorFormatter.describeTypeName(destinationType),
				 TypeDescriptorFormatter.describeClassProvider(destinationType)));
        }
    }
    
    /**
     * Test a source and destination type pair for implicit conversion.
     * @param mapper an NdExternalClassMapper
     * @param tcd a type conversion pair to be tested for implicit conversion
     * @return true if destination is a valid implicit conversion for the source
     */
    @Override
    public boolean isImplicitConversion( NdExternalClassMapper            mapper,
                                         NdExternalTypeConversionDescriptor      tcd )
    {
		boolean                     result = false;
		NdExternalTypeDescriptor    sourceType = tcd.getSourceType();
		NdExternalTypeDescriptor    destType = tcd.getDestinationType();
		// The source type is mapped back to its external class; an unmapped type means no
		// conversion is possible.
		NdExternalClass             nec = mapper.getExternalClassForImplementation(sourceType);

		if (nec != null) {
			NdExternalValueProperty ndvp = nec.lookupValueProperty();

			// The conversion is implicit only for a non-indexed, readable value property whose
			// type exactly equals the destination.
			if (ndvp != null && !(ndvp instanceof NdExternalIndexedProperty)) {
				if (ndvp.getReadMethod() != null) {
					if (destType.equals(ndvp.getPropertyType())) {
						return true;
					}
				}
			}
		}

		return result;
    }
    
    /**
     * Test a source and destination type pair for explicit conversion.
     * @param mapper an NdExternalClassMapper
     * @param tcd a type conversion pair to be tested for explicit conversion
     * @return true if destination is a valid explicit conversion for the source
     */
    @Override
    public boolean isExplicitConversion( NdExternalClassMapper            mapper,
                                         NdExternalTypeConversionDescriptor      tcd )
    {
        // Explicit conversion accepts exactly the same pairs as implicit conversion.
        return this.isImplicitConversion(mapper,tcd);
    }

    /**
     * This converter supplies no conversion descriptors.
     * @return always null
     */
    public NdExternalTypeConversionDescriptor[] getConversionDescriptors()
    {
		return null;
    }
}
