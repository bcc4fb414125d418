/*
 * Checks Messages lookups: a missing key comes back between exclamation marks, an argument is
 * inserted verbatim, and testMensajes returns one of five directory message fragments.
 */
package cr.go.ice.ldap.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class MessagesTest {

	@Test
	public void aMissingKeyIsShownBetweenBangs() {
		assertEquals("!ICELDAP9999!", Messages.getString("ICELDAP9999"));
	}

	@Test
	public void anArgumentIsInsertedAsItIs() {
		// "$1" and the backslash would be special in a regex replacement; here they come through
		// unchanged.
		assertEquals("El usuario a$1\\b no existe",
				Messages.getString("ICELDAP01CF", new ArrayList<Object>(Arrays.asList("a$1\\b"))));
	}

	@Test
	public void testMensajesGivesOneOfTheFiveFragments() {
		assertTrue(Arrays.asList("Invalid Credentials", "password expired", "password in history",
				"invalid password syntax", "Account inactivated").contains(Messages.testMensajes()));
	}
}
