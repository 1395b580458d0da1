package us.elrotro.conferenceapp2.module.login;

/**
 * Posted when the login screen closes: complete when the user signed in, not complete when the
 * screen was skipped or left.
 */
public class LoginStatusEvent {

    private boolean complete;
    private boolean notifyAuthorisationModule;

    public LoginStatusEvent(boolean complete, boolean notifyAuthorisationModule) {
        this.complete = complete;
        this.notifyAuthorisationModule = notifyAuthorisationModule;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isNotifyAuthorisationModule() {
        return notifyAuthorisationModule;
    }
}
