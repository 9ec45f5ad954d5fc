package com.quarilix.util;

import java.math.BigInteger;
import java.util.Date;
import java.util.StringTokenizer;

public class LicenseKeyValidator
{
    private static int slotCount = 16;
    
    // PRODUCT LICENSE EXPIRATION FLAG FOR SLOTS 0 THRU 15
    private static boolean[] licenseExpired = 
    {
        false, false, false, false, false,
        false, false, false, false, false,
        false, false, false, false, false, false
    };
    
    // PRODUCT LICENSE ENABLED FLAG FOR SLOTS 0 THRU 15
    private static boolean[] licenseEnabled = 
    {
        false, false, false, false, false,
        false, false, false, false, false,
        false, false, false, false, false, false
    };
    
    private static char[] pool = 
    {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
        'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U',
        'X', 'Z'
    };

    private static char[] hex = 
    {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'A', 'B', 'C', 'D', 'E', 'F'
    };

    private static char[][] productText = 
    {
    };
    
    private static char[] wrongTokenCountText = 
    {
    };
    private static char[] keyLabelText = 
    {
    };
    private static char[] badDateLengthText = 
    {
    };
    private static char[] badSignatureText = 
    {
    };
    private static char[] badSignatureSuffixText = 
    {
    };
    private static char[] expiredText = 
    {
    };
    private static char[] notLicensedText = 
    {
    };
    private static char[] invalidKeyText = 
    {
    };
    private static char[] errorHeaderText = 
    {
    };
    private static char[] unknownProductText = 
    {
    };

    /**
     * Get the product name as a string, for a specified integer product number
     * Product numbers below slotCount are supported
     */
    public static String getProductName( int product )
    {
        if( product < 0 || product >= slotCount )
        {
            return decode( unknownProductText );
        }
        return decode( productText[product] );
    }
    
    /**
     * Get a date object from an MMDDYYYY string
     */
    private static Date dateFromString( String date )
    {
        // get a substring of the month
        String month = date.substring( 0, 2 );

        // get a substring of the day
        String day = date.substring( 2, 4 );

        // get a substring of the year
        String year = date.substring( 4, 8 );

        return new Date(Integer.valueOf(year).intValue() - 1900, Integer.valueOf(month).intValue() - 1, Integer.valueOf(day).intValue());
    }
    
    /**
     *  Get the license key string by product number
     */
    private static String getKeyString( int product )
    {
        String productName = getProductName( product );
        return ProductLicenses.licenseKeyFor(productName);
    }

    /**
     *  Get an integer key value given a key and word number 1-3
     */
    private static int decodeKeyWord( String key, int keyword )
    {
        StringTokenizer st = new StringTokenizer( key, "-" );

        // discard the product number
        st.nextElement();

        // discard the enhancements attribute from the key
        st.nextElement();

        // discard the hardware attribute from the key
        st.nextElement();

        // decode the key
        BigInteger bi = new BigInteger( (String) st.nextElement(), 36 );

        // operate on the first feature word
        BigInteger mask = new BigInteger( "FFFF", 16 );

        switch( keyword )
        {
        case 1:
            bi = bi.and( mask );
            return bi.intValue();
        case 2:
            bi = bi.shiftRight( 16 ).and( mask );
            return bi.intValue();
        case 3:
            bi = bi.shiftRight( 32 ).and( mask );
            return bi.intValue();
        }
        return 0;
    }

