package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdExternalJavaType;
import com.quarilix.objects.java.NdPrimitiveJavaTypeDescriptor;
import com.quarilix.objects.java.ClassMappings;
import com.quarilix.objects.java5.NdExternalJavaGenericType;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * This exception indicates the signature of a method is inconsistent with that
 * of another method.  This indicates a potential defect in the implementation.
 */
public class NdInconsistentMethodSignatureException extends Exception
{
   private NdExternalClass implementationClass;
   private NdExternalMethod firstMethod;
   private NdExternalMethod secondMethod;
   
   private void assignFields(NdExternalClass implementationClass, 
      NdExternalMethod firstMethod, NdExternalMethod secondMethod)
   {
      this.implementationClass = implementationClass;
      this.firstMethod = firstMethod;
      this.secondMethod = secondMethod;
   }
   
   /**
    * Takes the superclass method first. True means the return types cannot be reconciled: a
    * primitive superclass return type is always inconsistent.
    */
   private static boolean isReturnTypeInconsistent(
      NdExternalMethod firstMethod, NdExternalMethod secondMethod)
   {
      boolean result;
      //
      // If the return type of a method in a subclass is an object that is
      // assignable to the return type specified in an superclass, that is okay.  
      // However, it is an error if the return type of the superclass method is a 
      // primitive type.
      //
      final NdExternalTypeDescriptor r1Type = firstMethod.getReturnType();
      if (r1Type instanceof NdPrimitiveJavaTypeDescriptor)
         result = true;
      else 
      {
         if (r1Type instanceof NdExternalJavaType)
         {
            final NdExternalTypeDescriptor r2Type = secondMethod.getReturnType();
            // The second half of this test repeats the primitive check already handled above, so
            // only the r2Type condition can take effect here.
            if (!(r2Type instanceof NdExternalJavaType) ||
               (r1Type instanceof NdPrimitiveJavaTypeDescriptor))
            {
               result = true;
            }
            else if (NdDotNETLib.isClassAssignableFrom(((NdExternalJavaType)r1Type).getJavaClass(), 
               ((NdExternalJavaType)r2Type).getJavaClass()))
            {
               // Generic types are consistent only when their generic type information is equal.
               // The generic type information is compared only when both types are generic.
               if ((r1Type instanceof NdExternalJavaGenericType) &&
                  (r2Type instanceof NdExternalJavaGenericType))
               {
                  if (((NdExternalJavaGenericType)r1Type).getGenericTypeInfo()
                     .equals(((NdExternalJavaGenericType)r2Type).getGenericTypeInfo()))
                     result = false;
                  else
                     result = true;
               }
               else
                  result = false; // else this is proper overloading usage
            }
            else
               result = true; // r1Type is not assignable from r2Type
         }
         else
            result = true; // can only work on classes or primitives!  Error!
      }
      return result;
   }
   
   /**
    * Takes the superclass return class first. A primitive, wrapper or String return type on either
    * side is inconsistent, even where Java would allow the override.
    */
   private static boolean isReturnClassInconsistent(Class returnClass,
      Class otherReturnClass)
   {
      boolean result;
      //
      // If the return type of a method in a subclass is an object that is
      // assignable to the return type specified in an superclass, that is okay.  
      // However, it is an error if the return type of the superclass method is a 
      // primitive type or is a string.
      //
      if (ClassMappings.isPrimitiveType(returnClass) || 
          ClassMappings.isWrapperType(returnClass) ||
          ClassMappings.stringClass.equals(returnClass))
         result = true;
      else if (ClassMappings.isPrimitiveType(otherReturnClass) ||
               ClassMappings.isWrapperType(otherReturnClass) ||
               ClassMappings.stringClass.equals(otherReturnClass))
         result = true;
      else if (NdDotNETLib.isClassAssignableFrom(returnClass, otherReturnClass))
         result = false;
      else
         result = true;
      
      return result;
   }
   
   /**
    * True if the return type declaration of method1 and method2 is not
    * consistent with this external runtime, else false
    */
   public static boolean areReturnTypesInconsistent(NdExternalMethod method1, 
      NdExternalMethod method2)
   {
      boolean result;
      // Equal return types are always consistent, whatever the declaring classes are.
      if (method1.getReturnType().equals(method2.getReturnType()))
         result = false;
      else 
      {
         final NdExternalClass method1Class = method1.getDeclaringClass();
         final NdExternalClass method2Class = method2.getDeclaringClass();
         // Two methods in the same class with the same signature but different return types can
         // never be reconciled.
         if (method1Class.equals(method2Class))
            result = true;
         else if (method1Class.isAssignableFrom(method2Class))
            result = isReturnTypeInconsistent(method1, method2);
         else if (method2Class.isAssignableFrom(method1Class))
            result = isReturnTypeInconsistent(method2, method1);
         else
            result = true;
      }
      return result;
   }
   
   /**
    * True if the return type declaration of method1 and method2 is not
    * consistent with this external runtime, else false
    */
   public static boolean areReturnTypesInconsistent(Class method1Class, Class method1ReturnType, 
      Class method2Class, Class method2ReturnType)
   {
      boolean result;
      if (method1ReturnType.equals(method2ReturnType))
         result = false;
      else 
      {
         // Works like the descriptor-based overload, but compares Java classes directly.
         if (method1Class.equals(method2Class))
            result = true;
         else if (method1Class.isAssignableFrom(method2Class))
            result = isReturnClassInconsistent(method1ReturnType, method2ReturnType);
         else if (method2Class.isAssignableFrom(method1Class))
            result = isReturnClassInconsistent(method2ReturnType, method1ReturnType);
         else
            result = true;
      }
      return result;
   } 
   
