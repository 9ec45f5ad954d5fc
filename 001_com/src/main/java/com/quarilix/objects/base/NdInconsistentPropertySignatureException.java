/*
 * An exception that pairs an implementation class with two of its external properties whose
 * signatures conflict. The static check areInconsistent decides whether a pair conflicts. The
 * constructors only store the class and both properties, and getMessage later reruns the same
 * comparisons on those stored values to build one line per mismatch. Both the check and the
 * message resolve each accessor's runtime binding to compare native signatures. A method without a
 * binding ends the call with an NdWrappedRuntimeException rather than a result.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Exception to report inconsistency between two external properties
 * on an external class implementation.
 */
public class NdInconsistentPropertySignatureException
	extends Exception
{
	/**
	 * Set only through assignFields; getMessage dereferences all three, so it needs each of them
	 * to be non-null.
	 */
	private NdExternalClass     implementationClass;
	private NdExternalProperty  property1;
	private NdExternalProperty  property2;

	// Assign all of the fields in a consistent fashion
	private void assignFields( NdExternalClass     nec,
							   NdExternalProperty  property1,
							   NdExternalProperty  property2
	)
	{
		this.implementationClass = nec;
		this.property1           = property1;
		this.property2           = property2;
	}

	/**
	 * Determine whether two external properties are inconsistent with each other
	 * @param property1 the first property
	 * @param property2 the second property
	 * @return true if the external properties are inconsistent.
	 */
	public static boolean areInconsistent(NdExternalProperty property1, NdExternalProperty property2)
	{
		boolean     inconsistent    = false;
        // Two value properties are compared whatever their names, so value properties named "a"
        // and "b" still match here; any other pair must have equal names.
        boolean     namesMatch      = (property1 instanceof NdExternalValueProperty && property2 instanceof NdExternalValueProperty)
                                      || property1.getName().equals(property2.getName());
		
		// When the names differ, inconsistent stays false, so differently named properties are
		// never reported.
		if( namesMatch ) {
		    // Assume inconsistent until the signatures are shown to match.
			inconsistent = true ;
			
			// Either both properties are indexed or neither is; one indexed and one plain leaves
			// the result true.
			if(     (property1 instanceof NdExternalIndexedProperty && property2 instanceof NdExternalIndexedProperty)
				 || (!(property1 instanceof NdExternalIndexedProperty) && !(property2 instanceof NdExternalIndexedProperty))
			   )
			{
				// Type, bound flag and static flag must all agree; the first mismatch skips the
				// rest and leaves the result true.
				if (property1.getPropertyType().equals(property2.getPropertyType())) {
					if (property1.isBound() == property2.isBound()) {
						if (property1.isStatic() == property2.isStatic()) {
						    inconsistent = false;
							
						    // Read methods must be present on both or absent on both; likewise for
						    // write methods below. For example, a read-only property against a
						    // read-write one passes the read test but fails the write test.
						    if (property1.getReadMethod() == null) {
						        if (property2.getReadMethod() != null) {
						            inconsistent = true;
								}
						    } else if (property2.getReadMethod() == null) {
						        inconsistent = true;
							}
							
						    if (!inconsistent) {
								if (property1.getWriteMethod() == null) {
									if (property2.getWriteMethod() != null) {
										inconsistent = true;
									}
								} else if (property2.getWriteMethod() == null) {
									inconsistent = true;
								}
							}
							
							
							// Index types are only compared once every earlier check has passed
							// and both properties are indexed.
							if (!inconsistent && property1 instanceof NdExternalIndexedProperty && property2 instanceof NdExternalIndexedProperty) {
								final NdExternalIndexedProperty iProperty1  = (NdExternalIndexedProperty) property1;
								final NdExternalIndexedProperty iProperty2  = (NdExternalIndexedProperty) property2;
								
								if (iProperty1.getNumDimensions() == iProperty2.getNumDimensions()) {
									NdExternalParameter[]   parameters1 = iProperty1.getIndices();
									NdExternalParameter[]   parameters2 = iProperty2.getIndices();
									
									// Index types are compared position by position over
									// parameters1's length, and the first differing type ends the
									// loop.
									for (int i = 0, loopMax = parameters1.length; i < loopMax; i++) {
										if (!parameters1[i].getType().equals(parameters2[i].getType())) {
											inconsistent   = true;
											break;
										}
									}
									
								} else {
									inconsistent    = true;
								}
							}
						}
					}
				}
			}
			
			// Reaching here means the presence checks passed, so when property1 has a read method
			// property2 has one too, and readMethod2 is non-null.
			if (!inconsistent) {
				// if the inconsistency is inside one of the methods,
				// then we need to report the issue

				NdExternalMethod    readMethod = property1.getReadMethod();

				if( readMethod != null ) {
					// if the property 1 has a read method,
					// then property 2 should too!

					NdExternalMethod    readMethod2 = property2.getReadMethod();
					// the method currently being resolved, named in the error message
					NdExternalMethod    method      = null;
					
					try {
						// method is set before each lookup so the catch block names whichever
						// accessor had no runtime binding.
						method = readMethod;
						Object  mySig = method.getRuntimeBinding().getNativeSignatureDescriptor() ;
						method = readMethod2;
						Object  otherSig = method.getRuntimeBinding().getNativeSignatureDescriptor() ;

						// Native signature descriptors are compared with equals; a difference
						// makes the pair inconsistent even when the declared shapes match.
						if( !(mySig.equals(otherSig)) ) {
							inconsistent = true ;
						}
					}
					catch ( NdObjectModelNotBoundException  e ) {
						// A missing binding is not reported as an inconsistency; it leaves the
						// method as an unchecked exception.
						throw new NdWrappedRuntimeException(
										NdStrings.formatWith2(
															"NoRuntimeBindingForClassMethod",
															method.getName(),
															method.getDeclaringClass().getName()),
										e);
					}
				}

				// Write signatures are only compared when the read signatures matched or there is
				// no read method.
				if( !inconsistent ) {
					NdExternalMethod    writeMethod = property1.getWriteMethod();

					if( writeMethod != null ) {
						// if the property 1 has a write method,
						// then property 2 should too!

						NdExternalMethod    writeMethod2 = property2.getWriteMethod();
						// the method currently being resolved, named in the error message
						NdExternalMethod    method       = null;
					
						try {
							method = writeMethod;
							Object  mySig = method.getRuntimeBinding().getNativeSignatureDescriptor() ;
							method = writeMethod2;
							Object  otherSig = method.getRuntimeBinding().getNativeSignatureDescriptor() ;

							if( !(mySig.equals(otherSig)) ) {
								inconsistent = true ;
							}
						}
						catch ( NdObjectModelNotBoundException  e ) {
							throw new NdWrappedRuntimeException(
											NdStrings.formatWith2(
																"NoRuntimeBindingForClassMethod",
																method.getName(),
																method.getDeclaringClass().getName()),
											e);
						}
					}
				}
			}
		}

		// True means the pair conflicts; differently named non-value properties always yield
		// false.
		return inconsistent ;
	}
	



	/**
	 * Create an exception reporting inconsistent property signatures
	 * @param implementation the implementation class
	 * @param property1 the first property
	 * @param property2 the second property
	 */
	public NdInconsistentPropertySignatureException( NdExternalClass     implementation,
													 NdExternalProperty  property1,
													 NdExternalProperty  property2 )
	{
		// No detail message is given, so getMessage returns only the generated lines.
		assignFields(implementation,property1,property2) ;
	}
	
	/**
	 * Create an exception reporting inconsistent property signatures
	 * @param implementation the implementation class
	 * @param property1 the first property
	 * @param property2 the second property
	 * @param requiredMessage the detail message
	 */
	public NdInconsistentPropertySignatureException( NdExternalClass     implementation,
													 NdExternalProperty  property1,
													 NdExternalProperty  property2,
													 String requiredMessage )
	{
		// The caller's message is kept by the superclass and placed first by getMessage.
		super( requiredMessage ) ;
		assignFields(implementation,property1,property2) ;
	}

	/**
	 * @see java.lang.Throwable#getMessage
	 */
	@Override
	public String getMessage()
	{
		StringBuffer    result	    = new StringBuffer();
		String		    message	    = super.getMessage();
		
		// A null or empty message adds nothing, so the output does not start with a blank line.
		if( (message != null) && (message.length() > 0) ) {
			result.append(message);
			result.append("\n");
		}

		// Value properties get a heading without a property name, since areInconsistent pairs them
		// even when their names differ.
		if( property1 instanceof NdExternalValueProperty && property2 instanceof NdExternalValueProperty )
		{
			result.append (
					NdStrings.formatWithArray(
											   "InconsistentValueProperties",
						new Object[] {
							NdExternalClassBase.describeClassKind(this.implementationClass),
							implementationClass.getName(),
							NdExternalClassBase.describeClassKind
								(property1.getDeclaringClass()),
							property1.getDeclaringClass().getName(),
							NdExternalClassBase.describeClassKind
								(property2.getDeclaringClass()),
							property2.getDeclaringClass().getName()
						}));
		}
		else
		{
			result.append (
					NdStrings.formatWithArray(
											   "InconsistentProperties",
						new Object[] {
							this.property1.getName(),
							NdExternalClassBase.describeClassKind(this.implementationClass),
							this.implementationClass.getName(),
							NdExternalClassBase.describeClassKind
								(this.property1.getDeclaringClass()),
							this.property1.getDeclaringClass().getName(),
							NdExternalClassBase.describeClassKind
								(this.property2.getDeclaringClass()),
							this.property2.getDeclaringClass().getName()
						}));
		}

		// Unlike areInconsistent, each later check runs even after a mismatch, adding one
		// newline-separated line per problem found.
		if (!this.property1.getPropertyType().equals(this.property2.getPropertyType())) {
			result.append("\n");
			result.append(NdStrings.getString("InconsistentPropertyTypes"));
		}
		
		String  accessMode1 ;
		String  accessMode2 ;
		
		// The access mode is derived in order: no read method gives write-only, a read method
		// without a write method gives read-only, both give read-write. A property with neither
		// accessor is therefore labelled write-only.
		if( this.property1.getReadMethod() == null ) {
			accessMode1 = NdStrings.getString("Writeonly");
		} else if( this.property1.getWriteMethod() == null ) {
			accessMode1 = NdStrings.getString("Readonly");
		} else {
			accessMode1 = NdStrings.getString("Readwrite");
		}
		
		if( this.property2.getReadMethod() == null ) {
			accessMode2 = NdStrings.getString("Writeonly");
		} else if( this.property2.getWriteMethod() == null ) {
			accessMode2 = NdStrings.getString("Readonly");
		} else {
			accessMode2 = NdStrings.getString("Readwrite");
		}
		
		// Only a difference in the derived labels is reported, so two write-only properties
		// produce no access line.
		if( !accessMode1.equals(accessMode2) ) {
			result.append ( "\n" );
			result.append (
				NdStrings.formatWith2(
					"InconsistentPropertyAccessModes",accessMode1,accessMode2));
		}
		
		if (this.property1.isBound() != this.property2.isBound()) {
			result.append("\n");
			result.append(NdStrings.getString("InconsistentPropertyBinding"));
		}
		
		if (this.property1.isStatic() != this.property2.isStatic()) {
			result.append("\n");
			result.append(NdStrings.getString("InconsistentPropertyStaticQualifier"));
		}
		
		// True exactly when one property is indexed and the other is not.
		if (     (!(this.property1 instanceof NdExternalIndexedProperty) || !(this.property2 instanceof NdExternalIndexedProperty))
			  && (     (this.property1 instanceof NdExternalIndexedProperty) || (this.property2 instanceof NdExternalIndexedProperty) )
		   )
		{
			
			result.append("\n");
			result.append(NdStrings.getString("InconsistentPropertyIndexingMode"));
		}
		
		if (this.property1 instanceof NdExternalIndexedProperty && this.property2 instanceof NdExternalIndexedProperty) {
			final NdExternalIndexedProperty iProperty1  = (NdExternalIndexedProperty) this.property1;
			final NdExternalIndexedProperty iProperty2  = (NdExternalIndexedProperty) this.property2;
			
			// The same positional index comparison as in areInconsistent, reported as one line
			// instead of a boolean.
			if (iProperty1.getNumDimensions() == iProperty2.getNumDimensions()) {
				boolean inconsistent    = false;
				NdExternalParameter[]   parameters1 = iProperty1.getIndices();
				NdExternalParameter[]   parameters2 = iProperty2.getIndices();
				
				for (int i = 0, loopMax = parameters1.length; i < loopMax; i++) {
					if (!parameters1[i].getType().equals(parameters2[i].getType())) {
						inconsistent   = true;
						break;
					}
				}
				
				if (inconsistent) {
					result.append("\n");
					result.append(NdStrings.getString("InconsistentPropertyIndexTypes"));
				}
			} else {
				result.append("\n");
				result.append(NdStrings.getString("InconsistentPropertyIndexDimensions"));
			}
		}
		
		// Signatures are only compared when the access modes match; equal modes mean read-method
		// presence agrees on both sides.
		if( accessMode1.equals(accessMode2) ) {
			NdExternalMethod    readMethod = this.property1.getReadMethod();

			if( readMethod != null ) {
				NdExternalMethod    readMethod2 = this.property2.getReadMethod();
				// the method currently being resolved, named in the error message
				NdExternalMethod    method      = null;
				
				try {
					method = readMethod;
					Object  mySig = method.getRuntimeBinding().getNativeSignatureDescriptor() ;
					method = readMethod2;
					Object  otherSig = method.getRuntimeBinding().getNativeSignatureDescriptor() ;
					
					if( !(mySig.equals(otherSig)) ) {
						result.append("\n");
						result.append(NdStrings.getString("InconsistentPropertyReadImplementations"));
					}
				}
				catch ( NdObjectModelNotBoundException  e ) {
					// As in areInconsistent, an unbound accessor makes getMessage itself throw
					// instead of returning text.
					throw new NdWrappedRuntimeException(
									NdStrings.formatWith2(
														"NoRuntimeBindingForClassMethod",
														method.getName(),
														method.getDeclaringClass().getName()),
									e);
				}
			}
			
			NdExternalMethod    writeMethod = this.property1.getWriteMethod();
			
			if( writeMethod != null ) {
				NdExternalMethod    writeMethod2 = this.property2.getWriteMethod();
				// the method currently being resolved, named in the error message
				NdExternalMethod    method       = null;
				
				try {
					method = writeMethod;
					Object  mySig = method.getRuntimeBinding().getNativeSignatureDescriptor() ;
					method = writeMethod2;
					Object  otherSig = method.getRuntimeBinding().getNativeSignatureDescriptor() ;
					
					if( !(mySig.equals(otherSig)) ) {
						result.append("\n");
						result.append(NdStrings.getString("InconsistentPropertyWriteImplementations"));
					}
				}
				catch ( NdObjectModelNotBoundException  e ) {
					throw new NdWrappedRuntimeException(
									NdStrings.formatWith2(
														"NoRuntimeBindingForClassMethod",
														method.getName(),
														method.getDeclaringClass().getName()),
									e);
				}
			}
		}

		// Holds the optional caller message, the heading and one line per detected mismatch.
		return	result.toString();
	}
	
	/**
	 * Returns the class given to the constructor; getMessage uses it in the heading.
	 */
	public NdExternalClass getImplementationClass()
	{
		return  this.implementationClass;
	}
	
	/**
	 * Returns the first property given to the constructor; its name appears in the heading for
	 * non-value pairs.
	 */
	public NdExternalProperty getProperty1()
	{
		return  this.property1;
	}
	
	/**
	 * Returns the second property given to the constructor.
	 */
	public NdExternalProperty getProperty2()
	{
		return  this.property2;
	}
}
