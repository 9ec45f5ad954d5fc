/*
 * Checks user-supplied HTML with AntiSamy, using a policy loaded once from "antisamy-policy.xml"
 * through a context class loader. Input is first entity-decoded, and URL-decoded when it contains
 * "%3C", then scanned. Scan errors, capped at ten and without the encoded-or-empty notices for
 * tags unknown to the policy, are thrown together as one NdSecurityValidationException.
 * getCleanInputHTML returns AntiSamy's cleaned markup, while getDecodedInputHTML returns the
 * decoded text once the scan passes. If the resource is missing, antiSamy stays null and no
 * scanning happens.
 */
package com.quarilix.security.java;

import com.quarilix.objects.java2.NdJava2SupportException;
import com.quarilix.objects.java2.Java2Support;
import com.quarilix.security.NdSecurityValidationException;
import com.quarilix.security.NdSecurityValidator;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.Policy;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;

public class NdJavaSecurityValidator implements NdSecurityValidator
{
	private static AntiSamy antiSamy;
	private static Policy antiSamyPolicy;
	
	private static final Pattern ltPattern = Pattern.compile("&lt;");
	private static final Pattern gtPattern = Pattern.compile("&gt;");
	private static final Pattern quotPattern = Pattern.compile("&quot;");
	private static final Pattern aposPattern = Pattern.compile("&#39;");
	private static final Pattern ampPattern = Pattern.compile("&amp;");
	private static final String LESS_THAN = "<";
	private static final String GREATER_THAN = ">";
	private static final String DOUBLE_QUOTE = "\"";
	private static final String SINGLE_QUOTE = "'";
	private static final String AMPERSAND = "&";
	private static final String ENCODED_LT = "%3C";
	private static final String ENCODED_TAG_MESSAGE = "tag has been encoded for security reasons";
	private static final String EMPTY_TAG_MESSAGE = "tag was empty";
	private static final String TAG = "tag";
	private static final int MAX_ERRORS = 10; 

	static
	{
		InputStream is = null;
		
		ClassLoader classLoader = NdJavaSecurityValidator.class.getClassLoader();
		
		try
		{			
			is = Java2Support.getClassLoaderUtil().getContextClassLoader(Thread.currentThread(), classLoader).getResourceAsStream("antisamy-policy.xml");
			
			// A missing resource leaves both antiSamy and antiSamyPolicy null, which scanHtml
			// treats as "do not scan".
			if(is != null)
			{
				antiSamyPolicy = Policy.getInstance(is);
                antiSamy = new AntiSamy(antiSamyPolicy);
			}
		} 
		catch (NdJava2SupportException e)
		{
			throw new NdWrappedRuntimeException(e);
		}
		catch (PolicyException e)
    	{
			throw new NdWrappedRuntimeException(e);
		} 
		finally 
		{    	        	    
	        if (is != null) 
	        {
	            // A failure to close the stream is ignored.
	            try {is.close();} catch (IOException e) { }
	        }
		}    
	}
	
	@Override
	public String getCleanInputHTML(String inputHtml) throws NdSecurityValidationException 
	{
		// Text that still has no angle brackets after decoding is returned unscanned, for example
		// "a &amp; b" becomes "a & b".
		String decodedHtml = decodeEntities(inputHtml);
		if (decodedHtml != null && !decodedHtml.contains(LESS_THAN) && !decodedHtml.contains(GREATER_THAN))
		{
			return decodedHtml;
		}
		
		// A null input reaches this call, scanHtml returns null for it, and null is returned.
		CleanResults cleanResults = scanHtml(decodedHtml);
		
		// Results exist here only when the scan raised no reportable error. The text returned
		// comes from a second scan of the decoded input, without the suffix that scanHtml appends.
		if (cleanResults != null && cleanResults.getCleanHTML() != null)
		{
            return cleanHtml(decodedHtml);
		}		
		
		return decodedHtml;
	}

	@Override
    public String getCleanInputHTML(String inputHtml, boolean shouldThrowLineFeedException) throws NdSecurityValidationException

	{
        final String lineFeedPattern = "\n";
        final String carriageReturnPattern = "\r";

        // Only when the flag is true; the check runs on the raw input, before any decoding.
        if (shouldThrowLineFeedException && null != inputHtml && (inputHtml.contains(lineFeedPattern) || inputHtml.contains(carriageReturnPattern)))
        {
            throw new NdSecurityValidationException(NdStrings.get("LineFeedCharFound"));
        }
        return getCleanInputHTML(inputHtml);
	}
	
	@Override
	public String getDecodedInputHTML(String inputHtml) throws NdSecurityValidationException
	{
		String decodedHtml = decodeEntities(inputHtml);
		
		// The scan results are discarded; only the exception that scanHtml may throw matters here.
		scanHtml(decodedHtml);
		
		return decodedHtml;
	}

	private String cleanHtml(String html)
	{
		try
		{
			// Reached only after scanHtml returned results, which requires antiSamy to be
			// non-null.
			return antiSamy.scan(html, AntiSamy.DOM).getCleanHTML();
		}
		catch (ScanException e)
		{
			throw new NdSecurityValidationException(e);
		}
		catch (PolicyException e)
		{
			throw new NdSecurityValidationException(e);
		}
	}

