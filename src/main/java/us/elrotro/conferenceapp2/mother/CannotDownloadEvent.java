package us.elrotro.conferenceapp2.mother;

/**
 * Posted when the dedicated conference list could not be downloaded.
 */
public class CannotDownloadEvent {
}
