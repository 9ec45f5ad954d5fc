package com.quarilix.objects.base;

import com.quarilix.util.NdBaseObject;

// The mapping option for methods and fields.
public abstract class MemberMappingOption
{
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////    Static Initialization
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // No mapping option.
  public static final int OPTION_NONE = 0;
  // Mapping option value 1.
  public static final int OPTION_FIELD = 1;
  // Mapping option value 2.
  public static final int OPTION_METHOD = 2;

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////    Public methods
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // Set the mapping option. It must be one of the options above.
  public void setOption(int option)
  {
    // Only the three constants are accepted; any other value throws, and the current option stays
    // unchanged.
    switch (option)
    {
      case OPTION_NONE:
      case OPTION_FIELD:
      case OPTION_METHOD:
        this.option = option;
        break;
      default:
        throw new IllegalArgumentException(NdStrings.formatWith1(
          "UnsupportedClassMemberMappingOption", Integer.toString(option)));
    }
  }

  // Get the mapping option.
  public int getOption()
  {
    return this.option;
  }

  // Get the name of the field or method.
  abstract public String getName();

  // True if the instance has an option.
  public boolean hasOption()
  {
    return (option != OPTION_NONE);
  }

  // True if the name and the mapping option are the same as another's.
  public boolean isEquivalentTo(MemberMappingOption other)
  {
    // Two options are equivalent when their names are equal, compared null-safely through
    // areEqual, and their option codes match.
    boolean result = false;
    if (other == null)
    {
      result = false;
    }
    else
    {
      if (other == this)
      {
        result = true;
      }
      else
      {
        result = NdBaseObject.areEqual(this.getName(), other.getName());
        if (result)
        {
          result = (this.option == other.option);
        }
      }
    }
    return result;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////    Private and protected types
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  // The mapping option.
  private int option = OPTION_NONE;
}
