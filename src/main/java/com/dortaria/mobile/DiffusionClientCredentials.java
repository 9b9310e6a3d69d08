/*
 * Mutable holder for a user name and password: the constructor stores both as given, and each has
 * its own getter and setter.
 */
package com.dortaria.mobile;

public class DiffusionClientCredentials {
	
	private String theUsername;
	private String thePassword;
	
	public DiffusionClientCredentials(String userName, String password) {
		theUsername = userName;
		thePassword = password;
	}

	public String getUsername() {
		return theUsername;
	}

	public void setUsername(String theUsername) {
		this.theUsername = theUsername;
	}

	public String getPassword() {
		return thePassword;
	}

	public void setPassword(String thePassword) {
		this.thePassword = thePassword;
	}

}
