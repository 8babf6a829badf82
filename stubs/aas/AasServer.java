/*
 * Stand-in for the AAS (authentication and access server), so that the library's requests can be
 * tried and tested on this machine. It is no real AAS: it listens for UDP on loopback, takes its
 * users from a properties file, keeps their changes and the sessions it issues in memory, and
 * works out each answer from what the request carries.
 *
 * Properties: AAS_Port, SharedSecret, and for each user user.<id>.password, user.<id>.credential,
 * user.<id>.home and user.<id>.allow (URL prefixes separated by commas).
 */
package aas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.UUID;

import org.ixvetra.aap.exception.CrypterException;
import org.ixvetra.aap.exception.JAAPPacketException;
import org.ixvetra.aap.proto.CrypterFactory;
import org.ixvetra.aap.proto.IAAPOperator;
import org.ixvetra.aap.proto.IAAPValues;
import org.ixvetra.aap.proto.JAAPAttribute;
import org.ixvetra.aap.proto.JAAPRequest;
import org.ixvetra.aap.proto.JAAPUtil;

public class AasServer implements Runnable, IAAPOperator, IAAPValues {

    private DatagramSocket m_socket;
    private String m_strSharedSecret;
    private Properties m_users; //user.<id>.* 的用户数据, 在内存中修改
    private HashMap m_sessions = new HashMap(); //session id -> user id

    /** Binds to the given loopback port; 0 takes a free one. */
    public AasServer(Properties props, int port) throws IOException {
        m_users = props;
        m_strSharedSecret = props.getProperty("SharedSecret");
        m_socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        Properties props = new Properties();
        FileInputStream is = new FileInputStream(args[0]);
        props.load(is);
        is.close();
        AasServer server = new AasServer(props, Integer.parseInt(props.getProperty("AAS_Port")));
        System.out.println("AasServer: stand-in AAS listening on 127.0.0.1:" + server.getPort());
        server.run();
    }

    public int getPort() {
        return m_socket.getLocalPort();
    }

    public void close() {
        m_socket.close();
    }

    /** Answers requests until the socket is closed. */
    public void run() {
        while (!m_socket.isClosed()) {
            DatagramPacket packet_in = new DatagramPacket(new byte[MAX_PACKET_LENGTH], MAX_PACKET_LENGTH);
            try {
                m_socket.receive(packet_in);
                JAAPRequest request = new JAAPRequest(packet_in);
                byte[] authenticator = JAAPUtil.makeRequestAuthenticator(request.getCode(), request.getMajorVersion(),
                    request.getMinorVersion(), request.getReserved(), request.getIdentifier(), request.getLength(),
                    request.getAttributeBytes(), m_strSharedSecret.getBytes());
                if (!JAAPUtil.isSameBytes(authenticator, request.getAuthenticatorBytes())) {
                    System.out.println("AasServer: dropped a request with a wrong authenticator from " + request.getClientIpAddr());
                    continue;
                }
                ByteArrayOutputStream responseAttributes = new ByteArrayOutputStream();
                byte code = answer(request, responseAttributes);
                m_socket.send(response(request, code, responseAttributes));
            } catch (JAAPPacketException e) {
                System.out.println("AasServer: " + e.getMessage());
            } catch (IOException e) {
                if (!m_socket.isClosed()) System.out.println("AasServer: " + e.getMessage());
            }
        }
    }

    /** The response to the request, signed over the request's authenticator. */
    protected DatagramPacket response(JAAPRequest request, byte code, ByteArrayOutputStream attributes) throws IOException {
        byte[] attributeBytes = attributes.toByteArray();
        short length = (short) (HEADER_LENGTH + attributeBytes.length);
        byte[] authenticator = JAAPUtil.makeResponseAuthenticator(code, request.getMajorVersion(), request.getMinorVersion(),
            request.getReserved(), request.getIdentifier(), length, request.getAuthenticatorBytes(), attributeBytes,
            m_strSharedSecret.getBytes());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(baos);
        output.write(code);
        output.write(request.getMajorVersion());
        output.write(request.getMinorVersion());
        output.write(request.getReserved());
        output.writeShort(request.getIdentifier());
        output.writeShort(length);
        output.write(authenticator);
        output.write(attributeBytes);
        output.close();
        return new DatagramPacket(baos.toByteArray(), length, InetAddress.getByName(request.getClientIpAddr()), request.getClientPort());
    }