    private static int getFeatureValue( String key, int feature )
    {
        StringTokenizer st = new StringTokenizer( key, "-" );
        String prdtid = null;
     
        // discard the product number
        st.nextElement();

        // extract the entire feature sum
        String enhancements = (String) st.nextElement();
        // create a big int representation of the feature settings
        BigInteger si = new BigInteger(enhancements);
        
        // convert the features int to a bit string
        String bits = si.toString(2);
        
        // create a big int from the binary
        si = new BigInteger( bits, 2 );

        // decode the hardware attribute, which holds the feature words
        BigInteger bi = new BigInteger( (String) st.nextElement(), 36 );

        // operate on the first feature word
        BigInteger mask = new BigInteger( "FFFF", 16 );

        // features beyond the highest set bit are off
        if( feature >= si.bitLength() )
        {
            return 0;
        }

        switch( feature )
        {
        case FLAG_BIT_1:
            if( si.testBit( FLAG_BIT_1 ) )
            {
                bi = bi.and( mask );
                return bi.intValue();
            }
            return 0;
        case FLAG_BIT_2:
            if( si.testBit( FLAG_BIT_2 ) )
            {
                bi = bi.shiftRight( 16 ).and( mask );
                return bi.intValue();
            }
            return 0;
        case FLAG_BIT_3:
            if( si.testBit( FLAG_BIT_3 ) )
            {
                bi = bi.shiftRight( 32 ).and( mask );
                return bi.intValue();
            }
            return 0;
        case FLAG_BIT_4:
            if( si.testBit( FLAG_BIT_4 ) )
            {
                bi = bi.shiftRight( 48 ).and( mask );
                return bi.intValue();
            }
            return 0;
        case FLAG_BIT_5:
        	if (si.testBit( FLAG_BIT_5)) return 1;
        	else return 0;
        case FLAG_BIT_6:
        	if (si.testBit( FLAG_BIT_6)) return 1;
        	else return 0;
        case 7:
        	if (si.testBit( 7 )) return 1;
        	else return 0;
        case FLAG_BIT_8:
         	if (si.testBit( FLAG_BIT_8)) return 1;
        	else return 0;
        }
        return 0;
    }

    /**
     *  Validate a key's product number, signature and expiration date.
     *  Throws a runtime exception if key has a problem, otherwise marks
     *  the product as enabled.
     */
    private static void validateKey( String key, int product )
        throws NumberFormatException
    {
        Date keyExpiration = null;
        StringTokenizer st = new StringTokenizer( key, "-" );
        if( st.countTokens() != 7 )
        {
            throwValidationError( product, decode( wrongTokenCountText ) + "\n" + decode( keyLabelText ) + key );
        }
        String prdtid = (String)st.nextElement();
        String enhancements = (String)st.nextElement();
        String hardware = (String)st.nextElement();
        String expiration = (String)st.nextElement();
        String signature = (String)st.nextElement();
        String product_id = (String)st.nextElement();
        String verify = (String)st.nextElement();
        
        // if no product number was passed in, take the one from the key
        if( product == -1 ) 
        {
            product = Integer.valueOf( prdtid );
        }

        // convert the expiration date string from the key to a date if it is present in the key
        if( !verify.equalsIgnoreCase("") )
        {
            // does not have the right string length for the date
            if( verify.length() != 8 )
            {
                throwValidationError( product, decode( badDateLengthText ) + key );
            }
            // it seems to have the correct string length, parse the date
            else
            {
                keyExpiration = dateFromString( verify );
            }
        }

        if( product != Integer.valueOf( prdtid ).intValue() )
        {
            throwValidationError( product, decode( invalidKeyText ) );
        }

        // convert the ASCII encoded enhancements attribute to a binary string for feature bit analysis
        BigInteger si = new BigInteger(enhancements);

        // create a big int representation of the features
        String bits = si.toString(2);
        
        // create a big int from the binary
        si = new BigInteger( bits, 2 );
        
        // convert the ASCII encoded hardware type string to a big integer
        BigInteger bi1 = new BigInteger( hardware, 36 );

        // convert the fourth key field to a big integer
        BigInteger bi2 = new BigInteger( expiration, 36 );

        // compute the signature for the key
        int sig_crc = 
            (Integer.valueOf( prdtid ).intValue() * 100000001 )
            + (si.intValue() * 864201)
            + (bi1.intValue() * 111)
            + (bi2.intValue() * 1973631)
            + (Integer.valueOf( product_id ).intValue() * 13579);
        
        // add the expiration date to the signature if the key has one
        if( !verify.equalsIgnoreCase("") )
        {
            sig_crc += (Integer.valueOf( verify ).intValue() * 479);
        }

        // permute the nibbles of the signature and XOR it with two 32 bit constants

        int p = 
            ((sig_crc & 0xF0000000) >>> 28) |
            ((sig_crc & 0x0000000F) << 28) |
            (sig_crc & 0x0F000000) |
            (sig_crc & 0xF0) |
            ((sig_crc & 0x00F00000) >>> 12) |
            ((sig_crc & 0x00000F00) << 12) |
            (sig_crc & 0x000F0000) |
            (sig_crc & 0x0000F000);
        
        long bigsig = (((p) ^ 0xabadcafe) & 0xffffffffl);
        bigsig |= (long) ((long) (p ^ 0x13572468) << 32);

        // encode the signature five bits per character to compare to the key integrity checksum
        StringBuffer sb = new StringBuffer();
        int j;
        for( j = 0; j < 13; j++ )
        {
            sb.append( pool[(int) (bigsig & 0x1F)] );
            bigsig = bigsig >>> 5;
        }
        if( !sb.toString().equals( signature ) )
        {
            throwValidationError( product, decode( badSignatureText ) + key + decode( badSignatureSuffixText ) );
        }
        else
        {
            licenseEnabled[ Integer.valueOf( prdtid ).intValue() ] = true;
            if( Integer.valueOf( prdtid ).intValue() == 11)
            {
	            licenseEnabled[ 1 ] = true;
	            licenseEnabled[ 5 ] = true;
            }
            if( Integer.valueOf( prdtid ).intValue() == 12)
            {
	            licenseEnabled[ 3 ] = true;
	            licenseEnabled[ 5 ] = true;
            }
            if( Integer.valueOf( prdtid ).intValue() == 14)
            {
	            licenseEnabled[ 5 ] = true;
            }
            if( Integer.valueOf( prdtid ).intValue() == 15 )
            {
                licenseEnabled[ 5 ] = true;
            }
        }

        /*
         * If the key carries an expiration date
         */
        if( !verify.equalsIgnoreCase("") )
        {
            Date now = new Date();
            // check to see if the expiration date has passed
            if( now.after( keyExpiration ) )
            {
                licenseEnabled[ Integer.valueOf( prdtid ).intValue() ] = false;
                if( Integer.valueOf( prdtid ).intValue() == 11 )
                {
	                licenseEnabled[ 1 ] = false;
	                licenseEnabled[ 5 ] = false;
                    licenseEnabled[ 11 ] = false;
                }
                if( Integer.valueOf( prdtid ).intValue() == 12 )
                {
	                licenseEnabled[ 3 ] = false;
	                licenseEnabled[ 5 ] = false;
                    licenseEnabled[ 12 ] = false;
                }
                licenseExpired[ Integer.valueOf( prdtid ).intValue() ] = true;

                throwValidationError( product, decode( expiredText ) + verify );
            }
        }
    }

