/*
 * Checks that LastAuthenticationErrorHelper reads the thread's root login exception when
 * constructed and unwraps nested causes down to the innermost one.
 */
package cr.go.ice.ldap.auth;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.naming.NamingException;

import org.junit.Test;

import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.auth.WSLoginFailedException;
import com.ibm.websphere.security.auth.WSSubject;

public class LastAuthenticationErrorHelperTest {

	@Test
	public void unwrapsNestedWebSphereExceptionsToTheInnermostCause() {
		NamingException cause = new NamingException("[LDAP: error code 49 - Invalid Credentials]");
		// This builds a three-level chain: a login failure, then a security exception, then the
		// NamingException from the directory.
		WSSubject.setRootLoginException(
				new WSLoginFailedException("login").initCause(new WSSecurityException("registro").initCause(cause)));
		LastAuthenticationErrorHelper helper = new LastAuthenticationErrorHelper();
		// The exception is cleared right after construction, yet the assertions still see it,
		// which shows the helper captured it then. Clearing also keeps the thread-local value from
		// reaching later tests on this thread.
		WSSubject.setRootLoginException(null);
		assertTrue(helper.wasLoginFailure());
		assertSame(cause, helper.getRootCause());
	}
}
