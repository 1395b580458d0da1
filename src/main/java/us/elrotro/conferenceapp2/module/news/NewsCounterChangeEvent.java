/*
 * Immutable carrier of a counter value and the id of the module it belongs to; both are set once
 * in the constructor and only read afterwards.
 */
package us.elrotro.conferenceapp2.module.news;

/**
 * Posted (sticky) with the news module's new counter.
 */
public class NewsCounterChangeEvent {

    private int counter;
    private String moduleId;

    public NewsCounterChangeEvent(int counter, String moduleId) {
        this.counter = counter;
        this.moduleId = moduleId;
    }

    public int getCounter() {
        return counter;
    }

    public String getModuleId() {
        return moduleId;
    }
}
