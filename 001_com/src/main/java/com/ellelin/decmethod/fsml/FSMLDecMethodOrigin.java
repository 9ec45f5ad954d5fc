/*
 * Records where a decision method came from as project, server, application and user names plus a
 * set of attributes. Any name passed to the constructor as null or empty is filled from a
 * ScalarAttribute in the set whose name matches Project, Server, Application or User, ignoring
 * case; objects of other types are skipped. Names given as arguments therefore take precedence
 * over attributes, and the getters return the stored values with no further lookup.
 */
package com.ellelin.decmethod.fsml;

import com.ellelin.decmethod.DecMethodOrigin;
import com.ellelin.decmethod.ScalarAttribute;

import java.util.Iterator;
import java.util.Set;

/**
 * Origin object for a FSML
 */
public class FSMLDecMethodOrigin implements DecMethodOrigin {

	private String projectName;
	private String serverName;
	private String userName;
	private String applicationName;
	private Set attributes;

	FSMLDecMethodOrigin(String project, String server, String application, String user, Set attributes){
		this.projectName = project;
		this.serverName = server;
		this.applicationName = application;
		this.userName = user;
		this.attributes = attributes;
		if (this.attributes != null) {
			Iterator attribItr = this.attributes.iterator();
			while (attribItr.hasNext()) {
				Object object = attribItr.next();
				if (object instanceof ScalarAttribute) {
					// Once a name holds a non-empty value later attributes leave it alone, so with
					// two matching attributes the first one met in the set's iteration order with
					// a non-empty value wins. For example, a null project and an attribute PROJECT
					// with value x give projectName x.
					if ((this.projectName == null || this.projectName.length() == 0) 
						&& ((ScalarAttribute)object).getName().equalsIgnoreCase("Project")) {
						this.projectName = ((ScalarAttribute)object).getValue().toString();
					}
					if ((this.serverName == null || this.serverName.length() == 0) 
					 && ((ScalarAttribute)object).getName().equalsIgnoreCase("Server")) {
						this.serverName = ((ScalarAttribute)object).getValue().toString();
					} 
					if ((this.applicationName == null || this.applicationName.length() == 0) 
						&& ((ScalarAttribute)object).getName().equalsIgnoreCase("Application")) {
						this.applicationName = ((ScalarAttribute)object).getValue().toString();
					}
					if ((this.userName == null || this.userName.length() == 0) 
						&& ((ScalarAttribute)object).getName().equalsIgnoreCase("User")) {
						this.userName = ((ScalarAttribute)object).getValue().toString();
					}
				}
			}		
		}		
	}
	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodOrigin#getAttributes()
	 */
	@Override
	public Set getAttributes() {
		return this.attributes;
	}

	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodOrigin#getProjectName()
	 */
	@Override
	public String getProjectName() {
		return this.projectName;
	}

	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodOrigin#getServerName()
	 */
	@Override
	public String getServerName() {
		return this.serverName;
	}

	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodOrigin#getApplicationName()
	 */
	@Override
	public String getApplicationName() {
		return this.applicationName;
	}

	/* (non-Javadoc)
	 * @see com.ellelin.decmethod.DecMethodOrigin#getUserName()
	 */
	@Override
	public String getUserName() {
		return this.userName;
	}

}
