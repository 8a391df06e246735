/*
 * Serves scripts to the script engine by querying t_meta_pluginscript on the meta route. exists
 * reports which of several class names is stored, load returns one script's content with a version
 * string, and listModuleTypes merges three grouped queries into module-to-class lists. Those three
 * queries select rows by configured cloud modules, by configured application ids, and by the ids
 * of the applications this instance runs. Each public method bails out with -1, null or an empty
 * map when there is no request context. The only shared state is a static date format, locked
 * while in use.
 */
package kd.bos.form.plugin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlParameter;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.instance.Instance;
import kd.sdk.kingscript.config.ConfigurableItem;
import kd.sdk.kingscript.lib.ScriptInfo;
import kd.sdk.kingscript.lib.store.ScriptStore;
import kd.sdk.kingscript.log.Logs;

import org.slf4j.Logger;

/**
 * 从数据库读取金蝶 JS 代码
 */
public class KingScriptStore implements ScriptStore {

    private static final Logger logger = Logs.getLogger();
    /**
     * SimpleDateFormat keeps mutable state, so load only touches it inside synchronized
     * (dateFormat).
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Name of the JVM system property holding comma-separated cloud names;
     * getModuleTypesByBOSCloud falls back to a built-in list when it is unset.
     */
    @ConfigurableItem(desc = "Cloud Associated with the Cangqiong BOS Node")
    private static final String KINGSCRIPT_IDE_CLOUD_NAMES = "kingscript.ide.cloud.names";
    /**
     * Name of the JVM system property holding comma-separated application numbers for
     * getModuleTypesByBOSApp.
     */
    @ConfigurableItem(desc = "Split Application of the Original Cloud Associated with the Cangqiong BOS Node")
    private static final String KINGSCRIPT_IDE_APP_NAMES = "kingscript.ide.app.names";

    public KingScriptStore() {}

    @Override
    public int exists(String... paths) {
        // 未登录时直接返回
        RequestContext requestContext = RequestContext.get();
        // -1 is also the no-match result, so callers cannot tell a missing login from a path that
        // is not stored.
        if (requestContext == null || requestContext.getUserId() == null) {
            return -1;
        }
        if (paths == null || paths.length <= 0) {
            return -1;
        }
        // prepare sql
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fid,fclassname from t_meta_pluginscript where ");
        // One IN query covers every path, rather than one query per path.
        sql.appendIn("fclassname", paths);
        // query
        List<String> scriptList = DB.query(DBRoute.meta, sql, rs -> {
            List<String> list = new ArrayList<>(10);
            while (rs.next()) {
                String DBPath = rs.getString("fclassname");
                list.add(DBPath);
            }
            return list;
        });
        // foreach return index
        for (int i = 0; i < paths.length; i++) {
            String path = paths[i];
            if (scriptList.contains(path)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ScriptInfo load(String path) {
        // 未登录时直接返回
        RequestContext requestContext = RequestContext.get();
        if (requestContext == null || requestContext.getUserId() == null) {
            return null;
        }
        // Blank or null paths return null before any query runs, just as a path with no row does.
        if (StringUtils.isBlank(path)) {
            return null;
        }
        String sql = "select fid,fscriptcontext_tag,fclassname,fmodifydate, fisv"
            + " from t_meta_pluginscript where fclassname = ? ";
        SqlParameter[] params = new SqlParameter[]{
            new SqlParameter(":fclassname", Types.VARCHAR, path)
        };
        return DB.query(DBRoute.meta, sql, params, new ResultSetHandler<ScriptInfo>() {
            @Override
            public ScriptInfo handle(ResultSet rs) throws SQLException {
                // Only the first matching row is read; further rows with the same class name are
                // ignored.
                if (rs.next()) {
                    String script = rs.getString("fscriptcontext_tag");
                    String isv = rs.getString("fisv");
                    Date modifyDate = rs.getTimestamp("fmodifydate");
                    // When fmodifydate is null the version is the current time, so that script
                    // gets a new version on every load.
                    long version = System.currentTimeMillis();
                    if (modifyDate != null) {
                        try {
                            synchronized (dateFormat) {
                                // Round-tripping through the millisecond pattern leaves epoch
                                // milliseconds with any finer precision dropped; a timestamp at
                                // 10:00:00.123456 yields a version ending in 123.
                                version = dateFormat.parse(dateFormat.format(modifyDate)).getTime();
                            }
                        } catch (ParseException e) {
                            // A ParseException is rethrown unchecked, so it reaches the caller of
                            // load rather than yielding null.
                            throw new RuntimeException(e);
                        }
                    }
                    return new ScriptInfo(script, String.valueOf(version), isv);
                }
                return null;
            }
        });
    }

    @Override
    public Map<String, List<String>> listModuleTypes(String... modules) {
        // direct return for not login
        if (RequestContext.get() == null) {
            // Unlike exists and load, only the context is checked here, not the user id.
            return Collections.emptyMap();
        }
        // 查询结果, <模块类型, [ClassName&v=最后更新时间]>
        Map<String, List<String>> moduleTypesByBOSCloud = getModuleTypesByBOSCloud();
        Map<String, List<String>> moduleTypesByBOSApp = getModuleTypesByBOSApp();
        Map<String, List<String>> moduleTypesByBIZApp = getModuleTypesByBIZApp();
        // 基于一个 Map 做合并
        Map<String, Set<String>> result = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : moduleTypesByBOSCloud.entrySet()) {
            result.computeIfAbsent(entry.getKey(), s -> new HashSet<>(entry.getValue().size()))
                .addAll(entry.getValue());
        }
        for (Map.Entry<String, List<String>> entry : moduleTypesByBOSApp.entrySet()) {
            result.computeIfAbsent(entry.getKey(), s -> new HashSet<>(entry.getValue().size()))
                .addAll(entry.getValue());
        }
        for (Map.Entry<String, List<String>> entry : moduleTypesByBIZApp.entrySet()) {
            result.computeIfAbsent(entry.getKey(), s -> new HashSet<>(entry.getValue().size()))
                .addAll(entry.getValue());
        }
        // 返回已去重
        return result.entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getKey, x -> new ArrayList<>(x.getValue())));
    }

