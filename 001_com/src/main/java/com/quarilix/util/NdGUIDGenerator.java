/*
 * Command-line tool that prints one generated unique identifier in the radix given by -radix, or
 * 36 by default, and exits with the status that doExecute returns.
 */
package com.quarilix.util;

public class NdGUIDGenerator extends NdCommandLineUtil
{
  protected NdGUIDGenerator(String[] namedArguments)
  {
    super(namedArguments,true);
  }

  protected void showUsage()
  {
    System.out.println(NdStrings.getString("NdGUIDGeneratorUsage"));
    System.out.println();
    System.out.println(NdStrings.getString("NdGUIDGeneratorArgs"));
  }

  @Override
  protected int execute() throws Exception
  {
    if(hasArg("-help"))
    {
      showUsage();
      return 0;
    }

    String radixString=getArg("-radix");

    // For example, -radix 16 passes 16 to generate; a value that is not a number makes
    // Integer.parseInt throw NumberFormatException.
    int radix= radixString==null?36:Integer.parseInt(radixString);

    ObjectUniqueID uid = new ObjectUniqueID(this);
    System.out.println(uid.generate(radix));
    return 0;
  }

 public static void main(String[] args)
  {
      NdGUIDGenerator generator = new NdGUIDGenerator(args);
      System.exit(generator.doExecute());
  }

}
