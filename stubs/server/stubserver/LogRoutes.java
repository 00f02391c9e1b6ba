/*
 * Stands for the logging part of the app's web server (logserver/log, magic/bindumeng,
 * magic/report): keeps event logs, push keys and reports of shares.
 */
package stubserver;

import org.json.JSONObject;

import java.util.Map;

class LogRoutes implements StubServer.Routes {

    private final StubServer server;

    private LogRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        server.add(new LogRoutes(server), "logserver/log", "magic/bindumeng", "magic/report");
    }

    @Override
    public Object handle(String path, StubServer.Request req) throws Exception {
        StubServer.User user = server.user(req);
        switch (path) {
            case "logserver/log":
                if (!req.has("type")) {
                    return StubServer.err(2, "type missing");
                }
                JSONObject log = new JSONObject();
                for (Map.Entry<String, Object> param : req.params.entrySet()) {
                    log.put(param.getKey(), param.getValue());
                }
                server.logs.add(log);
                return StubServer.ok("logged");
            case "magic/bindumeng":
                if (user == null) {
                    return StubServer.err(3, "token is invalid");
                }
                if (!req.has("umeng_key")) {
                    return StubServer.err(2, "umeng_key missing");
                }
                user.umengKey = req.str("umeng_key");
                return StubServer.ok("bound");
            case "magic/report":
                if (user == null) {
                    return StubServer.err(3, "token is invalid");
                }
                if (!server.shares.containsKey(req.str("shareid")) && !server.moments.containsKey(req.str("shareid"))) {
                    return StubServer.err(req.has("shareid") ? 1 : 2, "no such share");
                }
                server.reports.add(new JSONObject().put("shareid", req.str("shareid")).put("uid", user.uid)
                        .put("reportid", req.num("reportid", 0)).put("text", req.str("text")));
                return StubServer.ok("reported");
            default:
                return null;
        }
    }
}
