/*
 * Part of the backend stand-in for the app's server (used by the tests and the start): matches a
 * request to the handler registered for its method and path. API routes are served under every base
 * the app uses: the online bundle "/v1", the offline bundle "/offline/v1" (the failover base) and the
 * offline base alone "/offline" (app.data.lookup.ApiUrls.getBaseUrl in offline mode). A path pattern
 * names its variable segments in braces, e.g. "/users/{id}". Routes are tried in the order they were
 * registered; a handler that returns null leaves the request to the next matching route.
 */
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Router {

    public interface Handler {
        Reply handle(Request request);
    }

    static final String[] API_BASES = {BackendServer.BUNDLE, BackendServer.OFFLINE + BackendServer.BUNDLE,
            BackendServer.OFFLINE};

    private static final class Route {
        final String method;
        final String[] prefixes;
        final String[] segments;
        final boolean api;
        final boolean session;
        final Handler handler;

        Route(String method, String[] prefixes, String pattern, boolean api, boolean session, Handler handler) {
            this.method = method;
            this.prefixes = prefixes;
            this.segments = pattern.split("/");
            this.api = api;
            this.session = session;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /**
     * An API endpoint. A session token that the request carries must be live, else 401 (which the
     * app's ApiClient.handleError turns into a sign-out); without one the request is anonymous.
     */
    public void api(String method, String path, Handler handler) {
        routes.add(new Route(method, API_BASES, path, true, true, handler));
    }

    /** An API endpoint that signs in, where the app may still carry an old session token. */
    public void open(String method, String path, Handler handler) {
        routes.add(new Route(method, API_BASES, path, true, false, handler));
    }

    /** An endpoint at a full path outside the API bases (analytics, messaging, captcha, chat...). */
    public void at(String method, String fullPath, Handler handler) {
        routes.add(new Route(method, new String[]{""}, fullPath, false, false, handler));
    }

    Reply dispatch(Request request) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> vars = match(route, request.path());
            if (vars == null) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals("*") && !route.method.equalsIgnoreCase(request.method())) {
                continue;
            }
            request.setPathParams(vars);
            if (route.api) {
                Reply denied = request.checkAuthorization(route.session);
                if (denied != null) {
                    return denied;
                }
            }
            Reply reply = route.handler.handle(request);
            if (reply != null) {
                return reply;
            }
        }
        return pathKnown ? Reply.error(405, "Method not allowed: " + request.method() + " " + request.path())
                : Reply.error(404, "No such endpoint: " + request.path());
    }

    private static Map<String, String> match(Route route, String path) {
        for (String prefix : route.prefixes) {
            if (!path.startsWith(prefix + "/")) {
                continue;
            }
            String[] parts = path.substring(prefix.length()).split("/");
            if (parts.length != route.segments.length) {
                continue;
            }
            Map<String, String> vars = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                String seg = route.segments[i];
                if (seg.startsWith("{") && seg.endsWith("}")) {
                    ok = !parts[i].isEmpty();
                    vars.put(seg.substring(1, seg.length() - 1), URLDecoder.decode(parts[i], StandardCharsets.UTF_8));
                } else {
                    ok = seg.equals(parts[i]);
                }
            }
            if (ok) {
                return vars;
            }
        }
        return null;
    }
}
