package org.ixvetra.aap.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.ixvetra.aap.exception.CrypterException;
import org.ixvetra.aap.exception.JAAPException;
import org.ixvetra.aap.proto.Crypter;
import org.ixvetra.aap.proto.CrypterFactory;
import org.ixvetra.aap.proto.JAAPAction;
import org.ixvetra.aap.proto.JAAPAttribute;
import org.ixvetra.aap.proto.JAAPPacket;
import org.ixvetra.aap.proto.JAAPResource;
import org.ixvetra.aap.proto.JAAPUser;
import org.ixvetra.aap.proto.JAAPUtil;

/**
 * Each request method stores its response in m_responsePacket, replacing the previous one, so
 * getAttributeValue, getReturnCode and the other readers always see the most recent response.
 * Interleaved calls on one instance read each other's responses.
 */
public class JAAPAsker {

    protected JAAPClient m_client;
    protected JAAPPacket m_responsePacket = null;

    public JAAPAsker(JAAPClient client) {
        m_client = client;
    }

    /**
     * Sends a type 6 request. Attribute 41 tells these type 6 requests apart: this class uses the
     * values 1 through 8. Returns true only when the response code is 7.
     */
    public final boolean activateCredentail(JAAPUser user) throws JAAPException {
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute((byte) 41, (byte) 1, baosAttributes);
        JAAPUtil.setAttribute((byte) 1, user.getUserId(), baosAttributes);
        JAAPUtil.setAttribute((byte) 3, user.getUserType(), baosAttributes);
        JAAPUtil.setAttribute((byte) 6, user.getCredential(), baosAttributes);
        JAAPUtil.setAttribute((byte) 23, user.getNewCredential(), baosAttributes);
        JAAPUtil.setAttribute((byte) 8, user.getClientIp(), baosAttributes);
        // Adds one attribute 14 per login type. An empty set adds none.
        Iterator i = user.getLoginTypeSet().iterator();
        while (i.hasNext()) {
            JAAPUtil.setAttribute((byte) 14, (String) i.next(), baosAttributes);
        }
        try {
            m_responsePacket = m_client.request(baosAttributes, (byte) 6);
        } catch (IOException e) {
            e.printStackTrace();
            m_client.println("JAAPAsker.activateCredentail: " + e.getMessage());
            // Every IOException becomes a JAAPException that carries only the message, not the
            // cause. All request methods below do the same.
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.activateCredentail: Response Packet is NULL.");
            return false;
        }
        if (m_responsePacket.getCode() == 7) {
            m_client.println("JAAPAsker.activateCredentail: Return code is null or USER_HASLOGIN.");
            return true;
        }
        return false;
    }

