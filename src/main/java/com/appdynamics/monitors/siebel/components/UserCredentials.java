package com.appdynamics.monitors.siebel.components;

/**
 * Gateway user and password read from the vault secret.
 */
public class UserCredentials {

	private String user;
	private String password;

	public UserCredentials(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

}
