/*
 * Drives a randomized insert-and-remove run against the inherited tree operations, building nodes
 * as StringValue objects from string keys. For each of 100 seeds it inserts 50 random two-letter
 * keys, prints the tree, then removes the same keys in an order chosen by that seed's generator.
 */
package com.quarilix.objects.java;

import java.util.Random;
import java.util.Vector;

final class NdAvlTestTree extends AbstractTree
{

	//***********************************
	NdAvlTestTree ()
	//***********************************
	{}



	//*******************************************************
	@Override
	public final TreeNode createNode (Object key, Object value)
	//*******************************************************
	{
		// The value argument is ignored; the key must be a String or the cast throws
		// ClassCastException.
		return new StringValue ((String)key);
	}



	//*******************************************************
	private static char randomLetter (Random rand)
	//*******************************************************
	{
		// return a random int between [0,26) and add that value to the
		// character 'a' to return a lowercase letter.
		return (char)('a' + (Math.abs(rand.nextInt()) % 26));
	}



	//*****************************************************
	public static void main (String[] args)
	//*****************************************************
	{
		final int maxSeed = 100;
		final int iterations = 50;

		NdAvlTestTree tree = new NdAvlTestTree ();

		// The same tree instance is reused for every seed, and the removal loop calls remove once
		// per recorded insertion, duplicates included.
		for (int i = 0; i < maxSeed; i++)
		{
			trace ("********************** SEED " + i + " *******************************");
			Random rand = new Random (i);
			Vector vector = new Vector ();
			for (int j = 0; j < iterations; j++)
			{
				// Only 676 distinct two-letter keys exist, so 50 draws per seed can repeat a key.
				String key = "" + randomLetter(rand) + randomLetter(rand);
				vector.addElement (key);
				tree.insert (key, null);
			}
			tree.printTree();
			while (vector.size() > 0)
			{
				int index = Math.abs (rand.nextInt()) % vector.size ();
				String key = (String)vector.elementAt (index);
				tree.remove (key);
				vector.removeElementAt (index);
			}
		}
	}

} // end of file
