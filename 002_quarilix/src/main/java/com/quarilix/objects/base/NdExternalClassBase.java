package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdExternalJavaClass;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An abstract base class for implementing external classes.
 * @see com.quarilix.objects.base.NdExternalClassWrapper
 */
public abstract class NdExternalClassBase implements NdBoundExternalClass {

  private static final NdExternalClass[] EMPTY_CLASSES = new NdExternalClass[0];

  private boolean resolvingMethods;
  private boolean resolvingProperties;
  private boolean resolvingStaticProperties;
  private boolean resolvingValueProperties;

  private static final int KIND_ALL      = 0;
  private static final int KIND_INSTANCE = 1;
  private static final int KIND_STATIC   = 2;

  /*
   *
   * @param members the set of members to collect
   * @param nec the class to be processed
   * @throws NdInconsistentMethodSignatureException
   */
  private static void collectDeclaredMethods (Vector members, NdExternalClass nec) throws NdInconsistentMethodSignatureException {

    members.addElement (nec.getAllDeclaredMethods());
    NdExternalClass superclass = nec.getSuperclass();
    if (superclass != null) {
      collectDeclaredMethods (members, superclass);
    }
  }

  /*
   *
   * @param members the set of members to collect
   * @param nec the class to be processed
   * @throws NdInconsistentPropertySignatureException
   */
  private static void collectDeclaredProperties (Vector members, NdExternalClass nec) throws NdInconsistentPropertySignatureException {

    members.addElement (nec.getAllDeclaredProperties());
    NdExternalClass superclass = nec.getSuperclass();
    if (superclass != null) {
      collectDeclaredProperties (members, superclass);
    }
  }

  /*
   *
   * @param members the set of members to collect
   * @param nec the class to be processed
   * @throws NdInconsistentPropertySignatureException
   */
  private static void collectDeclaredStaticProperties (Vector members, NdExternalClass nec) throws NdInconsistentPropertySignatureException {

    members.addElement (nec.getAllDeclaredStaticProperties());
    NdExternalClass superclass = nec.getSuperclass();
    if (superclass != null) {
      collectDeclaredStaticProperties (members, superclass);
    }
  }

  /*
   *
   * @param members the set of members to collect
   * @param nec the class to be processed
   * @throws NdInconsistentPropertySignatureException
   */
  private static void collectDeclaredPropertiesAndStatic (Vector members, NdExternalClass nec) throws NdInconsistentPropertySignatureException {

    members.addElement (nec.getAllDeclaredProperties());
    members.addElement (nec.getAllDeclaredStaticProperties());
    NdExternalClass superclass = nec.getSuperclass();
    if (superclass != null) {
      collectDeclaredPropertiesAndStatic (members, superclass);
    }
  }

  /*
   *
   * @param members the set of members to collect
   * @param nec the class to be processed
   * @throws NdInconsistentPropertySignatureException
   */
  private static void collectDeclaredValueProperties (Vector members, NdExternalClass nec) throws NdInconsistentPropertySignatureException {

    NdExternalValueProperty property = nec.getAllDeclaredValueProperties();
    if (property != null) {
      members.addElement (property);
    }
    NdExternalClass superclass = nec.getSuperclass();
    if (superclass != null) {
      collectDeclaredValueProperties (members, superclass);
    }
  }

