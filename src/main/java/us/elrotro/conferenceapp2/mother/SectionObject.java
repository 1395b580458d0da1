package us.elrotro.conferenceapp2.mother;

/**
 * A section header row of the conference list.
 */
public class SectionObject {

    private String name;

    public SectionObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
