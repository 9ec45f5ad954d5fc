/*
 * Builds counter objects by reflection from class names and answers metadata questions through a
 * separately loaded info object. A subclass passes the counter class name, the info class name and
 * optionally a native library name. The info object is created in the constructor. The library and
 * the counter class are loaded only on the first newCounter call and then remembered.
 * getCounterFactory picks one of three concrete factories from a measurement-type code, and
 * loading or instantiation failures are rethrown as NdWrappedRuntimeException naming the classes
 * involved.
 */
package com.quarilix.util;

public abstract class NdGenericCounterFactory implements NdCounterFactory {

   /**
    * Calls NdProductInfo.initializeProductsForClass before Class.forName, then uses the info
    * class's no-argument constructor; a missing class keeps its exception as the cause, while the
    * instantiation failures below are reported by message only.
    */
   private static NdCounterInfo loadCounterInfo(String counterInfoClassName, String counterClassName) {
      Class counterInfoClass;
      try {
         NdProductInfo.initializeProductsForClass(counterInfoClassName);
         counterInfoClass = Class.forName(counterInfoClassName);
      } catch (ClassNotFoundException exception) {
         throw new NdWrappedRuntimeException(NdStrings.formatWithTwoArgs("FailedToLoadCounterInfoClass", counterInfoClassName, counterClassName), exception);
      }

      try {
         return (NdCounterInfo) counterInfoClass.newInstance();
      } catch (ExceptionInInitializerError eiie) {
         // ExceptionInInitializerError is an Error, not a RuntimeException, so it needs its own
         // catch to be converted like the other failures.
         throw new NdWrappedRuntimeException(NdStrings.formatWithTwoArgs("FailedToInstantiateCounterInfoClass", counterInfoClassName, counterClassName));
      } catch (InstantiationException ie) {
         throw new NdWrappedRuntimeException(NdStrings.formatWithTwoArgs("FailedToInstantiateCounterInfoClass", counterInfoClassName, counterClassName));
      } catch (IllegalAccessException iae) {
         throw new NdWrappedRuntimeException(NdStrings.formatWithTwoArgs("FailedToInstantiateCounterInfoClass", counterInfoClassName, counterClassName));
      } catch (java.lang.RuntimeException re) {
         throw new NdWrappedRuntimeException(NdStrings.formatWithTwoArgs("FailedToInstantiateCounterInfoClass", counterInfoClassName, counterClassName));
      }
   }

   /**
    * Because the info object is loaded here, a bad info class name makes construction itself fail,
    * not the first newCounter call.
    */
   protected NdGenericCounterFactory(String newCounterClassName, String newCounterInfoClassName) {
      super();
      counterClassName = newCounterClassName;
      counterInfo = loadCounterInfo(newCounterInfoClassName, newCounterClassName);
      nativeLibraryName = null;
   }

   protected NdGenericCounterFactory(String newCounterClassName, String newCounterInfoClassName,
                                     String newNativeLibraryName) {
      super();
      counterClassName = newCounterClassName;
      counterInfo = loadCounterInfo(newCounterInfoClassName, newCounterClassName);
      nativeLibraryName = newNativeLibraryName;
   }

   /**
    * Code 0 gives NdElapsedTimeCounterFactory, 1 NdHighPrecisionElapsedTimeCounterFactory and 2
    * NdThreadTimeCounterFactory, with a new factory on each call; any other code, such as 3,
    * throws IllegalArgumentException carrying that code.
    */
   public static NdCounterFactory getCounterFactory(int counterMeasurementType) {
      NdGenericCounterFactory counterFactory;
      switch (counterMeasurementType) {
       case 0:
          counterFactory = new NdElapsedTimeCounterFactory();
          break;
       case 1:
          counterFactory = new NdHighPrecisionElapsedTimeCounterFactory();
          break;
       case 2:
          counterFactory = new NdThreadTimeCounterFactory();
          break;
       default:
          throw new IllegalArgumentException(NdStrings.formatWithArg("IllegalCounterMeasurmentType",
                                                                    Integer.toString(counterMeasurementType)));
      }
      return counterFactory;
   }

   /**
    * These getters delegate to the info object, so they never load the counter class or the native
    * library.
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

      // The flag is set only after loadLibrary returns, so a failed load leaves it false and the
      // next call tries again.
      if (nativeLibraryName != null && !nativeLibraryLoaded) {
         try {
            System.loadLibrary(nativeLibraryName);
            nativeLibraryLoaded = true;
         } catch (UnsatisfiedLinkError ule) {
            throw new NdWrappedRuntimeException(NdStrings.formatWithTwoArgs("FailedToFindNativeLibraryForCounter", nativeLibraryName, counterClassName), ule);
         } catch (java.lang.RuntimeException re) {
            throw new NdWrappedRuntimeException(NdStrings.formatWithTwoArgs("FailedToLoadNativeLibraryForCounter", nativeLibraryName, counterClassName), re);
         }
      }

      // The first successful lookup is cached in counterClass, so later calls skip
      // initializeProductsForClass and Class.forName.
      Class counterClassToUse = counterClass;
      if (counterClassToUse == null) {
         try {
            NdProductInfo.initializeProductsForClass(counterClassName);
            counterClassToUse = Class.forName(counterClassName);
            counterClass = counterClassToUse;
         } catch (ClassNotFoundException exception) {
            throw new NdWrappedRuntimeException(NdStrings.formatWithArg("FailedToLoadCounterClass", counterClassName), exception);
         }
      }

      try {
         // Each call returns a new instance from the no-argument constructor, and here every
         // failure is chained as the cause.
         return (NdCounter) counterClassToUse.newInstance();
      } catch (ExceptionInInitializerError eiie) {
         throw new NdWrappedRuntimeException(NdStrings.formatWithArg("FailedToInstantiateCounterClass", counterClassName), eiie);
      } catch (InstantiationException ie) {
         throw new NdWrappedRuntimeException(NdStrings.formatWithArg("FailedToInstantiateCounterClass", counterClassName), ie);
      } catch (IllegalAccessException iae) {
         throw new NdWrappedRuntimeException(NdStrings.formatWithArg("FailedToInstantiateCounterClass", counterClassName), iae);
      } catch (java.lang.RuntimeException re) {
         throw new NdWrappedRuntimeException(NdStrings.formatWithArg("FailedToInstantiateCounterClass", counterClassName), re);
      }
   }

   private final String counterClassName; 
   private final NdCounterInfo counterInfo; 
   private final String nativeLibraryName; 
   /**
    * After deserialization these transient fields are false and null again, so the library load
    * and class lookup repeat on the next newCounter.
    */
   private transient boolean nativeLibraryLoaded; 
   private transient Class counterClass; 

}