  /*
   *
   * @param inherited the superclass members
   * @param declared the local members
   * @param inheritedFromInterfaces the members inherited from interfaces
   * @param mappable true if overriding superclass members is allowed
   * @throws NdInconsistentMethodSignatureException
   */
  private static NdExternalMethod[] mergeMethods (NdExternalClass nec, Vector inherited, NdExternalMethod[] declared, NdExternalMethod[][] inheritedFromInterfaces, boolean mappable, boolean isMethodRedeclarationAllowed) throws NdInconsistentMethodSignatureException {

    // merge members and super members in case something is not overriding it's super members

    int totalFromInterfaces = 0;
    int totalFromInterfacesLength = inheritedFromInterfaces.length;
    int i, j;
    for (i=0; i<totalFromInterfacesLength; i++) {
      totalFromInterfaces += inheritedFromInterfaces[i].length;
    }
    int totalDeclared = declared.length;
    int totalUnique = totalFromInterfaces + totalDeclared;

    if (totalFromInterfaces > 0) {

      int totalInherited = 0;
      int superTotal = inherited.size();
      for (i=0; i<superTotal; i++) {
        totalInherited += ((NdExternalMethod[])inherited.elementAt(i)).length;
      }

      // sigs maps a Java-level signature descriptor to the method that currently owns it. nsigs
      // maps a native signature descriptor to a method, so that methods which differ only natively
      // are each kept once when redeclaration is allowed.
      Hashtable sigs = new Hashtable (totalUnique + totalInherited);
      Hashtable nsigs;
      if (isMethodRedeclarationAllowed) {
        nsigs = new Hashtable (totalUnique + totalInherited);
      } else {
        // Without redeclaration, nsigs only receives local and interface members, never superclass
        // ones, so it is sized for those alone.
        nsigs = new Hashtable (totalUnique);
      }
      // Only local and interface members go into the result. Superclass members are only recorded
      // in the tables, because the caller gets them from the superclass itself.
      Vector result = new Vector (totalUnique);

      // process superclass members
      for (i=0; i<superTotal; i++) {
        NdExternalMethod[] a = (NdExternalMethod[])inherited.elementAt(i);
        int superA = a.length;
        for (j=0; j<superA; j++) {
          NdExternalMethod nm = a[j];
          NdExternalMethodSignatureDescriptor desc = NdExternalMethodSignatureDescriptor.createDescriptor (nm);
          NdExternalMethod xi = (NdExternalMethod) sigs.get (desc);
          if (xi != null) {
            // When mappable and redeclaration is off, a later superclass level silently replaces
            // the earlier entry for the same signature. Superclass levels arrive nearest-first, so
            // the most distant declaration ends up stored.
            if (mappable && !isMethodRedeclarationAllowed) {
              sigs.put (desc, nm);
            } else if (!isMethodRedeclarationAllowed) {
              /*
               * Duplicate superclass methods are only allowed if both are static
               * and are declared by different classes.
               */
              if ((xi.isStatic()) && (nm.isStatic()) && (!xi.getDeclaringClass().equals (nm.getDeclaringClass()))) {
                sigs.put (desc, nm);
              } else {
                throw new IllegalArgumentException (NdStrings.formatArray ("DuplicateSuperclassMethodSignature", 
                                                                           new Object[] {  getClassKindName(nec), 
                                                                                           nec.getName(), 
                                                                                           nm.getName(), 
                                                                                           getClassKindName(nm.getDeclaringClass()), 
                                                                                           nm.getDeclaringClass().getName(), 
                                                                                           getClassKindName(xi.getDeclaringClass()), 
                                                                                           xi.getDeclaringClass().getName() }));
              }
            } else if (isMethodRedeclarationAllowed) {
              /*
               * With redeclaration allowed, only a duplicate signature within the
               * same declaring class is rejected.
               */
              NdExternalClass mc = nm.getDeclaringClass();
              NdExternalClass pc = xi.getDeclaringClass();
              // Two methods with the same signature from different superclass levels are accepted
              // here. Only a repeat within one declaring class is an error.
              if (pc.equals (mc)) {
                throw new IllegalArgumentException (NdStrings.formatArray ("DuplicateSuperclassMethodSignature", 
                                                                           new Object[] {  getClassKindName(nec), 
                                                                                           nec.getName(), 
                                                                                           nm.getName(), 
                                                                                           getClassKindName(mc), 
                                                                                           mc.getName(), 
                                                                                           getClassKindName(pc), 
                                                                                           pc.getName() }));
              }
            }
          } else {
            sigs.put (desc, nm);
          }
          if (isMethodRedeclarationAllowed) {
            try {
              nsigs.put (nm.getRuntimeBinding().getNativeSignatureDescriptor(), nm);
            } catch (NdObjectModelNotBoundException onbe) {
              throw new NdWrappedRuntimeException (NdStrings.formatPair ("NoRuntimeBindingForClassMethod", nm.getName(), nec.getName()), onbe);
            }
          }
        }
      }

      // process local members
      NdExternalMethod nm;
      for (i=0; i<totalDeclared; i++) {
        nm = declared[i];
        // Every local member must be declared by nec itself. A member borrowed from another class
        // is rejected before it can be merged.
        if (!nm.getDeclaringClass().equals (nec)) {
          throw new IllegalArgumentException (NdStrings.formatQuad ("MethodInvalidDeclaringClass", nm.getName(), getClassKindName(nec), nec.getName(), nm.getDeclaringClass().getName()));
        } else if ((nm.isStatic()) && (nec.isInterface())) {
          throw new IllegalArgumentException (NdStrings.formatPair ("MethodsOfInterfacesCannotBeStatic", nm.getName(), nec.getName()));
        }
        NdExternalMethodSignatureDescriptor desc = NdExternalMethodSignatureDescriptor.createDescriptor (nm); 
        NdExternalMethod xi = (NdExternalMethod) sigs.get (desc);

        NdExternalMethod tm = nm;
        if (xi != null) {
          if (mappable && !isMethodRedeclarationAllowed) {
            sigs.put (desc, tm);
          } else if (!isMethodRedeclarationAllowed) {
            /*
             * Duplicate methods are only allowed if both are static
             * and are declared by different classes.
             */
            if ((xi.isStatic()) && (tm.isStatic()) && (!xi.getDeclaringClass().equals (tm.getDeclaringClass()))) {
              sigs.put (desc, tm);
            } else {
              throw new IllegalArgumentException (NdStrings.formatArray ("DuplicateMethodSignature", 
                                                                         new Object[] {  tm.getName(), 
                                                                                         getClassKindName(tm.getDeclaringClass()), 
                                                                                         tm.getDeclaringClass().getName(), 
                                                                                         getClassKindName(xi.getDeclaringClass()), 
                                                                                         xi.getDeclaringClass().getName() }));
            }
          } else if (isMethodRedeclarationAllowed) {
            /*
             * With redeclaration allowed, only a duplicate signature within the
             * same declaring class is rejected.
             */
            NdExternalClass mc = tm.getDeclaringClass();
            NdExternalClass pc = xi.getDeclaringClass();
            if (pc.equals (mc)) {
              throw new IllegalArgumentException (NdStrings.formatArray ("DuplicateMethodSignature", 
                                                                         new Object[] {  tm.getName(), 
                                                                                         getClassKindName(mc), 
                                                                                         mc.getName(), 
                                                                                         getClassKindName(pc), 
                                                                                         pc.getName() }));
            }
          }
        } else {
          sigs.put (desc, tm);
        }
        // Every local member is recorded by native signature and added to the result, whatever the
        // sigs check decided, unless that check threw.
        try {
          nsigs.put (tm.getRuntimeBinding().getNativeSignatureDescriptor(), tm);
          result.addElement (tm);
        } catch (NdObjectModelNotBoundException onbe) {
          throw new NdWrappedRuntimeException (NdStrings.formatPair ("NoRuntimeBindingForClassMethod", nm.getName(), nec.getName()), onbe);
        }
      }

      // process inherited members
      for (i=0; i<totalFromInterfacesLength; i++) {
        int totalM = inheritedFromInterfaces[i].length;
        for (j=0; j<totalM; j++) {
          nm = inheritedFromInterfaces[i][j];
          if (nm.isStatic()) {
            throw new IllegalArgumentException (NdStrings.formatPair ("MethodsOfInterfacesCannotBeStatic", nm.getName(), nm.getDeclaringClass().getName()));
          }
          NdExternalMethodSignatureDescriptor desc = NdExternalMethodSignatureDescriptor.createDescriptor (nm); 
          NdExternalMethod xi = (NdExternalMethod) sigs.get (desc);
          Object nativeSignatureDescriptor;
          try {
            nativeSignatureDescriptor = nm.getRuntimeBinding().getNativeSignatureDescriptor();
          } catch (NdObjectModelNotBoundException onbe) {
            throw new NdWrappedRuntimeException (NdStrings.formatPair ("NoRuntimeBindingForClassMethod", nm.getName(), nec.getName()), onbe);
          }

          // An interface method whose signature is not yet known is taken as new and added.
          if (xi == null) {
            sigs.put (desc, nm);
            nsigs.put (nativeSignatureDescriptor, nm);
            result.addElement (nm);

          } else if (NdInconsistentMethodSignatureException.areInconsistent (xi, nm)) {
            /*
             * If the two methods are inconsistent with actual native signatures, then add these to
             * the table of non-redefined signatures.
             */
            if (!mappable && !isMethodRedeclarationAllowed) {
              throw new NdInconsistentMethodSignatureException (nec, nm, xi);
            } else if (isMethodRedeclarationAllowed && !nsigs.containsKey (nativeSignatureDescriptor)) {
              nsigs.put (nativeSignatureDescriptor, nm);
              result.addElement (nm);
            }
          }
        }
      }

      NdExternalMethod[] methods = new NdExternalMethod[result.size()];
      result.copyInto (methods);
      declared = methods;

    } else if ((isMethodRedeclarationAllowed) && (!mappable)) {

      int totalInherited = 0;
      int superTotal = inherited.size();
      for (i=0; i<superTotal; i++) {
        totalInherited += ((NdExternalMethod[])inherited.elementAt(i)).length;
      }

      Hashtable sigs = new Hashtable (totalUnique + totalInherited);
      Hashtable nsigs = new Hashtable (totalUnique + totalInherited);
      Vector result = new Vector (totalUnique);

      // process superclass members
      for (i=0; i<superTotal; i++) {
        NdExternalMethod[] a = (NdExternalMethod[])inherited.elementAt(i);
        int superA = a.length;
        for (j=0; j<superA; j++) {
          NdExternalMethod nm = a[j];
          NdExternalMethodSignatureDescriptor desc = NdExternalMethodSignatureDescriptor.createDescriptor (nm);
          // The first superclass occurrence of a signature wins, and later duplicates are ignored,
          // because redeclaration is allowed here.
          if (((NdExternalMethod)sigs.get (desc)) == null) {
            sigs.put (desc, nm);
          }
          try {
            nsigs.put (nm.getRuntimeBinding().getNativeSignatureDescriptor(), nm);
          } catch (NdObjectModelNotBoundException onbe) {
            throw new NdWrappedRuntimeException (NdStrings.formatPair ("NoRuntimeBindingForClassMethod", nm.getName(), nec.getName()), onbe);
          }
        }
      }

      // process local members
      for (i=0; i<totalDeclared; i++) {
        NdExternalMethod nm = declared[i];
        if (!nm.getDeclaringClass().equals (nec)) {
          throw new IllegalArgumentException (NdStrings.formatQuad ("MethodInvalidDeclaringClass", nm.getName(), getClassKindName(nec), nec.getName(), nm.getDeclaringClass().getName()));
        } else if ((nm.isStatic()) && (nec.isInterface())) {
          throw new IllegalArgumentException (NdStrings.formatPair ("MethodsOfInterfacesCannotBeStatic", nm.getName(), nec.getName()));
        }
        NdExternalMethodSignatureDescriptor desc = NdExternalMethodSignatureDescriptor.createDescriptor (nm); 
        NdExternalMethod xi = (NdExternalMethod) sigs.get (desc);
        if (xi != null) {
          Object nativeSignatureDescriptor;
          try {
            nativeSignatureDescriptor = nm.getRuntimeBinding().getNativeSignatureDescriptor();
          } catch (NdObjectModelNotBoundException onbe) {
            throw new NdWrappedRuntimeException (NdStrings.formatPair ("NoRuntimeBindingForClassMethod", nm.getName(), nec.getName()), onbe);
          }
          // A local method that reuses a superclass signature is kept only when its native
          // signature differs from every superclass one. A true native duplicate is not listed
          // again.
          if (!nsigs.containsKey (nativeSignatureDescriptor)) {
            result.addElement (nm);
          } 
        } else {
          result.addElement (nm);
        }
      }
      NdExternalMethod[] methods = new NdExternalMethod[result.size()];
      result.copyInto (methods);
      declared = methods;
    }

    return (declared);
  }