    public final boolean changePassword(JAAPUser user) throws JAAPException {

        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute((byte) 1, user.getUserId(), baosAttributes);
        JAAPUtil.setAttribute((byte) 3, user.getUserType(), baosAttributes);
        JAAPUtil.setAttribute((byte) 2, user.getPassword(), baosAttributes);
        JAAPUtil.setAttribute((byte) 4, user.getSeal(), baosAttributes);
        JAAPUtil.setAttribute((byte) 7, user.getTimeStamp(), baosAttributes);
        JAAPUtil.setAttribute((byte) 5, user.getNewPassword(), baosAttributes);
        JAAPUtil.setAttribute((byte) 8, user.getClientIp(), baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, (byte) 1);
        } catch (IOException e) {
            m_client.println("JAAPAsker.changePassword: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.changePassword: Response Packet is NULL.");
            return false;
        }
        // Both checks are needed: the packet code must be 2, and attribute 21 of this same
        // response must hold 9. getReturnCode reads the packet that was just stored.
        if (m_responsePacket.getCode() == 2 && (getReturnCode() == 9)) {
            m_client.println("JAAPAsker.changePassword: Return code is CHANGE_PWD_SUCCESS.");
            return true;
        }
        return false;
    }

    public final String checkAssertion(String strSessionId) throws JAAPException {
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute((byte) 41, (byte) 5, baosAttributes);
        JAAPUtil.setAttribute((byte) 25, strSessionId, baosAttributes);
        JAAPUtil.setAttribute((byte) 15, m_client.getAppServerName(), baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, (byte) 6);
        } catch (IOException e) {
            m_client.println("JAAPAsker.checkAssertion: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.checkAssertion: Response Packet is NULL.");
            return null;
        }
        if (m_responsePacket.getCode() != 7) {
            m_client.println("JAAPAsker.checkAssertion: Response packet type is Operate_Fail");
            return null;
        }
        // This is the user id from attribute 1 of the response. It can still be null when the
        // response has code 7 but omits that attribute.
        String strUserId = m_responsePacket.findAttributeStrValue((byte) 1);
        return strUserId;
    }

    /**
     * This differs from checkAssertion only in the attribute 41 value, 7 instead of 5.
     */
    public final String checkSession(String strSessionId) throws JAAPException {
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute((byte) 41, (byte) 7, baosAttributes);
        JAAPUtil.setAttribute((byte) 25, strSessionId, baosAttributes);
        JAAPUtil.setAttribute((byte) 15, m_client.getAppServerName(), baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, (byte) 6);
        } catch (IOException e) {
            m_client.println("JAAPAsker.checkSession: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.checkSession: Response Packet is NULL");
            return null;
        }
        if (m_responsePacket.getCode() != 7) {
            m_client.println("JAAPAsker.checkSession: Response packet type is Operate_Fail");
            return null;
        }
        String strUserId = m_responsePacket.findAttributeStrValue((byte) 1);
        return strUserId;
    }

    public final String getAttributeValue(byte t) {
        if (m_responsePacket == null) {
            return null;
        }
        return m_responsePacket.findAttributeStrValue(t);

    }

    /**
     * Returns null if no request has been made yet, and an empty list when the response has no
     * attribute t. Values are decoded with the platform default charset.
     */
    public final ArrayList getAttributeStrValueList(byte t) {
        if (m_responsePacket == null) {
            return null;
        }
        ArrayList ret = new ArrayList();

        ArrayList arr = m_responsePacket.findAttributeValueList(t);
        for (int i = 0; arr != null && i < arr.size(); i++) {
            JAAPAttribute attr = (JAAPAttribute) arr.get(i);
            ret.add(new String(attr.getBytesValue()));
        }
        return ret;
    }

    /**
     *
     * @return String null If it failed to get the "HOME_URL" from the response packet.
     */
    public final String getHomeUrl() {
        if (m_responsePacket == null) {
            return null;
        }
        String sHomeUrl = m_responsePacket.findAttributeStrValue((byte) 30);
        if (sHomeUrl == null) {
            return null;
        }
        return sHomeUrl;
    }

    public final boolean getPassword(String strUserId, String strCredential) throws JAAPException {
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute((byte) 41, (byte) 8, baosAttributes);
        JAAPUtil.setAttribute((byte) 1, strUserId, baosAttributes);
        JAAPUtil.setAttribute((byte) 6, strCredential, baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, (byte) 6);
        } catch (IOException e) {
            m_client.println("JAAPAsker.getPassword: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.getPassword: Response Packet is NULL");
            return false;
        }
        if (m_responsePacket.getCode() == 7) {
            return true;
        }
        return false;
    }

    /**
     * Throws only when there is no stored response. Returns -1 when attribute 21 is absent. Only
     * the first byte of the attribute is used.
     */
    public final byte getReturnCode() throws JAAPException {
        if (m_responsePacket == null) {
            throw new JAAPException("Response packet is null");
        }
        byte[] baAuthResult = m_responsePacket.findAttributeBytesValue((byte) 21);
        if (baAuthResult == null) {
            return -1;
        }
        return baAuthResult[0];
    }

    public final String getUserToken(String strSessionId) throws JAAPException {
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute((byte) 41, (byte) 6, baosAttributes);
        JAAPUtil.setAttribute((byte) 25, strSessionId, baosAttributes);
        JAAPUtil.setAttribute((byte) 15, m_client.getAppServerName(), baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, (byte) 6);
        } catch (IOException e) {
            m_client.println("JAAPAsker.getToken: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.getToken: Response Packet is NULL");
            return null;
        }
        // Attribute 17 holds the token encrypted with the shared secret. A missing or empty token,
        // or a failed decryption, gives null rather than an exception.
        if (m_responsePacket.getCode() == 7) {
            byte[] token = m_responsePacket.findAttributeBytesValue((byte) 17);
            if (token == null || token.length == 0) {
                return null;
            }
            m_client.println("JAAPAsker.getToken: Operate OK");
            Crypter crypter = CrypterFactory.getInstance(m_client.getCrypterClass());
            try {
                token = crypter.decrypt(token, m_client.getSharedSecret());
            } catch (CrypterException e) {
                m_client.println("JAAPAsker.getToken: decrypt token failed");
                return null;
            }
            // Decoded with the platform default charset.
            return new String(token);
        }
        return null;
    }

    /**
     * A null result from the array form, for example after a request error, counts as denied.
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
     * no response, and for every response code other than 4.
     */
    public final boolean[] grantAccess(JAAPUser user, JAAPResource[] resources, JAAPAction action) throws JAAPException {
        if (user == null || resources == null || action == null || resources.length == 0) {
            return null;
        }
        // Only the first resource's domain is sent, so all resources in one call are treated as
        // belonging to that domain.
        String sDomainId = resources[0].getDomainId();
        boolean retval[] = new boolean[resources.length];
        int ret[] = new int[resources.length];
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute((byte) 1, user.getUserId(), baosAttributes);
        JAAPUtil.setAttribute((byte) 3, user.getUserType(), baosAttributes);
        JAAPUtil.setAttribute((byte) 8, user.getClientIp(), baosAttributes);
        JAAPUtil.setAttribute((byte) 10, sDomainId, baosAttributes);
        // resources are numbered from 1 in the request
        for (int i = 0; i < resources.length; i++) {
        	JAAPUtil.setAttribute((byte) 11, (byte) (i + 1), resources[i].getUrl().getBytes(), baosAttributes);
        }
        JAAPUtil.setAttribute((byte) 12, action.getMethod(), baosAttributes);
        JAAPUtil.setAttribute((byte) 25, user.getSessionId(), baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, (byte) 3);
        } catch (IOException e) {
            m_client.println("JAAPAsker.grantAccess: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.grantAccess: Response Packet is NULL");
            return null;
        }
        // Code 5 returns null whether or not a reply message is present. The message only decides
        // whether something gets logged.
        if (m_responsePacket.getCode() == 5) {
            byte[] reply_message = m_responsePacket.findAttributeBytesValue((byte) 24);
            if (reply_message == null || reply_message.length == 0) {
                return null;
            }
            m_client.println("JAAPAsker.grantAccess: The reply message is " + new String(reply_message));
            return null;
        }
        // Code 12 is the only response code that throws here.
        if (m_responsePacket.getCode() == 12) {
            m_client.println(getAttributeValue((byte) 24));
            throw new JAAPException("grantAccess: Response packet type is Server_error");
        }
        if (m_responsePacket.getCode() != 4) {
            m_client.println("grantAccess: Response packet type is not Request_Result");
            return null;
        }
        // Each attribute 29 carries the serial number of a granted resource and maps to index sn -
        // 1. Resources that are not listed stay false. For example, with three resources and
        // serials 1 and 3 in the response, the result is {true, false, true}. Serial numbers above
        // the resource count are ignored.
        ArrayList attributeList = m_responsePacket.findAttributeValueList((byte) 29);
        for (int i = 0; attributeList != null && i < attributeList.size(); i++) {
            JAAPAttribute attribute = (JAAPAttribute) attributeList.get(i);
            int sn = attribute.getSerialNumber();
            if (sn <= ret.length)
            	retval[sn - 1] = true;
        }
        return retval;
    }

    /**
     * Unlike the boolean methods, a null response throws here instead of returning false. For code
     * 2, the byte from getReturnCode is widened to int, and it is -1 when attribute 21 is absent.
     */
    public final int login(JAAPUser user) throws JAAPException {
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute((byte) 1, user.getUserId(), baosAttributes);
        JAAPUtil.setAttribute((byte) 2, user.getPassword(), baosAttributes);
        JAAPUtil.setAttribute((byte) 3, user.getUserType(), baosAttributes);
        JAAPUtil.setAttribute((byte) 4, user.getSeal(), baosAttributes);
        JAAPUtil.setAttribute((byte) 7, user.getTimeStamp(), baosAttributes);
        JAAPUtil.setAttribute((byte) 6, user.getCredential(), baosAttributes);
        JAAPUtil.setAttribute((byte) 8, user.getClientIp(), baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, (byte) 1);
        } catch (IOException e) {
            m_client.println("JAAPAsker.checkLogIn: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.checkLogIn: Response Packet is NULL");
            throw new JAAPException("JAAPAsker.checkLogIn: Response Packet is NULL");
        }
        switch (m_responsePacket.getCode()) {
            case 2:
                m_client.println("JAAPAsker.checkLogIn: Response packet type is Auth_Result");
                return getReturnCode();
            case 12:
                m_client.println(getAttributeValue((byte) 24));
                throw new JAAPException("JAAPAsker.checkLogIn: Response packet type is Server_error");
            case 5:
                m_client.println("JAAPAsker.checkLogIn: Response packet type is Request_Error");
                throw new JAAPException("JAAPAsker.checkLogIn: Response packet type is Request_Error");
            default:
                throw new JAAPException("Unknown response packet type");
        }

    }

    public final boolean logInByForce(JAAPUser user) throws JAAPException {
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute((byte) 41, (byte) 2, baosAttributes);
        JAAPUtil.setAttribute((byte) 1, user.getUserId(), baosAttributes);
        JAAPUtil.setAttribute((byte) 3, user.getUserType(), baosAttributes);
        // The client IP is sent only when it is non-null and not blank.
        if (user.getClientIp() != null && user.getClientIp().trim().length() != 0) {
            JAAPUtil.setAttribute((byte) 8, user.getClientIp(), baosAttributes);
        }
        Iterator i = user.getLoginTypeSet().iterator();
        while (i.hasNext()) {
            JAAPUtil.setAttribute((byte) 14, (String) i.next(), baosAttributes);
        }
        try {
            m_responsePacket = m_client.request(baosAttributes, (byte) 6);
        } catch (IOException e) {
            m_client.println("JAAPAsker.logInByForce: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.checkLogInByForce: Response Packet is NULL");
            return false;
        }
        if (m_responsePacket.getCode() != 7) {
            m_client.println("JAAPAsker.checkLogInByForce: Response packet type is not Operate_Success");
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the response code is 7. A null response or any other code gives
     * false. Transport errors throw.
     */
    public final boolean logout(String strUserId, String sessionId) throws JAAPException {
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute((byte) 41, (byte) 3, baosAttributes);
        JAAPUtil.setAttribute((byte) 1, strUserId, baosAttributes);
        JAAPUtil.setAttribute((byte) 25, sessionId, baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, (byte) 6);
        } catch (IOException e) {
            e.printStackTrace();
            m_client.println("JAAPAsker.checkLogOut: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.checkLogOut: Response Packet is NULL");
            return false;
        }
        if (m_responsePacket.getCode() != 7) {
            m_client.println("JAAPAsker.checkLogOut: Response packet type is not Operate_Success");
            return false;
        }
        return true;
    }

    /**
     * Unlike changePassword, this sends no old password, seal or timestamp, only the new password.
     * Success is judged by response code 7 alone.
     */
    public final boolean setPassword(String strUserId, String strUserType, String strNewPassword) throws JAAPException {
        ByteArrayOutputStream baosAttributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute((byte) 41, (byte) 4, baosAttributes);
        JAAPUtil.setAttribute((byte) 1, strUserId, baosAttributes);
        JAAPUtil.setAttribute((byte) 3, strUserType, baosAttributes);
        JAAPUtil.setAttribute((byte) 5, strNewPassword, baosAttributes);
        try {
            m_responsePacket = m_client.request(baosAttributes, (byte) 6);
        } catch (IOException e) {
            e.printStackTrace();
            m_client.println("JAAPAsker.setPassword: " + e.getMessage());
            throw new JAAPException(e.getMessage());
        }
        if (m_responsePacket == null) {
            m_client.println("JAAPAsker.setPassword: Response Packet is NULL");
            return false;
        }
        if (m_responsePacket.getCode() != 7) {
            m_client.println("JAAPAsker.setPassword: Response packet type is not Operate_Success");
            return false;
        }
        return true;
    }
}
