package com.quarilix.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Static helpers around one shared Jackson ObjectMapper; every method takes an optional mapper and
 * falls back to the shared one on null.
 */
public class NdJsonUtil {

    /**
     * Static reference to a Jackson Object Mapper.
     */
    private static ObjectMapper objectMapper;

    static {
        // set up the Jackson Object Mapper
        ObjectMapper om = new ObjectMapper();
        // Output is pretty-printed, unknown JSON fields are ignored on read, and null properties
        // are left out of written JSON.
        om.enable( SerializationFeature.INDENT_OUTPUT );
        om.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );
        om.setSerializationInclusion( JsonInclude.Include.NON_NULL );
        // Dates are written as ISO-8601 UTC with milliseconds, for example
        // 2000-01-02T03:04:05.678Z; the literal 'Z' is only correct because the zone is forced to
        // UTC on the next line.
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );
        dateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
        om.setDateFormat( dateFormat );

        // save reference to Jackson Object Mapper
        NdJsonUtil.objectMapper = om;
    }

    /**
     * Private constructor.
     */
    private NdJsonUtil() {
    }

    /**
     * Set reference to an external instance of Jackson Object Mapper.
     * 
     * @param objectMapper
     *            external object mapper.
     */
    public static void setObjectMapper( ObjectMapper objectMapper ) {
        // This replaces the shared mapper for all later callers that pass null, and the settings
        // from the static block do not carry over. Passing null here makes those later calls throw
        // a NullPointerException.
        NdJsonUtil.objectMapper = objectMapper;
    }

    /**
     * Get a reference to the Jackson Object Mapper.
     * 
     * @return JsonObjectMapper instance.
     */
    public static ObjectMapper getObjectMapper() {
        return NdJsonUtil.objectMapper;
    }

    /**
     * Perform JSON to Java data type conversion.
     * 
     * @param json
     *            JSON data.
     * @param clazz
     *            Java Class reference for output type.
     * @param instance
     *            instance of Object mapper, or <code>null</code> to use the shared one.
     * 
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     * 
     * @return the converted object.
     */
    public static <T> T fromJSON( String json, Class<T> clazz, ObjectMapper instance )
            throws JsonMappingException,
                    JsonParseException,
                    IOException {
        // A null instance selects the shared mapper; parse and mapping failures propagate to the
        // caller as exceptions.
        if( null == instance ) {
            instance = getObjectMapper();
        }

        return instance.readValue( json, clazz );
    }

    /**
     * Perform JSON to Java data type conversion. This uses TypeReference instead of Class as the
     * java type specifier to allow arbitrary types (such as LinkedHashMap or Integer arrays) to be
     * specified.
     * 
     * @param json
     *            JSON data.
     * @param type
     *            Java Type reference for output type.
     * @param instance
     *            instance of Object mapper, or <code>null</code> to use the shared one.
     * 
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     * 
     * @return the converted object.
     */
    public static <T> T fromJSON( String json, TypeReference<T> type, ObjectMapper instance )
            throws JsonMappingException,
                    JsonParseException,
                    IOException {
        // TypeReference keeps generic type arguments such as List<Integer>, which a plain Class
        // cannot carry.
        if( null == instance ) {
            instance = getObjectMapper();
        }

        return instance.readValue( json, type );
    }

    /**
     * Perform Java to JSON data type conversion.
     * 
     * @param jsonElement
     *            object to convert.
     * @param instance
     *            instance of Object mapper, or <code>null</code> to use the shared one.
     * 
     * @return JSON string representation of the object.
     */
    public static String toJSON( Object jsonElement, ObjectMapper instance ) throws JsonProcessingException {

        if( null == instance ) {
            instance = getObjectMapper();
        }

        // With the default mapper, null properties are omitted and the output is indented across
        // several lines.
        return instance.writeValueAsString( jsonElement );
    }
}