   /**
    * Returns true if method1 and method2 have the same signature but differ
    * in their static qualifier, their return types or their native
    * implementations, else false.
    */
   public static boolean areInconsistent(NdExternalMethod method1, 
      NdExternalMethod method2)
   {
      boolean result = false;

      //
      // Methods with different names or parameters are not inconsistent
      //
      if (!NdExternalMethodSignatureDescriptor.createDescriptor(method1).equals(
         NdExternalMethodSignatureDescriptor.createDescriptor(method2)))
      {
         return false;
      }
      
      if (method1.isStatic() != method2.isStatic())
         result = true;
      else if (!method1.getReturnType().equals(method2.getReturnType()))
         result = areReturnTypesInconsistent(method1, method2);
      else if (!(method1.isStatic() || method2.isStatic()))
      {
         // currentMethod records which lookup failed, so the error names the right method.
         NdExternalMethod currentMethod = null;
         try
         {
            currentMethod = method1;
            final Object method1NativeSignature = 
               method1.getRuntimeBinding().getNativeSignatureDescriptor();
            currentMethod = method2;
            final Object method2NativeSignature = 
               method2.getRuntimeBinding().getNativeSignatureDescriptor();
            if (!method1NativeSignature.equals(method2NativeSignature))
               result = true;
         }
         catch (NdObjectModelNotBoundException e)
         {
            // Report the method whose runtime binding is missing.
            throw new NdWrappedRuntimeException(NdStrings.formatPair("NoRuntimeBindingForClassMethod",
               currentMethod.getName(), currentMethod.getDeclaringClass().getName()), e);
         }
      }
      return result;
   }
   
   /** Constructs an exception for a target class with inconsistent methods. */
   public NdInconsistentMethodSignatureException(NdExternalClass implementationClass, 
      NdExternalMethod firstMethod, NdExternalMethod secondMethod)
   {
      // With no message given, getMessage builds the full text from the methods alone.
      assignFields(implementationClass, firstMethod, secondMethod);
   }
   
   /** Constructs an exception for a target class with inconsistent methods and a message of a specific qualifier. */
   public NdInconsistentMethodSignatureException(NdExternalClass implementationClass, 
      NdExternalMethod firstMethod, NdExternalMethod secondMethod, String message)
   {
      super(message);
      assignFields(implementationClass, firstMethod, secondMethod);
   }
   
   /** Returns a message describing this exception. */
   public String getMessage()
   {
      final StringBuffer buffer = new StringBuffer();
      // An optional qualifier given in the constructor comes first, on its own line, before the
      // standard text.
      final String qualifier = super.getMessage();
      if (qualifier != null && qualifier.length() > 0)
      {
         buffer.append(qualifier);
         buffer.append("\n");
      }
      buffer.append(NdStrings.formatArray("InconsistentMethods",
         new Object[] { this.firstMethod.getName(), NdExternalClassBase.getClassKindName(this.implementationClass), this.implementationClass.getName(),
            NdExternalClassBase.getClassKindName(this.firstMethod.getDeclaringClass()), this.firstMethod
               .getDeclaringClass().getName(), NdExternalClassBase.getClassKindName(this.secondMethod
               .getDeclaringClass()), this.secondMethod.getDeclaringClass().getName() }));

      // Each reason is appended on its own line, and more than one may apply.
      if (!this.firstMethod.getReturnType().equals(this.secondMethod.getReturnType()))
      {
         final String reason = NdStrings.getString("InconsistentMethodReturnTypes");
         buffer.append("\n");
         buffer.append(reason);
      }
      if (this.firstMethod.isStatic() != this.secondMethod.isStatic())
      {
         final String reason = NdStrings.getString("InconsistentMethodStaticQualifier");
         buffer.append("\n");
         buffer.append(reason);
      }
      if (!(this.firstMethod.isStatic() || this.secondMethod.isStatic()))
      {
         // The native signature check is run again here just to build the message, so a missing
         // runtime binding throws from getMessage itself.
         NdExternalMethod currentMethod = null;
         try
         {
            currentMethod = this.firstMethod;
            final Object method1NativeSignature = 
               firstMethod.getRuntimeBinding().getNativeSignatureDescriptor();
            currentMethod = this.secondMethod;
            final Object method2NativeSignature = 
               secondMethod.getRuntimeBinding().getNativeSignatureDescriptor();
            if (!method1NativeSignature.equals(method2NativeSignature))
            {
               final String reason = NdStrings.getString("InconsistentMethodNativeImplementations");
               buffer.append("\n");
               buffer.append(reason);
            }
         }
         catch (NdObjectModelNotBoundException e)
         {
            // Report the method whose runtime binding is missing.
            throw new NdWrappedRuntimeException(NdStrings.formatPair("NoRuntimeBindingForClassMethod",
               currentMethod.getName(), currentMethod.getDeclaringClass().getName()), e);
         }
      }
      return buffer.toString();
   }
   
   /** Returns the implementation class descriptor for which the inconsistency was detected. */
   public NdExternalClass getImplementationClass()
   {
      return implementationClass;
   }
   
   /** Returns the first method involved in the inconsistency. */
   public NdExternalMethod getMethod1()
   {
      return this.firstMethod;
   }
   
   /** Returns the second method involved in the inconsistency. */
   public NdExternalMethod getMethod2()
   {
      return this.secondMethod;
   }
}
