/*
 * Hands out one stable group per named test. The groups come from the EASProMgr online parameter
 * of that name, are drawn once, and are stored as a JSON map of test to group in UserData. Each
 * call re-reads and rewrites that whole map, and nothing is cached in memory. removeABTest lets a
 * test be drawn afresh, and initAnalytics reports every stored pair through AnalyticsMgr.
 */
package com.alvelix.plugin.abTest;

import com.alvelix.plugin.customize.easPro.EASProMgr;
import com.alvelix.plugin.server.AnalyticsMgr;
import com.alvelix.plugin.userData.UserData;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// Local A/B tests: a test's groups are the online parameter of its name, "A|B|C"; the first ask picks one
// at random and keeps it (until removed)
public class ABTest {
    // kept groups {test: group}
    private static final String S_ABTEST_GROUPS = "S_ABTEST_GROUPS";

    private static ABTest instance;

    public static ABTest getInstance() {
        if (instance == null)
            instance = new ABTest();
        return instance;
    }

    /**
     * An unparsable stored value falls back to an empty map, so a bad save forgets all groups
     * instead of throwing.
     */
    private JSONObject keptGroups() {
        try {
            return new JSONObject(UserData.getInstance().getString(S_ABTEST_GROUPS, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    //用户所在的组；在线参数还没有组时为""
    public String getABTest(String name) {
        JSONObject kept = keptGroups();
        String group = kept.optString(name, "");
        if (!group.isEmpty())
            return group;
        // The pipe is escaped as a regex class. For example, "A|B|C" gives three groups. A missing
        // parameter comes back as "", which splits into one empty entry.
        String[] groups = EASProMgr.getInstance().GetConfigValue(name).split("[|]");
        group = groups[ParseUtils.getRandom(0, groups.length - 1)].trim();
        // An empty draw, from no parameter or a blank between pipes as in "A||B", returns "" and
        // stores nothing, so the next call draws again.
        if (group.isEmpty()) {
            LogUtils.getInstance().Log_Strategy("ABTest", " no groups online for " + name);
            return "";
        }
        try {
            // The map is read, changed and written back whole, so other tests' groups are kept.
            kept.put(name, group);
            UserData.getInstance().setString(S_ABTEST_GROUPS, kept.toString());
        } catch (JSONException e) {
            return "";
        }
        return group;
    }

    public void removeABTest(String name) {
        JSONObject kept = keptGroups();
        kept.remove(name);
        UserData.getInstance().setString(S_ABTEST_GROUPS, kept.toString());
    }

    //启动时上报用户所在的各组
    public void initAnalytics() {
        JSONObject kept = keptGroups();
        // One event is posted per stored test. A failure is logged and the loop moves on to the
        // next name.
        for (Iterator<String> names = kept.keys(); names.hasNext(); ) {
            String name = names.next();
            try {
                JSONObject event = new JSONObject();
                event.put("event_id", "abTestGroup");
                event.put("ab_name", name);
                event.put("ab_group", kept.getString(name));
                AnalyticsMgr.getInstance().postEvent(event.toString());
            } catch (JSONException e) {
                LogUtils.getInstance().Log_Strategy("ABTest", " group not posted: " + name);
            }
        }
    }
}
