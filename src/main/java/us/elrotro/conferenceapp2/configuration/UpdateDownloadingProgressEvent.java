package us.elrotro.conferenceapp2.configuration;

/**
 * Posted while a file of the configuration downloads; progress is a percent.
 */
public class UpdateDownloadingProgressEvent {

    private int progress;

    public UpdateDownloadingProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
