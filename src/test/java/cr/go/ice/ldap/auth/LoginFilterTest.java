package cr.go.ice.ldap.auth;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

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
		withFilter = StandInHost.start(0, true);
		withoutFilter = StandInHost.start(0, false);
	}

	@AfterClass
	public static void stopDirectory() {
		directory.shutDown(true);
	}

	/** Logs in within a new session and gives the page. */
	private static String login(Tomcat host, String username, String password) throws IOException {
		CookieHandler.setDefault(new CookieManager());
		URL url = new URL("http://localhost:" + host.getConnector().getLocalPort() + "/j_security_check");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(("j_username=" + username + "&j_password=" + password).getBytes("UTF-8"));
		return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private static void assertError(String page, String description, String code) {
		assertTrue(page, page.contains(description + "<BR> <H3> Code: " + code + " </H3>"));
	}

	@Test
	public void aLoginThatPassesGivesPwdResetOfTheDirectory() throws IOException {
		assertTrue(login(withFilter, "mrojas", "Clave123").contains("pswReset: true"));
		assertTrue(login(withFilter, "jperez", "Clave123").contains("pswReset: false"));
	}

	@Test
	public void aFailedLoginStoresItsTranslatedError() throws IOException {
		assertError(login(withFilter, "jperez", "mala"), "Error de autenticaci\u00f3n: error code 49 ", "ICELDAP0000");
		assertError(login(withFilter, "nadie", "Clave123"), "El usuario nadie no existe", "ICELDAP01CF");
	}

	@Test
	public void aLockedAccountGetsTheTextOfItsUnit() throws IOException {
		assertError(login(withFilter, "lmora", "Clave123"), Messages.getString("ICELDAP0053"), "ICELDAP0053");
		assertError(login(withFilter, "asolis", "Clave123"), Messages.getString("ICELDAP053E"), "ICELDAP0053");
	}

	@Test
	public void anEmptyPasswordGives0001() throws IOException {
		assertError(login(withFilter, "jperez", ""), Messages.getString("ICELDAP0001"), "0001");
	}

	@Test
	public void withoutTheFilterAFailedLoginLeavesNoError() throws IOException {
		assertTrue(login(withoutFilter, "jperez", "mala").contains("pswReset: null"));
	}
}
