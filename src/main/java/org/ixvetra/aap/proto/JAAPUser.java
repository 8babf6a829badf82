/*
 * Mutable holder for one user's login data: ids, passwords, seal, timestamp, session and
 * credential strings, an X.509 agreement flag, client IP, home URL and a set of login types. The
 * two short constructors delegate to the full one and fill the fields they lack with null, 0 or
 * false and an empty home URL. Every field except loginTypeSet can then be changed through a
 * setter.
 */
package org.ixvetra.aap.proto;

import java.util.HashSet;
import java.util.Set;

public class JAAPUser {
	protected String userId;
	protected String userType;
	protected String password;
	/**
	 * No constructor sets this field; only setNewPassword does, so it starts as null.
	 */
	protected String newPassword;
	protected String seal;
	protected long timeStamp;
	protected String sessionId;
	protected String credential;
	protected String newCredential;
	protected boolean x509Agreed;
	protected String clientIp;
	protected String homeURL;
	/**
	 * Raw Set. Each instance starts with its own empty HashSet.
	 */
	protected Set loginTypeSet;

	public JAAPUser(
		String userId,
		String userType,
		String sessionId,
		String clientIp) {
		// Session-based form: password, seal, credentials and newCredential are null, and the
		// timestamp is 0.
		this(
			userId,
			null,
			userType,
			null,
			0,
			sessionId,
			null,
			null,
			false,
			clientIp,
			"");
	}

	public JAAPUser(
		String userId,
		String password,
		String userType,
		String seal,
		long timeStamp,
		String clientIp) {
		// Password-based form: session id and credentials are null, and X.509 is not agreed.
		this(
			userId,
			password,
			userType,
			seal,
			timeStamp,
			null,
			null,
			null,
			false,
			clientIp,
			"");
	}

	public JAAPUser(
		String userId,
		String password,
		String userType,
		String seal,
		long timeStamp,
		String sessionId,
		String credential,
		String newCredential,
		boolean x509Agreed,
		String clientIp,
		String homeURL) {
		this.userId = userId;
		this.password = password;
		this.userType = userType;
		this.seal = seal;
		this.timeStamp = timeStamp;
		this.sessionId = sessionId;
		this.credential = credential;
		this.newCredential = newCredential;
		this.x509Agreed = x509Agreed;
		this.clientIp = clientIp;
		this.homeURL = homeURL;
		// Always a fresh set; no constructor accepts login types.
		loginTypeSet = new HashSet();
	}

	public String getClientIp() {
		return clientIp;
	}

	public String getCredential() {
		return credential;
	}

	/**
	 * Returns the live set, so adding to it changes this user's login types.
	 */
	public Set getLoginTypeSet() {
		return loginTypeSet;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public String getSeal() {
		return seal;
	}

	public String getPassword() {
		return password;
	}

	public String getSessionId() {
		return sessionId;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserType() {
		return userType;
	}

	public boolean isX509Agreed() {
		return x509Agreed;
	}

	public void setClientIp(String newClientIp) {
		clientIp = newClientIp;
	}

	public void setCredential(String newCredential) {
		credential = newCredential;
	}

	public void setLoginTypeSet(Set loginTypes) {
		// Replaces the reference rather than copying it. Passing null makes getLoginTypeSet return
		// null.
		loginTypeSet = loginTypes;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setPassword(String newPassword) {
		password = newPassword;
	}

	public void setSeal(String newSeal) {
		seal = newSeal;
	}

	public void setSessionId(String newSessionId) {
		sessionId = newSessionId;
	}

	public void setTimeStamp(long newTimeStamp) {
		timeStamp = newTimeStamp;
	}

	public void setUserId(String newUserId) {
		userId = newUserId;
	}

	public void setUserType(String newUserType) {
		userType = newUserType;
	}

	public void setX509Agreed(boolean agreed) {
		x509Agreed = agreed;
	}

	public String getHomeURL() {
		return homeURL;
	}

	public void setHomeURL(String newHomeURL) {
		homeURL = newHomeURL;
	}

	public String getNewCredential() {
		return newCredential;
	}

	public void setNewCredential(String newNewCredential) {
		newCredential = newNewCredential;
	}

}