    private static String decode( char[] code )
    {
        char[] self = new char[code.length];
        int j = 0;        

        for( j = 0; j < code.length; j++ )
        {
            if( (j % 2) == 0 )
            {
                self[j] = (char) (code[j] ^ 0xef); 
            }
            else
            {
                self[j] = (char) (code[j] ^ 0xbe);  
            }
        }
        return new String( self );
    }

    /**
     * Throw back a run time validation error with a supplied reason
     */
    private static void throwValidationError( int product, String reason )
    {
        String productName = "";

        if (product != -1)
        {
            productName = getProductName(product);
        }

        StringBuffer s = new StringBuffer( decode( errorHeaderText ) );
        s.append( " " );
        s.append( productName );
        s.append( ".\n" );
        s.append( reason );
        throw CachedRuntimeException.create(productName, s.toString());
    }

    /************** BEGIN PUBLIC API FUNCTIONS  **************/

    /** 
     * Tell whether the given feature bit is set in the enhancements field of the key.
     */
    public static boolean isFeatureEnabled( String key, int feature )
    {
        StringTokenizer st = new StringTokenizer( key, "-" );
        String prdtid = null;
     
        // discard the product number
        st.nextElement();

        // extract the entire feature sum
        String enhancements = (String) st.nextElement();
        // create a big int representation of the feature settings
        BigInteger si = new BigInteger(enhancements);
        
        // convert the features int to a bit string
        String bits = si.toString(2);

        // create a big int from the binary
        si = new BigInteger( bits, 2 );

        if( si.testBit( feature ) ) {
            return true;
        }
        return false;
    }

    /**
     * Get the localized CPU category name for the second word of the key.
     */
    public static String getCpuCategoryName( String key )
    {
        String categoryName;
        switch( getKeyWord( key, 2 ) )
        {
        case 1:
            categoryName = NdStrings.getString( "CPUCategory1" );
            break;
        case 2:
            categoryName = NdStrings.getString( "CPUCategory2" );
            break;
        case 3:
            categoryName = NdStrings.getString( "CPUCategory3" );
            break;
        case 4:
            categoryName = NdStrings.getString( "CPUCategory4" );
            break;
        case 5:
            categoryName = NdStrings.getString( "CPUCategory5" );
            break;
        case 6:
            categoryName = NdStrings.getString( "CPUCategory6" );
            break;
        case 7:
            categoryName = NdStrings.getString( "CPUCategory7" );
            break;
        case 8:
            categoryName = NdStrings.getString( "CPUCategory8" );
            break;
        case 9:
            categoryName = NdStrings.getString( "CPUCategory9" );
            break;
        default:
            categoryName = NdStrings.getString( "CPUCategory0" );
            break;
        }
        return categoryName;
    }