  /*
   *
   * @param inherited the superclass members
   * @param declared the local members
   * @param inheritedFromInterfaces the members inherited from interfaces
   * @param mappable true if overriding superclass members is allowed
   * @param kindOfProperties which properties to keep: all, instance or static
   * @throws NdInconsistentPropertySignatureException
   */
  private static NdExternalProperty[] mergeProperties (NdExternalClass nec, Vector inherited, NdExternalProperty[] declared, NdExternalProperty[][] inheritedFromInterfaces, boolean mappable, boolean isMethodRedeclarationAllowed, int kindOfProperties) throws NdInconsistentPropertySignatureException {

    // merge members and super members in case something is not overriding it's super members

    int totalFromInterfaces = 0;
    int totalFromInterfacesLength = inheritedFromInterfaces.length;
    int i, j;
    for (i=0; i<totalFromInterfacesLength; i++) {
      totalFromInterfaces += inheritedFromInterfaces[i].length;
    }
    int totalDeclared = declared.length;
    int totalUnique = totalFromInterfaces + totalDeclared;

    if (totalFromInterfaces > 0) {

      int totalInherited = 0;
      int superTotal = inherited.size();
      for (i=0; i<superTotal; i++) {
        totalInherited += ((NdExternalProperty[])inherited.elementAt(i)).length;
      }

      Hashtable sigs = new Hashtable (totalUnique + totalInherited);
      Hashtable nsigs;
      if (isMethodRedeclarationAllowed) {
        nsigs = new Hashtable (totalUnique + totalInherited);
      } else {
        nsigs = new Hashtable (totalUnique);
      }
      Vector result = new Vector (totalUnique);

      // process superclass members
      for (i=0; i<superTotal; i++) {
        NdExternalProperty[] a = (NdExternalProperty[])inherited.elementAt(i);
        int superA = a.length;
        for (j=0; j<superA; j++) {
          NdExternalProperty np = a[j];
          String name = np.getName();
          NdExternalProperty xi = (NdExternalProperty) sigs.get (name);
          if (xi != null) {
            if (mappable && !isMethodRedeclarationAllowed) {
              sigs.put (name, np);
            } else if ((!isMethodRedeclarationAllowed) 
                   || (isMethodRedeclarationAllowed && (xi.getDeclaringClass().equals(np.getDeclaringClass())))) {
              throw new IllegalArgumentException (NdStrings.formatArray ("DuplicateSuperclassPropertyName", 
                                                                         new Object[] {  getClassKindName(nec), 
                                                                                         nec.getName(), 
                                                                                         np.getName(), 
                                                                                         getClassKindName(np.getDeclaringClass()), 
                                                                                         np.getDeclaringClass().getName(), 
                                                                                         getClassKindName(xi.getDeclaringClass()), 
                                                                                         xi.getDeclaringClass().getName() }));
            }
          } else {
           sigs.put (name, np);
          }
          // Superclass properties are recorded natively only when redeclaration is allowed, and
          // only those matching the requested kind.
          if (isMethodRedeclarationAllowed) {
            Object nativeSignatureDescriptor = NdExternalPropertyBase.getNativeSignatureDescriptor (np);
            if (kindOfProperties == KIND_ALL) {
              nsigs.put (nativeSignatureDescriptor, np); 
            } else if (kindOfProperties == KIND_INSTANCE) {
              if (!np.isStatic()) {
                nsigs.put (nativeSignatureDescriptor, np); 
              }
            } else if ((kindOfProperties == KIND_STATIC) && (np.isStatic())) {
              nsigs.put (nativeSignatureDescriptor, np); 
            }
          }
        }
      }

      // process local members
      for (i=0; i<totalDeclared; i++) {
        NdExternalProperty np = declared[i];
        if (!np.getDeclaringClass().equals (nec)) {
          throw new IllegalArgumentException (NdStrings.formatQuad ("PropertyInvalidDeclaringClass", np.getName(), getClassKindName(nec), nec.getName(), np.getDeclaringClass().getName()));
        }
        String name = np.getName();
        NdExternalProperty xi = (NdExternalProperty) sigs.get (name);
        // With redeclaration, a local name clash is fatal only within the same declaring class.
        // Without it, the clash is fatal unless mappable, in which case the local property
        // replaces the entry.
        if (xi != null) {
          if ((isMethodRedeclarationAllowed) 
              && (xi.getDeclaringClass().equals(np.getDeclaringClass()))) {
            throw new IllegalArgumentException (NdStrings.formatArray ("DuplicatePropertyName", 
                                                                       new Object[] {  np.getName(), 
                                                                                       getClassKindName(np.getDeclaringClass()), 
                                                                                       np.getDeclaringClass().getName(), 
                                                                                       getClassKindName(xi.getDeclaringClass()), 
                                                                                       xi.getDeclaringClass().getName() }));
          } else if (!isMethodRedeclarationAllowed) {
            if (!mappable) {
              throw new IllegalArgumentException (NdStrings.formatArray ("DuplicatePropertyName", 
                                                                         new Object[] {  np.getName(), 
                                                                                         getClassKindName(np.getDeclaringClass()), 
                                                                                         np.getDeclaringClass().getName(), 
                                                                                         getClassKindName(xi.getDeclaringClass()), 
                                                                                         xi.getDeclaringClass().getName() }));
            } else if (mappable) {
              sigs.put (name, np);
            } 
          } 
        } else {
          sigs.put (name, np);
        } 
        // Local properties are filtered by kind only. For example, with KIND_STATIC an instance
        // property passes the checks above but is left out of the result.
        Object nativeSignatureDescriptor = NdExternalPropertyBase.getNativeSignatureDescriptor (np);
        if (kindOfProperties == KIND_ALL) {
          nsigs.put (nativeSignatureDescriptor, np); 
          result.addElement (np);
        } else if (kindOfProperties == KIND_INSTANCE) {
          if (!np.isStatic()) {
            nsigs.put (nativeSignatureDescriptor, np); 
            result.addElement (np);
          }
        } else if ((kindOfProperties == KIND_STATIC) && (np.isStatic())) {
          nsigs.put (nativeSignatureDescriptor, np); 
          result.addElement (np);
        }
      }

      // process inherited members
      for (i=0; i<totalFromInterfacesLength; i++) {
        int totalM = inheritedFromInterfaces[i].length;
        for (j=0; j<totalM; j++) {
          NdExternalProperty np = inheritedFromInterfaces[i][j];
          String name = np.getName();
          NdExternalProperty xi = (NdExternalProperty) sigs.get (name);
          Object nativeSignatureDescriptor = NdExternalPropertyBase.getNativeSignatureDescriptor (np);

          if (xi == null) {
            sigs.put (name, np);
            if (kindOfProperties == KIND_ALL) {
              nsigs.put (nativeSignatureDescriptor, np); 
              result.addElement (np);
            } else if (kindOfProperties == KIND_INSTANCE) {
              if (!np.isStatic()) {
                nsigs.put (nativeSignatureDescriptor, np); 
                result.addElement (np);
              }
            } else if ((kindOfProperties == KIND_STATIC) && (np.isStatic())) {
              nsigs.put (nativeSignatureDescriptor, np); 
              result.addElement (np);
            }

          } else if (NdInconsistentPropertySignatureException.areInconsistent (xi, np)) {
            // With mappable false this throws even when redeclaration is allowed, unlike the
            // method merge, which lets redeclaration keep it.
            if (!mappable) {
              throw new NdInconsistentPropertySignatureException (nec, np, xi);
            } else if (!nsigs.containsKey (nativeSignatureDescriptor)) {
              if (kindOfProperties == KIND_ALL) {
                nsigs.put (nativeSignatureDescriptor, np); 
                result.addElement (np);
              } else if (kindOfProperties == KIND_INSTANCE) {
                if (!np.isStatic()) {
                  nsigs.put (nativeSignatureDescriptor, np); 
                  result.addElement (np);
                }
              } else if ((kindOfProperties == KIND_STATIC) && (np.isStatic())) {
                nsigs.put (nativeSignatureDescriptor, np); 
                result.addElement (np);
              }
            }
          }
        }
      }

      NdExternalProperty[] properties = new NdExternalProperty[result.size()];
      result.copyInto (properties);
      declared = properties;

    } else if ((isMethodRedeclarationAllowed) && (!mappable)) {

      int totalInherited = 0;
      int superTotal = inherited.size();
      for (i=0; i<superTotal; i++) {
        totalInherited += ((NdExternalProperty[])inherited.elementAt(i)).length;
      }

      Hashtable sigs = new Hashtable (totalUnique + totalInherited);
      Hashtable nsigs = new Hashtable (totalUnique + totalInherited);
      // Sized for local properties alone, because this branch only adds local members to the
      // result.
      Vector result = new Vector (totalDeclared);

      // process superclass members
      for (i=0; i<superTotal; i++) {
        NdExternalProperty[] a = (NdExternalProperty[])inherited.elementAt(i);
        int superA = a.length;
        for (j=0; j<superA; j++) {
          NdExternalProperty np = a[j];
          String name = np.getName();
          NdExternalProperty xi = (NdExternalProperty) sigs.get (name);
          if (xi == null) {
            sigs.put (name, np);
          } 
          Object nativeSignatureDescriptor = NdExternalPropertyBase.getNativeSignatureDescriptor (np);
          if (kindOfProperties == KIND_ALL) {
            nsigs.put (nativeSignatureDescriptor, np); 
          } else if (kindOfProperties == KIND_INSTANCE) {
            if (!np.isStatic()) {
              nsigs.put (nativeSignatureDescriptor, np); 
            }
          } else if ((kindOfProperties == KIND_STATIC) && (np.isStatic())) {
            nsigs.put (nativeSignatureDescriptor, np); 
          }
        }
      }

      // process local members
      for (i=0; i<totalDeclared; i++) {
        // This branch checks neither the declaring class nor name clashes. A name that is already
        // known is kept only when its native signature is new.
        NdExternalProperty np = declared[i];
        String name = np.getName();
        NdExternalProperty xi = (NdExternalProperty) sigs.get (name);
        if (xi != null) {
          Object nativeSignatureDescriptor = NdExternalPropertyBase.getNativeSignatureDescriptor (np);
          if (!nsigs.containsKey (nativeSignatureDescriptor)) {
            if (kindOfProperties == KIND_ALL) {
              nsigs.put (nativeSignatureDescriptor, np); 
              result.addElement (np);
            } else if (kindOfProperties == KIND_INSTANCE) {
              if (!np.isStatic()) {
                nsigs.put (nativeSignatureDescriptor, np); 
                result.addElement (np);
              }
            } else if ((kindOfProperties == KIND_STATIC) && (np.isStatic())) {
              nsigs.put (nativeSignatureDescriptor, np); 
              result.addElement (np);
            }
          }
        } else {
          if (kindOfProperties == KIND_ALL) {
            sigs.put (name, np);
            result.addElement (np);
          } else if (kindOfProperties == KIND_INSTANCE) {
            if (!np.isStatic()) {
              sigs.put (name, np);
              result.addElement (np);
            }
          } else if ((kindOfProperties == KIND_STATIC) && (np.isStatic())) {
            sigs.put (name, np);
            result.addElement (np);
          }
        }
      }

      NdExternalProperty[] properties = new NdExternalProperty[result.size()];
      result.copyInto (properties);
      declared = properties;
    }
    return (declared);
  }

