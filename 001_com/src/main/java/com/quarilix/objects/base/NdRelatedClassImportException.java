package com.quarilix.objects.base;

/**
 * Exception which is thrown when a member is encountered in a class
 * and an imported class cannot be found for it.
 *
 */
public class NdRelatedClassImportException
	extends NdClassImportException
{

	/**
	 * The external member with the related class that cannot be imported.
	 */
	private NdExternalMember sourceMember ;
	
	/**
	 * Return a formatted message appropriate to the source member
	 * or the empty string ("") if no member is assigned
	 */
	protected String getMemberMessage()
	{
		String	result  ;

		// The member prefix is produced only when a source member is set; otherwise the empty
		// string lets getMessage() fall back to the superclass text alone.
		if( sourceMember != null )
			result =
				NdStrings.formatWith2(
					"ErrorWhileImportingMemberOfClass",
					sourceMember.getName(),
					sourceMember.getDeclaringClass().getName() ) ;
		else
			result = "" ;

		return( result ) ;
	}
	
	public NdRelatedClassImportException( NdExternalMember sourceMember )
	{
		// The cast selects the (Exception, NdExternalMember) constructor rather than the String
		// overload.
		this( ( Exception )null, sourceMember ) ;
	}

	public NdRelatedClassImportException( Exception   cause,
										   NdExternalMember sourceMember )
	{
		super ( cause ) ;
		this.sourceMember = sourceMember ;
	}
	
	public NdRelatedClassImportException( String message, NdExternalMember sourceMember )
	{
		// The cast picks the three-argument constructor, recording no cause.
		this( message, ( Exception )null, sourceMember ) ;
	}

	public NdRelatedClassImportException( String message, Exception cause, NdExternalMember  sourceMember )
	{
		super( message, cause ) ;
		this.sourceMember = sourceMember ;
	}

	/**
	 * Return the member that was being imported
	 */
	public NdExternalMember getSourceMember()
	{
		return( sourceMember ) ;
	}

	/**
	 * Override to prefix the member message
	 */
	@Override
	public String getMessage()
	{
		StringBuffer    buffer	    = null;
		String		    memberMessage   = getMemberMessage();
		
		// With a member, the result starts with a newline, then the member line, then a blank line
		// and the superclass message if it is non-empty.
		if( (memberMessage != null) && (memberMessage.length() > 0) ) {
			buffer = new StringBuffer ( "\n" ) ;
			buffer.append ( memberMessage ) ;
			
			String thisMessage = super.getMessage() ;
			
			if( (thisMessage != null) && (thisMessage.length() > 0) ) {
				buffer.append ( "\n" ) ;
				buffer.append ( "\n" ) ;
				buffer.append( thisMessage ) ;
			}
		} else {
			// Without a member, the result is the superclass message alone, or "" when that
			// message is null or empty, so the method never returns null.
			buffer = new StringBuffer() ;
			
			String thisMessage = super.getMessage() ;
			
			if( (thisMessage != null) && (thisMessage.length() > 0) ) {
				buffer.append ( thisMessage ) ;
			}
		}
		
		return( buffer.toString() ) ;
	}
}
