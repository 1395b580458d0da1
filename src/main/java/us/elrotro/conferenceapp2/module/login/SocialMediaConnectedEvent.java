/*
 * Wraps one SocialMediaUser in a mutable holder, set by the constructor and replaceable through
 * setSocialUser.
 */
package us.elrotro.conferenceapp2.module.login;

public class SocialMediaConnectedEvent {

    private SocialMediaUser socialUser;

    public SocialMediaUser getSocialUser() {
        return socialUser;
    }

    public void setSocialUser(SocialMediaUser socialUser) {
        this.socialUser = socialUser;
    }

    public SocialMediaConnectedEvent(SocialMediaUser socialUser) {
        this.socialUser = socialUser;
    }
}
