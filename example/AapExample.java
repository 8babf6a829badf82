/*
 * Runs one session against the AAS named in a properties file. It builds a JAAPClient from that
 * file and a JAAPAsker over it, then logs the user in and goes on only on LOGIN_SUCCESS. The
 * session id read from the login response is stored in the user, and grantAccess sends it with a
 * GET check for each URL argument. The token for that session is then printed and the session
 * logged out.
 */
import org.ixvetra.aap.client.JAAPAsker;
import org.ixvetra.aap.client.JAAPClient;
import org.ixvetra.aap.proto.IAAPValues;
import org.ixvetra.aap.proto.JAAPAction;
import org.ixvetra.aap.proto.JAAPResource;
import org.ixvetra.aap.proto.JAAPUser;

/**
 * Logs a user in, asks for access to URLs, reads the user's token and logs out.
 * java -cp target/classes example/AapExample.java example/client.properties user password url...
 */
public class AapExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("usage: AapExample <client.properties> <user> <password> <url>...");
            return;
        }
        JAAPClient client = new JAAPClient(args[0]);
        JAAPAsker asker = new JAAPAsker(client);
        JAAPUser user = new JAAPUser(args[1], args[2], IAAPValues.EMPLOYEE_TYPE, "", System.currentTimeMillis(),
            null, "", "", false, "127.0.0.1", "");

        int returnCode = asker.login(user);
        System.out.println("login return code: " + returnCode);
        if (returnCode != IAAPValues.LOGIN_SUCCESS) {
            return;
        }
        String sessionId = asker.getAttributeValue(IAAPValues.SESSION_ID);
        user.setSessionId(sessionId);
        System.out.println("session id: " + sessionId);
        System.out.println("home URL: " + asker.getHomeUrl());

        // Every argument after the password is a URL; with none, the array is empty and no URL is
        // checked.
        JAAPResource[] resources = new JAAPResource[args.length - 3];
        for (int i = 0; i < resources.length; i++) {
            resources[i] = new JAAPResource(client.getAppServerName(), args[i + 3]);
        }
        boolean[] granted = asker.grantAccess(user, resources, new JAAPAction("GET"));
        // grantAccess gives null instead of an array when the server rejects the request, for
        // example over an unknown session, so nothing is printed then.
        for (int i = 0; granted != null && i < granted.length; i++) {
            System.out.println("access to " + resources[i].getUrl() + ": " + granted[i]);
        }
        System.out.println("token: " + asker.getUserToken(sessionId));
        System.out.println("logout: " + asker.logout(args[1], sessionId));
    }
}
