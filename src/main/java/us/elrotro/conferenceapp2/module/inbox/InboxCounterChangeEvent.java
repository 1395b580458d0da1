/*
 * Carries an inbox counter and its module id. Both are set once in the constructor and only read
 * after that.
 */
package us.elrotro.conferenceapp2.module.inbox;

/**
 * Posted (sticky) with the inbox module's new counter.
 */
public class InboxCounterChangeEvent {

    private int counter;
    private String moduleId;

    public InboxCounterChangeEvent(int counter, String moduleId) {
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