  /*
   *
   * @param inherited the superclass value properties
   * @param declared the local value property, or null
   * @param inheritedFromInterfaces the value properties inherited from interfaces
   * @param mappable true if overriding superclass members is allowed
   * @throws NdInconsistentPropertySignatureException
   */
  private static NdExternalValueProperty[] mergeValueProperties (NdExternalClass nec, Vector inherited, NdExternalValueProperty declared, NdExternalValueProperty[][] inheritedFromInterfaces, boolean mappable, boolean isMethodRedeclarationAllowed) throws NdInconsistentPropertySignatureException {

    int totalFromInterfaces = 0;
    int superTotal;
    int totalFromInterfacesLength = inheritedFromInterfaces.length;
    int i, j;
    for (i=0; i<totalFromInterfacesLength; i++) {
      totalFromInterfaces += inheritedFromInterfaces[i].length;
    }

    NdExternalValueProperty baseInherit = null;
    NdExternalValueProperty nvp;
    if (totalFromInterfaces > 0) {
      superTotal = inherited.size();
      // More than one inherited value property is an error in strict mode. The vector holds one
      // entry per superclass level that has one, nearest first.
      if ((superTotal > 1) && (!mappable) && (!isMethodRedeclarationAllowed)) {
        nvp = (NdExternalValueProperty) inherited.elementAt (0);
        NdExternalClass nec1 = nvp.getDeclaringClass();
        NdExternalValueProperty nvp1 = (NdExternalValueProperty) inherited.elementAt (1);
        NdExternalClass nec2 = nvp1.getDeclaringClass();
        throw new IllegalArgumentException (NdStrings.formatArray ("DuplicateSuperclassValueProperty", 
                                                                   new Object[] {  getClassKindName(nec), 
                                                                                   nec.getName(), 
                                                                                   getClassKindName(nec2), 
                                                                                   nec2.getName(), 
                                                                                   getClassKindName(nec1), 
                                                                                   nec1.getName() }));
      }
      if (superTotal > 0) {
        // The nearest superclass value property is the reference that interface value properties
        // are checked against for consistency.
        baseInherit = (NdExternalValueProperty) inherited.elementAt(0);
      }
      Vector result = new Vector();
      Hashtable sigs = new Hashtable();
      if (declared != null) {
        nvp = declared;
        NdExternalClass declClass = nvp.getDeclaringClass();
        if (!declClass.equals (nec)) {
          throw new IllegalArgumentException (NdStrings.formatTriple ("ValuePropertyInvalidDeclaringClass", getClassKindName(nec), nec.getName(), declClass.getName()));
        }
        // In strict mode a class may not declare its own value property when a superclass already
        // has one.
        if ((superTotal > 0) && (!mappable) && (!isMethodRedeclarationAllowed)) {
          nvp = (NdExternalValueProperty) inherited.elementAt(0);
          NdExternalClass nec1 = nvp.getDeclaringClass();
          throw new IllegalArgumentException (NdStrings.formatArray ("DuplicateValueProperty", 
                                                                     new Object[] {  getClassKindName(declClass), 
                                                                                     declClass.getName(), 
                                                                                     getClassKindName(nec1), 
                                                                                     nec1.getName() }));
        }
        Object synd = NdExternalPropertyBase.getNativeSignatureDescriptor (declared);
        sigs.put (synd, declared);
        result.addElement (declared);
        // With redeclaration allowed and not mappable, the declared value must agree with the
        // inherited one, which remains the reference. Otherwise the declared value becomes the
        // reference.
        if ((isMethodRedeclarationAllowed) && (!mappable) && (baseInherit != null)) {
          if (NdInconsistentPropertySignatureException.areInconsistent (baseInherit, declared)) {
            throw new NdInconsistentPropertySignatureException (nec, declared, baseInherit);
          }
        } else {
          baseInherit = declared;
        }
      }
      for (i=0; i<totalFromInterfacesLength; i++) {
        int totalM = inheritedFromInterfaces[i].length;
        for (j=0; j<totalM; j++) {
          nvp = inheritedFromInterfaces[i][j];
          Object synd = NdExternalPropertyBase.getNativeSignatureDescriptor (nvp);
          // The first interface value seen becomes the reference when nothing else has been
          // chosen. Later ones are dropped if consistent with it, or kept once per native
          // signature if mappable.
          if (baseInherit == null) {
            baseInherit = nvp;
            sigs.put (synd, nvp);
            result.addElement (nvp);
          } else if (NdInconsistentPropertySignatureException.areInconsistent (baseInherit, nvp)) {
            if (!mappable) {
              throw new NdInconsistentPropertySignatureException (nec, nvp, baseInherit);
            } else if (!sigs.containsKey (synd)) {
              sigs.put (synd, nvp);
              result.addElement (nvp);
            }
          }
        }
      }
      NdExternalValueProperty[] properties = new NdExternalValueProperty[result.size()];
      result.copyInto (properties);
      return (properties);
    } else {
      // baseInherit is still null on this path, so this check never fires. Both return values are
      // built only from declared.
      if ((isMethodRedeclarationAllowed) && (!mappable) && (baseInherit != null)) {
        if (NdInconsistentPropertySignatureException.areInconsistent (baseInherit, declared)) {
          throw new NdInconsistentPropertySignatureException (nec, declared, baseInherit);
        }
      }
      if (declared != null) {
        return (new NdExternalValueProperty[] {declared});
      } else {
        return (new NdExternalValueProperty[] {});    
      }
    }
  }

