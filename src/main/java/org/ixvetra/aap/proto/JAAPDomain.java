/*
 * Mutable holder for one domain identifier string, set at construction and replaceable later.
 */
package org.ixvetra.aap.proto;

public class JAAPDomain {

    protected String domainId;

    public JAAPDomain(String id) {
        domainId = id;
    }

    public String getDomainId() {
        return this.domainId;
    }

    public void setDomainId(String string) {
        domainId = string;
    }
}
