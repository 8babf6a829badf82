/*
 * Sends requests through a JAAPClient and turns each response into a boolean, string, int or
 * boolean array. Each request method writes its attributes into a fresh ByteArrayOutputStream with
 * JAAPUtil.setAttribute. It then calls m_client.request with OPERATE_REQUEST, AUTH_REQUEST or
 * ACCESS_REQUEST and stores the reply in m_responsePacket before reading the reply's code.
 * getReturnCode, getAttributeValue, getAttributeStrValueList and getHomeUrl send nothing; they
 * read whatever the latest request stored, so call them right after the request whose reply they
 * should see. Every IOException is logged and rethrown as a JAAPException carrying only its
 * message.
 */
package org.ixvetra.aap.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.ixvetra.aap.exception.CrypterException;
import org.ixvetra.aap.exception.JAAPException;
import org.ixvetra.aap.proto.Crypter;
import org.ixvetra.aap.proto.CrypterFactory;
import org.ixvetra.aap.proto.IAAPValues;
import org.ixvetra.aap.proto.JAAPAction;
import org.ixvetra.aap.proto.JAAPAttribute;
import org.ixvetra.aap.proto.JAAPPacket;
import org.ixvetra.aap.proto.JAAPResource;
import org.ixvetra.aap.proto.JAAPUser;
import org.ixvetra.aap.proto.JAAPUtil;

public class JAAPAsker {

    /**
     * Supplies the transport, the log sink, the app server name, the crypter class name and the
     * shared secret used by getUserToken.
     */
    protected JAAPClient m_client;
    /**
     * Holds the most recent reply, or null before the first request or when request returned null.
     * If request throws, the assignment never runs, so the previous reply stays in place.
     */
    protected JAAPPacket m_responsePacket = null;

    /**
     * The client is stored without a null check. A null client fails with NullPointerException at
     * the first request method.
     */
    public JAAPAsker(JAAPClient client) {
        m_client = client;
    }