  /**
   * Returns a textual description of the class kind.
   * @param  nec the class to be described
   * @return the class kind
   */
  static String getClassKindName (NdExternalClass nec) {

    if (nec.isInterface()) {
      return (NdStrings.getString ("Interface"));
    } else if (nec instanceof NdExternalEnumeration) {
      return (NdStrings.getString ("Enumeration"));
    }
    return (NdStrings.getString ("Class"));
  }

  /**
   * Creates an array of methods, eliminating duplicate signatures.
   * @param  nec              the class for which the array is created
   * @param  members          the superclass members
   * @param  declared         the local members
   * @param  inheritedMethods the members inherited from interfaces
   * @return the array of members
   * @throws com.quarilix.objects.base.NdInconsistentMethodSignatureException 
   */
  protected static NdExternalMethod[] createUniqueMethodList (NdExternalClass nec, Vector members, NdExternalMethod[] declared, NdExternalMethod[][] inheritedMethods) throws NdInconsistentMethodSignatureException {
    // Strict merge with no mapping and no redeclaration. Inconsistent interface signatures raise a
    // checked exception.
    return (mergeMethods (nec, members, declared, inheritedMethods, false, false));
  }

  /**
   * Creates an array of methods, eliminating duplicate signatures.
   * @param  nec              the class for which the array is created
   * @param  members          the superclass members
   * @param  declared         the local members
   * @param  inheritedMethods the members inherited from interfaces
   * @return the array of members
   */
  protected static NdExternalMethod[] createUniqueMappableMethodList (NdExternalClass nec, Vector members, NdExternalMethod[] declared, NdExternalMethod[][] inheritedMethods) {

    // In the mappable merge the checked exception is wrapped in an Error for callers that do not
    // declare it.
    try {
      return (mergeMethods (nec, members, declared, inheritedMethods, true, false));
    } catch (NdInconsistentMethodSignatureException nimse) {
      throw new Error (nimse.toString());
    }
  }

  /**
   * Returns all methods declared on this class and its superclasses.
   * The method does not take into account whether method redeclaration
   * is allowed or not.
   *
   * @param nec the class to be processed
   * @throws NdInconsistentMethodSignatureException
   */
  public static Vector getAllMethods (NdExternalClass nec) throws NdInconsistentMethodSignatureException {

    // Returns one array per class level, starting at nec and walking up the superclasses, not a
    // flat list.
    Vector members = new Vector();
    collectDeclaredMethods (members, nec);
    return (members);
  }

  /**
   * Returns all methods accessible on this class and its superclasses.
   * If method redeclaration is allowed for the class, then it removes
   * duplicate method signatures.
   *
   * @param nec the class to be processed
   * @throws NdInconsistentMethodSignatureException
   */
  public static NdExternalMethod[] getAllAccessibleMethods (NdExternalClass nec) throws NdInconsistentMethodSignatureException {

    Vector allMethods = getAllMethods (nec);
    NdExternalMethod[] methods;
    int i;
    // With redeclaration allowed, only the first occurrence of each Java signature is kept.
    // Because arrays go nearest class first, the most derived declaration wins.
    if (NdExternalClassBase.isMethodRedeclarationAllowed (nec)) {
      Hashtable nsigs = new Hashtable (Math.max (allMethods.size(), 1));
      Vector result = new Vector();
      for (i=0; i<allMethods.size(); i++) {
        NdExternalMethod[] a = (NdExternalMethod[])allMethods.elementAt(i);
        int superA = a.length;
        for (int j=0; j<superA; j++) {
          NdExternalMethod nm = a[j];
          NdExternalMethodSignatureDescriptor desc = NdExternalMethodSignatureDescriptor.createDescriptor (nm);
          NdExternalMethod m = (NdExternalMethod)nsigs.get (desc);
          if (m == null) {
            result.addElement (nm);
            nsigs.put (desc, nm);
          }
        }
      }
      methods = new NdExternalMethod[result.size()];
      result.copyInto (methods);
    } else {
      int superTotal = 0;
      for (i=0; i<allMethods.size(); i++) {
        superTotal += ((NdExternalMethod[])allMethods.elementAt(i)).length;
      }
      methods = new NdExternalMethod[superTotal];
      int offset = 0;
      for (i=0; i<allMethods.size(); i++) {
        NdExternalMethod[] a = (NdExternalMethod[])allMethods.elementAt(i);
        System.arraycopy (a, 0, methods, offset, a.length);
        offset += a.length;
      }
    }
    return (methods);
  }

  /**
   * Creates an array of properties removing duplicate names.
   * @param  nec              the class for which the array is created
   * @param  members          the superclass members
   * @param  declared         the local members
   * @param  inheritedMethods the properties inherited from interfaces
   * @return the array of properties
   * @throws com.quarilix.objects.base.NdInconsistentPropertySignatureException 
   */
  protected static NdExternalProperty[] createUniquePropertyList (NdExternalClass nec, Vector members, NdExternalProperty[] declared, NdExternalProperty[][] inheritedMethods) throws NdInconsistentPropertySignatureException {
    return (mergeProperties (nec, members, declared, inheritedMethods, false, false, KIND_INSTANCE));
  }

  /**
   * Determines if member redeclaration is allowed.
   * Subclasses that allow redeclaration of members should return
   * <code>true</code>; the default is <code>false</code>.
   */
  protected boolean isMemberRedeclarationAllowed () {
    return (false);
  }

  /**
   * @see com.quarilix.objects.base.NdExternalClassBase#isMemberRedeclarationAllowed()
   * @param nec the class to be examined
   * @return true if member redeclaration is allowed
   */
  protected static boolean isMemberRedeclarationAllowed (NdExternalClass nec) {

    boolean result;
    
    // Wrappers can be nested, so they are unwrapped down to the innermost class before the
    // override is asked. Classes that are not NdExternalClassBase always give false.
    while (nec instanceof NdExternalClassWrapper) {
      nec = ((NdExternalClassWrapper)nec).getWrappedClass();
    }
    if (nec instanceof NdExternalClassBase) {
      result = ((NdExternalClassBase)nec).isMemberRedeclarationAllowed();
    } else {
      result = false;
    }

    return (result);
  }

  /**
   * Determines if method redeclaration is allowed.
   * By default this is the same as isMemberRedeclarationAllowed().
   */
  protected boolean isMethodRedeclarationAllowed () {
    return (isMemberRedeclarationAllowed());
  }

  /**
   * @see com.quarilix.objects.base.NdExternalClassBase#isMethodRedeclarationAllowed()
   * @param nec the class to be examined
   * @return true if method redeclaration is allowed
   */
  protected static boolean isMethodRedeclarationAllowed (NdExternalClass nec) {

    boolean result;
    
    while (nec instanceof NdExternalClassWrapper) {
      nec = ((NdExternalClassWrapper)nec).getWrappedClass();
    }
    if (nec instanceof NdExternalClassBase) {
      result = ((NdExternalClassBase)nec).isMethodRedeclarationAllowed();
    } else {
      result = false;
    }

    return (result);
  }

  /**
   * Creates an array of properties.
   * @param  nec              the class for which the array is created
   * @param  members          the superclass members
   * @param  declared         the local members
   * @param  inheritedMethods the properties inherited from interfaces
   * @return the array of properties
   */
  protected static NdExternalProperty[] createUniqueMappablePropertyList (NdExternalClass nec, Vector members, NdExternalProperty[] declared, NdExternalProperty[][] inheritedMethods) {

    try {
      return (mergeProperties (nec, members, declared, inheritedMethods, true, false, KIND_INSTANCE));
    } catch (NdInconsistentPropertySignatureException npse) {
      throw new Error (npse.toString());
    }
  }

  /**
   * Creates an array of static properties removing duplicate names.
   * @param  nec              the class for which the array is created
   * @param  members          the superclass members
   * @param  declared         the local members
   * @param  inheritedMethods the properties inherited from interfaces
   * @return the array of properties
   * @throws com.quarilix.objects.base.NdInconsistentPropertySignatureException 
   */
  protected static NdExternalProperty[] createUniqueStaticPropertyList (NdExternalClass nec, Vector members, NdExternalProperty[] declared, NdExternalProperty[][] inheritedMethods) throws NdInconsistentPropertySignatureException {
    return (mergeProperties (nec, members, declared, inheritedMethods, false, false, KIND_STATIC));
  }

