/*
 * Stand-in for WebSphere's WSSecurityException, for runs and tests outside WebSphere: the served
 * API jar's class does not load there. A cause is carried with initCause.
 */
package com.ibm.websphere.security;

import java.security.GeneralSecurityException;

public class WSSecurityException extends GeneralSecurityException {
	private static final long serialVersionUID = 1L;

	public WSSecurityException(String message) {
		super(message);
	}
}
