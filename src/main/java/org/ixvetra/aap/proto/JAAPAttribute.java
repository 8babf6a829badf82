/*
 * Holds one attribute: its type byte, a serial number in the range 0 to 255, a private copy of the
 * value bytes, and a readable name looked up from the type. getAttributeName maps IAAPValues
 * attribute types to display names. showAttribute prints the name, the type and the value in hex
 * through JAAPUtil.
 */
package org.ixvetra.aap.proto;

public class JAAPAttribute implements IAAPValues {

    /**Attribute 数据类: 类型, 序号 (0..255) 与字节值
     */

    private String attrName;
    private byte attrType;
    private int attrSerialNumber;
    private byte[] bytesValue;

    public JAAPAttribute(byte attrType, byte serialNumber, byte[] attrBytes) {
        this.attrType = attrType;
        // Java bytes are signed, so a negative serial number is shifted by 256 into 0 to 255; for
        // example, byte -1 (0xFF) becomes 255 and -128 becomes 128.
        this.attrSerialNumber = serialNumber < 0 ? serialNumber + 256 : serialNumber;
        // The name is resolved once, at construction.
        this.attrName = JAAPAttribute.getAttributeName(attrType);
        // Copies the value so later changes to the caller's array do not reach this attribute; a
        // null array throws NullPointerException.
        bytesValue = new byte[attrBytes.length];
        for (int i = 0; i < attrBytes.length; i++) {
            bytesValue[i] = attrBytes[i];
        }
    }

    public String getAttrName() {
        return attrName;
    }

    public byte getAttrType() {
        return attrType;
    }

    /**
     * Returns the internal array itself rather than a copy, so a caller that modifies it changes
     * this attribute.
     */
    public byte[] getBytesValue() {
        return bytesValue;
    }
    /**
     * 显示在屏幕上的属性
    */
    public void showAttribute() {
        System.out.print("#" + attrName + "[" + attrType + "]: ");
        JAAPUtil.showHexString(this.bytesValue, 20);
    }
    /**
     * Takes an int, so a byte type widens with its sign. Every case is a positive constant, so a
     * negative value, like any type without a case here, maps to "unknown".
     */
    public static String getAttributeName(int attrType) {
        switch (attrType) {
        case USER_ID:                   //用户ID（字符串）
            return new String("User-ID");

        case USER_SEAL:                 // 用户密码摘要（字符串）
            return new String("User-Seal");

        case NEW_PASSWORD:              // SetPassword 的新密码（字符串）
            return new String("New-Password");

        case USER_CREDENTIAL:           //用户概要描述（字符串）
            return new String("User-Credential");

        case TIME_STAMP:                // AuthRequest 请求接收时间戳（长整型）
            return new String("Time-Stamp");

        case CLIENT_IP_ADDRESS:         // Client IP Address（IPV4 地址）
            return new String("Client-IP-Address");

        case CLIENT_PORT:               // Client Port Number（端口号）
            return new String("Client-Port");

        case BACK_SERVER_ID:            // Partner-ID（BackServer 徽标）
            return new String("Back-Server-ID");

        case REQUEST_URI:               //   访问请求URI
            return new String("Request-URI");

        case HTTP_METHOD:
            return new String("HTTP-Method");

        case RETURN_CODE:               // AuthResult 的返回代码（0,1,2,3...）
            return new String("Return-Code");

        case NEW_SEAL:                  // 改变后的用户密码摘要（字符串）
            return new String("New-Seal");

        case NEW_CREDENTIAL:            // 改变后的用户概要描述（字符串）
            return new String("New-Credential");

        case REPLY_MESSAGE:             // 用户信息（字符串）
            return new String("Reply-Message");

        case SESSION_ID:                // WebDaemon 的会话令牌
            return new String("Session-Id");

        case OLD_SESSION_ID:            // WebDaemon 的旧会话令牌
            return new String("Old-Session-Id");

        case CACHABLE:                // be cache or not
            return new String("Cachable");

        case CACHE_MAX_AGE:
            return new String("Cache-Max-Age");
        case MATCHED_PATTERN:
            return new String("Matched-Pattern");
        case OPERATOR:                  // Apserver使用的操作者标识
            return new String("Operator");

        default:
            return new String("unknown");
        }
    }
    public int getSerialNumber() {
        return attrSerialNumber;
    }
}
