/*
 * Base for factories that create counters by class name. The constructor loads and instantiates a
 * counter info object at once, and that object answers every descriptive getter. newCounter loads
 * an optional native library and the counter class on first use, then builds a new counter on each
 * call. The static getCounterFactory maps a measurement type code to one of three concrete
 * factories. Each loading or instantiation failure surfaces as an NdWrappedRuntimeException with a
 * formatted message.
 */
package com.quarilix.util;

public abstract class NdGenericCounterFactory implements NdCounterFactory {
    
    private final String counterClassName;
	private final NdCounterInfo counterInfo;
    private final String nativeLibraryName;

    // Fields for on-demand loading
    private transient boolean nativeLibraryLoaded;
    /**
     * Set after the first successful Class.forName in newCounter, so later calls skip the class
     * lookup; it stays null if that lookup fails.
     */
    private transient Class   counterClass;

    /**
     * Runs product initialization for the info class before resolving it with Class.forName, then
     * creates it through its no-argument constructor. A class that is not an NdCounterInfo fails
     * the cast inside the try and is reported as an instantiation failure.
     */
    private static NdCounterInfo loadCounterInfo(String counterInfoClassName, String counterClassName) {

        Class infoClass = null;

        try {
            NdProductInfo.initializeProductsForClass(counterInfoClassName);
            infoClass = Class.forName(counterInfoClassName);
        } catch (ClassNotFoundException e) {
            throw new NdWrappedRuntimeException( NdStrings.format2(
                "FailedToLoadCounterInfoClass", counterInfoClassName, counterClassName), e );
        }

        try {
            return (NdCounterInfo) infoClass.newInstance();
        }
        catch (ExceptionInInitializerError caughtException) {
            throw new NdWrappedRuntimeException(NdStrings.format2("FailedToInstantiateCounterInfoClass", counterInfoClassName, counterClassName));
        }
        catch (InstantiationException caughtException) {
            throw new NdWrappedRuntimeException(NdStrings.format2("FailedToInstantiateCounterInfoClass", counterInfoClassName, counterClassName));
        }
        catch (IllegalAccessException caughtException) {
            throw new NdWrappedRuntimeException(NdStrings.format2("FailedToInstantiateCounterInfoClass", counterInfoClassName, counterClassName));
        }
        catch (RuntimeException re) {
            throw new NdWrappedRuntimeException(NdStrings.format2("FailedToInstantiateCounterInfoClass", counterInfoClassName, counterClassName));
        }
    }

    /**
     * With no native library name, newCounter never calls System.loadLibrary.
     */
    protected NdGenericCounterFactory(String counterClassName, String counterInfoClassName){
		this.counterClassName   = counterClassName;
        this.counterInfo        = loadCounterInfo(counterInfoClassName,counterClassName);
        this.nativeLibraryName  = null;
    }

    protected NdGenericCounterFactory(String counterClassName, String counterInfoClassName, String nativeLibraryName){
		this.counterClassName   = counterClassName;
        this.counterInfo        = loadCounterInfo(counterInfoClassName,counterClassName);
        this.nativeLibraryName  = nativeLibraryName;
    }
    
	public static NdCounterFactory getCounterFactory(int counterMeasurementType)
	{
		NdGenericCounterFactory ret;

		// Codes 0, 1 and 2 select the elapsed time, high precision elapsed time and thread time
		// factories; any other value, for example 3, throws IllegalArgumentException with the code
		// in the message.
		switch(counterMeasurementType)
		{
		case 0 : // elapsed time
			ret = new NdElapsedTimeCounterFactory();
            break;
        case 1 : // high precision elapsed time
            ret = new NdHighPrecisionElapsedTimeCounterFactory();
            break;
		case 2 : // thread time
			ret = new NdThreadTimeCounterFactory();
			break;
		default :
			throw new IllegalArgumentException( NdStrings.format1(
                        "IllegalCounterMeasurmentType", 
                        Integer.toString(counterMeasurementType)));
		}
		return(ret);
	}

    /**
     * Each descriptive getter delegates to the counter info object built in the constructor.
     */
    public int getCounterType() {
		return counterInfo.getCounterType();
	}
    
	public String getCounterDescription() {
		return counterInfo.getCounterDescription();
	}

	public String getCounterUnitDescription() {
		return counterInfo.getCounterUnitDescription();
	}

	public double getCounterUnitInMilliseconds() {
		return counterInfo.getCounterUnitInMilliseconds();
	}

	public int getCounterMeasurementType() {
		return counterInfo.getCounterMeasurementType();
	}
    
    public NdCounter newCounter() {
        // The loaded flag is set only after loadLibrary returns, so a failed load is retried on
        // the next call rather than remembered.
        if(nativeLibraryName != null && !nativeLibraryLoaded) {
            try {
                System.loadLibrary(nativeLibraryName);
                nativeLibraryLoaded = true;
            } catch(UnsatisfiedLinkError e) {
                throw new NdWrappedRuntimeException(NdStrings.format2("FailedToFindNativeLibraryForCounter", nativeLibraryName, counterClassName), e);
            } catch(RuntimeException e) {
                throw new NdWrappedRuntimeException(NdStrings.format2("FailedToLoadNativeLibraryForCounter", nativeLibraryName, counterClassName), e);
            }
        }

        if (counterClass == null) {
            try {
                NdProductInfo.initializeProductsForClass(counterClassName);
                counterClass = Class.forName(counterClassName);
            } catch (ClassNotFoundException caughtException) {
                throw new NdWrappedRuntimeException(NdStrings.format1("FailedToLoadCounterClass", counterClassName), caughtException);
            }
        }
        
        // A new instance is created on every call; a class that does not implement NdCounter
        // raises a ClassCastException, which the RuntimeException branch wraps as an instantiation
        // failure.
        try {
            Object newObject = counterClass.newInstance();
            return (NdCounter)newObject;
        }
        catch (ExceptionInInitializerError caughtException) {
            throw new NdWrappedRuntimeException(NdStrings.format1("FailedToInstantiateCounterClass", counterClassName), caughtException);
        }
        catch (InstantiationException caughtException) {
            throw new NdWrappedRuntimeException(NdStrings.format1("FailedToInstantiateCounterClass", counterClassName), caughtException);
        }
        catch (IllegalAccessException caughtException) {
            throw new NdWrappedRuntimeException(NdStrings.format1("FailedToInstantiateCounterClass", counterClassName), caughtException);
        }
        catch (RuntimeException re) {
            throw new NdWrappedRuntimeException(NdStrings.format1("FailedToInstantiateCounterClass", counterClassName), re);
        }
        
    }
}
