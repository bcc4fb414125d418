/*
 * Stand-in for WebSphere's WSLoginFailedException, for runs and tests outside WebSphere: a failed
 * login, whose cause is carried with initCause.
 */
package com.ibm.websphere.security.auth;

import javax.security.auth.login.LoginException;

public class WSLoginFailedException extends LoginException {
	private static final long serialVersionUID = 1L;

	public WSLoginFailedException(String message) {
		super(message);
	}
}
