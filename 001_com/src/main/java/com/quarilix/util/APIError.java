/*
 * Describes an API error as a JSON object that Jackson wraps under the type name "error", so it
 * serializes as {"error": {...}} and leaves out null properties. Field detection is off, so only
 * the annotated getters and setters define the JSON properties. The object nests: details holds
 * further APIError entries, and innerError starts a chain of APIInnerError codes. The full
 * constructor stamps the creation time through NdRestUtil.getCurrentGMT, while the no-argument
 * constructor leaves every property null for deserialization to fill.
 */
package com.quarilix.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonTypeInfo(include = JsonTypeInfo.As.WRAPPER_OBJECT, use = JsonTypeInfo.Id.NAME)
@JsonTypeName("error")
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.ANY, setterVisibility = JsonAutoDetect.Visibility.ANY)
@JsonPropertyOrder({"code", "timestamp", "desc", "message", "target", "traceId", "spanId", "parentId", "details", "innererror"})
public class APIError 
{
	private String              code;
	private String              desc;
	private String              timestamp;
    private String              message;
    private String              target;
    private String              traceId;
    private String              spanId;
    private String              parentId;
    // Sub-errors; as APIError values, each element carries the same "error" wrapper, and a null
    // array is left out of the JSON.
    private APIError            details[];
    private APIInnerError       innerError; 
    
    public APIError(String code,String desc,String message,String target,String traceId,String spanId,String parentId,APIError details[],APIInnerError innerError)
    {
    	this.code      = code;
    	this.desc      = desc;
    	// The timestamp records when the error object is built, not when it is serialized; a later
    	// setTimestamp call replaces it.
    	this.timestamp = NdRestUtil.getCurrentGMT();
    	this.message   = message;
    	this.target    = target;
    	this.traceId   = traceId;
    	this.spanId    = spanId;
    	this.parentId  = parentId;
    	this.details   = details;
    	this.innerError = innerError;
    }
    
    // Used by Jackson when reading JSON; timestamp stays null here, so it appears only if the
    // input or a setter supplies it.
    public APIError()
    {
    	
    }
    
    @JsonGetter("desc")
    public String getDesc() {
		return desc;
	}
    
    @JsonSetter("desc")
	public void setDesc(String desc) {
		this.desc = desc;
	}
    
    @JsonGetter("code")
	public String getCode() {
		return code;
	}
    
    @JsonSetter("code")
	public void setCode(String code) {
		this.code = code;
	}
    
    @JsonGetter("timestamp")
	public String getTimestamp() {
		return timestamp;
	}
	
    @JsonSetter("timestamp")
    public void setTimestamp(String timestamp) {
    	this.timestamp = timestamp;
    }
    
    @JsonGetter("message")
	public String getMessage() {
		return message;
	}
    
    @JsonSetter("message")
	public void setMessage(String message) {
		this.message = message;
	}
    
    @JsonGetter("target")
	public String getTarget() {
		return target;
	}
    
    @JsonSetter("target")
	public void setTarget(String target) {
		this.target = target;
	}
    
    // Returns the stored array itself, so changes made through it affect this error.
    @JsonGetter("details")
	public APIError[] getDetails() {
		return details;
	}
    
    @JsonSetter("details")
	public void setDetails(APIError[] details) {
		this.details = details;
	}
    
    // Reads and writes the JSON property named innerError, which holds the head of the inner code
    // chain.
    @JsonGetter("innerError")
	public APIInnerError getInnerError() {
		return innerError;
	}
    
    @JsonSetter("innerError")
	public void setInnerError(APIInnerError innerError) {
		this.innerError = innerError;
	}
    
    @JsonGetter("traceId")
	public String getTraceId() {
		return traceId;
	}
	
    @JsonSetter("traceId")
	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}
	
    @JsonGetter("spanId")
	public String getSpanId() {
		return spanId;
	}
	
    @JsonSetter("spanId")
	public void setSpanId(String spanId) {
		this.spanId = spanId;
	}
	
    @JsonGetter("parentId")
	public String getParentId() {
		return parentId;
	}
	
    @JsonSetter("parentId")
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
    
}
