package cr.go.ice.ldap.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class MessagesTest {

	@Test
	public void aMissingKeyIsShownBetweenBangs() {
		assertEquals("!ICELDAP9999!", Messages.getString("ICELDAP9999"));
	}

	@Test
	public void testMensajesGivesOneOfTheFiveFragments() {
		assertTrue(Arrays.asList("Invalid Credentials", "password expired", "password in history",
				"invalid password syntax", "Account inactivated").contains(Messages.testMensajes()));
	}
}
