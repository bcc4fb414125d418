/*
 * An exception that carries an error code and a description for failed LDAP logins. The
 * constructors that take a cause pass it to translate(), which looks in the Messages bundle for a
 * value that appears in the cause's message. The last four characters of the matching key become
 * the code. If no key matches, the code is picked from the shape of the message, and a piece of
 * that message fills the template's placeholder. setErrorCode adds the ICELDAP prefix, and
 * setError builds the description from that full key. toString and toHtml add the code after the
 * description.
 */
package cr.go.ice.ldap.auth;

import com.ibm.websphere.security.PasswordCheckFailedException;

import java.util.ArrayList;
import java.util.Enumeration;

	/**
 * Excepción para el manejo de errores LDAP 
 */
public final class LDAPException extends Exception {
	private static final long serialVersionUID = 1L;
	public static final String ICE_LDAP_MODULE_CODE = "ICELDAP";
	/**
	 * Used for a PasswordCheckFailedException whose message starts with "No user".
	 */
	public static final String PASSWORD_CHECK_FAILED_ERROR_CODE = "01CF";
	/**
	 * The fallback code. Its length, four, is also the length of a code from matchCodes, so
	 * translate uses it to tell whether a key matched.
	 */
	public static final String BASIC_ERROR_CODE = "0000";
	public static final String NULL_USER_PASS_ERROR_CODE = "0001";
	private String errorCode;
	private String errorDescription;

	/**
	 * The code is stored as given, without the ICELDAP prefix that setErrorCode adds.
	 */
	public LDAPException(String msj, String errorCode) {
		super(msj);
		this.errorCode = errorCode;
		this.errorDescription = msj;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Exception#Exception(String msj)
	 */
	public LDAPException(String msj) {
		super(msj);
		errorCode = null;
		this.errorDescription = msj;
	}

	/**
	 * translate runs after super, so getCause() already returns rootExc. If the cause is null, the
	 * code and description stay null.
	 */
	public LDAPException(Throwable rootExc) {
		super(rootExc.getMessage(), rootExc);
		translate();
	}

	public LDAPException(Exception exception) {
		super(exception);
		errorCode = null;
		errorDescription = null;
		translate();
	}

	/**
	 * For example, "0053" becomes "ICELDAP0053", the value that LoginFilter compares against.
	 */
	public void setErrorCode(String newErrorCode) {
		// sets the error code to ICELDAP followed by the given code
		StringBuffer stringBuffer = new StringBuffer(9);
		stringBuffer.append(ICE_LDAP_MODULE_CODE);
		stringBuffer.append(newErrorCode);
		errorCode = stringBuffer.toString();
	}

	public void setError(String newErrorCode, ArrayList args) {
		setErrorCode(newErrorCode);
		// The key is the full prefixed code, for example "ICELDAP0000". With a non-null list,
		// placeholders in the template are filled in order.
		errorDescription = (args == null ? Messages.getString(getErrorCode()) : Messages.getString(getErrorCode(), args));
		System.out.println(" Codigo de Error: " + getErrorCode() + " \n Descripcion " + errorDescription);
	}

	private void translate() {
		Throwable cause = getCause();
		String causeMessage = "";
		String code = "";
		String noUser = "No user";

		ArrayList args = new ArrayList();
		if (cause != null) {
			// A null message counts as empty, so matchCodes and the substring calls below always
			// get a string.
			causeMessage = (cause.getMessage() == null) ? "" : cause.getMessage().trim();
			code = matchCodes(causeMessage);
			System.out.println("Traduciendo el mensaje: " + code);
			System.out.println("causeMessage: " + causeMessage);
			// matchCodes returns four characters only when a key matched. It returns "" when none
			// did, so this branch is the no-match case.
			if (code.length() != BASIC_ERROR_CODE.length()) {
				if ((cause instanceof PasswordCheckFailedException)
						&& causeMessage.startsWith(noUser)) {
					code = PASSWORD_CHECK_FAILED_ERROR_CODE;
					// Drops the first 8 characters ("No user" plus one more) and the last 6
					// (" found") of the message.
					args.add(causeMessage
							.substring(noUser.length() + 1, causeMessage.length() - " found".length()));
				} else {
					code = BASIC_ERROR_CODE;
					// Keeps characters 7 to 20, or fewer in a shorter message. For "[LDAP: error code
					// 49 - ..." that is "error code 49 ".
					args.add(causeMessage.substring(Math.min("[LDAP: ".length(), causeMessage.length()),
							Math.min("[LDAP: error code XXX".length(), causeMessage.length())));
				}
				System.out.println(" Buscar el mensaje en properties: " + args.get(args.size() - 1));
			}
			// When a key matched, args is empty and the description is the template unchanged.
			setError(code, args);
		}
	}

	/**
	 * Returns the first key, in the bundle's enumeration order, whose value is found inside the
	 * message. The code is the key's last four characters, for example "049I" from
	 * "LDAPException049I". It returns "" when no key matches.
	 */
	private String matchCodes(String causeMessage) {
		boolean codeMatch = false;
		Enumeration keys = Messages.getKeys();
		String code = "";
		while (keys.hasMoreElements() && !codeMatch) {
			String key = keys.nextElement().toString();
			if (causeMessage.indexOf(Messages.getString(key)) >= 0) {
				code = key.substring(key.length() - BASIC_ERROR_CODE.length());
				codeMatch = true;
			}
		}
		return code;
	}

	@Override
	public String toString() {
		// If errorCode is null, the text still ends with ". Code: ".
		String error = errorDescription.concat(". Code: ");
		error = (errorCode == null) ? error : error.concat(errorCode);
		return error;
	}

	public String toHtml() {
		String error = errorDescription.concat("<BR> <H3> Code: ");
		error = (errorCode == null) ? error : error.concat(errorCode);
		error = error.concat(" </H3>");
		return error;
	}

	/**
	 * @return Returns the errorDescription.
	 */
	public String getErrorDescription() {
		return errorDescription;
	}

	/**
	 * @param errorDescription
	 *            The errorDescription to set.
	 */
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	/**
	 * @return Returns the errorCode.
	 */
	public String getErrorCode() {
		return errorCode;
	}

}