  /**
   * Creates an array of static properties.
   * @param  nec              the class for which the array is created
   * @param  members          the superclass members
   * @param  declared         the local members
   * @param  inheritedMethods the properties inherited from interfaces
   * @return the array of properties
   */
  protected static NdExternalProperty[] createUniqueMappableStaticPropertyList (NdExternalClass nec, Vector members, NdExternalProperty[] declared, NdExternalProperty[][] inheritedMethods) {

    try {
      return (mergeProperties (nec, members, declared, inheritedMethods, true, false, KIND_STATIC));
    } catch (NdInconsistentPropertySignatureException npse) {
      throw new Error (npse.toString());
    }
  }

  /**
   * Returns all properties declared in this class and its superclasses.
   *
   * @param  nec the class to be processed
   * @throws NdInconsistentPropertySignatureException
   */
  public static Vector getAllProperties (NdExternalClass nec) throws NdInconsistentPropertySignatureException {

    Vector members = new Vector();
    collectDeclaredProperties (members, nec);
    return (members);
  }

  /**
   * Returns all properties accessible on this class and its superclasses.
   * If member redeclaration is allowed for the class, then it removes
   * duplicate property names.
   *
   * @param nec the class to be processed
   * @throws NdInconsistentPropertySignatureException
   */
  public static NdExternalProperty[] getAllAccessibleProperties (NdExternalClass nec) throws NdInconsistentPropertySignatureException {

    Vector allProperties = getAllProperties (nec);
    NdExternalProperty[] properties;
    int i;

    if (NdExternalClassBase.isMemberRedeclarationAllowed (nec)) {
      Hashtable nsigs = new Hashtable (Math.max (allProperties.size(), 1));
      Vector result = new Vector();
      for (i=0; i<allProperties.size(); i++) {
        NdExternalProperty[] a = (NdExternalProperty[])allProperties.elementAt(i);
        int superA = a.length;
        for (int j=0; j<superA; j++) {
          NdExternalProperty np = a[j];
          String name = np.getName();
          NdExternalProperty m = (NdExternalProperty)nsigs.get (name);
          if (m == null) {
            result.addElement (np);
            nsigs.put (name, np);
          }
        }
      }
      properties = new NdExternalProperty[result.size()];
      result.copyInto (properties);
    } else {
      int superTotal = 0;
      for (i=0; i<allProperties.size(); i++) {
        superTotal += ((NdExternalProperty[])allProperties.elementAt(i)).length;
      }
      properties = new NdExternalProperty[superTotal];
      int offset = 0;
      for (i=0; i<allProperties.size(); i++) {
        NdExternalProperty[] a = (NdExternalProperty[])allProperties.elementAt(i);
        System.arraycopy (a, 0, properties, offset, a.length);
        offset += a.length;
      }
    }
    return (properties);
  }

  /**
   * Returns all static properties declared in this class and its superclasses.
   * The method does not take into account whether member redeclaration
   * is allowed or not.
   *
   * @param  nec the class to be processed
   * @throws NdInconsistentPropertySignatureException
   */
  public static Vector getAllStaticProperties (NdExternalClass nec) throws NdInconsistentPropertySignatureException {

    Vector members = new Vector();
    collectDeclaredStaticProperties (members, nec);
    return (members);
  }

  /**
   * Returns all static properties accessible on this class and its superclasses.
   * If member redeclaration is allowed for the class, then it removes
   * duplicate property names.
   *
   * @param  nec the class to be processed
   * @throws NdInconsistentPropertySignatureException
   */
  public static NdExternalProperty[] getAllAccessibleStaticProperties (NdExternalClass nec) throws NdInconsistentPropertySignatureException {

    Vector allStaticProperties = getAllStaticProperties (nec);
    NdExternalProperty[] properties;
    int i;
    if (NdExternalClassBase.isMemberRedeclarationAllowed (nec)) {
      Hashtable nsigs = new Hashtable (Math.max (allStaticProperties.size(), 1));
      Vector result = new Vector();
      for (i=0; i<allStaticProperties.size(); i++) {
        NdExternalProperty[] a = (NdExternalProperty[])allStaticProperties.elementAt(i);
        int superA = a.length;
        for (int j=0; j<superA; j++) {
          NdExternalProperty np = a[j];
          String name = np.getName();
          NdExternalProperty m = (NdExternalProperty)nsigs.get (name);
          if (m == null) {
            result.addElement (np);
            nsigs.put (name, np);
          }
        }
      }
      properties = new NdExternalProperty[result.size()];
      result.copyInto (properties);
    } else {
      int superTotal = 0;
      for (i=0; i<allStaticProperties.size(); i++) {
        superTotal += ((NdExternalProperty[])allStaticProperties.elementAt(i)).length;
      }
      properties = new NdExternalProperty[superTotal];
      int offset = 0;
      for (i=0; i<allStaticProperties.size(); i++) {
        NdExternalProperty[] a = (NdExternalProperty[])allStaticProperties.elementAt(i);
        System.arraycopy (a, 0, properties, offset, a.length);
        offset += a.length;
      }
    }
    return (properties);
  }

  /**
   * Returns all properties and static properties on this class and its superclasses.
   *
   * @param  nec the class to be processed
   * @throws NdInconsistentPropertySignatureException
   */
  public static Vector getAllPropertiesAndStaticProperties (NdExternalClass nec) throws NdInconsistentPropertySignatureException {

    Vector members = new Vector();
    collectDeclaredPropertiesAndStatic (members, nec);
    return (members);
  }

  /**
   * Creates an array of value properties removing duplicate names and signatures.
   * @param  nec              the class for which the array is created
   * @param  members          the superclass members
   * @param  declared         the local members
   * @param  inheritedMethods the properties inherited from interfaces
   * @return the first resulting value property, or null
   * @throws com.quarilix.objects.base.NdInconsistentPropertySignatureException 
   */
  protected static NdExternalValueProperty createUniqueValuePropertyList (NdExternalClass nec, Vector members, NdExternalValueProperty declared, NdExternalValueProperty[] inheritedMethods) throws NdInconsistentPropertySignatureException {

    // Interface value properties are wrapped as a single interface group. Only the first merged
    // result is returned.
    NdExternalValueProperty[] a = mergeValueProperties (nec, members, declared, new NdExternalValueProperty[][] {inheritedMethods}, false, false);
    if (a.length > 0) {
      return (a[0]);
    } else {
      return (null);
    }
  }

  /**
   * Creates an array of value properties.
   * @param  nec              the class for which the array is created
   * @param  members          the superclass members
   * @param  declared         the local members
   * @param  inheritedMethods the properties inherited from interfaces
   * @return the array of properties
   */
  protected static NdExternalValueProperty[] createUniqueMappableValuePropertyList (NdExternalClass nec, Vector members, NdExternalValueProperty declared, NdExternalValueProperty[][] inheritedMethods) {

    try {
      // Flattens the per-level arrays into a vector of single value properties, which is the shape
      // mergeValueProperties expects. Elements are cast to arrays, so each entry in members must
      // be an array.
      Vector vec = new Vector();
      int superTotal = members.size();
      for (int i=0; i<superTotal; i++) {
        NdExternalValueProperty[] a = (NdExternalValueProperty[])members.elementAt(i);
        for (NdExternalValueProperty nvp : a) {
          vec.addElement (nvp);
        }
      }
      return (mergeValueProperties (nec, vec, declared, inheritedMethods, true, false));
    } catch (NdInconsistentPropertySignatureException npse) {
      throw new Error (npse.toString());
    }
  }

  /**
   * Returns all value properties declared on this class and its superclasses.
   * The method does not take into account whether member redeclaration
   * is allowed or not.
   *
   * @param  nec         the class to be processed
   * @throws NdInconsistentPropertySignatureException
   */
  public static Vector getAllValueProperties (NdExternalClass nec) throws NdInconsistentPropertySignatureException {

    Vector members = new Vector();
    collectDeclaredValueProperties (members, nec);
    return (members);
  }

  /**
   * Returns the first value property found on this class or its
   * superclasses, or null if there is none.
   *
   * @param  nec         the class to be processed
   * @throws NdInconsistentPropertySignatureException
   */
  public static NdExternalValueProperty getAllAccessibleValueProperties (NdExternalClass nec) throws NdInconsistentPropertySignatureException {

    // Levels without a value property are skipped during collection, so element 0 is the nearest
    // one.
    Vector allValueProperties = getAllValueProperties (nec);
    if (allValueProperties.size() > 0) {
      return ((NdExternalValueProperty)allValueProperties.elementAt (0));
    } else {
      return (null);
    }
  }

