package us.elrotro.conferenceapp2.module;

/**
 * One counter of the app as the server sends it: the module type, its count and the module id.
 */
public class CounterObject {

    private String type;
    private int counter;
    private String moduleId;

    public CounterObject(String type, int counter, String moduleId) {
        this.type = type;
        this.counter = counter;
        this.moduleId = moduleId;
    }

    public String getType() {
        return type;
    }

    public int getCounter() {
        return counter;
    }

    public String getModuleId() {
        return moduleId;
    }
}