    /**
     * 基于苍穹 BOS 节点关联的原始云获取模块清单
     * 其中核心产品：dev,sys,wfs,DEV,SYS,WFS
     */
    private Map<String, List<String>> getModuleTypesByBOSCloud() {
        // 【配置】从 JVM 属性取值，若没有配置则用缺省默认值做兜底
        String bosClouds = System.getProperty(KINGSCRIPT_IDE_CLOUD_NAMES,
            "dev,sys,wfs,DEV,SYS,WFS");
        // Entries are not trimmed, so "dev, sys" yields " sys" and the module "@cosmic/ sys".
        String[] bosCloudArr = bosClouds.split(",");
        // Each cloud name gets the "@cosmic/" prefix, turning "dev" into "@cosmic/dev".
        String[] bosCloudModulesArr = Arrays.stream(bosCloudArr)
            .map(x -> "@cosmic/" + x)
            .toArray(value -> new String[bosCloudArr.length]);
        String sql = "select fid,fscriptcontext_tag,fclassname,fmodifydate,fscriptmodule"
            + " from t_meta_pluginscript"
            + " where fenginetype = ? and fscriptmodule in (%s)";
        // Slot 0 holds the engine type and slots 1..n hold one module each, matching the
        // placeholder order in the SQL.
        SqlParameter[] params = new SqlParameter[bosCloudModulesArr.length + 1];
        List<String> list = new ArrayList<>(bosCloudModulesArr.length);
        params[0] = new SqlParameter(":fenginetype", Types.VARCHAR, '1');
        for (int i = 0; i < bosCloudModulesArr.length; i++) {
            params[i + 1] = new SqlParameter(":fscriptmodule", Types.VARCHAR, bosCloudModulesArr[i]);
            list.add("?");
        }
        // The %s becomes one "?" per module; the six default clouds give "?,?,?,?,?,?".
        sql = String.format(sql, StringUtils.join(list.toArray(), ","));
        return selectScriptGroupByModule(sql, params);
    }

