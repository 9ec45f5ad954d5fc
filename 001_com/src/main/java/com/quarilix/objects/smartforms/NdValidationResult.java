package com.quarilix.objects.smartforms;

/**
 * The result of validating an XML object through an NdServiceValidator; the validator
 * implementation, loaded by name at run time, supplies its contents.
 */
public interface NdValidationResult {
}
