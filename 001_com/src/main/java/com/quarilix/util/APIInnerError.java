/*
 * Holds one error code plus an optional nested APIInnerError, forming a chain of codes that
 * Jackson writes as code and then innerError, skipping nulls. Only the annotated accessors define
 * its properties.
 */
package com.quarilix.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.ANY, setterVisibility = JsonAutoDetect.Visibility.ANY)
@JsonPropertyOrder({"code", "innerError"})
public class APIInnerError 
{
	private String         code;
	private APIInnerError  innerError;
	
	public APIInnerError()
	{
		
	}
	
	public APIInnerError(String code,APIInnerError innerError)
	{
		this.code = code;
		this.innerError = innerError;
	}
	
	@JsonGetter("code")
	public String getCode() {
		return code;
	}
	@JsonSetter("code")
	public void setCode(String code) {
		this.code = code;
	}
	// The annotation, not the method name, fixes the JSON property name as innerError; a null
	// value ends the chain.
	@JsonGetter("innerError")
	public APIInnerError getFicoRestInnerError() {
		return innerError;
	}
	@JsonSetter("innerError")
	public void setFicoRestInnerError(APIInnerError innerError) {
		this.innerError = innerError;
	}	
	
}
