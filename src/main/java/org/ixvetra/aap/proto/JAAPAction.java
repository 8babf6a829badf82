/*
 * Mutable holder for a single method string, set at construction and replaceable later.
 */
package org.ixvetra.aap.proto;

public class JAAPAction {

    protected String method;

    public JAAPAction(String m) {
        method = m;
    }

    public String getMethod() {
        return this.method;
    }

    public void setMethod(String string) {
        method = string;
    }
}
