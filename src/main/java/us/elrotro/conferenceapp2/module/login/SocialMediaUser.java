package us.elrotro.conferenceapp2.module.login;

/**
 * A social account to sign in with or to connect: its type (1 Facebook, 2 Twitter, 3 LinkedIn,
 * 4 Google Plus) and the token the provider gave.
 */
public class SocialMediaUser {

    private int type;
    private String token;

    public SocialMediaUser(int type, String token) {
        this.type = type;
        this.token = token;
    }

    public int getType() {
        return type;
    }

    public String getToken() {
        return token;
    }
}
