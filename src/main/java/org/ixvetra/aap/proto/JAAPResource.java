/*
 * Holds a domain id and a URL, and splits the URL at its first '?' into a resource id and a
 * parameter string.
 */
package org.ixvetra.aap.proto;

public class JAAPResource {
	protected String domainId;
	protected String url;
	protected String resourceId;
	protected String urlParameter;

	public JAAPResource (String domainId, String url) {
		this.domainId = domainId;
		this.url = url;
		// "/a/b?x=1&y=2" gives resource "/a/b" and parameter "x=1&y=2". "/a?" gives an empty
		// parameter, and a URL with no '?' gives null.
		int index = url.indexOf('?');
		if (index == -1) {
			resourceId = url;
			urlParameter = null;
		} else {
			resourceId = url.substring(0, index);
			urlParameter = url.substring (index+1);
		}
	}
	
	public String getDomainId() {
		return domainId;
	}
	public String getResourceId() {
		return resourceId;
	}
	public String getUrl() {
		return url;
	}
	public String getUrlParameter() {
		return urlParameter;
	}
	public void setDomainId(String newDomainId) {
		domainId = newDomainId;
	}
	public void setUrl(String newUrl) {
		// Repeats the constructor's split so resourceId and urlParameter always follow the current
		// url.
		url = newUrl;
		int index = url.indexOf('?');
		if (index == -1) {
			resourceId = url;
			urlParameter = null;
		} else {
			resourceId = url.substring(0, index);
			urlParameter = url.substring (index+1);
		}
	}
}
