/*
 * Maps string keys to proxy constructors, and each constructor's declaring class name back to its
 * key; subclasses fill both through register. getConstructor resolves a key through a cache, then
 * as a registered key, then by loading it as a class name and choosing the most derived registered
 * class it is assignable to. The cache is cleared on every register and on any unregister that
 * removes something.
 */
package com.quarilix.proxy;

import com.quarilix.util.NdBaseObject;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class RemoteProxyRegistry {

  private Hashtable constructorsByKey;
  private Hashtable constructorCache;
  private Hashtable keysByClass;

  protected RemoteProxyRegistry() {
    constructorsByKey = new Hashtable();
    constructorCache = new Hashtable();
    keysByClass = new Hashtable();
  }

  private static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cnf) {
      throw new NdProxyRuntimeException(cnf);
    }
  }

  private Constructor findConstructor(String className) {
    Constructor requested = null;
    Class clazz = loadClass(className);
    requested = findBestConstructor(clazz);
    return requested;
  }

  /**
   * Each registered key is loaded as a class name, so a key that does not name a loadable class
   * throws NdProxyRuntimeException. Among registered classes the target is assignable to, the most
   * derived wins: with C extends B extends A and keys A and B, B is chosen, while two unrelated
   * matches throw. The winning class name is then looked up as a key.
   */
  private Constructor findBestConstructor(Class target) {
    Constructor requested = null;
    Class clazz = null;
    Enumeration enumeration = constructorsByKey.keys();
    while (enumeration.hasMoreElements()) {
      Class aClass = loadClass((String) enumeration.nextElement());
      if (NdBaseObject.isAssignableFrom(aClass, target)) {
        // candidate
        if (clazz == null) {
          // it's the first one
          clazz = aClass;
        } else {
          // if this is a more derived class
          if (NdBaseObject.isAssignableFrom(clazz, aClass)) {
            clazz = aClass;
          } else if (!NdBaseObject.isAssignableFrom(aClass, clazz)) {
            // ambiguity. throw
            throw new NdProxyRuntimeException(NdStrings.formatThree(
                "AmbiguousRemoteObjectClass",
                target.getName(),
                clazz.getName(),
                aClass.getName()));
          }
        }
      }
    }
    if (clazz != null) {
      requested = (Constructor) constructorsByKey.get(clazz.getName());
    }
    return requested;
  }

  String getKeyOf(NdRemoteObject remoteObject) {
	  return getKeyOfClass(remoteObject.getClass());
	}

	/**
	 * Goes from the class to the best constructor, then to its declaring class name and the key
	 * that register recorded; the result is null when no registered class matches.
	 */
	String getKeyOfClass(Class clazz) {
		String key = null;
		Constructor constructor = findBestConstructor(clazz);
		if (constructor != null) {
			key = getKeyFor(constructor.getDeclaringClass().getName());
		}
		return key;
	}

  protected Constructor getConstructor(String key) {
    Constructor requested = (Constructor) constructorCache.get(key);
    if (requested == null) {
      requested = (Constructor) constructorsByKey.get(key);
      if (requested == null) {
        requested = findConstructor(key);
      }
      if (requested != null) {
        constructorCache.put(key, requested);
      }
    }
    return requested;

  }

	protected void register(String key, Constructor constructor) {
    constructorsByKey.put(key, constructor);
    constructorCache.clear();
    keysByClass.put(constructor.getDeclaringClass().getName(), key);
	}

	protected void unregister(String key) {
	  // The class name is resolved before the key is removed, because afterwards its constructor
	  // can no longer be found.
	  String className = getClassNameFor(key);
	  if (className != null) {
	    keysByClass.remove(className);
	  }
    if (constructorsByKey.remove(key) != null) {
			// changed
      constructorCache.clear();
		}
	}

	public String getClassNameFor(String key) {
    String className = null;
    Constructor constructor = getConstructor(key);
    if (constructor != null) {
      className = constructor.getDeclaringClass().getName();
    }
    return className;
  }

  public String getKeyFor(String className) {
    return (String) keysByClass.get(className);

  }

}
