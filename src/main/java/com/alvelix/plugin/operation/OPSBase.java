/*
 * Holds one node's operation strategy parsed from JSON, together with a show count saved in
 * SharedPreferences. initModel fills the fields and loads the saved count; getStrategyID gives the
 * ID while the count is below MAXTIME and CONDITION holds; hit adds one and saves it. The count
 * key combines type, node and ID, so a changed ID starts counting again from zero.
 */
package com.alvelix.plugin.operation;

import com.alvelix.plugin.userData.UserData;
import com.alvelix.plugin.utility.ParseUtils;

import org.json.JSONObject;

//一个节点的运营配置：{"NODE":节点,"ID":策略ID,"CONDITION":"{playTimes > 3}","MAXTIME":"5","GLPART":组节点}
public class OPSBase {
    public enum OPSTYPE { OPS_RATE, OPS_GUIDE, OPS_VIDEO, OPS_NGS }

    public OPSTYPE OPS_TYPE;
    public int INDEX;
    public String NODE = "";
    private String ID = "";
    private String CONDITION = "";
    //组节点(同类型的另一个节点)及其序号，-1为无组
    public String GLPART = "";
    public int GLPART_INDEX = -1;
    public int maxTimes;
    public int showTimes;

    public void initModel(OPSTYPE type, int index, JSONObject model) {
        OPS_TYPE = type;
        INDEX = index;
        NODE = model.optString("NODE");
        ID = model.optString("ID");
        CONDITION = model.optString("CONDITION");
        GLPART = model.optString("GLPART");
        // A missing or non-numeric MAXTIME becomes 10000, which in effect means no limit.
        maxTimes = ParseUtils.parseInt(model.optString("MAXTIME"), 10000);
        // initModel must come before hit or getStrategyID, because the key depends on the fields
        // set above.
        showTimes = UserData.getInstance().getSharedPreferences().getInt(showTimesKey(), 0);
    }

    private String showTimesKey() {
        // For example, type OPS_RATE, node nd_a and ID 7 give S_SHOW_TIMES + "OPS_RATE_nd_a_7".
        return UserData.S_SHOW_TIMES + OPS_TYPE + "_" + NODE + "_" + ID;
    }

    //未达次数上限且条件成立时返回策略ID，否则null
    public String getStrategyID() {
        // With MAXTIME 5 and five saved shows this returns null, even when the condition holds.
        if (showTimes >= maxTimes || !UserData.getInstance().getUserConditionStatus(CONDITION))
            return null;
        return ID;
    }

    //命中一次：展示次数加一并保存
    public void hit() {
        showTimes++;
        // The count is saved with apply(), so it is written in the background; the in-memory count
        // is already updated.
        UserData.getInstance().updateUserData().putInt(showTimesKey(), showTimes).apply();
    }
}
