// Replacement for the analytics SDK's SonSession: the answer to a new session, with its id.
package net.melsafen.amaroid.dto;

import net.melsafen.jhub.json.SonSuccess;

public class SonSession extends SonSuccess {
    private Long id;

    public Long getId() {
        return id;
    }
}
