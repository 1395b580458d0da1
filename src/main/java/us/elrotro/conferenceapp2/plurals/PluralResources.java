package us.elrotro.conferenceapp2.plurals;

import android.content.res.Resources;

import java.lang.reflect.Method;

/**
 * Quantity strings of the resources, read through Resources.getQuantityText found by reflection.
 */
public class PluralResources {

    private final Resources resources;
    private final Method getQuantityText;

    public PluralResources(Resources resources) throws SecurityException, NoSuchMethodException {
        this.resources = resources;
        getQuantityText = Resources.class.getMethod("getQuantityText", int.class, int.class);
    }
}
