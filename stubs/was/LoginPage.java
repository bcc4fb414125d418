/*
 * The example application's page, where the login redirects: it shows the session's rootexc
 * through toHtml(), or else its pswReset flag, and the login form.
 */
package was;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import cr.go.ice.ldap.auth.LDAPException;
import cr.go.ice.ldap.auth.LoginFilter;

public class LoginPage extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession();
		LDAPException error = (LDAPException) session.getAttribute(LoginFilter.EXCEPTION_LDAP_SESSION);
		response.setContentType("text/html; charset=UTF-8");
		response.getWriter().println("<html><body>"
				+ (error != null ? error.toHtml() : "pswReset: " + session.getAttribute(LoginFilter.PASS_RESET_SESSION))
				+ "<form method=\"post\" action=\"j_security_check\"><input name=\"j_username\">"
				+ " <input type=\"password\" name=\"j_password\"> <input type=\"submit\"></form></body></html>");
	}
}
