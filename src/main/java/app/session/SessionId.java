/*
 * Holds a random UUID string that the constructor generates once per instance.
 */
package app.session;

import java.util.UUID;

@SuppressWarnings("unused")
public class SessionId {
    private String uuid = "-1";

    public SessionId() {
        this.uuid = UUID.randomUUID().toString();
    }

    public String getUuid() {
        return uuid;
    }
}
