/*
 * Stand-in for WebSphere's PasswordCheckFailedException, for runs and tests outside WebSphere: the
 * user registry's failure, such as "No user X found".
 */
package com.ibm.websphere.security;

public class PasswordCheckFailedException extends WSSecurityException {
	private static final long serialVersionUID = 1L;

	public PasswordCheckFailedException(String message) {
		super(message);
	}
}
