/*
 * Checks how LDAPException turns a caught failure into an error code and a Spanish description.
 * Directory messages are matched by their error number and the text after the dash. A registry's
 * "No user X found" puts the user id into the description. Anything else falls back to ICELDAP0000
 * and keeps the directory's "error code N" part. toString and toHtml wrap the same description and
 * code in two layouts. Each case goes through the one-argument cause constructor via translated.
 */
package cr.go.ice.ldap.auth;

import static org.junit.Assert.assertEquals;

import javax.naming.NamingException;

import org.junit.Test;

import com.ibm.websphere.security.PasswordCheckFailedException;

public class LDAPExceptionTest {

	private static LDAPException translated(Throwable cause) {
		return new LDAPException(cause);
	}

	@Test
	public void eachDirectoryMessageGivesItsCode() {
		// Each row pairs a directory message with its expected code. Error numbers 49 and 19 each
		// appear twice with different codes, so the text after the dash decides, not the number
		// alone.
		String[][] cases = {{"[LDAP: error code 49 - Invalid Credentials]", "ICELDAP049I"},
				{"[LDAP: error code 49 - password expired!]", "ICELDAP049E"},
				{"[LDAP: error code 19 - password in history]", "ICELDAP019H"},
				{"[LDAP: error code 19 - invalid password syntax]", "ICELDAP019C"},
				{"[LDAP: error code 53 - Account inactivated. Contact system administrator.]", "ICELDAP0053"}};
		// The message doubles as the assertion label, so a failing row names itself.
		for (String[] c : cases)
			assertEquals(c[0], c[1], translated(new NamingException(c[0])).getErrorCode());
		// cases[4] is the inactivated-account row, whose code ICELDAP0053 also selects the
		// locked-account description.
		LDAPException locked = translated(new NamingException(cases[4][0]));
		assertEquals("Su cuenta est\u00e1 bloqueada, comun\u00edquese con la Mesa de Ayuda. Code: ICELDAP0053",
				locked.toString());
		// toHtml uses the same description as toString but puts the code inside "<BR> <H3> Code: "
		// and " </H3>" instead of after ". Code: ".
		assertEquals("Su cuenta est\u00e1 bloqueada, comun\u00edquese con la Mesa de Ayuda<BR> <H3> Code: ICELDAP0053 </H3>",
				locked.toHtml());
	}

	@Test
	public void anUnknownUserGivesItsId() {
		// The id between "No user " and " found", here bob, is inserted into the ICELDAP01CF
		// description.
		LDAPException exc = translated(new PasswordCheckFailedException("No user bob found"));
		assertEquals("El usuario bob no existe. Code: ICELDAP01CF", exc.toString());
	}

	@Test
	public void anyOtherMessageGivesItsLdapErrorCode() {
		LDAPException exc = translated(new NamingException("[LDAP: error code 32 - No Such Object]"));
		// An unmatched directory message keeps the text between the colon and the dash, "error
		// code 32 " with its trailing space, before " .".
		assertEquals("Error de autenticaci\u00f3n: error code 32 . Code: ICELDAP0000", exc.toString());
	}

	@Test
	public void aShortOrMissingMessageGivesTheBasicCode() {
		// Neither a message without the "[LDAP: ..." form nor the too-short registry message "No"
		// throws; both give the basic code.
		assertEquals("ICELDAP0000", translated(new NamingException("localhost:10389")).getErrorCode());
		assertEquals("ICELDAP0000", translated(new PasswordCheckFailedException("No")).getErrorCode());
		// With a null message, the description is empty after the colon.
		assertEquals("Error de autenticaci\u00f3n: . Code: ICELDAP0000", translated(new NamingException()).toString());
	}

	@Test
	public void htmlWithoutACodeLeavesItOut() {
		// The string constructor sets no code, so the H3 holds two bare spaces around nothing.
		assertEquals("Sin c\u00f3digo<BR> <H3> Code:  </H3>", new LDAPException("Sin c\u00f3digo").toHtml());
	}
}
