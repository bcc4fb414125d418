/*
 * Stand-in for WebSphere's form login on /j_security_check with its LDAP user registry: an empty
 * user or password is not tried; else it looks the uid up under the "ldap" bundle's dnUsers with
 * its service account and binds as the found DN. A failure is kept for
 * WSSubject.getRootLoginException(). Then it redirects to the application's page.
 */
package was;

import java.io.IOException;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.websphere.security.PasswordCheckFailedException;
import com.ibm.websphere.security.auth.WSLoginFailedException;
import com.ibm.websphere.security.auth.WSSubject;

public class FormLogin extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String username = request.getParameter("j_username");
		String password = request.getParameter("j_password");
		WSSubject.setRootLoginException(null);
		if (username != null && password != null && !username.isEmpty() && !password.isEmpty()) {
			try {
				login(username, password);
			} catch (Exception e) {
				WSSubject.setRootLoginException(new WSLoginFailedException(e.getMessage()).initCause(e));
			}
		}
		response.sendRedirect(request.getContextPath() + "/");
	}

	private static void login(String username, String password) throws Exception {
		ResourceBundle ldap = ResourceBundle.getBundle("cr.go.ice.ldap.auth.ldap");
		DirContext registry = bind(ldap.getString("host"), ldap.getString("user"), ldap.getString("password"));
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		NamingEnumeration<SearchResult> users = registry.search(ldap.getString("dnUsers"), "(uid={0})",
				new Object[] {username}, controls);
		registry.close();
		if (!users.hasMore())
			throw new PasswordCheckFailedException("No user " + username + " found");
		SearchResult user = users.next();
		users.close();
		bind(ldap.getString("host"), user.getNameInNamespace(), password).close();
	}

	private static DirContext bind(String host, String dn, String password) throws NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://" + host);
		env.put(Context.SECURITY_PRINCIPAL, dn);
		env.put(Context.SECURITY_CREDENTIALS, password);
		return new InitialDirContext(env);
	}
}
