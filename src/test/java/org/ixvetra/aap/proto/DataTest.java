/*
 * Checks where JAAPResource splits its URL and the line AccsControlResult prints.
 */
package org.ixvetra.aap.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.ixvetra.aap.client.AccsControlResult;
import org.junit.Test;

public class DataTest {

    @Test
    public void resourceSplitsUrlAtFirstQuestionMark() {
        JAAPResource resource = new JAAPResource("portal", "/docs/a?x=1?y=2");
        assertEquals("/docs/a", resource.getResourceId());
        // Only the first ? splits, so the second stays in the parameter; a URL without ? leaves
        // the parameter null.
        assertEquals("x=1?y=2", resource.getUrlParameter());
        resource.setUrl("/mail");
        assertEquals("/mail", resource.getResourceId());
        assertNull(resource.getUrlParameter());
    }

    @Test
    public void accessResultDisplaysItself() {
        AccsControlResult result = new AccsControlResult("alice", "GET", "/docs/", 60, true);
        result.setInitialTime(5);
        Stdout.catchIt();
        result.display();
        // display prints the initial time before the constructor's fourth value.
        assertEquals("alice GET /docs/ 5 60 true\n", Stdout.release());
    }
}
