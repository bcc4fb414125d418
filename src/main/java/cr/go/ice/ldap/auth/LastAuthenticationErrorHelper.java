/*
 * Reads the root login exception that WebSphere reports through WSSubject, at the moment the
 * helper is built. It then unwraps that exception through nested WebSphere login and security
 * exceptions until it reaches the first cause of any other type.
 */
package cr.go.ice.ldap.auth;

import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.auth.WSLoginFailedException;
import com.ibm.websphere.security.auth.WSSubject;

public class LastAuthenticationErrorHelper{
	  /**
	   * Read only once, when the helper is built, so the helper must be created after the login
	   * attempt.
	   */
	  private Throwable lastFailure = 
	                    WSSubject.getRootLoginException();
	     
	  public boolean wasLoginFailure() {
	  		if (lastFailure != null)
	    		return true; 
	  		else
	    		return false;   
	  }
	
	  public Throwable getRootCause() {
	    return determineCause(lastFailure);
	  }  
	
	  /**
	   * Recursion stops at the first exception that is neither of the two WebSphere types, or at
	   * one with no cause. For example, a WSLoginFailedException wrapping a NamingException
	   * returns the NamingException. A null input returns null.
	   */
	  private Throwable determineCause(Throwable e) { 
	    Throwable throwable = null;
	    boolean isWASException = false;
	
	    if (e instanceof WSLoginFailedException) {
	        isWASException = true;
	        throwable = e.getCause();
	    } 
	    if (e instanceof WSSecurityException) {
	        isWASException = true;
	        throwable = e.getCause();
	    } 
	     
	    if (isWASException) {
	        if (throwable != null)
	          return determineCause(throwable);
	        else
	          return e;
	    } else
	          return e;
	 }	
}
