package com.quarilix.util.xslt;

/**
 * A class used to hold an error that happened during transformation
 *
 */
public class NdTransformationErrorHolder
{
    //Constants
    private static final long serialVersionUID = 6504530754005465034L;

    //Attributes
    /**
     * Line number in transformation file where the error happened
     */
    private int lineNumber;

    /**
     * Column number in transformation file where the error happened
     */
    private int columnNumber;

    /**
     * System id where the error happened
     */

    private String systemId;
    /**
     * Public id where the error happened
     */
    private String publicId;

    /**
     * The error message
     */
    private String message;

    /**
     * The localized error message
     */
    private String localizedMessage;

    /**
     * Get the colum number where the error happened
     *
     * @return the column number in the transformation file where the error happened
     */
    public int getColumnNumber()
    {
        return this.columnNumber;
    }

    /**
     * Set the columm number at which the error happened
     *
     * @param columnNumber the columm number
     */
    public void setColumnNumber(int columnNumber)
    {
        this.columnNumber = columnNumber;
    }

    /**
     * Get the line number where the error happened
     *
     * @return the line number in the transformation file where the error happened
     */
    public int getLineNumber()
    {
        return this.lineNumber;
    }

    /**
     * Set the line number at which the error happened
     *
     * @param lineNumber the line number
     */
    public void setLineNumber(int lineNumber)
    {
        this.lineNumber = lineNumber;
    }

    /**
     * Get the internazionalized error message
     *
     * @return the internazionalized error message
     */
    public String getLocalizedMessage()
    {
        return this.localizedMessage;
    }

    /**
     * Set the internazionalized error message
     *
     * @param localizedMessage the internazionalized error message
     */
    public void setLocalizedMessage(String localizedMessage)
    {
        this.localizedMessage = localizedMessage;
    }

    /**
     * Get the error message
     *
     * @return the error message
     */
    public String getMessage()
    {
        return this.message;
    }

    /**
     * Set the error message
     *
     * @param message the error message
     */
    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * Get the system id where the error happened
     *
     * @return the system id where the error happened
     */
    public String getSystemId()
    {
        return this.systemId;
    }

    /**
     * Set the system id where the error happened
     *
     * @param systemId the system id where the error happened
     */
    public void setSystemId(String systemId)
    {
        this.systemId = systemId;
    }

    /**
     * Get the public id where the error happened
     *
     * @return the public id where the error happened
     */
    public String getPublicId()
    {
        return this.publicId;
    }

    /**
     * Set the public id where the error happened
     *
     * @param publicId the public id where the error happened
     */
    public void setPublicId(String publicId)
    {
        this.publicId = publicId;
    }


    /**
     * Fields left unset print as empty: an int field that was never set holds 0, which passes the
     * >= 0 checks, so a holder built without a locator still prints "Line - 0 Col - 0".
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        if (publicId != null)
            sb.append("PublicId - ").append(publicId).append(" ");
        if (systemId != null)
            sb.append("SystemId - ").append(systemId).append(" ");
        // A negative line or column is skipped, so an "unknown position" value below zero leaves
        // that part out of the text.
        if (lineNumber >= 0)
            sb.append("Line - ").append(lineNumber).append(" ");
        // No trailing space follows the column, so the message separator " : " is the only gap
        // between the column and the message.
        if (columnNumber >= 0)
            sb.append("Col - ").append(columnNumber);
        // A null message leaves the text ending at the location part, which ends with a trailing
        // space when the column was skipped.
        if (message != null)
        {
            sb.append(" : ");
            sb.append(message);
        }
        return sb.toString();
    }
}
