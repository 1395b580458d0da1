package us.elrotro.conferenceapp2.mother;

/**
 * Posted when the user asks to download the dedicated conference list again.
 */
public class RetryDownloadEvent {
}
