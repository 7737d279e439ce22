// Stand-in for the remote-config and AB-test server of the cconfig SDK. Keeps, per app package, the config
// and the experiments a test or the example puts on it, answers each request for the asking app, and records
// the requests. The config answer is Base64 of {version, updateTime, data}, as the SDK's decodeData reads it.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigService {
    public final List<JSONObject> configRequests = new CopyOnWriteArrayList<>();
    public final List<JSONObject> abTestRequests = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> experiments = new ConcurrentHashMap<>();

    ConfigService(LocalServer server) {
        server.add("/param/v1/", (path, body) -> {
            JSONObject request = new JSONObject(body);
            JSONObject config = configs.get(request.getString("pkg"));
            configRequests.add(request);
            if (config == null) throw new IllegalStateException("no config for " + request.getString("pkg"));
            return Base64.getEncoder().encodeToString(config.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.add("/abtest/v1/", (path, body) -> {
            JSONObject request = new JSONObject(body);
            JSONArray list = experiments.get(request.getString("pkg"));
            abTestRequests.add(request);
            if (list == null) throw new IllegalStateException("no experiments for " + request.getString("pkg"));
            return new JSONObject().put("experiments", list).toString();
        });
    }

    /** The app's config: version, update time (epoch seconds) and key/value pairs. */
    public void putConfig(String pkg, long version, long updateTime, String... keyValues) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            data.put(new JSONObject().put("k", keyValues[i]).put("v", keyValues[i + 1]));
        }
        configs.put(pkg, new JSONObject().put("version", version).put("updateTime", updateTime).put("data", data));
    }

    /** The app's experiments, a JSON array of {path, s, e, v, t, p: [{k, v, t}]}. */
    public void putExperiments(String pkg, String experimentsJson) throws JSONException {
        experiments.put(pkg, new JSONArray(experimentsJson));
    }
}
