/*
 * Stand-in for WebSphere's WSSubject, for runs and tests outside WebSphere: it keeps the failure of
 * the current thread's login, which the stand-in form login (was.FormLogin) sets and clears.
 */
package com.ibm.websphere.security.auth;

public class WSSubject {
	private static final ThreadLocal<Throwable> ROOT_LOGIN_EXCEPTION = new ThreadLocal<Throwable>();

	public static Throwable getRootLoginException() {
		return ROOT_LOGIN_EXCEPTION.get();
	}

	public static void setRootLoginException(Throwable failure) {
		ROOT_LOGIN_EXCEPTION.set(failure);
	}
}