    /** Writes the answer's attributes and returns its code. */
    protected byte answer(JAAPRequest request, ByteArrayOutputStream out) {
        String strUserId = request.findAttributeStrValue(USER_ID);
        String strKey = "user." + strUserId + ".";
        switch (request.getCode()) {
            case AUTH_REQUEST:
                if (strUserId == null) {
                    JAAPUtil.setAttribute(REPLY_MESSAGE, "No user id", out);
                    return REQUEST_ERROR;
                }
                String strPassword = m_users.getProperty(strKey + "password");
                String strNewPassword = request.findAttributeStrValue(NEW_PASSWORD);
                if (strPassword == null) {
                    JAAPUtil.setAttribute(RETURN_CODE, NO_SUCH_USER, out);
                } else if (!strPassword.equals(request.findAttributeStrValue(PASSWORD))) {
                    JAAPUtil.setAttribute(RETURN_CODE, PASSWORD_FAILED, out);
                } else if (strNewPassword != null) {
                    m_users.setProperty(strKey + "password", strNewPassword);
                    JAAPUtil.setAttribute(RETURN_CODE, CHANGE_PWD_SUCCESS, out);
                } else {
                    JAAPUtil.setAttribute(RETURN_CODE, LOGIN_SUCCESS, out);
                    JAAPUtil.setAttribute(SESSION_ID, newSession(strUserId), out);
                    JAAPUtil.setAttribute(HOME_URL, m_users.getProperty(strKey + "home", ""), out);
                }
                return AUTH_RESULT;
            case ACCESS_REQUEST:
                if (m_users.getProperty(strKey + "password") == null
                    || !strUserId.equals(m_sessions.get(request.findAttributeStrValue(SESSION_ID)))) {
                    JAAPUtil.setAttribute(REPLY_MESSAGE, "Unknown user or session", out);
                    return REQUEST_ERROR;
                }
                String[] prefixes = m_users.getProperty(strKey + "allow", "").split(",");
                ArrayList uris = request.findAttributeValueList(REQUEST_URI);
                for (int i = 0; i < uris.size(); i++) {
                    JAAPAttribute uri = (JAAPAttribute) uris.get(i);
                    for (int j = 0; j < prefixes.length; j++) {
                        String prefix = prefixes[j].trim();
                        if (prefix.length() > 0 && new String(uri.getBytesValue()).startsWith(prefix)) {
                            JAAPUtil.setAttribute(MATCHED_PATTERN, (byte) uri.getSerialNumber(), prefix.getBytes(), out);
                            break;
                        }
                    }
                }
                return ACCESS_RESULT;
            case OPERATE_REQUEST:
                return perform(request, out) ? OPERATE_SUCCESS : OPERATE_FAILURE;
            default:
                JAAPUtil.setAttribute(REPLY_MESSAGE, "Unknown request code " + request.getCode(), out);
                return SERVER_ERROR;
        }
    }

    /** The operate requests: true for OPERATE_SUCCESS, false for OPERATE_FAILURE. */
    public boolean perform(JAAPRequest request, ByteArrayOutputStream out) {
        byte[] operator = request.findAttributeBytesValue(OPERATOR);
        String strUserId = request.findAttributeStrValue(USER_ID);
        String strKey = "user." + strUserId + ".";
        String strSessionId = request.findAttributeStrValue(SESSION_ID);
        String strOwner = (String) m_sessions.get(strSessionId);
        String strCredential = request.findAttributeStrValue(USER_CREDENTIAL);
        boolean bCredentialOk = strCredential != null && strCredential.equals(m_users.getProperty(strKey + "credential"));
        boolean bKnownUser = m_users.getProperty(strKey + "password") != null;
        switch (operator == null ? 0 : operator[0]) {
            case OP_ACTIVATE_CRED:
                String strNewCredential = request.findAttributeStrValue(NEW_CREDENTIAL);
                if (!bCredentialOk || strNewCredential == null) return false;
                m_users.setProperty(strKey + "credential", strNewCredential);
                return true;
            case OP_LOGIN_BY_FORCE:
                if (!bKnownUser) return false;
                JAAPUtil.setAttribute(SESSION_ID, newSession(strUserId), out);
                return true;
            case OP_LOGOUT:
                if (strOwner == null || !strOwner.equals(strUserId)) return false;
                m_sessions.remove(strSessionId);
                return true;
            case OP_SET_PASSWORD:
                String strNewPassword = request.findAttributeStrValue(NEW_PASSWORD);
                if (!bKnownUser || strNewPassword == null) return false;
                m_users.setProperty(strKey + "password", strNewPassword);
                return true;
            case OP_CHECK_ASSERTION:
            case OP_CHECK_SESSION:
                if (strOwner == null) return false;
                JAAPUtil.setAttribute(USER_ID, strOwner, out);
                return true;
            case OP_GET_TOKEN:
                if (strOwner == null) return false;
                String strToken = strOwner + "@" + request.findAttributeStrValue(ASSERTING_SERVER);
                try {
                    JAAPUtil.setAttribute(TOKEN, (byte) 1, CrypterFactory.getInstance().encrypt(strToken.getBytes(), m_strSharedSecret), out);
                } catch (CrypterException e) {
                    return false;
                }
                return true;
            case OP_GET_PASSWORD:
                if (!bCredentialOk) return false;
                JAAPUtil.setAttribute(PASSWORD, m_users.getProperty(strKey + "password"), out);
                return true;
            default:
                return false;
        }
    }

    private String newSession(String strUserId) {
        String strSessionId = UUID.randomUUID().toString();
        m_sessions.put(strSessionId, strUserId);
        return strSessionId;
    }
}
