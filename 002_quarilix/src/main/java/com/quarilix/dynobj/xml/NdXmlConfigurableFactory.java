/*
 * A dynamic-object factory that also acts as a configuration item. The two-argument read and write
 * methods get an XML configuration loader or writer from the one given, and wrap each checked
 * reflection or introspection exception in NdConfigurationRuntimeException. The factory holds an
 * explicitly set base file path and an updated one. updateBaseFilePath passes the updated path on
 * to property values that consume file paths. The writing flag, true only inside writeResource,
 * changes what getBaseFilePath returns.
 */
package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdCompatDynObjConfigurationItem;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjConfigurationItem;
import com.quarilix.dynobj.NdDynObjFactory;
import com.quarilix.dynobj.NdDynObjFilePathConsumer;
import com.quarilix.dynobj.NdDynObjObject;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public  class NdXmlConfigurableFactory extends NdDynObjFactory implements NdConfigurationItem, NdDynObjConfigurationItem, NdCompatDynObjConfigurationItem {

  private String baseFilePath;
  private String updatedBaseFilePath;
  /**
   * True only from the start of writeResource until its finally block.
   */
  private boolean writing;

  /**
   * An explicit path always wins. Otherwise the updated path is returned, except during
   * writeResource, when the result is null.
   */
  public String getBaseFilePath() {
    if (baseFilePath != null) {
      return baseFilePath;
    }

    if (!writing) { //Outside of writing, fall back to the updated base file path.
      return updatedBaseFilePath;
    }

    return baseFilePath;
  }

  public NdXmlConfigurableFactory() {
    super();
  }

  public NdXmlConfigurableFactory(String initValue) {
    super(initValue);
  }

  public NdXmlConfigurableFactory(String initValue, Object[] props) {
    super(initValue, props);
  }

  //For NdConfigurationItem support
  public final void readResource(NdDynObjObject dynObj) {
    // Always throws; because it is final, subclasses cannot override it.
    throw new NdConfigurationRuntimeException(NdStrings.get("IllegalCallToDeprecatedReadResourceMethod"));
  }

  //For NdConfigurationItem support
  public final NdDynObjObject writeResource() {
    throw new NdConfigurationRuntimeException(NdStrings.get("IllegalCallToDeprecatedWriteResourceMethod"));
  }

  //For NdDynObjConfigurationItem support
  public void readResource(NdDynObjConfigLoader configLoader, NdDynObjObject dynObj) {
    // Failures from getting the loader or from reading are rethrown as the same runtime exception
    // type, with the cause kept.
    try {
      NdXmlConfigurationLoader loader = NdXmlConfigurationLoader.getXmlConfigurationLoader(configLoader);

      loader.readResource(this, dynObj);

    } catch (InvocationTargetException e) {
      throw new NdConfigurationRuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new NdConfigurationRuntimeException(e);
    } catch (InstantiationException e) {
      throw new NdConfigurationRuntimeException(e);
    } catch (IntrospectionException e) {
      throw new NdConfigurationRuntimeException(e);
    } catch (ClassNotFoundException e) {
      throw new NdConfigurationRuntimeException(e);
    }
  }

  //For NdDynObjConfigurationItem support
  public NdDynObjObject writeResource(NdDynObjConfigWriter configWriter) {
    try {
      // Set before the writer is obtained and cleared in finally, so even a failed write leaves
      // getBaseFilePath in its normal mode.
      writing = true;

      NdXmlConfigurationWriter writer = NdXmlConfigurationWriter.getXmlConfigurationWriter(configWriter);

      return writer.writeResource(this);
    } catch (InvocationTargetException e) {
      throw new NdConfigurationRuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new NdConfigurationRuntimeException(e);
    } catch (InstantiationException e) {
      throw new NdConfigurationRuntimeException(e);
    } catch (IntrospectionException e) {
      throw new NdConfigurationRuntimeException(e);
    } catch (ClassNotFoundException e) {
      throw new NdConfigurationRuntimeException(e);
    } finally {
      writing = false;
    }
  }

  public void setBaseFilePath(String path) {
    this.baseFilePath = path;
  }

  /**
   *
   * Stores the updated base file path and passes it on to the
   * NdDynObjFilePathConsumer properties, including those held in vectors.
   *
   */
  public void updateBaseFilePath(String baseFilePath) throws IOException {
    // The path is stored even when null, so null clears it, and the method then returns without
    // touching the properties.
    updatedBaseFilePath = baseFilePath;

    if (baseFilePath == null) {
      return;
    }

    // Property values that are Vectors are searched one level deep; values that are not consumers
    // are ignored. An IOException from a consumer stops the walk, and consumers already visited
    // keep the new path.
    Hashtable table = this.getProperties();

    if ((table != null) && (table.size() > 0)) {
      Enumeration enum1 = table.elements();

      while (enum1.hasMoreElements()) {
        Object obj = enum1.nextElement();

        if (obj instanceof Vector) {
          Vector vec = (Vector) obj;
          Enumeration enum2 = vec.elements();

          while (enum2.hasMoreElements()) {
            Object obj2 = enum2.nextElement();

            if (obj2 instanceof NdDynObjFilePathConsumer) {
              ((NdDynObjFilePathConsumer) obj2).updateBaseFilePath(baseFilePath);
            }
          }
        } else if (obj instanceof NdDynObjFilePathConsumer) {
          ((NdDynObjFilePathConsumer) obj).updateBaseFilePath(baseFilePath);
        }
      }
    }
  }

  /**
   * Returns only the updated path, regardless of the explicit path or the writing flag.
   */
  public String obtainBaseFilePath() {
    return updatedBaseFilePath;
  }

  public boolean useInConfig(String nestedIndexKey) {
    return super.useInConfig(nestedIndexKey);
  }

}