    public static int getFeatureValueForProduct( int product, int flag )
    {
    	String productKey = getKeyString( product );
    	if( productKey == null )
    	{
    		return 0;
    	}
    	else
    	{
    		return getFeatureValue( productKey, flag );
    	}
    }	
    
	public static int getKeyFeatureValue( String key, int keyFlag )
	{
		try
		{
			validateKey( key, -1 );
		}
		catch( NumberFormatException nfe )
		{
			throwValidationError( -1, decode( invalidKeyText ) );
		}

		return getFeatureValue( key, keyFlag );
	}
	
	
    public static void ensureProductValid( int product )
    {
        // if the product is already enabled it has been checked before
        if ( licenseEnabled[product] )
        {
        	return;
        }

        // get the license key
        String key = getKeyString( product );
        try
        {
        	validateKey( key, product );
        }
        catch( NumberFormatException nfe )
        {
        	throwValidationError( product, decode( invalidKeyText ) );
        }
    }

    public static boolean isValidKey( int product, String keyWord )
    {
        String key = getKeyString( product );
        try
        {
            validateKey( key, product );
        }
        catch( Exception e )
        {
            return false;
        }
        return true;
    }

    public static String getKeyForProduct( int product )
    {
        /*
         * Products 1, 3 and 5 use the key of product 11 or 12
         * when that product is enabled.
         */
        if( product == 1 )
        {
            if( licenseEnabled[ 11 ] )
            {
                product = 11;
            }
        }

        if( product == 3 )
        {

            if( licenseEnabled[ 11 ] )
            {
                product = 11;
            }

            if( licenseEnabled[ 12 ] )
            {
                product = 12;
            }
            
        }

        if( product == 5 )
        {
            if( licenseEnabled[ 11 ] )
            {
                product = 11;
            }

            if( licenseEnabled[ 12 ] )
            {
                product = 12;
            }
        }

        // get the license key
        return getKeyString( product );
    }

    public static int getKeyWord( String key, int keyWord )
    {
        // validate the key before reading a word from it
        try
        {
            validateKey( key, -1 );
        }
        catch( NumberFormatException nfe )
        {
            throwValidationError( -1, decode( invalidKeyText ) );
        }
        return decodeKeyWord( key, keyWord );
    }

    /** return the license enabled flag */
    public static boolean isProductEnabled( int product )
    {
    	return licenseEnabled[product];
    }

    /** return the license expired flag */
    public static boolean isProductExpired( int product )
    {
        return licenseExpired[product];
    }
    
    
    /** Throw a validation error if the product is not enabled */
    public static void requireProductEnabled( int product )
    {
    	if ( licenseEnabled[11]) 
    	{
        	licenseEnabled[5] = true;
    	}
    	if ( licenseEnabled[12]) 
    	{
        	licenseEnabled[5] = true;
    	}
    	if ( licenseEnabled[11]) 
    	{
        	licenseEnabled[1] = true;
    	}
    	if ( licenseEnabled[12]) 
    	{
        	licenseEnabled[3] = true;
    	}
        if( !licenseEnabled[product] )
        {
            throwValidationError( product, decode( notLicensedText ) );
        }
    }

    public static void enableProFeatures()
    {
        licenseEnabled[2] = true;
    }
    
	public static final int FLAG_BIT_1 = 1;

	public static final int FLAG_BIT_2 = 2;

	public static final int FLAG_BIT_3 = 3;

	public static final int FLAG_BIT_4 = 4;

	public static final int FLAG_BIT_5 = 5;

    public static final int FLAG_BIT_6 = 6;

	public static final int FLAG_BIT_8 = 8;

	public static final int PRODUCT_BASIC = 1;

	public static final int PRODUCT_PRO = 2;
    
    public static final int PRODUCT_ENTERPRISE = 3;
    
    /****************************** END PUBLIC API FUNCTIONS ********************************/
}
