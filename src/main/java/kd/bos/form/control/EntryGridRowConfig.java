/*
 * Stores and reads a per-user page-row count for an entry grid, keyed by a profile key. store
 * serializes the instance with DcJsonSerializer and saves the JSON as a user config for the
 * current request user, under KEY_PREFIX joined to the profile key. readUserPageRows loads and
 * deserializes that config the same way and memoizes the row count in ThreadCache under the same
 * composed key. A missing or blank config reads as 0.
 */
package kd.bos.form.control;

import java.io.Serializable;
import java.util.ArrayList;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.userconfig.UserConfigQuery;
import kd.bos.userconfig.UserConfigWriter;

/**
 * EntryGrid分页配置信息
 * 
 */
public class EntryGridRowConfig implements Serializable{

	private static final long serialVersionUID = 5036875648325639541L;
	/**
	 * Prefixed to the caller's profile key, so profile key list1 is stored as
	 * entrygridrowconfig_list1; the same composed string is also the ThreadCache key in
	 * readUserPageRows.
	 */
	public final static String KEY_PREFIX = "entrygridrowconfig_";
	
	/**
	 * Rows per page; 0 is the field default and also what readUserPageRows returns when nothing is
	 * saved.
	 */
	private int pageRows;
	
	public EntryGridRowConfig() {
		
	}

	/**
	 * Marked as a simple property so the ORM type built from this class carries it into the JSON
	 * that store writes and readEntryGridRowConfig parses.
	 */
	@SimplePropertyAttribute	
	public int getPageRows() {
		return pageRows;
	}

	public void setPageRows(int pageRows) {
		this.pageRows = pageRows;
	}
	
	/**
	 * Serializes this object against its own ORM data entity type and saves it for the current
	 * request user; returns the writer's success flag, or true when the stored text already
	 * matches.
	 */
	public boolean store(String profileKey) {
		java.util.List<IDataEntityType> dts = new ArrayList<>();
		dts.add(OrmUtils.getDataEntityType(getClass()));
		DcJsonSerializer ser = new DcJsonSerializer(dts);
		return EntryGridRowConfig.saveSetting(RequestContext.get().getCurrUserId(), EntryGridRowConfig.getUserConfigKey(profileKey), ser.serializeToString(this, null));
	}

	private static String getUserConfigKey(String profileKey) {
		return KEY_PREFIX + profileKey;
	}
	
	/**
	 * 保存用户设置信息
	 * 
	 * @param userID 用户id
	 * @param key 键值
	 * @param setting 设置内容
	 * @return boolean
	 */
	private static boolean saveSetting(long userID, String key, String setting) {
		UserConfigWriter userConfigWriter = new UserConfigWriter();
		UserConfig userConfig=getUserConfigByCache(userID, key);
		// An unchanged setting, compared ignoring case, returns true without calling the writer.
		if (userConfig != null && setting.equalsIgnoreCase(userConfig.getSetting())) {
			return true;
		}
		// An existing row gets only its setting replaced; otherwise a new config carries key and
		// user id so the writer has a complete record to save.
		if (userConfig != null) {
			userConfig.setSetting(setting);
		} else {
			userConfig = new UserConfig();
			userConfig.setKey(key);
			userConfig.setUserId(userID);
			userConfig.setSetting(setting);
		}
		StringBuilder errorMessage = new StringBuilder();
		boolean isSuccess = userConfigWriter.saveUserConfig(userConfig, errorMessage);

		return isSuccess;
	}
	
	public static int readUserPageRows(String profileKey) {
		// The lambda computes the value for this key when ThreadCache has none; the cast unboxes
		// its Integer result, which is 0 when no config exists.
		return (Integer)ThreadCache.get(getUserConfigKey(profileKey), ()->{
			EntryGridRowConfig config = readEntryGridRowConfig(getUserConfigKey(profileKey));
			if(config!=null) {
				return config.getPageRows();
			}
			return 0;
		});
	}
	
	/**
	 * 获取保存在数据库中的配置
	 * 
	 * @param configKey 
	 * @return EntryGridRowConfig
	 */
	private static EntryGridRowConfig readEntryGridRowConfig(String configKey) {
		long userId = RequestContext.get().getCurrUserId();

		UserConfig userConfig = getUserConfigByCache(userId, configKey);

		// A blank setting is treated like a missing row and yields null, which readUserPageRows
		// turns into 0.
		if (userConfig != null && StringUtils.isNotBlank(userConfig.getSetting())) {
			String setting = userConfig.getSetting();
			java.util.List<IDataEntityType> dts = new ArrayList<>(1);
			dts.add(OrmUtils.getDataEntityType(EntryGridRowConfig.class));
			DcJsonSerializer ser = new DcJsonSerializer(dts);
			return (EntryGridRowConfig) ser.deserializeFromString(setting, null);
		}
		return null;
	}
	
	/**
	 * Queries the user config store by key and user id on each call; callers treat a null result
	 * as no saved config.
	 */
	private static UserConfig getUserConfigByCache(long userID, String key) {
		UserConfigQuery userConfigQuery = new UserConfigQuery();
		UserConfig userConfig = userConfigQuery.getUserConfig(key, userID);
		return userConfig;
	}
}
