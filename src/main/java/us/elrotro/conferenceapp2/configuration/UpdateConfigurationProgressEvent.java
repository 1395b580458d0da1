/*
 * Immutable progress value: itemsCounter is the 1-based number of items stored so far, and
 * allItemsCount is the total, for example 3 of 8.
 */
package us.elrotro.conferenceapp2.configuration;

/**
 * Posted for each configuration item stored.
 */
public class UpdateConfigurationProgressEvent {

    private int itemsCounter;
    private int allItemsCount;

    public UpdateConfigurationProgressEvent(int itemsCounter, int allItemsCount) {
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