  /*
   * Returns the first collection class encountered given an interface or a class.
   *
   * @param nec the class to be processed
   * @return the first encountered collection class or null
   */
  public static NdExternalCollectionClass getCollectionClass (NdExternalClass nec) {

    NdExternalCollectionClass necc = null; 
    if (nec instanceof NdExternalCollectionClass) {
      necc = (NdExternalCollectionClass)nec;
    }
    if (necc == null) {
      // Search order is the class itself, then its interfaces in declaration order, depth first,
      // then the superclass chain. The first hit wins.
      for (NdExternalClass tnec : nec.getDeclaredInterfaces()) {
        necc = getCollectionClass (tnec);
        if (necc != null) {
          break;
        }
      }
    }
    if (necc == null) {
      NdExternalClass superclass = nec.getSuperclass();
      if (superclass != null) {
        necc = getCollectionClass (superclass);
      }
    }
    return (necc);
  }

  /**
   * Returns true if the specified class, one of its interfaces or one of its
   * superclasses is a collection; otherwise, false.
   * @param  nec         the specified class
   * @return true if a collection class is found; otherwise, false
   */
  public static boolean isCollection (NdExternalClass nec) {

    boolean result = false;
    if (getCollectionClass (nec) != null) {
      result = true;
    }
    return (result);
  }

  /**
   * Returns true of this external class is a Nullable value type.
   * @param  nec the specified class
   * @return true if the specified class is a Nullable value type
   *         in a .NET programming environment; otherwise, false
   */
  public static boolean isNullableValueType (NdExternalClass nec) {

    if (NdDotNETLib.isDotNETSupportEnabled()) {

      while (nec instanceof NdExternalClassWrapper) {
        nec = ((NdExternalClassWrapper)nec).getWrappedClass();
      }
      if (nec instanceof NdExternalNullableValueType) {
        return (true);
      }
    }
    return (false);
  }

  /**
   * Returns true if the class can hold null.
   * @param  nec the specified class
   * @return false only for a non-nullable .NET value type in a .NET
   *         programming environment; otherwise, true
   */
  public static boolean isNullable (NdExternalClass nec) {

    if (NdDotNETLib.isDotNETSupportEnabled()) {

      while (nec instanceof NdExternalClassWrapper) {
        nec = ((NdExternalClassWrapper)nec).getWrappedClass();
      }
      if (nec instanceof NdExternalNullableValueType) {
        return (true);

      } else if (nec instanceof NdExternalJavaClass) {
        Class javaClass = ((NdExternalJavaClass)nec).getJavaClass();
        // Only non-Java value types can be non-nullable. For them, the generic types support
        // decides.
        if (NdDotNETLib.isNonJavaValueType (javaClass)) {
          return (NdDotNETLib.getGenericTypesSupport().isNullableType (javaClass));
        }
        return (true);
      }
      return (true);
    }
    return (true);
  }

  /**
   * Returns the value property declared by this class, or null.
   */
  public NdExternalValueProperty getDeclaredValueProperty () {
    return (null);
  }

  /**
   * Returns the value property of this class, of one of its implemented
   * interfaces or of one of its superclasses, or null.
   */
  public NdExternalValueProperty lookupValueProperty () {

    // Same search order as getCollectionClass: own value property, then interfaces, then
    // superclass.
    NdExternalValueProperty nvp = getDeclaredValueProperty();
    if (nvp == null) {
      NdExternalClass[] interfaces = getDeclaredInterfaces();
      for (NdExternalClass iface : interfaces) {
        nvp = iface.lookupValueProperty();
        if (nvp != null) {
          break;
        }
      }
    }
    if (nvp == null) {
      NdExternalClass superclass = getSuperclass();
      if (superclass != null) {
        nvp = superclass.lookupValueProperty();
      }
    }
    return (nvp);
  }

  /**
   * This method should return a short description for the class.
   * @return the short description for the class
   */
  public String getShortDescription () {
    return ("");
  }

  /**
   * This method should return a warning message for the class.
   * @return the warning message for the class
   */
  public String getWarningMessage () {
    return ("");
  }

  /**
   * Returns the list of all methods declared by the class and its interfaces.
   * If the class allows redeclaration of methods then methods with the
   * same native signature are only listed once.
   *
   * @return the list of all methods
   * @throws NdInconsistentMethodSignatureException
   * @throws IllegalStateException if the class hierarchy is circular
   */
  public synchronized NdExternalMethod[] getAllDeclaredMethods() throws NdInconsistentMethodSignatureException, IllegalStateException {

    try {
      // This flag guards against re-entering the method for the same instance, which only happens
      // through a cycle in the interface graph. The finally block clears it even when the method
      // throws.
      if (resolvingMethods) {
        throw new IllegalStateException (NdStrings.formatPair ("CircularClassHierarchy", "getAllDeclaredMethods", getName()));
      }
      resolvingMethods = true;
      NdExternalClass[] interfaces = getDeclaredInterfaces();
      int interfacesTotal = interfaces.length;
      if (interfacesTotal > 0) {
        NdExternalMethod[][] interfacesMethods = new NdExternalMethod[interfacesTotal][];
        int interfacesMethodsTotal = 0;
        int i;
        for (i=0; i<interfacesTotal; i++) {
          interfacesMethods[i] = interfaces[i].getAllDeclaredMethods();
          interfacesMethodsTotal += interfacesMethods[i].length;
        }
        if (interfacesMethodsTotal > 0) {
          NdExternalClass superclass = getSuperclass();
          Vector vec;
          if (superclass != null) {
            vec = NdExternalClassBase.getAllMethods (superclass);
          } else {
            vec = new Vector();
          }
          // Only reached when the interfaces contribute at least one method; otherwise the class's
          // own declared methods are returned unmerged. Superclass methods are gathered per level
          // and passed as the inherited vector, with mappable false and the class's own
          // redeclaration setting.
          return (NdExternalClassBase.mergeMethods (this, 
                                                    vec, 
                                                    getDeclaredMethods(), 
                                                    interfacesMethods, 
                                                    false, 
                                                    isMethodRedeclarationAllowed()));
        }
      }
      return (getDeclaredMethods());
    } finally {
      resolvingMethods = false;
    }
  } 

  /**
   * Returns the list of all properties declared by the class and its interfaces.
   * If the class allows redeclaration of members then properties with the
   * same native signature are only listed once.
   *
   * @return the list of all properties
   * @throws NdInconsistentPropertySignatureException
   * @throws IllegalStateException if the class hierarchy is circular
   */
  public synchronized NdExternalProperty[] getAllDeclaredProperties() throws NdInconsistentPropertySignatureException, IllegalStateException {

    try {
      if (resolvingProperties) {
        throw new IllegalStateException (NdStrings.formatPair ("CircularClassHierarchy", "getAllDeclaredProperties", getName()));
      }
      resolvingProperties = true;
      NdExternalClass[] interfaces = getDeclaredInterfaces();
      int interfacesTotal = interfaces.length;
      if (interfacesTotal > 0) {
        // The array is sized twice the interface count. The second half holds the interfaces'
        // static properties, so name clashes are checked across both kinds while KIND_INSTANCE
        // still filters the output.
        NdExternalProperty[][] interfacesProperties = new NdExternalProperty[interfacesTotal * 2][];
        int interfacesPropertiesTotal = 0;
        int i;
        for (i=0; i<interfacesTotal; i++) {
          interfacesProperties[i] = interfaces[i].getAllDeclaredProperties();
          interfacesPropertiesTotal += interfacesProperties[i].length;
        }
        if (interfacesPropertiesTotal > 0) {
          for (i=0; i<interfacesTotal; i++) {
            interfacesProperties[interfacesTotal + i] = interfaces[i].getAllDeclaredStaticProperties();
          }
          NdExternalClass superclass = getSuperclass();
          Vector vec;
          if (superclass != null) {
            // Superclass instance and static properties are both gathered, so names are checked
            // for clashes across both kinds.
            vec = NdExternalClassBase.getAllPropertiesAndStaticProperties (superclass);
          } else {
            vec = new Vector();
          }
          return (NdExternalClassBase.mergeProperties (this, 
                                                       vec, 
                                                       getDeclaredProperties(), 
                                                       interfacesProperties, 
                                                       false,
                                                       isMemberRedeclarationAllowed(),
                                                       KIND_INSTANCE));
        }
      }
      return (getDeclaredProperties());
    } finally {
      resolvingProperties = false;
    }
  } 

