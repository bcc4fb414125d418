/*
 * Starts the directory and two embedded hosts on free ports, one deployed with useLoginFilter true
 * and one with false. login posts the form credentials, takes the session cookie from the
 * redirect, and fetches "/" in that session. That page shows the session's LDAPException through
 * toHtml, or else its pswReset attribute. The tests check the stored pswReset flag and the
 * translated errors per account. They also check that concurrent logins keep separate errors, that
 * an empty password gets its own code, and that no error is stored without the filter.
 */
package cr.go.ice.ldap.auth;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import was.StandInHost;

/**
 * Logs in over HTTP on the stand-in host, with the filter on and off, and reads the page that the
 * login redirects to.
 */
public class LoginFilterTest {
	private static InMemoryDirectoryServer directory;
	private static Tomcat withFilter;
	private static Tomcat withoutFilter;

	@BeforeClass
	public static void startHost() throws Exception {
		directory = StandInHost.startDirectory();
		// Port 0 lets the system pick a free port, which login reads back through getLocalPort, so
		// both hosts can run side by side.
		withFilter = StandInHost.start(0, true);
		withoutFilter = StandInHost.start(0, false);
	}

	@AfterClass
	public static void stopDirectory() {
		directory.shutDown(true);
	}

	/** Logs in within a new session and gives the page that the login redirects to. */
	private static String login(Tomcat host, String username, String password) throws IOException {
		String base = "http://localhost:" + host.getConnector().getLocalPort();
		HttpURLConnection connection = (HttpURLConnection) new URL(base + "/j_security_check").openConnection();
		// Redirects are not followed, so the session cookie set by the login response can be read
		// here and reused for the separate page request.
		connection.setInstanceFollowRedirects(false);
		connection.setDoOutput(true);
		connection.getOutputStream().write(("j_username=" + username + "&j_password=" + password).getBytes("UTF-8"));
		URLConnection page = new URL(base + "/").openConnection();
		// The login response must set a cookie. Only its name=value part, before the first ';', is
		// sent back.
		page.setRequestProperty("Cookie", connection.getHeaderField("Set-Cookie").split(";")[0]);
		// The "\\A" delimiter makes the whole response body a single token.
		return new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private static void assertError(String page, String description, String code) {
		// The page is the failure message, so a failed assertion shows what was rendered.
		assertTrue(page, page.contains(description + "<BR> <H3> Code: " + code + " </H3>"));
	}

	@Test
	public void aLoginThatPassesGivesPwdResetOfTheDirectory() throws IOException {
		assertTrue(login(withFilter, "mrojas", "Clave123").contains("pswReset: true"));
		assertTrue(login(withFilter, "jperez", "Clave123").contains("pswReset: false"));
	}

	@Test
	public void aFailedLoginStoresItsTranslatedError() throws IOException {
		// Through the filter, a wrong password yields the basic code with the directory's error
		// number.
		assertError(login(withFilter, "jperez", "mala"), "Error de autenticaci\u00f3n: error code 49 ", "ICELDAP0000");
		assertError(login(withFilter, "nadie", "Clave123"), "El usuario nadie no existe", "ICELDAP01CF");
	}

	@Test
	public void aLockedAccountGetsTheTextOfItsUnit() throws IOException {
		// Both locked accounts get code ICELDAP0053, but their descriptions come from different
		// message keys, ICELDAP0053 and ICELDAP053E.
		assertError(login(withFilter, "lmora", "Clave123"), Messages.getString("ICELDAP0053"), "ICELDAP0053");
		assertError(login(withFilter, "asolis", "Clave123"), Messages.getString("ICELDAP053E"), "ICELDAP0053");
	}

	@Test
	public void loginsAtTheSameTimeKeepTheirOwnErrors() throws Exception {
		// Two threads overlap a locked account's logins with wrong-password logins, 20 of each.
		// Every page must still show its own error, so no error leaks between concurrent sessions.
		ExecutorService users = Executors.newFixedThreadPool(2);
		List<Future<String>> locked = new ArrayList<Future<String>>();
		List<Future<String>> wrong = new ArrayList<Future<String>>();
		for (int i = 0; i < 20; i++) {
			locked.add(users.submit(() -> login(withFilter, "asolis", "Clave123")));
			wrong.add(users.submit(() -> login(withFilter, "jperez", "mala")));
		}
		for (int i = 0; i < 20; i++) {
			assertError(locked.get(i).get(), Messages.getString("ICELDAP053E"), "ICELDAP0053");
			assertError(wrong.get(i).get(), "Error de autenticaci\u00f3n: error code 49 ", "ICELDAP0000");
		}
		users.shutdown();
	}

	@Test
	public void anEmptyPasswordGives0001() throws IOException {
		// An empty password is not tried against the directory, and its code is the bare "0001"
		// without the ICELDAP prefix.
		assertError(login(withFilter, "jperez", ""), Messages.getString("ICELDAP0001"), "0001");
	}

	@Test
	public void withoutTheFilterAFailedLoginLeavesNoError() throws IOException {
		// Without the filter nothing is put in the session, so even a failed login shows pswReset:
		// null.
		assertTrue(login(withoutFilter, "jperez", "mala").contains("pswReset: null"));
	}
}
