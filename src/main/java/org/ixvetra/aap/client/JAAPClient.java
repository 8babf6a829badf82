/*
 * Sends AAP requests to a server over UDP and accepts a reply only when its identifier and
 * authenticator match the request. Settings for host, port, shared secret, socket timeout and
 * debug output come from a Properties object, a properties file or explicit arguments, and every
 * path rejects an empty or missing shared secret. A request call takes already-encoded attribute
 * bytes and draws the next identifier from a counter shared by all instances. JAAPUtil then
 * computes the request authenticator and builds the datagram, which goes to sendReceivePacket,
 * where I/O errors trigger a resend. A failed match returns null, and a transport failure throws
 * once the attempts run out.
 */
package org.ixvetra.aap.client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Properties;

import org.ixvetra.aap.exception.InvalidParameterException;
import org.ixvetra.aap.exception.JAAPPacketException;
import org.ixvetra.aap.proto.IAAPValues;
import org.ixvetra.aap.proto.JAAPPacket;
import org.ixvetra.aap.proto.JAAPUtil;

/**
 * Java AAP client: sends AAP request packets over UDP and checks the responses.
 */
public class JAAPClient implements IAAPValues {

    /**
     * Version bytes the shorter request overloads put into every request; only the five-argument
     * overload sends other values.
     */
    private byte m_bMajorVersion = 3; //Major Version of this tool
    private byte m_bMinorVersion = 0; //Minor Version of this tool
    private int m_iPort = 7777; //使用的端口号
    /**
     * Held in milliseconds: the constructors and init take seconds and multiply by 1000, while
     * setTimeout stores its argument unchanged.
     */
    private int m_iSocketTimeout = 2000; //套接字超时毫秒数
    private String m_strAppServerName = ""; //应用服务器名
    private String m_strHostName = ""; //AAS服务器机器名
    private String m_strSharedSecret = ""; //用户和AAS之间的通信密钥
    private String m_strCrypterClass = ""; //加密解密算法类名
    /**
     * Set only from the "debug" property; while false, print and println write nothing.
     */
    private boolean debug = false;
    /**
     * Static, so all client instances draw identifiers from one sequence; being a short, it wraps
     * from 32767 to -32768.
     */
    private static short nextIdentifier = 0;
    /**
     * Number of send attempts sendReceivePacket makes before it rethrows the last I/O error.
     */
    private static int LOOP_COUNT = 2;


    /**用 Properties 构造一个客户端.
    */
    public JAAPClient(Properties props) throws InvalidParameterException {
        init(props);
    }

    /**用一个文件名来构造一个客户端
    */
    public JAAPClient(String strFileName) throws InvalidParameterException {
        Properties props = new Properties();
        // try-with-resources closes the stream even when load fails; any IOException, including a
        // missing file, becomes InvalidParameterException.
        try (FileInputStream is = new FileInputStream(new File(strFileName))) {
            props.load(is);

        } catch (IOException e) {
            // This prints nothing, because debug is still false until init runs.
            println("JAAPClient: Cannot load AAS configuration");
            throw new InvalidParameterException("Cannot load AAS configuration");
        }
        init(props);
    }


    /**服务器名和共享密钥和超时秒数, 端口号缺省为7777.
    */
    public JAAPClient(String hostname, String sharedSecret, int timeoutSecond) throws InvalidParameterException {
        this(hostname, sharedSecret, 7777, timeoutSecond);
    }

    /**一个完整的构造初始化函数，包括服务器IP或机器名，端口号，秒数。服务器名，端口号检查不为负。
    */
    public JAAPClient(String hostname, String sharedSecret, int iPort, int timeoutSecond) throws InvalidParameterException {
        setPort(iPort);
        // Example: timeoutSecond 5 gives 5000 ms. This path never sets the app server name or
        // crypter class, so both stay empty, and debug stays off.
        m_iSocketTimeout = timeoutSecond * 1000;
        setHostname(hostname);
        setSharedSecret(sharedSecret);
    }

    /**
     * Synchronized on the class, so concurrent requests from any instance get distinct values
     * until the counter wraps.
     */
    private synchronized static final short getNextIdentifier() {
        return nextIdentifier++;
    }

    public final String getAppServerName() {
        return m_strAppServerName;
    }

    public final String getCrypterClass() {
        return m_strCrypterClass;
    }

    public final String getHostname() {
        return m_strHostName;
    }

    public final int getPort() {
        return m_iPort;
    }

    public final String getSharedSecret() {
        return m_strSharedSecret;
    }

    public final int getTimeout() {
        return m_iSocketTimeout;
    }

    private final void init(Properties props) throws InvalidParameterException {
        m_strHostName = props.getProperty("AAS_Host", "127.0.0.1");
        m_strAppServerName = props.getProperty("AppServerName", "");
        setSharedSecret(props.getProperty("SharedSecret"));
        m_strCrypterClass = props.getProperty("CrypterClass", "org.ixvetra.aap.proto.AESCrypter");
        // Only "true", in any letter case, turns debug on; any other value leaves it off.
        debug = new Boolean(props.getProperty("debug", "false")).booleanValue();
        try {
            m_iPort = Integer.parseInt(props.getProperty("AAS_Port", "7777"));
            m_iSocketTimeout = Integer.parseInt(props.getProperty("SocketTimeoutSecond", "2"));
            // Example: SocketTimeoutSecond=3 parses to 3 and becomes 3000 ms here. A non-numeric
            // port or timeout throws InvalidParameterException instead.
            m_iSocketTimeout *= 1000;

        } catch (NumberFormatException nfe) {
            println("NumberFormatException: " + nfe.getMessage());
            throw new InvalidParameterException("AAS_Host and SocketTimeoutSecond must be mumber format");
        }
    }

