/*
 * A servlet filter that passes the request down the chain first, then checks the result of the
 * login. It does the checks only when the env entry useLoginFilter is true. A failed login becomes
 * an LDAPException stored in the session under "rootexc". Missing or empty credentials store an
 * exception with code "0001". Otherwise the user's pwdReset attribute sets the Boolean stored
 * under "pswReset". All these session writes happen after the rest of the chain has finished.
 */
package cr.go.ice.ldap.auth;

import java.io.IOException;
import java.rmi.ServerException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginFilter implements Filter {

	public static final String EXCEPTION_LDAP_SESSION = "rootexc";
	public static final String PASS_RESET_SESSION = "pswReset";
	/**
	 * Holds the last exception that doFilter set on this filter instance.
	 */
	private LDAPException exc = null;
	private LDAPRegistry ldapRegistry ;
	private Log log = LogFactory.getLog(getClass());

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws ServletException,
			IOException {
		try {
			Context ctx = new InitialContext();
			Context context = (Context) ctx.lookup("java:comp/env");
			
			// The env entry must be a Boolean. If it is missing, the NamingException is caught at
			// the end and rethrown as a ServletException.
			boolean enableLdap = ((Boolean) context.lookup("useLoginFilter"))
					.booleanValue();
			if (!enableLdap) {
				((HttpServletRequest) request).getSession().removeAttribute(EXCEPTION_LDAP_SESSION);
				chain.doFilter(request, response);
			} else {

				// Get the servlet's session.
				HttpSession session = ((HttpServletRequest) request).getSession();
				String username = request.getParameter("j_username");
				String password = request.getParameter("j_password");
				session.removeAttribute(EXCEPTION_LDAP_SESSION);
				// The chain runs first, so WebSphere's login result exists when the helper below
				// reads it.
				chain.doFilter(request, response);
				try {

					// A new registry is built for every request, so the ldap bundle is read each
					// time.
					ldapRegistry =  new LDAPRegistry();
					LastAuthenticationErrorHelper helper = new LastAuthenticationErrorHelper();
					
					if (helper.wasLoginFailure()) {
						Throwable rootCause = helper.getRootCause();
						log.error("Causa del error LDAP " + rootCause.toString());
						// rootCause is declared as a Throwable, so this uses the Throwable
						// constructor, which calls translate().
						LDAPException exc = new LDAPException(rootCause);
						setExc(exc);
						// This is the prefixed form of the suffix "0053" from matchCodes. For DNs
						// under ou=aliados or ou=grandesClientes, the description is replaced by
						// the ICELDAP053E text.
						if (exc.getErrorCode().equals("ICELDAP0053")) {
							String dnUid =ldapRegistry.getDnUid(username);
							if(dnUid.contains("ou=aliados")|| dnUid.contains("ou=grandesClientes")) {
								exc.setErrorDescription(Messages.getString("ICELDAP053E"));
							}
						}
						session.setAttribute(EXCEPTION_LDAP_SESSION, exc);
					}else if (username == null || password == null || username.equals("") || password.equals("")){
						// The two-argument constructor keeps "0001" as given, without the ICELDAP
						// prefix.
						LDAPException exc = new LDAPException(Messages.getString("ICELDAP0001"),LDAPException.NULL_USER_PASS_ERROR_CODE );
						setExc(exc);
						session.setAttribute(EXCEPTION_LDAP_SESSION, exc);
					} else {
						
						String pwdReset = ldapRegistry.getAttributeUid("pwdReset",username);
						log.error("WARNING cambiar contrase\u00f1a " + pwdReset);
						// Boolean.valueOf is true only for "true", in any letter case. A missing
						// attribute (null) gives false.
						if(Boolean.valueOf(pwdReset)) {
							session.setAttribute(PASS_RESET_SESSION, new Boolean(true));
						} else {
							session.setAttribute(PASS_RESET_SESSION, new Boolean(false));
						}
					}
				} catch (LDAPException e) {
					log.error("Error de conexi\u00f3n LDAP: " + e.getMessage());
					// java.rmi.ServerException is a subclass of IOException, so doFilter may throw
					// it.
					throw new ServerException("Error de conexi\u00f3n LDAP: "+e.getMessage());
				}
			}

		} catch (NamingException ne) {
			log.fatal("Missing <env-entry> in web.xml (session/username), "+ ne);
			throw new ServletException(
					"Missing <env-entry> in web.xml (session/username)");
		}
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		filterConfig.getInitParameter("RESOURCE_BUNDLE");
	}

	public void destroy() {
	}

	public LDAPException getExc() {
		return exc;
	}

	public void setExc(LDAPException exc) {
		this.exc = exc;
	}

	public LDAPRegistry getLdapRegistry() {
		return ldapRegistry;
	}

	public void setLdapRegistry(LDAPRegistry ldapRegistry) {
		this.ldapRegistry = ldapRegistry;
	}
	
	
}
