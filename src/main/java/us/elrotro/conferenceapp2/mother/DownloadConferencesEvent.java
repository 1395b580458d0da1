package us.elrotro.conferenceapp2.mother;

/**
 * Posted after each conference of the dedicated list is read: itemsCounter of allItemsCount.
 */
public class DownloadConferencesEvent {

    private int itemsCounter;
    private int allItemsCount;

    public DownloadConferencesEvent(int itemsCounter, int allItemsCount) {
        this.itemsCounter = itemsCounter;
        this.allItemsCount = allItemsCount;
    }

    public int getItemsCounter() {
        return itemsCounter;
    }

    public int getAllItemsCount() {
        return allItemsCount;
    }
}
