package us.elrotro.conferenceapp2.module.networking;

/**
 * Posted (sticky) when the list of online users was refreshed.
 */
public class OnlineUsersChangeEvent {
}
