/*
 * Parses an operations configuration JSON into an ordered list of OPSBase models and answers
 * queries from it: which strategy applies at a named node, in-app purchase ids, which store
 * promotion to offer, and how many videos remain. The config comes from a remote online parameter,
 * or from the string passed to init when that parameter is blank or the build is a debug build.
 * init must run first, because every other method reads dic_opsInfo and list_opsModel directly.
 * Each model gets a running index that getStrategyInfo stamps as OPS_INDEX and updateStrategyHit
 * takes back. A model's GLPART can name a group model of the same type whose counts cap and gate
 * it.
 */
package com.alvelix.plugin.operation;

import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.customize.fineAds.FineAdsMgr;
import com.alvelix.plugin.userData.UserData;
import com.alvelix.plugin.utility.LogUtils;
import com.alvelix.plugin.utility.ParseUtils;
import com.alvelix.plugin.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Held as a lazily created singleton through getInstance, although the public constructor also
 * allows separate instances.
 */
public class OPSInfo {
    /**
     * Public keys of the four model arrays in the config; getStrategy also uses them as the keys
     * of its result.
     */
    public static final String S_OP_RATE = "OPRATE";
    public static final String S_OP_GUIDE = "OPGUIDE";
    public static final String S_OP_VIDEO = "OPVIDEO";
    public static final String S_OP_NGS = "OPNGS";

    /**
     * Parsed config; it stays null until init assigns it, and the list getters read it directly.
     */
    public JSONObject dic_opsInfo = null;

    /**
     * Keys of lists that are read from dic_opsInfo on each query rather than turned into models at
     * init.
     */
    private final String S_IAP_LIST = "IAPLIST";
    private final String S_ADJUST_LIST = "ADJUSTLIST";
    private final String S_STORE_LIST = "STORELIST";
    public final String S_GUIDE_LIST = "GUIDELIST";
    private final String S_VIDEO_LIST = "VIDEOLIST";
    private final String S_RATE_LIST = "RATELIST";

    /**
     * Models in insertion order; a model is added and i_index is incremented together, so each
     * model's INDEX equals its position in this list.
     */
    private List<OPSBase> list_opsModel = null;

    private static OPSInfo instance = null;
    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static OPSInfo getInstance() {
        if(OPSInfo.instance == null)
            OPSInfo.instance = new OPSInfo();

        return OPSInfo.instance;
    }
    public OPSInfo(){}

