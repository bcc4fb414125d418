/*
 * Runs LDAPRegistry, which takes no arguments and reads its own settings, against the in-memory
 * directory started once for the class. The tests check that a uid resolves to its DN and
 * attribute values, that an absent attribute is null, and that an unknown uid or an unreachable
 * directory throws LDAPException. A thread count checks that each lookup closes its connection.
 */
package cr.go.ice.ldap.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import was.StandInHost;

public class LDAPRegistryTest {
	/**
	 * The tests share this directory, and anUnreachableDirectoryThrows stops and restarts its
	 * listener. The other tests therefore depend on that restart in its finally block.
	 */
	private static InMemoryDirectoryServer directory;

	@BeforeClass
	public static void startDirectory() throws Exception {
		directory = StandInHost.startDirectory();
	}

	@AfterClass
	public static void stopDirectory() {
		directory.shutDown(true);
	}

	@Test
	public void looksUpTheDnAndAttributesOfAUid() throws LDAPException {
		LDAPRegistry registry = new LDAPRegistry();
		assertEquals("uid=asolis,ou=aliados,ou=usuarios,dc=ice,dc=go,dc=cr", registry.getDnUid("asolis"));
		assertEquals("TRUE", registry.getAttributeUid("pwdReset", "mrojas"));
		// An entry without the attribute gives null rather than an exception.
		assertNull(registry.getAttributeUid("pwdReset", "jperez"));
	}

	@Test(expected = LDAPException.class)
	public void anUnknownUidThrows() throws LDAPException {
		new LDAPRegistry().getDnUid("nadie");
	}

	@Test(expected = LDAPException.class)
	public void anUnreachableDirectoryThrows() throws Exception {
		// shutDown(false) stops listening but leaves existing connections open, so only new
		// connections fail.
		directory.shutDown(false);
		try {
			new LDAPRegistry().getDnUid("asolis");
		} finally {
			// This restarts the listener on its configured port so the remaining tests, in
			// whatever order they run, find the directory again.
			directory.startListening();
		}
	}

	/** The directory's connections, each served by a thread of its own. */
	private static long directoryConnections() {
		// The listener serves each client connection on a thread with this name prefix, so
		// counting those threads counts open connections.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getName().startsWith("LDAPListener client connection")).count();
	}

	@Test
	public void lookupsCloseTheirConnections() throws Exception {
		long before = directoryConnections();
		LDAPRegistry registry = new LDAPRegistry();
		registry.getDnUid("asolis");
		registry.getAttributeUid("pwdReset", "mrojas");
		// The server notices a closed connection asynchronously, so this polls up to 50 times at
		// 100 ms, about 5 s, before comparing.
		for (int wait = 0; directoryConnections() > before && wait < 50; wait++)
			Thread.sleep(100);
		assertEquals(before, directoryConnections());
	}
}
