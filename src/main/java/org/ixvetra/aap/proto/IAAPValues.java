/*
 * Holds the shared AAP protocol constants: packet size limits, packet codes, attribute type
 * numbers, operator codes, return codes and several string values. Classes implement the interface
 * to use these names unqualified, as JAAPClient and JAAPAttribute do. Byte values are distinct
 * within each table, but different tables reuse the same small numbers. A value's meaning
 * therefore depends on which table it is read against.
 */
package org.ixvetra.aap.proto;

/**
 * AAP 协议相关值
 */
public interface IAAPValues {

    /**
     * Equals HEADER_LENGTH, so a packet with no attributes is the smallest accepted. JAAPClient
     * refuses datagrams outside 24 to 2048 bytes.
     */
    public static final int MIN_PACKET_LENGTH = 24;
    public static final int MAX_PACKET_LENGTH = 2048;
    public static final short ATTRIBUTE_HEADER_LENGTH = 4;
    public static final short AUTHENTICATOR_LENGTH = 16;
    /**
     * JAAPClient adds the attribute byte count to this to form the request length; for example, 40
     * attribute bytes give 64.
     */
    public static final short HEADER_LENGTH = 24;
    public static final short MIN_VALUE_LENGTH = 4;
    /**
     * Equals MAX_PACKET_LENGTH minus HEADER_LENGTH: 2048 - 24 = 2024.
     */
    public static final short MAX_VALUE_LENGTH = 2024;
    public static final short PASSWORD_LENGTH = 16;
    public static final short VERSION_LENGTH = 2;

    public static final String EMPTYSTRING = "";

    /**
     * 各请求报文类型
     */
    public static final byte AUTH_REQUEST = 1; //Web服务器: 登录请求
    public static final byte AUTH_RESULT = 2; //AAP服务器: 登录响应
    public static final byte ACCESS_REQUEST = 3; //Web服务器: 页面访问请求
    public static final byte ACCESS_RESULT = 4; //AAP服务器: 页面访问响应
    public static final byte REQUEST_ERROR = 5; //AAP服务器：请求处理异常响应
    public static final byte OPERATE_REQUEST = 6; //ApServer：操作请求
    /**
     * Codes 7 to 12 continue the same numbering. Every code must stay distinct, since a request is
     * sent with a single code byte.
     */
    public static final byte OPERATE_SUCCESS = 7;
    public static final byte OPERATE_FAILURE = 8;
    public static final byte TP_AUTH_REQUEST = 9;
    public static final byte TP_AUTH_SUCCESS = 10;
    public static final byte TP_AUTH_FAILURE = 11;
    public static final byte SERVER_ERROR = 12;

    /**
     * AAP协议相关Attribute参数类型定义
    */
    public static final byte USER_ID          = 1;
    /**
     * Numbers 18 to 20 and 31 to 40 are unassigned. JAAPAttribute.getAttributeName switches on
     * many of these constants, so giving two of them the same value would not compile there.
     */
    public static final byte PASSWORD         = 2; //用户密码
    public static final byte USER_TYPE        = 3; // 用户类型，就是业务的 version号
    public static final byte USER_SEAL        = 4;
    public static final byte NEW_PASSWORD     = 5; //changePassword 时新密码
    public static final byte USER_CREDENTIAL  = 6;
    public static final byte TIME_STAMP       = 7; //发送 AuthRequest 的 surpassSeconds
    public static final byte CLIENT_IP_ADDRESS        = 8;
    public static final byte CLIENT_PORT              = 9;
    public static final byte BACK_SERVER_ID           = 10;
    public static final byte REQUEST_URI              = 11;
    public static final byte HTTP_METHOD              = 12;
    public static final byte X509_AGREED              = 13; //是否接受过期的 x509 证书
    public static final byte USER_LOGIN_TYPE          = 14; //用户登录 type（Web登录，短信登录，163登录，等等）
    public static final byte ASSERTING_SERVER         = 15; //forceLogin 时对方主站网站名
    public static final byte SECRET_KEY               = 16; //SSO 方式中使用
    public static final byte TOKEN                    = 17; //SSO 方式中使用委托令牌
    public static final byte RETURN_CODE              = 21; //在 AuthResult 中的返回代码
    public static final byte NEW_SEAL                 = 22;
    public static final byte NEW_CREDENTIAL           = 23;
    public static final byte REPLY_MESSAGE            = 24;
    public static final byte SESSION_ID               = 25;
    public static final byte OLD_SESSION_ID           = 26;
    public static final byte CACHABLE      = 27;
    public static final byte CACHE_MAX_AGE = 28;
    public static final byte MATCHED_PATTERN          = 29;
    public static final byte HOME_URL          = 30;
    public static final byte OPERATOR          = 41; //操作者标识


    /**
     * AAP协议相关OPERATOR类型定义
     */
    public static final byte OP_ACTIVATE_CRED = 1;
    /**
     * Operator codes reuse 1 to 8, the same numbers as packet codes and attribute types, so
     * context decides which table applies.
     */
    public static final byte OP_LOGIN_BY_FORCE = 2;
    public static final byte OP_LOGOUT = 3;
    public static final byte OP_SET_PASSWORD = 4;
    public static final byte OP_CHECK_ASSERTION = 5;
    public static final byte OP_GET_TOKEN = 6;
    public static final byte OP_CHECK_SESSION = 7;
    public static final byte OP_GET_PASSWORD = 8;

    /**
     * AAS MSG TYPE
     * 错误类型代码, 在ReturnCode中使用. (0-255) 成功为1
    */
    public static final byte LOGIN_SUCCESS = 1;
    /**
     * Number 12 is unassigned between X509_CERT_FAILED and USER_DISABLED.
     */
    public static final byte PROMPT_CHANGE_PWD = 2;
    public static final byte PASSWORD_FAILED = 3;
    public static final byte CREDENTIAL_FAILED = 4;
    public static final byte USER_LOCKED = 5;
    public static final byte USER_HASLOGIN = 6;
    public static final byte NO_SUCH_USER = 7;
    public static final byte USER_OVERDUE = 8;
    public static final byte CHANGE_PWD_SUCCESS = 9;
    public static final byte ACTIVATE_PERMISSION = 10;
    public static final byte X509_CERT_FAILED = 11;

    public static final byte USER_DISABLED = 13;
    public static final byte USER_INVALID = 14;
    public static final byte ACCESS_DENIED = 15;


    /**
     * AAS信息
     */
    public static final String CHECK_DOMAIN_SUCCESS = "Success";
    //Web 登录方式
    public static final byte WEBDAEMON_TYPE = 1;
    public static final byte MD5_DIGEST = 2;
    //登录用户类型
    public static final String EMPLOYEE_TYPE = "Employee";
    public static final String CUSTOMER_TYPE = "Customer";
    public static final String PARTNER_TYPE = "Partner";
    //验证类型 (UserCredential = PasswordType + Password + SpecifiedPart(AppServerName等))
    public static final String PWD = "1";
    /**
     * Password-type codes are one-character strings, so the PasswordType part of a credential
     * takes exactly one character.
     */
    public static final String PWD_CRED = "2";
    public static final String PWD_X509_CERT = "3";
    public static final String THIRD_PARTY_AUTH = "4";
    //SingleSignOn 认证方式
    public static final String SSO_TARGET = "TARGET";
    public static final String SSO_ASSERTING_SERVER = "ASSERTINGSERVER";
    public static final String SSO_SESSION = "SESSION";




}