  /**
   * Returns the list of all static properties declared by the class and its interfaces.
   * If the class allows redeclaration of members then properties with the
   * same native signature are only listed once.
   *
   * @return the list of all properties
   * @throws NdInconsistentPropertySignatureException
   * @throws IllegalStateException if the class hierarchy is circular
   */
  public synchronized NdExternalProperty[] getAllDeclaredStaticProperties() throws NdInconsistentPropertySignatureException, IllegalStateException {

    try {
      if (resolvingStaticProperties) {
        throw new IllegalStateException (NdStrings.formatPair ("CircularClassHierarchy", "getAllDeclaredStaticProperties", getName()));
      }
      resolvingStaticProperties = true;
      NdExternalClass[] interfaces = getDeclaredInterfaces();
      int interfacesTotal = interfaces.length;
      if (interfacesTotal > 0) {
        // This mirrors getAllDeclaredProperties with the kinds swapped. Static properties come
        // first, then instance properties, and the result is filtered by KIND_STATIC.
        NdExternalProperty[][] interfacesProperties = new NdExternalProperty[interfacesTotal * 2][];
        int interfacesPropertiesTotal = 0;
        int i;
        for (i=0; i<interfacesTotal; i++) {
          interfacesProperties[i] = interfaces[i].getAllDeclaredStaticProperties();
          interfacesPropertiesTotal += interfacesProperties[i].length;
        }
        if (interfacesPropertiesTotal > 0) {
          for (i=0; i<interfacesTotal; i++) {
            interfacesProperties[interfacesTotal + i] = interfaces[i].getAllDeclaredProperties();
          }
          NdExternalClass superclass = getSuperclass();
          Vector vec;
          if (superclass != null) {
            vec = NdExternalClassBase.getAllPropertiesAndStaticProperties (superclass);
          } else {
            vec = new Vector();
          }
          return (NdExternalClassBase.mergeProperties (this, 
                                                       vec, 
                                                       getDeclaredStaticProperties(), 
                                                       interfacesProperties, 
                                                       false,
                                                       isMemberRedeclarationAllowed(),
                                                       KIND_STATIC));
        }
      }
      return (getDeclaredStaticProperties());
    } finally {
      resolvingStaticProperties = false;
    }
  } 

  /**
   * Returns the value property descriptor of this class, taking the
   * value properties of its interfaces into account, or null.
   *
   * @return the value property descriptor
   * @throws NdInconsistentPropertySignatureException
   * @throws IllegalStateException if the class hierarchy is circular
   */
  public synchronized NdExternalValueProperty getAllDeclaredValueProperties() throws NdInconsistentPropertySignatureException, IllegalStateException {

    try {
      if (resolvingValueProperties) {
        throw new IllegalStateException (NdStrings.formatPair ("CircularClassHierarchy", "getAllDeclaredValueProperties", getName()));
      }
      resolvingValueProperties = true;
      NdExternalClass[] interfaces = getDeclaredInterfaces();
      int interfacesTotal = interfaces.length;
      if (interfacesTotal > 0) {
        NdExternalValueProperty nvp;
        Vector ivec = new Vector();
        for (int i=0; i<interfacesTotal; i++) {
          nvp = interfaces[i].getAllDeclaredValueProperties();
          if (nvp != null) {
            ivec.addElement (nvp);
          }
        }
        int superTotal = ivec.size();
        // The merge is done only when some interface supplies a value property. Otherwise the
        // class's own value property, possibly null, is returned.
        if (superTotal > 0) {
          NdExternalClass superclass = getSuperclass();
          Vector vec;
          if (superclass != null) {
            vec = NdExternalClassBase.getAllValueProperties (superclass);
          } else {
            vec = new Vector();
          }
          NdExternalValueProperty[] a = new NdExternalValueProperty[superTotal];
          ivec.copyInto (a);
          NdExternalValueProperty[] b = NdExternalClassBase.mergeValueProperties (this, 
                                                                                  vec, 
                                                                                  getDeclaredValueProperty(), 
                                                                                  new NdExternalValueProperty[][] {a}, 
                                                                                  false,
                                                                                  isMemberRedeclarationAllowed());
          if (b.length > 0) {
            return (b[0]);
          } else {
            return (null);
          }
        }
      }
      return (getDeclaredValueProperty());
    } finally {
      resolvingValueProperties = false;
    }
  } 

  /**
   * Returns true if the class is an interface.
   */
  public boolean isInterface () {
    return (false);
  }

  /**
   * Returns the interfaces declared by this class.
   */
  public NdExternalClass[] getDeclaredInterfaces () {
    return (EMPTY_CLASSES);
  }

  /**
   * Returns true if the object is an instance of this class.
   */
  public boolean isInstance (NdExternalObject obj) {

    boolean result = false;
    if (obj != null) {
      result = isAssignableFrom (obj.getExternalClass());
    }
    return (result);
  }

  /**
   * Returns this external class.
   */
  public NdBoundExternalClass getRuntimeBinding () throws NdObjectModelNotBoundException {
    return (this);
  }
  
  /**
   * Determines if the class clazz can be assigned to this class.
   */
  public boolean isAssignableFrom (NdExternalClass clazz) {

    boolean result = false;
    NdExternalTypeDescriptor cls = getImplementationClass();
    // Two classes match when their implementation descriptors are equal. For an interface target,
    // the candidate's interfaces are also searched recursively.
    if (clazz.getImplementationClass().equals (cls)) {
      result = true;

    } else if (isInterface()) {
      NdExternalClass[] interfaces = clazz.getDeclaredInterfaces();
      int total = interfaces.length;
      for (int i=0; i<total; i++) {
        result = isAssignableFrom (interfaces[i]);
        if (result == true) {
          break;
        }
      }
    }
    NdExternalClass superclass = clazz;
    // Each superclass of clazz is tried in turn, and each recursive call also walks that
    // superclass's own chain and interfaces.
    while ((result == false) && ((superclass = superclass.getSuperclass()) != null)) {
      result = isAssignableFrom (superclass);
    }
    return (result);
  }

  public abstract void unmapInstance (NdExecutionContext ctx, Object obj);

  public abstract NdExternalObject mapTransientInstance (NdExecutionContext ctx, Object instance, Object[] arguments, Object owner) throws InvocationTargetException;

  public abstract NdExternalObject mapTransientInstance (NdExecutionContext ctx, Object instance, Object owner) throws InvocationTargetException;

  public abstract NdExternalObject mapInstance (NdExecutionContext ctx, Object instance, Object[] arguments, Object owner) throws InvocationTargetException;

  public abstract NdExternalObject mapInstance (NdExecutionContext ctx, Object instance, Object owner) throws InvocationTargetException;

  public abstract NdExternalObject createInstance (NdExecutionContext ctx, Object mappedObject, Object constructorSignature) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NdIllegalReturnValueException, IOException, ClassNotFoundException;

  public abstract NdExternalProperty lookupStaticProperty (String name);

  public abstract NdExternalProperty lookupProperty (String name);

  public abstract NdExternalMethod lookupMethod (NdExternalClassMapper mapper, String name, NdExternalTypeDescriptor[] paramSignature) throws NdAmbiguousMethodException, NoSuchMethodException;

  /**
   * Returns the name of this class.
   */
  public abstract String getName ();

  public abstract NdExternalTypeDescriptor getImplementationClass ();

  public abstract NdExternalClass getSuperclass ();

  public abstract NdExternalProperty[] getDeclaredStaticProperties ();

  public abstract NdExternalProperty[] getDeclaredProperties ();

  /**
   * Returns the methods declared by this class.
   * This list will not contain inherited methods.
   *
   * @return the array of methods declared by this class
   */
  public abstract NdExternalMethod[] getDeclaredMethods ();

  public abstract boolean isCustomizable ();

  public abstract boolean isInstantiable ();

  public abstract boolean isHidden ();

  public abstract boolean isExpert ();

}
