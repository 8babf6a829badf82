/*
 * Base for third-party logins: perform ignores the response attributes and returns the subclass's
 * login result.
 */
package org.ixvetra.aap.proto;

import java.io.ByteArrayOutputStream;

public abstract class ThirdPartyAuthentication implements IAAPOperator,IAAPValues {
	public final boolean perform(
		JAAPRequest request,
		ByteArrayOutputStream responseAttributes) {
		return login(request);
	}

	protected abstract boolean login(JAAPRequest request);

}
