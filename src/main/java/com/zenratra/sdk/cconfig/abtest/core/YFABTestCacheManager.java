/*
 * Keeps A/B test experiments in two forms: a JSON string persisted under one store key, and an
 * in-memory map from parameter name to the Experiment that supplies it. Server responses enter
 * through merageExperimentAndLoadCache. It parses the new and stored strings into path-keyed maps,
 * merges them, serializes the result and passes it to loadExperimentsFromCache, which rebuilds
 * mHashMap and writes the string back to the store. Both parsers and the serializer share one
 * layout: an object whose "experiments" array holds entries with path, s, e, v, t and a "p" list
 * of variables keyed k, v, t. Parameter lookups read only mHashMap, so they find nothing until
 * loadExperimentsFromDiskCache or a load call has filled it.
 */
package com.zenratra.sdk.cconfig.abtest.core;

import android.text.TextUtils;

import com.zenratra.sdk.cconfig.abtest.entity.Experiment;
import com.zenratra.sdk.cconfig.abtest.entity.Experiment.Variable;
import com.zenratra.sdk.cconfig.abtest.store.IStoreManagerFactory;
import com.zenratra.sdk.cconfig.abtest.utils.ABLog;
import com.zenratra.sdk.cconfig.abtest.utils.JSONUtils;
import com.zenratra.sdk.cconfig.utils.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YFABTestCacheManager {
    private static final String TAG = "YFABTestCacheManager";
    /**
     * Set to null by clearCache; no other code in this class reads or writes it.
     */
    private JSONArray mFuzzyExperiments = null;
    /**
     * Keyed by variable name, not experiment path, and filled only from experiments with switch 2
     * and exist 1. Each key points to the first such experiment in array order that declares it.
     * getExperimentsFromMemoryCache replaces its contents in place.
     */
    public ConcurrentHashMap<String, Experiment> mHashMap = new ConcurrentHashMap<>();

    private YFABTestCacheManager() {
    }

    /**
     * 单例模式内部类
     */
    private static class SensorsABTestCacheManagerStaticNestedClass {
        /**
         * The JVM creates this when the holder class is first loaded, which getInstance triggers,
         * so the instance is built lazily and once without explicit locking.
         */
        private static final YFABTestCacheManager INSTANCE = new YFABTestCacheManager();
    }

    public static YFABTestCacheManager getInstance() {
        return SensorsABTestCacheManagerStaticNestedClass.INSTANCE;
    }

    /**
     * 加载 API 请求后的试验数据到缓存中
     */
    public void saveExperiments2DiskCache(String jsonString) {
        ABLog.d(TAG + "更新试验数据成功:\n" + jsonString);
        // Overwrites the previous value under the key that loadExperimentsFromDiskCache,
        // getHistorytestFromDiskCache and merageExperimentAndLoadCache read. An empty string, as
        // clearCache passes, makes those readers treat the store as empty.
        IStoreManagerFactory.getStoreManager().putString("key_experiment_with_distinct_id", jsonString);
    }

    public void loadExperimentsFromDiskCache() {
        String experiments = IStoreManagerFactory.getStoreManager().getString("key_experiment_with_distinct_id", "");
        ABLog.d(TAG + "loadExperimentsFromDiskCache" + " | experiments:\n" + JSONUtils.formatJson(experiments));
        // Rebuilds mHashMap from the stored string; an empty store clears it.
        getExperimentsFromMemoryCache(experiments);
    }

    /**
     * Returns one summary per stored experiment with path, time, version and exist copied from
     * keys path, t, v and e; switch and variables are left out. Returns null when the store is
     * empty, has no experiments value, or holds an empty array. A parse failure part-way returns
     * the summaries built so far.
     */
    public JSONArray getHistorytestFromDiskCache() {
        String experiments = IStoreManagerFactory.getStoreManager().getString("key_experiment_with_distinct_id", "");
        ABLog.d(TAG + "getHistorytestFromDiskCache" + " | experiments:\n" + JSONUtils.formatJson(experiments));

        if (TextUtils.isEmpty(experiments)) {
            return null;
        }
        JSONArray _resArray = new JSONArray();
        try {
            JSONObject _JSONObject = new JSONObject(experiments);
            // optString gives the stored array as JSON text, which is parsed a second time just
            // below.
            String _experiments = _JSONObject.optString("experiments");
            if (TextUtils.isEmpty(_experiments)) {
                return null;
            }
            JSONArray _experimentsArray = new JSONArray(_experiments);
            if (_experimentsArray.length() <= 0) {
                return null;
            }
            for (int i = 0; i < _experimentsArray.length(); i++) {
                JSONObject jsonObject = _experimentsArray.optJSONObject(i);
                JSONObject objectElement = new JSONObject();
                // Entries that are not objects are skipped without ending the loop.
                if (jsonObject != null) {
                    objectElement.put("path", jsonObject.optString("path"));
                    objectElement.put("time", jsonObject.optLong("t"));
                    objectElement.put("version", jsonObject.optLong("v"));
                    objectElement.put("exist", jsonObject.optInt("e"));

                    _resArray.put(objectElement);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ABLog.e(TAG + " getHistorytestFromDiskCache error " + e.getMessage());
        }
        return _resArray;
    }

    /**
     * 加载缓存中的 Experiment 的 Json Array 到内存中
     */
    public ConcurrentHashMap<String, Experiment> getExperimentsFromMemoryCache(String jsonString) {
        // 构建新缓存
        ConcurrentHashMap<String, Experiment> newCache = new ConcurrentHashMap<>();
        // Empty input, or input without an experiments list, empties mHashMap and returns an empty
        // map.
        if (TextUtils.isEmpty(jsonString)) {
            mHashMap.clear();
            return newCache;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String experimentsString = jsonObject.optString("experiments");

            if (TextUtils.isEmpty(experimentsString)) {
                mHashMap.clear();
                return newCache;
            }

            // parseCache catches its own errors, so a bad entry keeps the parameters found before
            // it. Only a failure to parse the outer object, caught here, leaves newCache empty,
            // and that then clears mHashMap below.
            parseCache(experimentsString, newCache);

        } catch (Exception e) {
            e.printStackTrace();
            ABLog.d(TAG + "获取缓存中的配置 parseCache is error" + e.getMessage());
        }
        ABLog.d("当前初始化本地配置缓存" + JSONUtils.toLog(newCache));

        // putAll before retainAll replaces the contents in place, so keys present in both old and
        // new stay readable throughout instead of the map passing through an empty state. Example:
        // old {a, b}, new {b, c} → after putAll {a, b, c}, after retainAll {b, c}.
        mHashMap.putAll(newCache);
        mHashMap.keySet().retainAll(newCache.keySet());

        // The returned map is newCache itself, a separate map from mHashMap.
        return newCache;
    }

    /**
     * @param experimentsString   参数字符串
     * @param updateCacheHashMap 需要解析后更新的内容
     */
    private void parseCache(String experimentsString, ConcurrentHashMap<String, Experiment> updateCacheHashMap) {
        try {
            JSONArray jsonArray = new JSONArray(experimentsString);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);

                    if (null != jsonObject) {
                        Experiment experiment = new Experiment();
                        experiment.path = jsonObject.optString("path");
                        if (TextUtils.isEmpty(experiment.path)) {
                            continue;
                        }
                        experiment.experimentSwitch = jsonObject.optInt("s");
                        experiment.experimentExist = jsonObject.optInt("e");
                        experiment.experimentVersion = jsonObject.optLong("v");
                        experiment.experimentTime = jsonObject.optLong("t");
                        JSONArray jsonCArray = jsonObject.optJSONArray("p");
                        if (null != jsonCArray && jsonCArray.length() > 0) {
                            Map<String, Variable> variableHashMap = new HashMap<>();

                            for (int j = 0; j < jsonCArray.length(); j++) {
                                JSONObject jsonCObject = jsonCArray.optJSONObject(j);
                                Variable variable = new Variable();
                                variable.type = jsonCObject.optString("t");
                                variable.name = jsonCObject.optString("k");
                                variable.value = jsonCObject.optString("v");

                                // The experiment's own variable map receives every variable
                                // whether or not the experiment is active. A repeated name within
                                // one experiment keeps the last one.
                                variableHashMap.put(variable.name, variable);

                                // The key check runs before the eligibility check, so an inactive
                                // experiment never claims a name. Example: A with s=1 and B with
                                // s=2, e=1 both declare "color" → "color" maps to B; if both were
                                // active, A would win because it comes first.
                                if (!updateCacheHashMap.containsKey(variable.name)) {
                                    // 参数尚未被其他实验占用时，取当前实验（多个实验对应同一参数时取第一个）
                                    if (experiment.experimentSwitch == 2 && experiment.experimentExist == 1) {
                                        ABLog.d("当前参数key不存在，直接添加到缓存map:" + variable.name);
                                        updateCacheHashMap.put(variable.name, experiment);
                                    } else {
                                        ABLog.d("当前实验未开启，或者未命中，不取key值" + variable.name);
                                    }
                                } else {
                                    ABLog.d("当前参数key存在，不继续添加" + variable.name);
                                }
                            }
                            experiment.variables = variableHashMap;
                        } else {
                            ABLog.d("当前对应的实验的参数列表为空");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            ABLog.e("YFABTestCacheManager parseCache error " + e.getMessage());
        }

    }

    public ConcurrentHashMap<String, Experiment> loadExperimentsFromCache(String jsonString) {
        ConcurrentHashMap<String, Experiment> experimentHashMap = getExperimentsFromMemoryCache(jsonString);
        // Memory is rebuilt first and the same string is then stored, so the stored copy matches
        // what was last loaded, including the empty string clearCache passes.
        saveExperiments2DiskCache(jsonString);
        return experimentHashMap;
    }

    /**
     * 合并本地 缓存 和 请求返回的配置
     */
    public ConcurrentHashMap<String, Experiment> merageExperimentAndLoadCache(String requestString) {
        ABLog.d(TAG + " 开始进行新老配置合并,新配置：\n" + requestString);
        // The stored string is the previous merged result, so each call folds the new response
        // into whatever earlier experiments have not expired.
        String originString = IStoreManagerFactory.getStoreManager().getString("key_experiment_with_distinct_id", "");
        ABLog.d(TAG + " 开始进行新老配置合并,旧配置：" + originString);
        ConcurrentHashMap<String, Experiment> newMap = jsonArrayToMap(requestString);
        ConcurrentHashMap<String, Experiment> oldMap = jsonArrayToMap(originString);
        // mergeExperiments changes and returns oldMap when one exists; with an empty store the
        // request's map is used as it is.
        ConcurrentHashMap<String, Experiment> currentCacheMap = mergeExperiments(newMap, oldMap);
        String jsonString = mapToJsonArray(currentCacheMap);
        return loadExperimentsFromCache(jsonString);
    }

    /**
     * 合并新老配置，返回合并后的配置
     */
    public ConcurrentHashMap<String, Experiment> mergeExperiments(ConcurrentHashMap<String, Experiment> newMap,
                                                                  ConcurrentHashMap<String, Experiment> oldMap) {

        // 当前老缓存为空，直接返回新配置
        if (oldMap == null) {
            // Without a stored map, newMap is returned unchanged, null included.
            ABLog.d("mergeExperiments 当前本地缓存为空，直接返回新配置" + JSONUtils.toLog(newMap));
            return newMap;
        }

        //移除过期的实验
        for (Entry<String, Experiment> entry : oldMap.entrySet()) {
            Experiment experiment = entry.getValue();//当前实验数据
            // Entries for which checkExperimentTime() returns true are dropped. Removing during
            // this loop is allowed because ConcurrentHashMap iterators are weakly consistent.
            if (experiment.checkExperimentTime()) {
                ABLog.d("mergeExperiments 实验过期，移除实验:" + experiment.path);
                oldMap.remove(entry.getKey());
            }
        }

        // 老配置中已有的实验：用新配置更新实验信息，只补充老配置缺少的参数；新实验直接加入
        for (Entry<String, Experiment> entry : newMap.entrySet()) {
            // Matching is by path, which is also the key jsonArrayToMap used. For a known path,
            // switch, exist, version and time come from the new entry, but stored variable values
            // win and only names the old entry lacks are added. Example: old {color=red}, new
            // {color=blue, size=L} → {color=red, size=L}.
            if (oldMap.containsKey(entry.getValue().path)) {
                Experiment experiment = oldMap.get(entry.getValue().path);
                Experiment updateExperiment = entry.getValue();
                experiment.experimentTime = updateExperiment.experimentTime;
                experiment.experimentExist = updateExperiment.experimentExist;
                experiment.experimentVersion = updateExperiment.experimentVersion;
                experiment.experimentSwitch = updateExperiment.experimentSwitch;
                if (updateExperiment.variables != null && updateExperiment.variables.size() != 0) {
                    if (experiment.variables == null) {
                        experiment.variables = new HashMap<>();
                    }
                    for (Entry<String, Variable> variableEntry : updateExperiment.variables.entrySet()) {
                        if (!experiment.variables.containsKey(variableEntry.getKey())) {
                            experiment.variables.put(variableEntry.getKey(), updateExperiment.variables.get(variableEntry.getKey()));
                        }
                    }
                }
            } else {
                // Stored experiments missing from the response stay as long as they have not
                // expired.
                oldMap.put(entry.getValue().path, entry.getValue());
            }
        }

        ABLog.d(TAG + " 合并后的配置" + JSONUtils.toLog(oldMap));
        // The result is oldMap itself, changed in place.
        return oldMap;
    }


    /**
     * Unlike parseCache, this keeps every experiment with a path whatever its switch and exist
     * values, keyed by path; a later entry with the same path replaces an earlier one. Returns
     * null for an empty string. If the experiments list is missing, optString yields an empty
     * string, the JSONArray constructor throws, and an empty map is returned.
     */
    public ConcurrentHashMap<String, Experiment> jsonArrayToMap(String jsonString) {
        if (StringUtil.isEmpty(jsonString)) {
            ABLog.d("jsonArrayToMap 当前需要转成map的json为空直接返回");
            return null;
        }

        ConcurrentHashMap<String, Experiment> newCache = new ConcurrentHashMap<>();

        try {

            JSONObject jsonObject = new JSONObject(jsonString);
            String experimentsString = jsonObject.optString("experiments");

            JSONArray jsonArray = new JSONArray(experimentsString);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);

                    if (null != obj) {
                        Experiment experiment = new Experiment();
                        experiment.path = obj.optString("path");
                        if (TextUtils.isEmpty(experiment.path)) {
                            continue;
                        }
                        experiment.experimentSwitch = obj.optInt("s");
                        experiment.experimentExist = obj.optInt("e");
                        experiment.experimentVersion = obj.optLong("v");
                        experiment.experimentTime = obj.optLong("t");
                        JSONArray jsonCArray = obj.optJSONArray("p");
                        if (null != jsonCArray && jsonCArray.length() > 0) {
                            Map<String, Variable> variableHashMap = new HashMap<>();

                            for (int j = 0; j < jsonCArray.length(); j++) {
                                JSONObject jsonCObject = jsonCArray.optJSONObject(j);
                                Variable variable = new Variable();
                                variable.type = jsonCObject.optString("t");
                                variable.name = jsonCObject.optString("k");
                                variable.value = jsonCObject.optString("v");

                                variableHashMap.put(variable.name, variable);
                            }
                            experiment.variables = variableHashMap;
                        }
                        newCache.put(experiment.path, experiment);

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ABLog.d("jsonArrayToMap" + e.getMessage());
        }
        ABLog.d(TAG + "当前数组转成map:\n" + JSONUtils.toLog(newCache));
        return newCache;
    }

    /**
     * Writes the layout both parsers read, so the output round-trips through jsonArrayToMap and
     * parseCache. Returns null for a null map.
     */
    public String mapToJsonArray(ConcurrentHashMap<String, Experiment> newCache) {
        if (null == newCache) {
            ABLog.d("当前需要转成json的map为null");
            return null;
        }
        JSONArray jsonArray = new JSONArray();

        try {
            Iterator<ConcurrentHashMap.Entry<String, Experiment>> iter = newCache.entrySet().iterator();
            while (iter.hasNext()) {
                ConcurrentHashMap.Entry<String, Experiment> entry = iter.next();
                Experiment val = entry.getValue();
                ABLog.d("当前获取到的实验" + entry.getKey());

                JSONObject obj = new JSONObject();
                // putOpt leaves out a key whose value is null, so a null path or variable field is
                // simply absent from the output.
                obj.putOpt("s", val.experimentSwitch);
                obj.putOpt("t", val.experimentTime);
                obj.putOpt("v", val.experimentVersion);
                obj.putOpt("e", val.experimentExist);
                obj.putOpt("path", val.path);

                JSONArray jsonCArray = new JSONArray();
                if (null != val.variables && val.variables.size() > 0) {
                    Iterator<ConcurrentHashMap.Entry<String, Variable>> cIter = val.variables.entrySet().iterator();

                    while (cIter.hasNext()) {
                        ConcurrentHashMap.Entry<String, Variable> cEntry = cIter.next();
                        Variable cval = cEntry.getValue();
                        ABLog.d("当前获取到的参数名" + cEntry.getKey());
                        JSONObject jsonCObject = new JSONObject();
                        jsonCObject.putOpt("k", cval.name);
                        jsonCObject.putOpt("v", cval.value);
                        jsonCObject.putOpt("t", cval.type);
                        jsonCArray.put(jsonCObject);
                    }
                }
                // "p" is written even when empty, so every entry carries a variables list.
                obj.putOpt("p", jsonCArray);
                jsonArray.put(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();

            ABLog.e("YFABTestCacheManager mapToJsonArray error " + e.getMessage());
        }
        // After an error, the entries built so far are still wrapped and returned.
        JSONObject _experimentsJsonObject = new JSONObject();
        try {
            _experimentsJsonObject.put("experiments", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ABLog.d(TAG + "当前合并后的map转成的json配置:\n" + _experimentsJsonObject.toString());
        return _experimentsJsonObject.toString();

    }

    /**
     * 清除所有本地缓存的试验数据
     */
    void clearCache() {
        // An empty string empties mHashMap and stores an empty string, so later loads start with
        // nothing.
        loadExperimentsFromCache("");
        // 清除当前已经有过的模糊匹配缓存
        mFuzzyExperiments = null;
    }

    /**
     * 从 Experiment 缓存中找出与传入的参数名相匹配的 Experiment，没有找到返回 null
     */
    private Experiment getExperimentByParamName(String experimentParamName) {
        // The null check comes first because ConcurrentHashMap throws NullPointerException for a
        // null key.
        if (experimentParamName != null && mHashMap.containsKey(experimentParamName)) {
            return mHashMap.get(experimentParamName);
        }
        return null;
    }

    /**
     * 获得参数对应实验的 path，取不到返回null
     */
    public String getExperimentValue(String experiment_param_name) {
        // Returns the path of the experiment that supplies this parameter. An empty name, an
        // unknown parameter, or checkExperimentTime() returning true gives null.
        if (TextUtils.isEmpty(experiment_param_name)) {
            ABLog.d(TAG + String.format("experiment param name：%s，试验参数名不正确，试验参数名必须为非空字符串！", experiment_param_name));
            return null;
        }
        Experiment experiment = getExperimentByParamName(experiment_param_name);
        if (experiment != null) {
            if (experiment.checkExperimentTime()) {
                ABLog.d(TAG + "getExperimentValue checkExperimentTime 实验过期 return null");
                return null;
            } else {
                return experiment.getPath();
            }
        } else {
            ABLog.d(TAG + "getExperimentValue return null 实验不存在");
            return null;
        }
    }

    /**
     * 获得当前 试验参数值，实验不存在或已过期时返回null
     */
    @SuppressWarnings("unchecked")
    public <T> T getExperimentValue(String experiment_param_name, T defaultValue) {
        // defaultValue reaches only getVariableValue. An empty name, an unknown parameter or an
        // expired experiment returns null here, not the default.
        if (TextUtils.isEmpty(experiment_param_name)) {
            ABLog.d(TAG + String.format("experiment param name：%s，试验参数名不正确，试验参数名必须为非空字符串！", experiment_param_name));
            return null;
        }
        if (defaultValue != null) {
            ABLog.d(TAG + "getExperimentVariableValue param name: " + experiment_param_name + " , type: " + defaultValue.getClass());
        }
        Experiment experiment = getExperimentByParamName(experiment_param_name);
        if (experiment != null) {
            if (experiment.checkExperimentTime()) {
                ABLog.d(TAG + "getExperimentValue checkExperimentTime 实验过期 return null");
                return null;
            } else {
                Object result = experiment.getVariableValue(experiment_param_name, defaultValue);
                if (result != null) {
                    ABLog.d(TAG + "getExperimentValue success and type: " + result.getClass() + " ,value: " + result.toString());
                }
                // The cast is unchecked, so a value whose type differs from T is only detected
                // where the caller uses it as T.
                return (T) result;
            }
        } else {
            ABLog.d(TAG + "getExperimentValue return null 实验不存在");
            return null;
        }
    }

}
