/*
 * Holds one record of an access decision: a user id, a method string, the matched pattern, a max
 * age, an allowed flag and a creation time in milliseconds. Each field has a setter, so callers
 * can change the verdict or reset the time in place. display prints every field on one line.
 */
package org.ixvetra.aap.client;

public class AccsControlResult {
    private String strUserId;
    private String strMethod;
    private String strMatchedPattern;
    private long   lInitialTime;
    private long   lMaxAge;
    private boolean bAllowable;

    public AccsControlResult(String userid, String method, String matched_pattern, long maxage, boolean allowable) {
        strUserId = userid;
        strMethod = method;
        strMatchedPattern = matched_pattern;
        lMaxAge = maxage;
        bAllowable = allowable;
        // The creation time is taken from the system clock here, not passed in. setInitialTime is
        // the only way to replace it.
        lInitialTime = System.currentTimeMillis();
    }


    // special methods: getter/setter
    public String getUserId() {
    	return strUserId;
    }
    public void setUserId(String userid) {
    	strUserId = userid;
    }

    public String getMatchedPattern() {
    	return strMatchedPattern;
    }
    public void setMatchedPattern(String str) {
    	strMatchedPattern = str;
    }
    public String getMethod() {
    	return strMethod;
    }
    public void setMethod(String s) {
    	strMethod = s;
    }
    public long getInitialTime() {
    	return lInitialTime;
    }
    public long getMaxAge() {
    	return lMaxAge;
    }
    public void setInitialTime(long l) {
    	lInitialTime = l;
    }
    public void setMaxAge(long l) {
    	lMaxAge = l;
    }

    // public methods:
    public void display() {
    	// Prints the six fields in declaration order, separated by single spaces, to standard
    	// output.
    	System.out.println(strUserId + " " + strMethod + " " + strMatchedPattern + " " + lInitialTime + " " + lMaxAge + " " + bAllowable);
    }

    public boolean isAllowable() {
    	return bAllowable;
    }
    public void setAllowable(boolean b) {
    	bAllowable = b;
    }
}
