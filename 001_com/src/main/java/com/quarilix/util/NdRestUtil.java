package com.quarilix.util;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

/**
 * REST header checks and error responses using vendor-specific media types.
 */
public class NdRestUtil {

    /**
     * These keys are public and not final, so any caller can change which headers are read.
     */
    public static String REST_API_ACCEPT_HEADER_KEY = "Accept";

    public static String REST_API_CONTENT_TYPE_HEADER_KEY = "Content-Type";

    public final static String V1_VERSION = "application/vnd.com.fico.blaze.v1_0+json";

    public final static String V1_MULTIPART_VERSION = "multipart/vnd.com.fico.blaze.v1_0+json";

    public final static String V1_MULTIPART_VERSION_FORM_DATA = "multipart/vnd.com.fico.blaze.v1_0+form-data";

    public final static String V1_TEXT_CSV_VERSION = "text/vnd.com.fico.blaze.v1_0+csv";

    public final static String V1_INTERNAL_VERSION = "application/vnd.com.fico.blaze.internal.v1_0+json";

    /**
     * Used for plain text media types.
     */
    public final static String V1_TEXT_PLAIN_INTERNAL_VERSION = "text/vnd.com.fico.blaze.internal.v1_0+plain";

    /**
     *.This method returns the GMT in RFC-1123 standard.
     * 
     *
     * @return The current GMT as a RFC-1123 formatted String.
     */
    public static String getCurrentGMT() {
        // RFC 1123 form, for example "Tue, 3 Jun 2008 11:05:30 GMT".
        return ZonedDateTime.now(ZoneId.ofOffset("GMT", ZoneOffset.UTC)).format(DateTimeFormatter.RFC_1123_DATE_TIME);
    }

    /**
     * Retrieves the header value of the ACCEPT header from the given {@link HttpServletRequest}.
     * 
     * @param request
     *        The {@link HttpServletRequest} from which header is needed.
     * @return The String containing header value for Accept key.
     */
    public String getRequestAcceptHeader(HttpServletRequest request) {
        return request.getHeader(REST_API_ACCEPT_HEADER_KEY);
    }

    /**
     * Retrieves the header value of the CONTENT TYPE header from the given {@link HttpServletRequest}.
     * 
     * @param request
     *        The {@link HttpServletRequest} from which header is needed.
     * @return The String containing header value for Content-Type key.
     */
    public String getRequestContentTypeHeader(HttpServletRequest request) {
        return request.getHeader(REST_API_CONTENT_TYPE_HEADER_KEY);
    }

    private final String acceptHeaderErrorKey = "UnSupportedAcceptHeader";

    private final String contentTypeHeaderErrorKey = "UnSupportedContentTypeHeader";

    /**
     * Get Response build in case header not acceptable
     * 
     * @param id
     *        - id for this call
     * @param status
     *        - response status
     * @param mediaType
     *        - media type of the response
     * @return Response - response object
     */
    public Response unAcceptableHeaderResponse(final String id, final Response.Status status, final String mediaType) {
        // Unused; the id argument is passed as the error code.
        final String errorCode = "";
        final String errorDesc;
        // Any status other than NOT_ACCEPTABLE is reported with the content-type message.
        if (Response.Status.NOT_ACCEPTABLE.equals(status)) {
            errorDesc = NdStrings.getString(acceptHeaderErrorKey);
        } else {
            errorDesc = NdStrings.getString(contentTypeHeaderErrorKey);
        }
        APIError apiErrorObj = getApiErrorObj(id, errorDesc, null);
        return Response.status(status).type(mediaType).entity(apiErrorObj).build();
    }

    /**
     * Validate accept header
     * 
     * @param request
     *        - httpServletRequest object
     * @param acceptHeader
     *        - accept expected header
     * @return true if accept header is as expected else false
     */
    public boolean hasValidAcceptHeader(HttpServletRequest request, String acceptHeader) {
        String requestAcceptHeader = getRequestAcceptHeader(request);
        // Matches by substring, so a header listing several media types passes if one of them
        // contains the expected value.
        return (requestAcceptHeader != null && requestAcceptHeader.trim().length() > 0
                && requestAcceptHeader.contains(acceptHeader));
    }

    /**
     * Validate accept header
     * 
     * @param request
     *        - httpServletRequest object
     * @param acceptHeader
     *        - accept expected header
     * @param oldAcceptHeader
     *        - old accept expected header
     * @return true if accept header is as expected else false
     */
    public boolean hasValidAcceptHeader(HttpServletRequest request, String acceptHeader,
            String oldAcceptHeader) {
        String requestAcceptHeader = getRequestAcceptHeader(request);
        // Either the old or the current media type is accepted.
        return (requestAcceptHeader != null && requestAcceptHeader.trim().length() > 0
                && (requestAcceptHeader.contains(oldAcceptHeader)
                        || requestAcceptHeader.contains(acceptHeader)));
    }

    /**
     * Validate Content type header
     * 
     * @param request
     *        - HttpServletRequest object
     * @param contentTypeHeader
     *        - content type expected header
     * @return true if content type header is as expected else false
     */
    public boolean hasValidContentTypeHeader(HttpServletRequest request, String contentTypeHeader) {
        String requestContentTypeHeader = getRequestContentTypeHeader(request);
        return (requestContentTypeHeader != null && requestContentTypeHeader.trim().length() > 0
                && requestContentTypeHeader.contains(contentTypeHeader));
    }

    /**
     * Validate Content type header
     * 
     * @param request
     *        - HttpServletRequest object
     * @param contentTypeHeader
     *        - content type expected header
     * @param oldContentTypeHeader
     *        - old content type expected header
     * @return true if content type header is as expected else false
     */
    public boolean hasValidContentTypeHeader(HttpServletRequest request, String contentTypeHeader,
            String oldContentTypeHeader) {
        String requestContentTypeHeader = getRequestContentTypeHeader(request);
        return (requestContentTypeHeader != null && requestContentTypeHeader.trim().length() > 0
                && (requestContentTypeHeader.contains(oldContentTypeHeader)
                        || requestContentTypeHeader.contains(contentTypeHeader)));
    }

    /**
     * This method will return the ApiError Obj
     * 
     * @param errorCode
     *        Error code
     * @param exceptionMessage
     *        Exception message
     * @param exceptionDetail
     *        Exception detail
     * @return the APIError object
     */
    public APIError getApiErrorObj(String errorCode, String exceptionMessage, String exceptionDetail) {
        // Only the first three fields are filled; the remaining six are always null.
        return new APIError(errorCode, exceptionMessage, exceptionDetail,
                null, null, null,
                null, null, null);
    }
}
