// Replacement for the analytics SDK's ReqEvent: a push event or page view of a session.
package net.melsafen.amaroid.dto;

public class ReqEvent {
    private String type;
    private Long sessionId;
    private Long pushId;
    private String pushAction;
    private String pushTarget;
    private String userAction;
    private String pageName;

    public void setType(String type) {
        this.type = type;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public void setPushId(Long pushId) {
        this.pushId = pushId;
    }

    public void setPushAction(String pushAction) {
        this.pushAction = pushAction;
    }

    public void setPushTarget(String pushTarget) {
        this.pushTarget = pushTarget;
    }

    public void setUserAction(String userAction) {
        this.userAction = userAction;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
