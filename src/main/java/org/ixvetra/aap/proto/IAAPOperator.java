package org.ixvetra.aap.proto;

import java.io.ByteArrayOutputStream;

/**
 * The interface of attribute operator.
 */
public interface IAAPOperator {

    /**进行 Operate Request 操作处理
     * 根据 request 中的 Operator，对相应操作进行处理，并且响应回消息串
     * @param request
     * @param outputMsg
     * @return boolean
     */
    public boolean perform(JAAPRequest request, ByteArrayOutputStream outputMsg);

}
