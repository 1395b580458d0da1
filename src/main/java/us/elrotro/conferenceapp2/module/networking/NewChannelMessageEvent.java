package us.elrotro.conferenceapp2.module.networking;

/**
 * Posted (sticky) when a channel got a new message.
 */
public class NewChannelMessageEvent {

    private String channelId;

    public NewChannelMessageEvent(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
