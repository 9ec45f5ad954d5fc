package com.quarilix.objects.base;

import java.util.EventObject;

/**
 * Event sent by an external class provider to its listeners; the provider is the event source.
 */
public class ClassProviderChangeEvent extends EventObject {

  /**
   * Transient, so it is null after deserialization and toString then omits the class name.
   */
  private transient NdExternalClass externalClass;
  private int eventType;

  /**
   * event type: an external class was registered with the external class provider.
   */
  public final static int EXTERNAL_CLASS_ADDED            =  0;
  /**
   * event type: an external class was registered with the external class provider.
   */
  public final static int EXTERNAL_CLASS_ADDED_ALIAS      =  0;
  /**
   * event type: a single external class was removed from the external class provider.
   */
  public final static int EXTERNAL_CLASS_REMOVED          =  1;
  /**
   * event type: all external classes were removed from the external class provider.
   */
  public final static int EXTERNAL_CLASS_REMOVE_ALL       =  2;
  /**
   * event type: all external classes were removed from the external class provider.
   */
  public final static int EXTERNAL_CLASS_REMOVE_ALL_ALIAS =  2;

  /**
   * @param source NdExternalClassProvider that caused this event.
   * @param eventType One of the event type constants of this class.
   * @param externalClass NdExternalClass that was added or removed from the
   * external class provider; otherwise <b>null</b> in the case of removeAll
   * event.
   */
  public ClassProviderChangeEvent(NdExternalClassProvider source, int eventType, NdExternalClass externalClass) {
    super(source);
    this.eventType = eventType;
    this.externalClass = externalClass;
  } // ClassProviderChangeEvent


  public int getEventType() {
    return eventType;
  } // getEventType


  public String getEventTypeName() {
    // The ALIAS constants share the values 0 and 2, so they map to the same names. For example, 2
    // gives "EXTERNAL_CLASS_REMOVE_ALL". Any other value gives "unknown type".
    switch (eventType) {
      case EXTERNAL_CLASS_ADDED:
        return "EXTERNAL_CLASS_ADDED";
      case EXTERNAL_CLASS_REMOVED:
        return "EXTERNAL_CLASS_REMOVED";
      case EXTERNAL_CLASS_REMOVE_ALL:
        return "EXTERNAL_CLASS_REMOVE_ALL";
      default:
        return "unknown type";
    } // switch
  } // getEventTypeName


  public String toString() {
    String summary =
      getClass().getName() + "["
      + getEventTypeName() + "] on "
      + getSource();
    if (externalClass != null) {
      // Remove-all events carry no class, so no name is appended.
      summary += ".\nExternal class name = " + externalClass.getName();
    }
    return summary;
  } // toString


  /**
   * @return NdExternalClass that was added or removed from the
   * external class provider; otherwise <b>null</b> in the case of removeAll
   * event.
   */
  public NdExternalClass getExternalClass() {
    return externalClass;
  }


  /**
   * @return NdExternalClassProvider that caused this event to be generated.
   */
  public NdExternalClassProvider getProvider() {
    // Holds because the constructor accepts only a provider as source.
    return (NdExternalClassProvider)getSource();
  } // getProvider

} // ClassProviderChangeEvent