    /**
     * Builds a fresh model list from the chosen config; any exception ends parsing silently,
     * leaving whatever models were added so far and no GLPART links.
     */
    public void init(String s_rectify_ops){
        // A new list on each call, so a second init discards the models and any hit counts they
        // held.
        list_opsModel = new ArrayList<>();

        JSONObject dic_tmpOPSModel;
        String s_config;
        try {
            s_config = FineAdsMgr.getInstance().getOnlineParam("_Config_TGO");
            if (ParseUtils.isBlankString(s_config)) {
                dic_opsInfo = new JSONObject(s_rectify_ops);
            } else {
                dic_opsInfo = new JSONObject(s_config);
            }
            // Debug builds ignore the remote value and always use the supplied string, even if it
            // was already parsed above.
            if(Utility.isDebug(PluginMgr.getInstance()))
                dic_opsInfo = new JSONObject(s_rectify_ops);

            // Shared across all four loops in the order rate, guide, video, NGS; with two rate
            // models and one guide model, the rate models get 0 and 1 and the guide model gets 2.
            int i_index = 0;

            OPSBase ops;

            JSONArray arr_rate = dic_opsInfo.has(S_OP_RATE) ? dic_opsInfo.getJSONArray(S_OP_RATE) : new JSONArray();
            for (int i = 0; i < arr_rate.length(); i++) {
                dic_tmpOPSModel = arr_rate.getJSONObject(i);
                // Entries without a NODE key are skipped and do not use up an index.
                if(dic_tmpOPSModel != null && dic_tmpOPSModel.has("NODE")){
                    ops = new OPSBase();
                    ops.initModel(OPSBase.OPSTYPE.OPS_RATE, i_index, dic_tmpOPSModel);
                    list_opsModel.add(ops);

                    i_index ++;
                }
            }

            JSONArray arr_guide = dic_opsInfo.has(S_OP_GUIDE) ? dic_opsInfo.getJSONArray(S_OP_GUIDE) : new JSONArray();
            for (int i = 0; i < arr_guide.length(); i++) {
                dic_tmpOPSModel = arr_guide.getJSONObject(i);

                if(dic_tmpOPSModel != null && dic_tmpOPSModel.has("NODE")){
                    ops = new OPSBase();
                    ops.initModel(OPSBase.OPSTYPE.OPS_GUIDE, i_index, dic_tmpOPSModel);
                    list_opsModel.add(ops);

                    i_index ++;
                }
            }

            JSONArray arr_video = dic_opsInfo.has(S_OP_VIDEO) ? dic_opsInfo.getJSONArray(S_OP_VIDEO) : new JSONArray();
            for (int i = 0; i < arr_video.length(); i++) {
                dic_tmpOPSModel = arr_video.getJSONObject(i);
                if(dic_tmpOPSModel != null && dic_tmpOPSModel.has("NODE")){
                    ops = new OPSBase();
                    ops.initModel(OPSBase.OPSTYPE.OPS_VIDEO, i_index, dic_tmpOPSModel);
                    list_opsModel.add(ops);

                    i_index ++;
                }
            }

            JSONArray arr_ngs = dic_opsInfo.has(S_OP_NGS) ? dic_opsInfo.getJSONArray(S_OP_NGS) : new JSONArray();
            for (int i = 0; i < arr_ngs.length(); i++) {
                dic_tmpOPSModel = arr_ngs.getJSONObject(i);
                if(dic_tmpOPSModel != null && dic_tmpOPSModel.has("NODE")){
                    ops = new OPSBase();
                    ops.initModel(OPSBase.OPSTYPE.OPS_NGS, i_index, dic_tmpOPSModel);
                    list_opsModel.add(ops);

                    i_index ++;
                }
            }

            // link each model to the index of the model named by its GLPART node
            for(OPSBase pModel1 : list_opsModel){
                if(!ParseUtils.isBlankString(pModel1.GLPART)){
                    for(OPSBase pModel2 : list_opsModel){
                        // The match must be the same type and compares names case-insensitively;
                        // if several models share that node name, the last one in list order wins,
                        // and a model whose GLPART names its own node links to itself.
                        if(pModel1.OPS_TYPE == pModel2.OPS_TYPE && pModel1.GLPART.equalsIgnoreCase(pModel2.NODE)){
                            pModel1.GLPART_INDEX = pModel2.INDEX;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Groups the ANDROID ids from IAPLIST into inApp, inAppUnConsume and subscription arrays by
     * TYPE; entries lacking either key, or with another type, are ignored.
     */
    public JSONObject getIAPList(){
        JSONArray arr_list;
        JSONObject outPut = new JSONObject();
        try {
            arr_list = dic_opsInfo.getJSONArray(S_IAP_LIST);
            JSONArray arr_inApp = new JSONArray();
            JSONArray arr_inAppUnConsume = new JSONArray();
            JSONArray arr_subscription = new JSONArray();
            JSONObject jsonObj;
            for (int i = 0; i < arr_list.length(); i++) {
                jsonObj = arr_list.getJSONObject(i);
                if(jsonObj != null && jsonObj.has("ANDROID") && jsonObj.has("TYPE")) {
                    String IAPType = jsonObj.getString("TYPE");

                    // Types compare case-insensitively, so "INAPP" also lands in the inApp bucket;
                    // each entry goes into at most one bucket.
                    if("inApp".equalsIgnoreCase(IAPType))
                        arr_inApp.put(jsonObj.getString("ANDROID"));
                    if("inAppUnConsume".equalsIgnoreCase(IAPType))
                        arr_inAppUnConsume.put(jsonObj.getString("ANDROID"));
                    if("subscription".equalsIgnoreCase(IAPType))
                        arr_subscription.put(jsonObj.getString("ANDROID"));
                }
            }

            outPut.put("inApp",arr_inApp);
            outPut.put("inAppUnConsume",arr_inAppUnConsume);
            outPut.put("subscription",arr_subscription);

        } catch (JSONException e) {
        }

        // On a JSON error, the object returned holds only the keys put before the failure, which
        // may be none.
        return outPut;
    }

    /**
     * Returns the config array itself, or an empty array when the key is missing.
     */
    public JSONArray getAdjustList() {
        JSONArray arr_out = new JSONArray();
        try {
            arr_out = dic_opsInfo.getJSONArray(S_ADJUST_LIST);
        } catch (JSONException e) {
        }

        return arr_out;
    }

    /**
     * Scans every model whose NODE equals s_point case-insensitively. For each type, the result
     * keeps the strategy of the first matching model, in list order, that yields a non-null one; a
     * null result leaves the key free for a later match of the same type.
     */
    public JSONObject getStrategy(String s_point) {
        JSONObject out = new JSONObject();
        if(ParseUtils.isBlankString(s_point))
            return out;

        JSONObject dic_strategy;
        try {
            for(OPSBase ops : list_opsModel) {
                if (ops.NODE.equalsIgnoreCase(s_point)) {

                    switch (ops.OPS_TYPE) {
                        case OPS_RATE:
                            if(!out.has(S_OP_RATE)){
                                dic_strategy = getStrategyInfo(ops);
                                if(dic_strategy != null)
                                    out.put(S_OP_RATE, dic_strategy);
                            }
                            break;
                        case OPS_VIDEO:
                            // A video strategy is offered only when the ads manager reports a
                            // rewarded video for this point; otherwise only a log line is written.
                            boolean bHasVideo = FineAdsMgr.getInstance().hasVideo(s_point);
                            if(!bHasVideo){
                                LogUtils.getInstance().Log_VIDEO("获取节点策略 - 没激励视频填充（叫张三申请权限或使用测试ID）");
                            }

                            if(!out.has(S_OP_VIDEO) && bHasVideo){
                                dic_strategy = getStrategyInfo(ops);
                                if(dic_strategy != null)
                                    out.put(S_OP_VIDEO, dic_strategy);
                            }
                            break;
                        case OPS_GUIDE:
                            if(!out.has(S_OP_GUIDE)){
                                dic_strategy = getStrategyInfo(ops);
                                if(dic_strategy != null)
                                    out.put(S_OP_GUIDE, dic_strategy);
                            }
                            break;
                        case OPS_NGS:
                            boolean bHasInterstitial = FineAdsMgr.getInstance().hasInterstitial(s_point);
                            boolean bCanShowAds = UserData.getInstance().getCanShowAds();

                            // splash and resume nodes don't depend on the interstitial fill
                            boolean bHasFill = true;
                            // Only these two exact, case-sensitive node names skip the
                            // interstitial check; every other point needs a loaded interstitial.
                            if(!s_point.equals("nd_splash") && !s_point.equals("nd_resume"))
                                bHasFill = bHasInterstitial;

                            if(!bHasFill){
                                LogUtils.getInstance().Log_NGS("获取节点策略 - 没插屏填充（叫张三申请权限或使用测试ID）");
                            }

                            if(!bCanShowAds){
                                LogUtils.getInstance().Log_NGS("获取节点策略 - 订阅去广告");
                            }

                            // An NGS strategy needs a free slot, a fill and permission to show
                            // ads; a user without permission gets none at any node.
                            if(!out.has(S_OP_NGS) && bHasFill && bCanShowAds){
                                dic_strategy = getStrategyInfo(ops);
                                if(dic_strategy != null)
                                    out.put(S_OP_NGS, dic_strategy);
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
        }

        return out;
    }

    /**
     * Returns the stored current promotion if one exists. Otherwise, when promotion is allowed
     * now, it picks one from STORELIST: icebreak entries for users who have spent nothing, or else
     * one of up to three promotion entries that are kept cheapest first.
     */
    public JSONObject getAutoPromotion() {
        JSONObject dic_currentPromotion = UserData.getInstance().getCurrentPromotion();
        if( dic_currentPromotion == null && UserData.getInstance().getCanPromotionNow()) {
            // The user's total in-app spend; zero selects the icebreak path, and the promotion
            // comparison subtracts it from each price.
            double d_userTotalPrice = UserData.getInstance().getUserDataNumber("USER_F_AMOUNT_IAP");

            try {

                JSONArray arr_list = dic_opsInfo.getJSONArray(S_STORE_LIST);

                List<JSONObject> arrIcebreakShow = new ArrayList<>();
                List<JSONObject> arrPromotionShow = new ArrayList<>();

                JSONObject dic;
                for (int i = 0; i < arr_list.length(); i++) {
                    dic = arr_list.getJSONObject(i);
                    // A missing TYPE, ID or MAXTIME key throws and abandons the scan, so the
                    // method returns null.
                    String s_type = dic.getString("TYPE");
                    if (!ParseUtils.isBlankString(s_type)) {
                        if (s_type.equals("icebreak")) {
                            int maxTime = ParseUtils.parseInt(dic.getString("MAXTIME"), 10000);
                            int showTimes = UserData.getInstance().getPromotionShowTimes(dic.getString("ID"));
                            // An icebreak entry stays eligible until its recorded show count
                            // reaches MAXTIME; when that value cannot be parsed, the default
                            // passed is 10000.
                            if (showTimes < maxTime) {
                                arrIcebreakShow.add(dic);
                            }
                        } else if (s_type.equals("promotion")) {
                            if (arrPromotionShow.size() < 3) {
                                arrPromotionShow.add(dic);
                            } else {
                                //判断优先级需要显示
                                double hisPrice = ParseUtils.parseFloat(dic.getString("PRICE"), 0) - d_userTotalPrice;
                                boolean needAdd = false;

                                for (JSONObject promotion : arrPromotionShow) {
                                    double needPrice = ParseUtils.parseFloat(promotion.getString("PRICE"), 0) - d_userTotalPrice;

                                    if (hisPrice < needPrice) {
                                        // Removing from the list being iterated is followed at
                                        // once by break, so iteration never continues over the
                                        // changed list.
                                        arrPromotionShow.remove(promotion);
                                        needAdd = true;
                                        break;
                                    }
                                }
                                if (needAdd) {
                                    arrPromotionShow.add(dic);
                                }
                            }
                        }
                    }
                }

                // Picks at random with bounds 0 and size minus 1; icebreak wins only when the
                // spend is exactly zero and at least one icebreak entry is eligible.
                if (d_userTotalPrice == 0 && arrIcebreakShow.size() > 0) {
                    dic_currentPromotion = arrIcebreakShow.get(ParseUtils.getRandom(0, arrIcebreakShow.size() - 1));
                } else if (arrPromotionShow.size() > 0) {
                    dic_currentPromotion = arrPromotionShow.get(ParseUtils.getRandom(0, arrPromotionShow.size() - 1));
                }

                if (dic_currentPromotion != null && dic_currentPromotion.length() > 0) {
                    String styleStr = dic_currentPromotion.getString("STYLE");
                    if (!ParseUtils.isBlankString(styleStr)) {
                        // A STYLE such as "a/b/c" is reduced to one randomly chosen part. The
                        // entry comes straight from the config array, so the rewrite also changes
                        // STYLE inside dic_opsInfo.
                        String[] stylelist = styleStr.split("/");
                        if (stylelist.length > 0) {
                            dic_currentPromotion.put("STYLE", stylelist[ParseUtils.getRandom(0, stylelist.length - 1)]);
                        } else {
                            dic_currentPromotion.put("STYLE", styleStr);
                        }
                    }

                    // Only entries with a TIME key are saved as the current promotion; others are
                    // returned but not saved, so the next call chooses again.
                    if (dic_currentPromotion.has("TIME")) {
                        Utility.getNowTimeTimestamp();
                        int deltaTime = ParseUtils.parseInt(dic_currentPromotion.getString("TIME"), 3600);
                        UserData.getInstance().setCurrentPromotion(dic_currentPromotion);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return dic_currentPromotion;
    }

    /**
     * Uses the first model whose NODE matches case-insensitively: remaining is maxTimes minus
     * showTimes, capped by the group's remaining. For example, 5 max and 2 shown give 3, and a
     * group with 10 max and 9 shown lowers that to 1. It returns 0 when no node matches.
     */
    public int getVideoRestCount(String s_point) {
        for(OPSBase ops : list_opsModel){
            if (ops.NODE.equalsIgnoreCase(s_point)) {
                int n_restCount = ops.maxTimes - ops.showTimes;

                // The size check keeps a GLPART_INDEX from an earlier list from reading past the
                // end.
                if (ops.GLPART_INDEX != -1 && list_opsModel.size() > ops.GLPART_INDEX) {
                    OPSBase groupModel = list_opsModel.get(ops.GLPART_INDEX);
                    int n_groupRestTimes = groupModel.maxTimes - groupModel.showTimes;
                    if (n_groupRestTimes < n_restCount)
                        n_restCount = n_groupRestTimes;
                }

                return n_restCount;
            }
        }

        return 0;
    }

    /**
     * Takes the OPS_INDEX that getStrategyInfo put in a strategy, and records a hit on that model
     * and on its group model; an out-of-range index is ignored.
     */
    public void updateStrategyHit(int n_index) {
        if(n_index >= 0 && n_index < list_opsModel.size()) {
            OPSBase model = list_opsModel.get(n_index);
            model.hit();

            if(model.GLPART_INDEX != -1 && list_opsModel.size() > model.GLPART_INDEX){
                OPSBase groupModel = list_opsModel.get(model.GLPART_INDEX);
                groupModel.hit();
            }
        }
    }

    /**
     * Finds the first IAPLIST entry whose TYPE and PRICE equal the arguments exactly,
     * case-sensitively. An inApp entry returns its ANDROID id at once; other types also need
     * s_name to contain the entry's ITEM. It returns "" when nothing matches.
     */
    public String getIAPID(String IAPType,String s_price,String s_name){
        try {
            JSONArray arr_list = dic_opsInfo.getJSONArray(S_IAP_LIST);
            if(arr_list != null && arr_list.length() > 0 ){
                JSONObject dic_data;
                for(int i=0; i<arr_list.length(); i++){
                    dic_data = arr_list.getJSONObject(i);
                    String type = dic_data.getString("TYPE");
                    String price = dic_data.getString("PRICE");
                    String name = null;
                    try{
                        // ITEM is optional; without it name stays null, so a non-inApp entry
                        // cannot match.
                        name = dic_data.getString("ITEM");
                    }catch(Exception e){

                    }
                    // Within the outer try, a missing TYPE or PRICE in any entry throws and ends
                    // the whole search with "".
                    if(!ParseUtils.isBlankString(type) && !ParseUtils.isBlankString(price)){
                        if(IAPType.equals(type) &&
                                s_price.equals(price) &&
                                IAPType.equals(type) &&
                                s_price.equals(price))
                        {
                            if(IAPType.equals("inApp")) {
                                return dic_data.getString("ANDROID");
                            }else {
                                if(!ParseUtils.isBlankString(s_name) && name != null && s_name.contains(name)) {
                                    return dic_data.getString("ANDROID");
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
        return "";

    }

    /**
     * Reverse lookup from an ANDROID id to its ITEM, exact and case-sensitive; it returns "" when
     * the id is blank or not found, or on any JSON error.
     */
    public String getIAPItem(String ANDROID) {
        try {
            JSONArray arr_list = dic_opsInfo.getJSONArray(S_IAP_LIST);
            if(arr_list != null && arr_list.length() > 0 && !ParseUtils.isBlankString(ANDROID)){
                JSONObject dic_data;
                for(int i=0; i<arr_list.length(); i++){
                    dic_data = arr_list.getJSONObject(i);
                    String android = dic_data.getString("ANDROID");
                    if(!ParseUtils.isBlankString(android) && android.equals(ANDROID)){
                        return dic_data.getString("ITEM");
                    }
                }
            }

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Builds the strategy for one model. It is refused when the model's group has no strategy ID.
     * The model's own strategy ID then selects an entry from the list for its type, and the result
     * is stamped with the model's index.
     */
    private JSONObject getStrategyInfo(OPSBase base){
        boolean canGO = true;
        if(base.GLPART_INDEX != -1 && list_opsModel.get(base.GLPART_INDEX).getStrategyID() == null)
            canGO = false;

        if(!canGO)
            LogUtils.getInstance().Log_Strategy("" , " 不符合条件：glPart ");

        JSONObject dic_strategy = null;
        if(canGO) {
            String s_index = base.getStrategyID();
            if (s_index != null) {
                switch (base.OPS_TYPE) {
                    case OPS_RATE:
                        try {
                            JSONArray arr_strategy = dic_opsInfo.getJSONArray(S_RATE_LIST);
                            if (arr_strategy != null && arr_strategy.length() > 0) {
                                JSONObject dic_data;
                                for (int i = 0; i < arr_strategy.length(); i++) {
                                    dic_data = arr_strategy.getJSONObject(i);
                                    if (s_index.equals(dic_data.getString("ID"))) {
                                        // A copy made by re-parsing, so adding OPS_INDEX later
                                        // does not alter the config entry.
                                        dic_strategy = new JSONObject(dic_data.toString());
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case OPS_GUIDE:
                        try {
                            JSONArray arr_guide = dic_opsInfo.getJSONArray(S_GUIDE_LIST);
                            if (arr_guide != null && arr_guide.length() > 0) {
                                for (int i = 0; i < arr_guide.length(); i++) {

                                    try {
                                        JSONObject guideNode = arr_guide.getJSONObject(i);

                                        // There is no break here, so when several guide entries
                                        // share the ID, the last one wins; rate IDs match
                                        // case-sensitively and video IDs case-insensitively, each
                                        // keeping the first match.
                                        if (guideNode.getString("ID").equals(s_index)) {
                                            dic_strategy = new JSONObject(guideNode.toString());
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(dic_strategy != null ){
                            // When the user record for this ID has a non-blank ACTIVE_TIME, it is
                            // copied into the guide copy as TIME_END.
                            JSONObject lastGuideStatus = UserData.getInstance().getPromotionStatusByID(s_index);
                            if(lastGuideStatus != null){
                                try {
                                    if(!ParseUtils.isBlankString(lastGuideStatus.getString("ACTIVE_TIME"))){
                                        dic_strategy.put("TIME_END",lastGuideStatus.getString("ACTIVE_TIME"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        break;
                    case OPS_VIDEO:
                        try {
                            JSONArray arr_strategy = dic_opsInfo.getJSONArray(S_VIDEO_LIST);
                            if (arr_strategy != null && arr_strategy.length() > 0) {
                                JSONObject dic_data;
                                for (int i = 0; i < arr_strategy.length(); i++) {
                                    dic_data = arr_strategy.getJSONObject(i);
                                    if (s_index.equalsIgnoreCase(dic_data.getString("ID"))) {
                                        dic_strategy = new JSONObject(dic_data.toString());
                                        break;
                                    }
                                }
                            }


                        } catch (Exception e) {
                        }
                        break;
                    case OPS_NGS:
                        // NGS reads no list: any model with a non-null strategy ID gets a fixed
                        // strategy whose ID is NORMAL.
                        dic_strategy = new JSONObject();
                        try {
                            dic_strategy.put("ID", "NORMAL");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }

        if(dic_strategy != null){
            try {
                // OPS_INDEX is the model's list position, the value the caller passes back to
                // updateStrategyHit.
                dic_strategy.put("OPS_INDEX", base.INDEX);
            } catch (Exception e) {
            }
        }

        return dic_strategy;
    }

}
