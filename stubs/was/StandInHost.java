/*
 * Stand-in for the WebSphere Application Server that hosts the filter, for runs and tests: it
 * starts the user directory (UnboundID's in-memory server, with the "ldap" bundle's port, base and
 * service account, and the users of stubs/directory.ldif) and an embedded Tomcat with the example
 * web application of stubs/webapp, on http://localhost:8080/.
 */
package was;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ResourceBundle;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ContextEnvironment;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;

public class StandInHost {

	private static InMemoryDirectoryServer directory;

	public static void main(String[] args) throws Exception {
		startDirectory();
		start(8080, true).getServer().await();
	}

	public static InMemoryDirectoryServer startDirectory() throws Exception {
		ResourceBundle ldap = ResourceBundle.getBundle("cr.go.ice.ldap.auth.ldap");
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(ldap.getString("dnUsers"));
		config.addAdditionalBindCredentials(ldap.getString("user"), ldap.getString("password"));
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				InetAddress.getLoopbackAddress(), Integer.parseInt(ldap.getString("port")), null));
		// No schema, so that the entries may carry pwdReset and pwdAccountLockedTime
		config.setSchema(null);
		// A real directory refuses a locked account's bind with result 53
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				Entry entry = directory.getEntry(request.getRequest().getBindDN());
				if (entry != null && entry.hasAttribute("pwdAccountLockedTime"))
					throw new LDAPException(ResultCode.UNWILLING_TO_PERFORM,
							"Account inactivated. Contact system administrator.");
			}
		});
		directory = new InMemoryDirectoryServer(config);
		directory.importFromLDIF(true, "stubs/directory.ldif");
		directory.startListening();
		return directory;
	}

	public static Tomcat start(int port, boolean useLoginFilter) throws Exception {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setPort(port);
		// A naming context of its own, where tests run hosts side by side in one JVM
		tomcat.getEngine().setName("useLoginFilter=" + useLoginFilter);
		tomcat.enableNaming();
		tomcat.setAddDefaultWebXmlToWebapp(false);
		Context context = tomcat.addWebapp("", new File("stubs/webapp").getAbsolutePath());
		// Set at deployment, as a WebSphere administrator may: web.xml's value does not override it
		ContextEnvironment entry = new ContextEnvironment();
		entry.setName("useLoginFilter");
		entry.setType(Boolean.class.getName());
		entry.setValue(String.valueOf(useLoginFilter));
		entry.setOverride(false);
		context.getNamingResources().addEnvironment(entry);
		tomcat.getConnector();
		tomcat.start();
		return tomcat;
	}
}