    /**
     * Sends an OPERATE_REQUEST. The OPERATOR attribute tells these requests apart: this class uses
     * the OP_ values. Returns true only when the response code is OPERATE_SUCCESS.
     */
    public final boolean activateCredentail(JAAPUser user) throws JAAPException {
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute(IAAPValues.OPERATOR, IAAPValues.OP_ACTIVATE_CRED, baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.USER_ID, user.getUserId(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.USER_TYPE, user.getUserType(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.USER_CREDENTIAL, user.getCredential(), baosAttributes);
        // Both the current credential and the new one go in the same request.
        JAAPUtil.setAttribute(IAAPValues.NEW_CREDENTIAL, user.getNewCredential(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.CLIENT_IP_ADDRESS, user.getClientIp(), baosAttributes);
        // Adds one USER_LOGIN_TYPE attribute per login type. An empty set adds none.
        Iterator i = user.getLoginTypeSet().iterator();
        while (i.hasNext()) {
            JAAPUtil.setAttribute(IAAPValues.USER_LOGIN_TYPE, (String) i.next(), baosAttributes);
        }
        try {
            m_responsePacket = m_client.request(baosAttributes, IAAPValues.OPERATE_REQUEST);
        } catch (IOException e) {
            // The stack trace is printed before the message is logged. The new JAAPException gets
            // only the message, not the original exception.
            e.printStackTrace();
            m_client.println("JAAPAsker.activateCredentail: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.activateCredentail: Response Packet is NULL.");
            return false;
        }
        if (m_responsePacket.getCode() == IAAPValues.OPERATE_SUCCESS) {
            m_client.println("JAAPAsker.activateCredentail: Return code is null or USER_HASLOGIN.");
            return true;
        }
        // Any code other than OPERATE_SUCCESS gives false. The RETURN_CODE attribute is not read
        // here.
        return false;
    }

    /**
     * Sent as an AUTH_REQUEST with no OPERATOR attribute. It carries the old password, seal and
     * timestamp together with NEW_PASSWORD and the client IP.
     */
    public final boolean changePassword(JAAPUser user) throws JAAPException {

        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute(IAAPValues.USER_ID, user.getUserId(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.USER_TYPE, user.getUserType(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.PASSWORD, user.getPassword(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.USER_SEAL, user.getSeal(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.TIME_STAMP, user.getTimeStamp(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.NEW_PASSWORD, user.getNewPassword(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.CLIENT_IP_ADDRESS, user.getClientIp(), baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, IAAPValues.AUTH_REQUEST);
        } catch (IOException e) {
            m_client.println("JAAPAsker.changePassword: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.changePassword: Response Packet is NULL.");
            return false;
        }
        // Both checks are needed: the packet code must be AUTH_RESULT, and the RETURN_CODE attribute
        // of this same response must hold CHANGE_PWD_SUCCESS. getReturnCode reads the packet that
        // was just stored.
        if (m_responsePacket.getCode() == IAAPValues.AUTH_RESULT && (getReturnCode() == IAAPValues.CHANGE_PWD_SUCCESS)) {
            m_client.println("JAAPAsker.changePassword: Return code is CHANGE_PWD_SUCCESS.");
            return true;
        }
        // False covers a code other than AUTH_RESULT, a missing RETURN_CODE (getReturnCode gives
        // -1) and any other return code.
        return false;
    }

    /**
     * Returns the user id tied to the session, or null when there is no reply or the code is not
     * OPERATE_SUCCESS. The asserting server name comes from the client, not from the caller.
     */
    public final String checkAssertion(String strSessionId) throws JAAPException {
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute(IAAPValues.OPERATOR, IAAPValues.OP_CHECK_ASSERTION, baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.SESSION_ID, strSessionId, baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.ASSERTING_SERVER, m_client.getAppServerName(), baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, IAAPValues.OPERATE_REQUEST);
        } catch (IOException e) {
            m_client.println("JAAPAsker.checkAssertion: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.checkAssertion: Response Packet is NULL.");
            return null;
        }
        if (m_responsePacket.getCode() != IAAPValues.OPERATE_SUCCESS) {
            m_client.println("JAAPAsker.checkAssertion: Response packet type is Operate_Fail");
            return null;
        }
        // This is the user id from the USER_ID attribute of the response. It can still be null when
        // the response has code OPERATE_SUCCESS but omits that attribute.
        return m_responsePacket.findAttributeStrValue(IAAPValues.USER_ID);
    }

    /**
     * This differs from checkAssertion only in the OPERATOR value, OP_CHECK_SESSION instead of
     * OP_CHECK_ASSERTION.
     */
    public final String checkSession(String strSessionId) throws JAAPException {
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute(IAAPValues.OPERATOR, IAAPValues.OP_CHECK_SESSION, baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.SESSION_ID, strSessionId, baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.ASSERTING_SERVER, m_client.getAppServerName(), baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, IAAPValues.OPERATE_REQUEST);
        } catch (IOException e) {
            m_client.println("JAAPAsker.checkSession: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.checkSession: Response Packet is NULL");
            return null;
        }
        if (m_responsePacket.getCode() != IAAPValues.OPERATE_SUCCESS) {
            m_client.println("JAAPAsker.checkSession: Response packet type is Operate_Fail");
            return null;
        }
        // As in checkAssertion, null is possible even on OPERATE_SUCCESS if USER_ID is missing.
        return m_responsePacket.findAttributeStrValue(IAAPValues.USER_ID);
    }

    /**
     * Reads attribute t from the stored reply without sending anything. It returns null when no
     * reply is stored yet.
     */
    public final String getAttributeValue(byte t) {
        if (m_responsePacket == null) {
            return null;
        }
        return m_responsePacket.findAttributeStrValue(t);

    }

    /**
     * Collects every attribute of type t from the stored reply, in list order. The result is null
     * when no reply is stored, and an empty list when the reply has no such attribute, because the
     * loop checks arr for null.
     */
    public final ArrayList getAttributeStrValueList(byte t) {
        if (m_responsePacket == null) {
            return null;
        }
        ArrayList ret = new ArrayList();

        ArrayList arr = m_responsePacket.findAttributeValueList(t);
        for (int i = 0; arr != null && i < arr.size(); i++) {
            JAAPAttribute attr = (JAAPAttribute) arr.get(i);
            // new String(byte[]) decodes with the platform default charset.
            ret.add(new String(attr.getBytesValue()));
        }
        return ret;
    }

    /**
     *
     * @return String null If it failed to get the "HOME_URL" from the response packet.
     */
    public final String getHomeUrl() {
        // Like getAttributeValue, this reads only the stored reply. It reflects whichever request
        // ran last.
        if (m_responsePacket == null) {
            return null;
        }
        return m_responsePacket.findAttributeStrValue(IAAPValues.HOME_URL);
    }

    /**
     * Only success or failure is returned. Any attributes the reply carries stay in
     * m_responsePacket and can be read afterwards with getAttributeValue.
     */
    public final boolean getPassword(String strUserId, String strCredential) throws JAAPException {
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute(IAAPValues.OPERATOR, IAAPValues.OP_GET_PASSWORD, baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.USER_ID, strUserId, baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.USER_CREDENTIAL, strCredential, baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, IAAPValues.OPERATE_REQUEST);
        } catch (IOException e) {
            m_client.println("JAAPAsker.getPassword: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.getPassword: Response Packet is NULL");
            return false;
        }
        if (m_responsePacket.getCode() == IAAPValues.OPERATE_SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Throws only when there is no stored response. Returns -1 when RETURN_CODE is absent. Only
     * the first byte of the attribute is used.
     */
    public final byte getReturnCode() throws JAAPException {
        if (m_responsePacket == null) {
            throw new JAAPException("Response packet is null");
        }
        byte[] baAuthResult = m_responsePacket.findAttributeBytesValue(IAAPValues.RETURN_CODE);
        if (baAuthResult == null) {
            return -1;
        }
        return baAuthResult[0];
    }

    /**
     * Returns the decrypted TOKEN attribute as a string, or null when there is no reply, the code
     * is not OPERATE_SUCCESS, the token is missing or empty, or decryption fails.
     */
    public final String getUserToken(String strSessionId) throws JAAPException {
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute(IAAPValues.OPERATOR, IAAPValues.OP_GET_TOKEN, baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.SESSION_ID, strSessionId, baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.ASSERTING_SERVER, m_client.getAppServerName(), baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, IAAPValues.OPERATE_REQUEST);
        } catch (IOException e) {
            m_client.println("JAAPAsker.getToken: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.getToken: Response Packet is NULL");
            return null;
        }
        // The TOKEN attribute holds the token encrypted with the shared secret. A missing or empty
        // token, or a failed decryption, gives null rather than an exception.
        if (m_responsePacket.getCode() == IAAPValues.OPERATE_SUCCESS) {
            byte[] token = m_responsePacket.findAttributeBytesValue(IAAPValues.TOKEN);
            if (token == null || token.length == 0) {
                return null;
            }
            m_client.println("JAAPAsker.getToken: Operate OK");
            // The Crypter implementation is chosen by the class name the client reports. The key
            // is the client's shared secret.
            Crypter crypter = CrypterFactory.getInstance(m_client.getCrypterClass());
            try {
                token = crypter.decrypt(token, m_client.getSharedSecret());
            } catch (CrypterException e) {
                m_client.println("JAAPAsker.getToken: decrypt token failed");
                return null;
            }
            // The decrypted bytes are decoded with the platform default charset.
            return new String(token);
        }
        // Other response codes give null without a log line.
        return null;
    }

    /**
     * Wraps the single resource in a one-element array. A null result from the array form becomes
     * false, so a denial and a null, error or unexpected reply look the same here. SERVER_ERROR
     * and transport failures still throw.
     */
    public final boolean grantAccess(JAAPUser user, JAAPResource resource, JAAPAction action) throws JAAPException {
        boolean[] ret = grantAccess(user, new JAAPResource[] {resource}, action);
        if (ret == null || ret.length == 0) {
            return false;
        }
        return ret[0];
    }
    /**
     * Returns null, not an array of false values, when an argument is null or empty, when there is
     * no response, and for every response code other than ACCESS_RESULT.
     */
    public final boolean[] grantAccess(JAAPUser user, JAAPResource[] resources, JAAPAction action) throws JAAPException {
        if (user == null || resources == null || action == null || resources.length == 0) {
            return null;
        }
        // Only the first resource's domain id is sent as BACK_SERVER_ID. The domain ids of later
        // resources are not read.
        String sDomainId = resources[0].getDomainId();
        boolean retval[] = new boolean[resources.length];
        // ret is read only for its length, which equals the resource count.
        int ret[] = new int[resources.length];
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute(IAAPValues.USER_ID, user.getUserId(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.USER_TYPE, user.getUserType(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.CLIENT_IP_ADDRESS, user.getClientIp(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.BACK_SERVER_ID, sDomainId, baosAttributes);
        // resources are numbered from 1 in the request
        for (int i = 0; i < resources.length; i++) {
        	// Because the serial is cast to byte, a 128th resource is sent with serial (byte) 128
        	// = -128. Each URL is encoded with the platform default charset.
        	JAAPUtil.setAttribute(IAAPValues.REQUEST_URI, (byte) (i + 1), resources[i].getUrl().getBytes(), baosAttributes);
        }
        // One HTTP method and one session id apply to all resources in the request.
        JAAPUtil.setAttribute(IAAPValues.HTTP_METHOD, action.getMethod(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.SESSION_ID, user.getSessionId(), baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, IAAPValues.ACCESS_REQUEST);
        } catch (IOException e) {
            m_client.println("JAAPAsker.grantAccess: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.grantAccess: Response Packet is NULL");
            return null;
        }
        // REQUEST_ERROR returns null whether or not a reply message is present. The message only
        // decides whether something gets logged.
        if (m_responsePacket.getCode() == IAAPValues.REQUEST_ERROR) {
            byte[] reply_message = m_responsePacket.findAttributeBytesValue(IAAPValues.REPLY_MESSAGE);
            if (reply_message == null || reply_message.length == 0) {
                return null;
            }
            m_client.println("JAAPAsker.grantAccess: The reply message is " + new String(reply_message));
            return null;
        }
        // SERVER_ERROR is the only response code that throws here.
        if (m_responsePacket.getCode() == IAAPValues.SERVER_ERROR) {
            // getAttributeValue reads the reply message from the same stored packet before the
            // exception is thrown.
            m_client.println(getAttributeValue(IAAPValues.REPLY_MESSAGE));
            throw new JAAPException("grantAccess: Response packet type is Server_error");
        }
        if (m_responsePacket.getCode() != IAAPValues.ACCESS_RESULT) {
            m_client.println("grantAccess: Response packet type is not Request_Result");
            return null;
        }
        // Each MATCHED_PATTERN attribute carries the serial number of a granted resource and maps
        // to index sn - 1. Resources that are not listed stay false. For example, with three
        // resources and serials 1 and 3 in the response, the result is {true, false, true}. Serial
        // numbers above the resource count are ignored.
        ArrayList attributeList = m_responsePacket.findAttributeValueList(IAAPValues.MATCHED_PATTERN);
        for (int i = 0; attributeList != null && i < attributeList.size(); i++) {
            JAAPAttribute attribute = (JAAPAttribute) attributeList.get(i);
            int sn = attribute.getSerialNumber();
            if (sn <= ret.length)
            	retval[sn - 1] = true;
        }
        return retval;
    }

    /**
     * Unlike the boolean methods, a null response throws here instead of returning false. For
     * AUTH_RESULT, the byte from getReturnCode is widened to int, and it is -1 when RETURN_CODE is
     * absent.
     */
    public final int login(JAAPUser user) throws JAAPException {
        // Sent as an AUTH_REQUEST with no OPERATOR attribute. Password, seal, timestamp and
        // credential all go in one request.
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute(IAAPValues.USER_ID, user.getUserId(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.PASSWORD, user.getPassword(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.USER_TYPE, user.getUserType(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.USER_SEAL, user.getSeal(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.TIME_STAMP, user.getTimeStamp(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.USER_CREDENTIAL, user.getCredential(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.CLIENT_IP_ADDRESS, user.getClientIp(), baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, IAAPValues.AUTH_REQUEST);
        } catch (IOException e) {
            m_client.println("JAAPAsker.checkLogIn: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.checkLogIn: Response Packet is NULL");
            throw new JAAPException("JAAPAsker.checkLogIn: Response Packet is NULL");
        }
        switch (m_responsePacket.getCode()) {
            case IAAPValues.AUTH_RESULT:
                m_client.println("JAAPAsker.checkLogIn: Response packet type is Auth_Result");
                // getReturnCode cannot throw here because the packet was checked for null above.
                return getReturnCode();
            case IAAPValues.SERVER_ERROR:
                m_client.println(getAttributeValue(IAAPValues.REPLY_MESSAGE));
                throw new JAAPException("JAAPAsker.checkLogIn: Response packet type is Server_error");
            case IAAPValues.REQUEST_ERROR:
                m_client.println("JAAPAsker.checkLogIn: Response packet type is Request_Error");
                throw new JAAPException("JAAPAsker.checkLogIn: Response packet type is Request_Error");
            default:
                // Any code other than AUTH_RESULT, SERVER_ERROR or REQUEST_ERROR throws, so this
                // method never returns a value for such a reply.
                throw new JAAPException("Unknown response packet type");
        }

    }

    public final boolean logInByForce(JAAPUser user) throws JAAPException {
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute(IAAPValues.OPERATOR, IAAPValues.OP_LOGIN_BY_FORCE, baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.USER_ID, user.getUserId(), baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.USER_TYPE, user.getUserType(), baosAttributes);
        // The client IP is added only when it is non-null and not blank after trimming. The other
        // request methods pass it to setAttribute as is.
        if (user.getClientIp() != null && user.getClientIp().trim().length() != 0) {
            JAAPUtil.setAttribute(IAAPValues.CLIENT_IP_ADDRESS, user.getClientIp(), baosAttributes);
        }
        // One USER_LOGIN_TYPE attribute is added per entry, as in activateCredentail. An empty set
        // adds none.
        Iterator i = user.getLoginTypeSet().iterator();
        while (i.hasNext()) {
            JAAPUtil.setAttribute(IAAPValues.USER_LOGIN_TYPE, (String) i.next(), baosAttributes);
        }
        try {
            m_responsePacket = m_client.request(baosAttributes, IAAPValues.OPERATE_REQUEST);
        } catch (IOException e) {
            m_client.println("JAAPAsker.logInByForce: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.checkLogInByForce: Response Packet is NULL");
            return false;
        }
        if (m_responsePacket.getCode() != IAAPValues.OPERATE_SUCCESS) {
            m_client.println("JAAPAsker.checkLogInByForce: Response packet type is not Operate_Success");
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the response code is OPERATE_SUCCESS. A null response or any other code gives
     * false. Transport errors throw.
     */
    public final boolean logout(String strUserId, String sessionId) throws JAAPException {
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute(IAAPValues.OPERATOR, IAAPValues.OP_LOGOUT, baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.USER_ID, strUserId, baosAttributes);
        // No user type is sent, only the user id and session id.
        JAAPUtil.setAttribute(IAAPValues.SESSION_ID, sessionId, baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, IAAPValues.OPERATE_REQUEST);
        } catch (IOException e) {
            e.printStackTrace();
            m_client.println("JAAPAsker.checkLogOut: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.checkLogOut: Response Packet is NULL");
            return false;
        }
        if (m_responsePacket.getCode() != IAAPValues.OPERATE_SUCCESS) {
            m_client.println("JAAPAsker.checkLogOut: Response packet type is not Operate_Success");
            return false;
        }
        return true;
    }

    /**
     * Unlike changePassword, this sends no old password, seal or timestamp, only the new password.
     * Success is judged by response code OPERATE_SUCCESS alone.
     */
    public final boolean setPassword(String strUserId, String strUserType, String strNewPassword) throws JAAPException {
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute(IAAPValues.OPERATOR, IAAPValues.OP_SET_PASSWORD, baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.USER_ID, strUserId, baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.USER_TYPE, strUserType, baosAttributes);
        JAAPUtil.setAttribute(IAAPValues.NEW_PASSWORD, strNewPassword, baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, IAAPValues.OPERATE_REQUEST);
        } catch (IOException e) {
            // As in activateCredentail and logout, the stack trace is printed before the message
            // is logged.
            e.printStackTrace();
            m_client.println("JAAPAsker.setPassword: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.setPassword: Response Packet is NULL");
            return false;
        }
        if (m_responsePacket.getCode() != IAAPValues.OPERATE_SUCCESS) {
            m_client.println("JAAPAsker.setPassword: Response packet type is not Operate_Success");
            return false;
        }
        return true;
    }
}
