/*
 * Part of the backend stand-in for the app's server (used by the tests and the start): one group of
 * endpoints. Each group is a class in its own file that registers its routes on the Router, and is
 * listed once in BackendServer.GROUPS.
 */
package backend;

import com.google.gson.JsonObject;

public interface Endpoints {
    void register(Router router);

    /** Readies the group's seed data in the store once, when the stand-in starts. */
    default void prepare(JsonObject store) {
    }
}
