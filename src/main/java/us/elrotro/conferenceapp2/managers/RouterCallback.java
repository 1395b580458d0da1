package us.elrotro.conferenceapp2.managers;

import java.util.Map;

/**
 * Called by the Router with the params of the route that matched. Returns whether something was
 * opened.
 */
public interface RouterCallback {
    boolean run(Map<String, String> params);
}