    /**
     * 基于苍穹 BOS 节点关联的原始云下的应用获取模块清单
     * 基础：base, cts, secm
     * 定制：customize
     * 其它：open, sbd, mpdm, gmc
     */
    private Map<String, List<String>> getModuleTypesByBOSApp() {
        // 【配置】从 JVM 属性取值，若没有配置则用缺省默认值做兜底
        String bosAppNumbers = System.getProperty(KINGSCRIPT_IDE_APP_NAMES,
            "base,cts,secm,customize,open,sbd,mpdm,gmc");
        String[] bosAppNumberArr = bosAppNumbers.split(",");
        List<String> errorAppNumbers = new ArrayList<>(16);
        List<String> bosAppIds = new ArrayList<>(bosAppNumberArr.length);
        for (String bosAppNumber : bosAppNumberArr) {
            AppInfo bosAppInfo = null;
            // Lookup failures are collected for the log line below instead of aborting, and a null
            // result is skipped silently.
            try {
                bosAppInfo = AppMetadataCache.getAppInfoByNumber(bosAppNumber);
            } catch (Exception e) {
                // NPE 和 ERROR
                errorAppNumbers.add(bosAppNumber);
            }
            if (bosAppInfo != null) {
                bosAppIds.add(bosAppInfo.getId());
            }
        }
        // The line is written at info level even when the error list is empty.
        logger.info(String.format("KingScriptStore.getModuleTypesByBOSApp error appnumber is %s",
            errorAppNumbers.toString()));
        // 查询
        String[] bosAppIdArr = bosAppIds.toArray(new String[]{});
        // Returning early avoids building an IN clause with no placeholders.
        if (bosAppIdArr.length == 0) {
            return Collections.emptyMap();
        }
        String sql = "select fid,fscriptcontext_tag,fclassname,fmodifydate,fscriptmodule"
            + " from t_meta_pluginscript"
            + " where fenginetype = ? and fbizappid in (%s)";
        SqlParameter[] params = new SqlParameter[bosAppIdArr.length + 1];
        List<String> list = new ArrayList<>(bosAppIdArr.length);
        params[0] = new SqlParameter(":fenginetype", Types.VARCHAR, '1');
        for (int i = 0; i < bosAppIdArr.length; i++) {
            params[i + 1] = new SqlParameter(":fbizappid", Types.VARCHAR, bosAppIdArr[i]);
            list.add("?");
        }
        sql = String.format(sql, StringUtils.join(list.toArray(), ","));
        return selectScriptGroupByModule(sql, params);
    }

    /**
     * 基于多个启动应用找到关联的应用获取模块清单
     */
    private Map<String, List<String>> getModuleTypesByBIZApp() {
        // 基于 Instance.getAppIds 获取启动的应用
        // 然后基于应用编码，从 AppMetadataCache 缓存中找到应用
        String[] bizAppNumbers = Instance.getAppIds();
        if (bizAppNumbers == null || bizAppNumbers.length == 0) {
            return Collections.emptyMap();
        }
        List<String> bizAppIds = new ArrayList<>(bizAppNumbers.length);
        List<String> errorAppNumbers = new ArrayList<>(16);
        for (String bosAppNumber : bizAppNumbers) {
            AppInfo bosAppInfo = null;
            try {
                // Same collect-and-skip handling as in getModuleTypesByBOSApp.
                bosAppInfo = AppMetadataCache.getAppInfoByNumber(bosAppNumber);
            } catch (Exception e) {
                // NPE 和 ERROR
                errorAppNumbers.add(bosAppNumber);
            }
            if (bosAppInfo != null) {
                bizAppIds.add(bosAppInfo.getId());
            }
        }
        logger.info(String.format("KingScriptStore.getModuleTypesByBIZApp error appnumber is %s",
            errorAppNumbers.toString()));
        // 查询
        String[] bizAppIdArr = bizAppIds.toArray(new String[]{});
        // No placeholders are built when none of the running applications resolved.
        if (bizAppIdArr.length == 0) {
            return Collections.emptyMap();
        }
        String sql = "select fid,fscriptcontext_tag,fclassname,fmodifydate,fscriptmodule"
            + " from t_meta_pluginscript"
            + " where fenginetype = ? and fbizappid in (%s)";
        SqlParameter[] params = new SqlParameter[bizAppIdArr.length + 1];
        List<String> list = new ArrayList<>(bizAppIdArr.length);
        params[0] = new SqlParameter(":fenginetype", Types.VARCHAR, '1');
        for (int i = 0; i < bizAppIdArr.length; i++) {
            params[i + 1] = new SqlParameter(":fbizappid", Types.VARCHAR, bizAppIdArr[i]);
            list.add("?");
        }
        sql = String.format(sql, StringUtils.join(list.toArray(), ","));
        return selectScriptGroupByModule(sql, params);
    }

    /**
     * 查询脚本并按模块分组，类名后附带版本号
     */
    private Map<String, List<String>> selectScriptGroupByModule(String sql, SqlParameter[] params) {
        // Rows are grouped by fscriptmodule, and each class name carries its version in the form
        // used by listModuleTypes.
        return DB.query(DBRoute.meta, sql, params, rs -> {
            Map<String, List<String>> result = new HashMap<>();
            while (rs.next()) {
                String module = rs.getString("fscriptmodule");
                String className = rs.getString("fclassname");
                // 补充版本号
                Timestamp modifyDate = rs.getTimestamp("fmodifydate");
                // A row without fmodifydate is listed by bare class name with no "&v=" suffix.
                if (modifyDate != null) {
                    long version = modifyDate.getTime();
                    // A class "a.B" modified at epoch 1000 becomes "a.B&v=1000".
                    className = String.format("%s&v=%s", className, version);
                }
                // Each new module list starts with capacity 1024; a row with a null module is
                // grouped under the null key.
                result.computeIfAbsent(module, s -> new ArrayList<>(1024)).add(className);
            }
            return result;
        });
    }
}
