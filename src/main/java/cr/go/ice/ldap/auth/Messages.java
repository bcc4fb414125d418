/*
 * Gives static access to the iceLdap resource bundle for locale es_CR. It offers plain lookups,
 * lookups that fill placeholders, and the key list that LDAPException.matchCodes scans. A missing
 * key returns the key between exclamation marks instead of throwing; for example, "X" gives "!X!".
 */
package cr.go.ice.ldap.auth;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

/**
 * Message class
 * translation 
 */
public class Messages {
    private static final String BUNDLE_NAME = "cr.go.ice.ldap.auth.iceLdap";
    /**
     * Loaded once, when the class is first initialized. If the bundle is missing, that
     * initialization fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME,new Locale("es", "CR"));

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }    
    /**
     * parametros must not be null, because the loop calls size(). With an empty list the template
     * comes back unchanged. Placeholders left after the arguments run out stay as they are.
     */
    public static String getString(String key,ArrayList parametros) {
        try {
            String nuevoMensaje = RESOURCE_BUNDLE.getString(key);
            for (int i=0; i < parametros.size(); i++){
        		System.out.println( "nuevoMensaje: "+nuevoMensaje );
            	// Each argument fills the first remaining single-digit placeholder, whatever its
            	// index. So "{1} {0}" with [a, b] gives "a b". An argument is inserted as it is.
            	nuevoMensaje = nuevoMensaje.replaceFirst("\\{\\d\\}", Matcher.quoteReplacement(parametros.get(i).toString()));            		
            }   
            return nuevoMensaje;
        }catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
    public static Enumeration getKeys(){
    	return RESOURCE_BUNDLE.getKeys();
    }
	/**
	 * Returns the text of one of the five keys, picked at random. Math.random() times 5 falls in
	 * [0, 5), which gives an index from 0 to 4. Unlike getString, a missing key here throws
	 * MissingResourceException.
	 */
	public static String testMensajes() {
    	String [] keys = {	"LDAPException049I","LDAPException049E",
    						"LDAPException019H","LDAPException019C",     	                                                        
    						"LDAPException0053"	
   						};		
		String [] mensages = new String[keys.length];
		for(int i =0; i < keys.length; i++){
			mensages[i]= RESOURCE_BUNDLE.getString(keys[i]); 
		}
		String mensajeError = mensages[(int)(Math.random() * mensages.length)]; 
	    return mensajeError;
    }  
}
