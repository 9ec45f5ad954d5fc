package com.quarilix.metaphor.scoremodel;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Describes the bean properties of NdScoreModelReturnInfo explicitly rather than by introspection.
 */
public class NdScoreModelReturnInfoBeanInfo extends SimpleBeanInfo {
	/**
	 * There are nine slots, one per property. The static block fills each slot by index, and index
	 * 0 ("score") is the default property.
	 */
	private static final PropertyDescriptor[] propertyDescriptors = 
			new PropertyDescriptor[] {
		// 0
		null,
		// 1
		null,
		// 2
		null,
		// 3
		null,
		// 4
		null,
		// 5
		null,
		// 6
		null,
		// 7
		null,
		// 8
		null
	};
	/**
	 * The class is loaded once by the first descriptor and then reused by the rest.
	 */
	static Class scoreModelReturnInfoClass;
	
	static {
		try {
			// Read-only properties pass a null setter name; each name must match a real public
			// method, or the IntrospectionException becomes an Error when the class loads.
			propertyDescriptors[0] = new PropertyDescriptor("score", // name of property
					scoreModelReturnInfoClass == null ? // bean class
							scoreModelReturnInfoClass = 
									loadClass("com.quarilix.metaphor.scoremodel.NdScoreModelReturnInfo") : 
								scoreModelReturnInfoClass, 
						"getScore", // getter method name
						null); // setter method name
			propertyDescriptors[0].setBound(true);
			propertyDescriptors[1] = new PropertyDescriptor("characteristicCount", // name of property
					scoreModelReturnInfoClass == null ? // bean class
							scoreModelReturnInfoClass = 
									loadClass("com.quarilix.metaphor.scoremodel.NdScoreModelReturnInfo") : 
								scoreModelReturnInfoClass, 
						"getCharacteristicCount", // getter method name
						"setCharacteristicCount"); // setter method name
			propertyDescriptors[1].setBound(true);
			propertyDescriptors[2] = new PropertyDescriptor("options", // name of property
					scoreModelReturnInfoClass == null ? // bean class
							scoreModelReturnInfoClass = 
									loadClass("com.quarilix.metaphor.scoremodel.NdScoreModelReturnInfo") : 
								scoreModelReturnInfoClass, 
						"getOptions", // getter method name
						"setOptions"); // setter method name
			propertyDescriptors[2].setBound(true);
			propertyDescriptors[3] = new PropertyDescriptor("scoredCharacteristics", // name of property
					scoreModelReturnInfoClass == null ? // bean class
							scoreModelReturnInfoClass = 
									loadClass("com.quarilix.metaphor.scoremodel.NdScoreModelReturnInfo") : 
								scoreModelReturnInfoClass, 
						"getScoredCharacteristics", // getter method name
						"setScoredCharacteristics"); // setter method name
			propertyDescriptors[3].setBound(true);
			// scoreModelName and reasonSourceItems are not bound, because their setters fire no
			// change events.
			propertyDescriptors[4] = new PropertyDescriptor("scoreModelName", // name of property
					scoreModelReturnInfoClass == null ? // bean class
							scoreModelReturnInfoClass = 
									loadClass("com.quarilix.metaphor.scoremodel.NdScoreModelReturnInfo") : 
								scoreModelReturnInfoClass, 
						"getScoreModelName", // getter method name
						"setScoreModelName"); // setter method name
			propertyDescriptors[5] = new PropertyDescriptor("unexpectedCount", // name of property
					scoreModelReturnInfoClass == null ? // bean class
							scoreModelReturnInfoClass = 
									loadClass("com.quarilix.metaphor.scoremodel.NdScoreModelReturnInfo") : 
								scoreModelReturnInfoClass, 
						"getUnexpectedCount", // getter method name
						null); // setter method name
			propertyDescriptors[5].setBound(true);
			propertyDescriptors[6] = new PropertyDescriptor("initialScore", // name of property
					scoreModelReturnInfoClass == null ? // bean class
							scoreModelReturnInfoClass = 
									loadClass("com.quarilix.metaphor.scoremodel.NdScoreModelReturnInfo") : 
								scoreModelReturnInfoClass, 
						"getInitialScore", // getter method name
						"setInitialScore"); // setter method name
			propertyDescriptors[6].setBound(true);
			propertyDescriptors[7] = new PropertyDescriptor("reasonSourceItems", // name of property
				scoreModelReturnInfoClass == null ? // bean class
						scoreModelReturnInfoClass = 
							loadClass("com.quarilix.metaphor.scoremodel.NdScoreModelReturnInfo") : 
						scoreModelReturnInfoClass, 
					"getReasonSourceItems", // getter method name
					null); // setter method name
			// The topReasons getter returns computed reasons while the setter takes reason codes,
			// so the two sides are not symmetric.
			propertyDescriptors[8] = new PropertyDescriptor("topReasons", // name of property
					scoreModelReturnInfoClass == null ? // bean class
							scoreModelReturnInfoClass = 
									loadClass("com.quarilix.metaphor.scoremodel.NdScoreModelReturnInfo") : 
								scoreModelReturnInfoClass, 
						"getTopReasons", // getter method name
						"setTopReasons"); // setter method name
			propertyDescriptors[8].setBound(true);
		} catch (IntrospectionException ex) {
			throw new Error(ex.toString()); // Should never happen
		}
	}
	/**
	 * This must stay a valid index into propertyDescriptors.
	 */
	public int getDefaultPropertyIndex() {
		return 0;
	}
	public PropertyDescriptor[] getPropertyDescriptors() {
		return propertyDescriptors;
	}
	/**
	 * Loads the class with the given name.
	 */
	static Class loadClass(String name) {
		// A missing class is rethrown as an Error, so a failure inside the static block is never
		// silently ignored.
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
