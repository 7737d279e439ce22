// Stand-in for the game's own server: accounts registered with a mailed verification code and bound to
// devices, cloud archives by user id and archive id, gift codes redeemed once per user, and ranking boards.
// In memory. Each request is the JSON body posted to <base>TG<Operation>; each answer {"data": {"code", ...}}
// with code 200 (done), 101 (nothing found) or 102 (wrong verification code, gift code already used).
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameService {
    /** The verification code mailed for each registration request id. */
    public final Map<String, String> mailedCodes = new ConcurrentHashMap<>();
    private final Map<String, String> pending = new HashMap<>();   // request id -> account (registration params)
    private final Map<String, String> accounts = new HashMap<>();  // account -> user id
    private final Map<String, String> devices = new HashMap<>();   // device id -> user id
    private final Map<String, JSONObject> archives = new HashMap<>();
    private final Map<String, String> giftCodes = new HashMap<>();
    private final Map<String, Set<String>> redeemed = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> boards = new HashMap<>();
    private final Random random = new Random();

    GameService(LocalServer server) {
        server.add("/game/", (path, body) ->
                new JSONObject().put("data", handle(path.substring(path.lastIndexOf('/') + 1), new JSONObject(body))).toString());
    }

    /** A gift code and what it gives (text handed back as "gift"). */
    public synchronized void putGiftCode(String code, String gift) {
        giftCodes.put(code, gift);
    }

    private synchronized JSONObject handle(String operation, JSONObject in) throws JSONException {
        JSONObject out = new JSONObject().put("code", "200");
        JSONObject notFound = new JSONObject().put("code", "101");
        JSONObject refused = new JSONObject().put("code", "102");
        String archive = in.optString("userid") + "/" + in.optInt("archiveID");
        switch (operation) {
            case "TGAccountQuery": {
                String userid = devices.get(in.getString("device_id"));
                return userid == null ? notFound : out.put("userid", userid);
            }
            case "TGAccountRegist": {
                String reqId = UUID.randomUUID().toString();
                String code = String.format("%06d", random.nextInt(1000000));
                pending.put(reqId, in.getString("params"));
                mailedCodes.put(reqId, code);
                System.out.println("GameService mail to " + in.getString("params") + ": verification code " + code);
                return out.put("reg_req_id", reqId);
            }
            case "TGAccountVerify": {
                String reqId = in.getString("reg_req_id");
                String account = pending.get(reqId);
                if (account == null) return notFound;
                if (!mailedCodes.get(reqId).equals(in.getString("verification_code"))) return refused;
                pending.remove(reqId);
                if (!accounts.containsKey(account)) accounts.put(account, "U" + (accounts.size() + 1));
                devices.put(in.getString("device_id"), accounts.get(account));
                return out.put("userid", accounts.get(account));
            }
            case "TGCloudUpload":
                archives.put(archive, new JSONObject().put("data", in.getJSONObject("data"))
                        .put("status", in.getString("status")).put("time", System.currentTimeMillis()));
                return out;
            case "TGCloudQuery": {
                JSONObject saved = archives.get(archive);
                if (saved == null) return notFound;
                return out.put("data", saved.get("data")).put("status", saved.get("status")).put("time", saved.get("time"));
            }
            case "TGCloudDelete":
                return archives.remove(archive) == null ? notFound : out;
            case "TGGameCodeQuery":
            case "TGGameCodeActivate": {
                String gift = giftCodes.get(in.getString("code"));
                if (gift == null) return notFound;
                if (operation.equals("TGGameCodeActivate")
                        && !redeemed.computeIfAbsent(in.getString("code"), k -> new HashSet<>()).add(in.getString("userid")))
                    return refused;
                return out.put("gift", gift);
            }
            case "TGRankCommit":
                boards.computeIfAbsent(in.getString("ranking_id"), k -> new HashMap<>()).put(in.getString("userid"),
                        new JSONObject().put("userid", in.getString("userid")).put("scores", in.getJSONArray("scores"))
                                .put("extends_info", in.getString("extends_info")));
                return out;
            case "TGRankFetch": {
                List<JSONObject> entries = new ArrayList<>(boards.getOrDefault(in.getString("ranking_id"), Map.of()).values());
                entries.sort((a, b) -> compare(b.optJSONArray("scores"), a.optJSONArray("scores")));
                JSONArray ranking = new JSONArray();
                for (int i = Math.max(in.getInt("start"), 0); i <= in.getInt("end") && i < entries.size(); i++)
                    ranking.put(new JSONObject(entries.get(i).toString()).put("rank", i));
                return out.put("ranking", ranking);
            }
            default:
                throw new IllegalArgumentException("unknown operation " + operation);
        }
    }

    /** Scores compared in order; a missing score is the lowest. */
    private static int compare(JSONArray a, JSONArray b) {
        for (int i = 0; i < Math.max(a.length(), b.length()); i++) {
            int c = Integer.compare(a.optInt(i, Integer.MIN_VALUE), b.optInt(i, Integer.MIN_VALUE));
            if (c != 0) return c;
        }
        return 0;
    }
}