    public final void print(String s)  {
        if (debug) System.out.print(s);
    }

    public final void println(String s) {
        if (debug) System.out.println(s);
    }


    /**
     * Sends with the client's own version bytes and reserved byte 0.
     */
    public final JAAPPacket request(ByteArrayOutputStream requestAttributes, byte code)
            throws IOException, JAAPPacketException {

        return request(requestAttributes, code, m_bMajorVersion, m_bMinorVersion, (byte) 0);
    }

    public final JAAPPacket request(ByteArrayOutputStream requestAttributes, byte code, byte majorVersion, byte minorVersion)
            throws IOException, JAAPPacketException {

        return request(requestAttributes, code, majorVersion, minorVersion, (byte) 0);
    }

    /**
     * Returns null when the reply's identifier or authenticator does not match this request; an
     * IOException escapes only after every attempt has failed.
     */
    public final JAAPPacket request(ByteArrayOutputStream requestAttributes, byte code, byte majorVersion, byte minorVersion, byte reserved)
            throws IOException, JAAPPacketException {
        short identifier = getNextIdentifier();
        // Example: 100 attribute bytes give 24 + 100 = 124.
        short length = (short) (HEADER_LENGTH + requestAttributes.size());
        // The request authenticator is kept because the response check below needs it; the secret
        // becomes bytes in the platform default charset.
        byte[] requestAuthenticator = JAAPUtil.makeRequestAuthenticator(code, majorVersion, minorVersion, reserved, identifier, length, requestAttributes.toByteArray(), m_strSharedSecret.getBytes());

        DatagramPacket packet = JAAPUtil.composeRequestPacket(code, majorVersion, minorVersion, reserved, identifier, requestAuthenticator, requestAttributes, m_strSharedSecret, getPort(), getHostname());
        JAAPPacket responsePacket = sendReceivePacket(packet, LOOP_COUNT);
        if (responsePacket == null)
            return null;
        if (responsePacket.getIdentifier() != identifier) {
            println("The response packet's Identifier is wrong");
            return null;
        }
        if (!JAAPUtil.checkResponseAuthenticator(responsePacket, requestAuthenticator, m_strSharedSecret)) {
            println("The response packet's Authenticator is wrong");
            return null;
        } else
            return responsePacket;
    }


    /**
     * Opens a fresh socket on each call and closes it on return or exception, so no socket state
     * carries over between requests.
     */
    private final JAAPPacket sendReceivePacket(DatagramPacket packet_out, int retry)
            throws IOException, JAAPPacketException {
        // Sizes are checked before any socket opens; a 2049-byte or a 20-byte datagram is refused
        // with JAAPPacketException.
        if (packet_out.getLength() > IAAPValues.MAX_PACKET_LENGTH) {
            throw new JAAPPacketException("Packet is too big");
        }
        if (packet_out.getLength() < IAAPValues.MIN_PACKET_LENGTH) {
            throw new JAAPPacketException("Packet is too small");
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(this.m_iSocketTimeout);
            // The buffer holds MAX_PACKET_LENGTH bytes; a longer reply datagram is cut to that
            // size.
            DatagramPacket packet_in = new DatagramPacket(new byte[IAAPValues.MAX_PACKET_LENGTH], IAAPValues.MAX_PACKET_LENGTH);
            // Each attempt resends and then waits up to the socket timeout. With retry 2 and 2000
            // ms, a silent server fails after about 4 s with the second attempt's exception.
            for (int i = 1; i <= retry; i++) {
                try {
                    socket.send(packet_out);
                    socket.receive(packet_in);
                } catch (IOException ioex) {
                    if (i == retry) {
                        throw ioex;
                    }
                    continue;
                }
                // Reached only once a reply has arrived, which ends the retries.
                break;
            }
            return new JAAPPacket(packet_in);
        }
    }

    private final void setHostname(String hostname) throws InvalidParameterException {
        if (hostname == null || hostname.length() == 0) {
            throw new InvalidParameterException("Hostname can not be null");
        }
        m_strHostName = hostname;
    }

    public final void setPort(int port) throws InvalidParameterException {
        // Accepts 1 through 65535; for example, 0 and 65536 are both rejected.
        if (port <= 0 || port >= 65536) {
            throw new InvalidParameterException("Port value out of range");
        }
        m_iPort = port;
    }

    private final void setSharedSecret(String sharedSecret) throws InvalidParameterException {
        if (sharedSecret == null || sharedSecret.length() == 0) {
            throw new InvalidParameterException("Shared secret can not be null");
        }
        m_strSharedSecret = sharedSecret;
    }

    public final void setTimeout(int socket_timeout) throws InvalidParameterException {
        // Zero is accepted; through setSoTimeout it makes receive wait without limit on later
        // requests.
        if (socket_timeout < 0) {
            throw new InvalidParameterException("A negative timeout value is not allowed");
        }
        m_iSocketTimeout = socket_timeout;
    }

}
