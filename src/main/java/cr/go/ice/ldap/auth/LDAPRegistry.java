/*
 * Reads the LDAP connection settings from the "ldap" bundle (locale es_CR) when constructed, then
 * answers lookups for a single uid. Each public method binds a new context with the configured
 * service account and searches the subtree under the configured base for (uid=…). It closes the
 * context in finally, so no connection stays open between calls. Bind failures, a missing entry
 * and search errors all come back as LDAPException with a Spanish message and no error code.
 */
package cr.go.ice.ldap.auth;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LDAPRegistry {

	private String host = null;
	private String port = null;
	private String version = null;
	/**
	 * The base DN that is searched. getDnUid also appends it to the relative name of each result.
	 */
	private String bdn = null;
	private String principal = null;
	private String credentials = null;
	
	private Log log = LogFactory.getLog(getClass());
	
	/**
	 * The message used when the service-account bind fails.
	 */
	public final static String errNoConn = "No hay conexi\u00f3n con el repositorio de usuarios";
	public final static String errNoUsr = "Usuario Inv\u00e1lido";
	public final static String errBadPwd = "Usuario / contrase\u00f1a inv\u00e1lidos";
	
	/**
	 * Every key read below must be present. A missing bundle or key is wrapped in an LDAPException
	 * that carries the original message.
	 */
	public LDAPRegistry() throws LDAPException{
		try {
			//Lee los datos necesarios del archivo de configuración
			ResourceBundle configuracion = ResourceBundle.getBundle("cr.go.ice.ldap.auth.ldap",new Locale("es", "CR"));
			host = configuracion.getString("host");
			port = configuracion.getString("port");
			version = configuracion.getString("version");
			principal = configuracion.getString("user");
			credentials = configuracion.getString("password");
			bdn = configuracion.getString("dnUsers");
			
		} catch (Exception e) {
			System.out.println("register Exception0: No se ha podido leer la configuraci\u00f3n del LDAP");
			throw new LDAPException("Exception0: No se ha podido leer la configuraci\u00f3n del LDAP:"+e.getMessage());
		}
		
	}	
	
	private InitialDirContext connect(String host, 
            String uid, String pwd, String bdn)
    {
        InitialDirContext ctx = null;
        Hashtable env = new Hashtable();
                
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put (Context.PROVIDER_URL, "ldap://" + host );
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, uid);
        env.put(Context.SECURITY_CREDENTIALS, pwd);
        // Values of userPassword come back as byte arrays, not strings.
        env.put("java.naming.ldap.attributes.binary", "userPassword");
        
        try {
            // With simple authentication the bind happens here, so wrong service credentials fail
            // at this point.
            ctx = new InitialDirContext(env);
        } catch (NamingException ne) {
            System.err.println(ne);
            ctx = null;
        }
        return ctx;
    }
	
	/**
	 * Turns the null result into an LDAPException with errNoConn, so the public methods only need
	 * to handle exceptions.
	 */
	private InitialDirContext connect() throws LDAPException
    {
        InitialDirContext ctx = connect(host, principal,credentials, bdn);
        if (ctx == null)
        	throw new LDAPException(errNoConn);
        return ctx;
    }

	/**
	 * Closes a context that connect() opened; a failed close is printed.
	 */
	private void close(InitialDirContext ctx)
    {
        try {
            if (ctx != null)
                ctx.close();
        } catch (NamingException ne) {
            System.err.println(ne);
        }
    }
	
	/**
	 * Obtiene el valor de un atributo a través de un id de usuario
	 * @throws LDAPException 
	 */
    public String getAttributeUid(String atributo, String uid) throws LDAPException
    {
        InitialDirContext ctx = null;
        String value = null;
        try {
            ctx = connect();
            SearchControls constraints = new SearchControls();
            // Subtree scope finds users at any depth below bdn.
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String [] ra = {atributo};
            constraints.setReturningAttributes(ra);
            // el uid se pasa como argumento del filtro para que se escape
            NamingEnumeration results = ctx.search(bdn, "(uid={0})", new Object[] {uid}, constraints);
            // This LDAPException is not a NamingException, so the catch below lets it pass. The
            // finally block still closes the context.
            if (results == null || ! results.hasMoreElements() )
            	 throw new LDAPException("No se ha podido encontrar el usuario");
              
            SearchResult sr = (SearchResult) results.next();
            Attributes attr = sr.getAttributes();
            if(attr.get(atributo)!=null)
            	value = attr.get(atributo).get().toString();
            results.close();
        } catch (NamingException ne) {
        	throw new LDAPException("No se ha podido realizar la b\u00fasqueda: " + ne.getMessage());
        } finally {
        	close(ctx);
        }
        return value;
    }
	
	
	/**
	 * Obtiene el dn a través de un id de usuario
	 */
    public String getDnUid(String uid) throws LDAPException
    {
        InitialDirContext ctx = null;
        
        String dn = null;
        try {
            ctx = connect();
            SearchControls constraints = new SearchControls();
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // el uid se pasa como argumento del filtro para que se escape
            NamingEnumeration results = ctx.search(bdn, "(uid={0})", new Object[] {uid}, constraints);
            if (results == null || ! results.hasMoreElements() ){
            	 throw new LDAPException("No se ha podido encontrar el usuario");
            }  
            SearchResult sr = (SearchResult) results.next();
            dn = sr.getName() +","+ bdn;           
            results.close();
            
        } catch (NamingException ne) {
        	 System.out.println("No se ha podido realizar la b\u00fasqueda");
        	throw new LDAPException("No se ha podido realizar la b\u00fasqueda: " + ne.getMessage());
        } finally {
        	close(ctx);
        }
        return dn;
    }
}
