package us.elrotro.conferenceapp2.module.login;

/**
 * Posted when the user has been signed out.
 */
public class LogOutUserEvent {
}
