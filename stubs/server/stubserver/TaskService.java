// Stand-in for the deep-link task server: share tasks (their info, and the recipients who claimed each sender's
// share of a task) and gift-code keys (their gift info and consumed state), in memory. Each request is the JSON
// body posted to <base>TG<Operation>; each answer {"data": <text>}. An unknown task is an error (status 500);
// a gift key answers "101" when unknown and "102" when already consumed.
package stubserver;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskService {
    private final Map<String, String> tasks = new HashMap<>();          // task id -> info
    private final Map<String, Set<String>> claims = new HashMap<>();    // task id/sender id -> recipients
    private final Map<String, String> keys = new HashMap<>();           // gift key -> info
    private final Map<String, String> consumed = new HashMap<>();       // gift key -> user who consumed it

    TaskService(LocalServer server) {
        server.add("/task/", (path, body) ->
                new JSONObject().put("data", handle(path.substring(path.lastIndexOf('/') + 1), new JSONObject(body))).toString());
    }

    private synchronized String handle(String operation, JSONObject in) throws JSONException {
        String claim = in.optString("task_id") + "/" + in.optString("sender_id");
        switch (operation) {
            case "TGCreateTask": {
                String id = "T" + (tasks.size() + 1);
                tasks.put(id, in.getString("info"));
                return id;
            }
            case "TGGetTaskInfo":
                return task(in);
            case "TGUpdateTask": {
                String info = task(in);
                claims.computeIfAbsent(claim, k -> new LinkedHashSet<>()).add(in.getString("recipient_id"));
                return info;
            }
            case "TGGetTaskCPTUser":
                task(in);
                return String.join(",", claims.getOrDefault(claim, Set.of()));
            case "TGCreateCDKeyTask": {
                String key = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
                keys.put(key, in.getString("info"));
                return key;
            }
            case "TGUpdateCDKeyStatus": {
                String key = in.getString("cdKey");
                if (!keys.containsKey(key)) return "101";
                if (consumed.containsKey(key)) return "102";
                if (in.getString("isConsume").equals("true")) consumed.put(key, in.getString("userId"));
                return keys.get(key);
            }
            default:
                throw new IllegalArgumentException("unknown operation " + operation);
        }
    }

    private String task(JSONObject in) throws JSONException {
        String info = tasks.get(in.getString("task_id"));
        if (info == null) throw new IllegalArgumentException("unknown task " + in.getString("task_id"));
        return info;
    }
}