	private CleanResults scanHtml(String html)
	{
		CleanResults cleanResults = null;
		if (html != null && antiSamy != null)
		{
			try
			{
				StringBuffer inputBuffer = new StringBuffer(html);
				// The scan sees the input followed by two double quotes and a '>': "a<b" is
				// scanned as a<b"">. Only the error list of this scan is used by callers.
				inputBuffer.append(DOUBLE_QUOTE).append(DOUBLE_QUOTE).append(GREATER_THAN);
			
				cleanResults = antiSamy.scan(inputBuffer.toString(), AntiSamy.DOM);
			} 
		    catch (ScanException e)
			{
				throw new NdSecurityValidationException(e);
			}
		    catch (PolicyException e)
			{
				throw new NdSecurityValidationException(e);
			} 
		    catch (Exception e)
			{
		    	// Any other failure is reported with the input text in the message.
		    	throw new NdSecurityValidationException(NdStrings.formatOne("InvalidInput", html));
			}
		    
	    	if(cleanResults.getNumberOfErrors() > 0)
	    	{
	    		List errors = cleanResults.getErrorMessages();
	    		int errorsSize = errors.size();
                // At most MAX_ERRORS messages are examined: 25 errors yield 10, 3 yield 3.
                int numberOfErrorMessagesToDisplay = (errorsSize > MAX_ERRORS) ? MAX_ERRORS : errorsSize;
		    	StringBuffer errorBuffer = new StringBuffer(numberOfErrorMessagesToDisplay * 128);
                String errorTagName = "";
                // The tag name is the text from index 4 up to the first "tag", taken only when
                // "tag" starts after index 4. For "The foo tag has been encoded..." the name is
                // "foo". When a message does not match, errorTagName keeps the previous message's
                // name.
                int nameStartIndex = 4;
                for(int i=0; i< numberOfErrorMessagesToDisplay; i++)
		    	{
		    		String errorMessage = errors.get(i).toString();
                    int nameIndex = errorMessage.indexOf(TAG);
                    if (nameIndex > nameStartIndex)
                    {
                        int endIndex = nameIndex;
                        errorTagName = errorMessage.substring(nameStartIndex, endIndex).trim();
                    }
                    // Messages are skipped only when their tag is unknown to the policy and they
                    // report an encoded or empty tag; every message about a known tag is kept.
                    if (antiSamyPolicy.getTagByLowercaseName(errorTagName.toLowerCase()) == null)
                    {
                        if ((errorMessage.indexOf(ENCODED_TAG_MESSAGE) >= 0) || (errorMessage.indexOf(EMPTY_TAG_MESSAGE) >= 0))
                        {
                            // unknown tags that were only encoded or empty are not reported
                            continue;
                        }
                    }
		    		errorBuffer.append(errorMessage);
		    	}
		    	String error = errorBuffer.toString();
                // If every message was skipped, no exception is thrown and the results are
                // returned.
                if (error.length() > 0)
                {
                    throw new NdSecurityValidationException(error);
                }
	    	}
		}
		
		return cleanResults;
	}
	
	private String decodeEntities(String html)
	{
		if (html != null)
		{		
			Matcher matcher = ltPattern.matcher(html);
			String result = matcher.replaceAll(LESS_THAN);
		
			matcher = gtPattern.matcher(result);
			result = matcher.replaceAll(GREATER_THAN);
		
			matcher = quotPattern.matcher(result);
			result = matcher.replaceAll(DOUBLE_QUOTE);
		
			matcher = aposPattern.matcher(result);
			result = matcher.replaceAll(SINGLE_QUOTE);		
		
			// &amp; is decoded last, so "&amp;lt;" turns into "&lt;" and is not decoded again to
			// "<".
			matcher = ampPattern.matcher(result);		
		
			result = matcher.replaceAll(AMPERSAND);
		
			// URL-decoding runs only when an uppercase "%3C" is present, and then decodes the
			// whole string, so "+" becomes a space and every other %XX sequence is decoded too. A
			// malformed % sequence makes URLDecoder throw IllegalArgumentException.
			if (result.contains(ENCODED_LT))
			{
				try
				{
					result = URLDecoder.decode(result, "UTF8");
				}
				catch (UnsupportedEncodingException e)
				{
				    // Fallback to the single-argument decode, which uses the platform default
				    // encoding.
				    result = URLDecoder.decode(result);	
				}				
			}
		
			return result;
		}
		
		return html;
	}

	/**
	 * Runs three sample inputs through both public methods and prints the results.
	 */
	public static void main(String[] args)
	{
		NdJavaSecurityValidator v = new NdJavaSecurityValidator();
		
		String s = "findTransactionsForMerchant_L(List <Transaction>, string, List<Transaction1>) : List<Transaction2>";
		
		System.out.println(v.getCleanInputHTML(s));
		
		System.out.println(v.getDecodedInputHTML(s));
		
		s = "%3Ca%20style=%22font-weight:bold;font-size:14px;%22%20onmousemove=prompt%28document.domain%29%20onclick=%22_gaq.push%28[%27_trackEvent%27,%27Top%27,%27locator%27,%27ggn%27]%29;;changezonecity%28%278%27,%27Gurgaon%27%29%22%3Ehacktown%3C/a%3E";

		System.out.println(s);
		
		System.out.println(v.getCleanInputHTML(s));
		
		System.out.println(v.getDecodedInputHTML(s));
		
		s = "<scr<script>ipt>alert('XSS')</scr<script>ipt>";
		
		System.out.println(s);
		
		System.out.println(v.getCleanInputHTML(s));
		
		System.out.println(v.getDecodedInputHTML(s));
	}
}
