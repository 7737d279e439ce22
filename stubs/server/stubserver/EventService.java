// Stand-in for the EASPro event server: keeps every event posted to it, in order, for tests and the
// example to read, and answers how many it holds.
package stubserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class EventService {
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();

    EventService(LocalServer server) {
        server.add("/easpro/v1/event", (path, body) -> {
            events.add(new JSONObject(body));
            return new JSONObject().put("count", events.size()).toString();
        });
    }
}
