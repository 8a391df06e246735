/*
 * Reads country, telephone-format and administrative-division reference data through ORM, DB and
 * BusinessDataReader and turns it into lists and maps of strings and objects for form field
 * dropdowns; it also works out which form number a bill type's layout points to.
 * getCountryAndAreaCode has the longest path: it calls load, which collects distinct ids through
 * IDSet and then reads objects limited to the fields chosen by getSubEntityType. It then merges in
 * the phone rules from getTelephoneFormatByCountryId, whose segments are expanded by splitSegment,
 * and files each country under its pinyin initial, using getFirstSpell to trim Chinese readings.
 * All methods are static and hold no mutable state apart from the shared logger, and each call
 * creates its own ORM or query objects.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 读取orm信息工具
 */
public class ORMUtil {

	/**
	 * Resource project that ResManager.loadKDString uses to find the message for a deleted layout.
	 */
	private static final String BOS_FORM_METADATA = "bos-form-metadata";
	private final static String ID_NAME = "id,name";
	private final static String ID_ASC = "id asc";
	private final static String COUNTRY = "country";
	private final static String GROUP_TITLE = "groupTitle";
	private final static String ITEMS = "items";
	private static Log logger = LogFactory.getLog(ORMUtil.class);
	private final static String BD_ADMINDIVISION = "bd_admindivision";
	/**
	 * Trace type that getFormIdByBillTypeId uses when it opens its EntityTraceSpan.
	 */
	private final static String SPAN_TYPE_NAME = "ORMUtil";// 跟踪类型
	
	
	/**
	 * 获取所有国家信息
	 * @return [{id：,name:}]列表
	 */
	public static List<Map<String, String>> getCountrys() {
		// Reads every country with no filter, in ascending id order, and turns each row into a map
		// of the string forms of id and name.
		ORM orm = ORM.create();
		List<DynamicObject> dynamicObjects = orm.query("bd_country", ID_NAME, null, ID_ASC);
		List<Map<String, String>> countrys = new ArrayList<>();
		for(DynamicObject dynamicObject : dynamicObjects) {
			Map<String, String> map = new HashMap<>();
			map.put("id", dynamicObject.get("id").toString());
			map.put("name", dynamicObject.get("name").toString());
			countrys.add(map);
		}
		return countrys;
	}
	/**
	 * 根据国家id查询电话格式校验规则
	 *
	 * @param countryIds
	 */
	private static Map<String, Map<String, Object>> getTelephoneFormatByCountryId(Set<Long> countryIds) {
		// Builds the IN list by joining ids with commas; for ids 1 and 2 this gives "1,2,", and
		// the trailing comma is cut off below.
		StringBuilder countryId = new StringBuilder();
		for (Long id : countryIds) {
			countryId.append(id).append(',');
		}
		// getCountryAndAreaCode only calls this when there is at least one enabled country, so the
		// builder always ends with a comma to remove.
		String substring = countryId.substring(0, countryId.length() - 1);
		// Rows whose fischeck is '0' are left out, so only countries whose check flag is set get a
		// rule.
		String sql = "select fcountryid, fdigit, fsegment, fischeck from t_cts_telephoneformat where fcountryid in (" + substring
				+ ") and fischeck != '0'";
		
		// Rules are keyed by fcountryid as a string; if a country has a second row, it overwrites
		// the first.
		Map<String, Map<String, Object>> rules = new HashMap<>(16);
		return DB.query(DBRoute.base, sql, null, rs -> {
			while (rs.next()) {
				HashMap<String, Object> map = new HashMap<>(64);
				// Columns are read by position: 2 is the digit count, 3 is the segment expression
				// (expanded by splitSegment) and 4 is the check flag.
				map.put("digit", rs.getString(2));
				map.put("segment", splitSegment(rs.getString(3)));
				map.put("isCheck", rs.getString(4));
				rules.put(rs.getString(1), map);
			}
			return rules;
		});
	}
	
	/**
	 * 对电话分段表达式做处理
	 * 形如：xxx1,xxx2-xxx6,xxx7-xxx8,xxx9
	 * @param segment
	 */
	private static Set<String> splitSegment(String segment) {
		// Expands the segment expression into a set of prefixes: a comma item without "-" is kept
		// as it is, and a range adds every integer between its bounds inclusive; for example
		// "130,150-152" gives {"130","150","151","152"}.
		HashSet<String> set = new HashSet<>(16);
		String[] split = segment.split(",");
		for(String s : split){
			if(s.contains("-")){
				String[] strings = s.split("-");
				String s1 = strings[0];
				String s2 = strings[1];
				// If the lower bound is greater than the upper one, the range adds nothing.
				for (int i = Integer.parseInt(s1); i <= Integer.parseInt(s2); i++) {
					set.add(Integer.toString(i));
				}
			} else {
				set.add(s);
			}
		}
		return set;
	}
	
	/**
	 * 获取AreaCode信息，用于区号选择，排除非法数据
	 * 
	 * @return [{key:{id：,name:}}]Map列表。key-List<Map<String, String>>为A-Z的分组，key - String 为首字母 首字母以A-Z顺序排序
	 */
	public static Map<String, List<Map<String,Object>>> getCountryAndAreaCode() {
		// 国家信息
		Map<String, List<Map<String,Object>>> countryAreaCode = new TreeMap<String,List<Map<String,Object>>>(new Comparator<String>() {
			@Override
			public int compare(String arg0, String arg1) {
				// Uses natural String order, so the letter keys come out from A to Z.
				return arg0.compareTo(arg1);
			}
		});
		// 获取已启用的国家列表
		DynamicObject[] countries = load("bd_country",
				"id, number, name, areacode, simplespell, description, twocountrycode",
				new QFilter[] { new QFilter("enable", "=", '1') });
		// With no enabled countries, the method returns an empty map, so
		// getTelephoneFormatByCountryId never gets an empty id set.
		if (countries == null || countries.length == 0) {
			return countryAreaCode;
		}
		// 获取国家电话校验规则
		Set<Long> longs = Arrays.stream(countries).map(e1 -> e1.getLong("id")).collect(Collectors.toSet());
		// Fetches the rules for all countries with one SQL query rather than one query per
		// country.
		Map<String, Map<String, Object>> rules = getTelephoneFormatByCountryId(longs);

		// The session language decides which name the grouping initial comes from.
		Lang lang = RequestContext.get().getLang();// 当前语言
		Map<String, Object> countryMap = null;
		for (DynamicObject country : countries) {
			String areaCode = country.getString("areacode");
			// Countries without an area code are left out of the result entirely.
			if (null == areaCode || "".equals(areaCode.trim())) {
				continue;
			}
			// 设置加载数据
			countryMap = new HashMap<>();
			countryMap.put("name", country.getString("name"));
			// The "id" entry holds the area code, not the country id, so a selected item carries
			// the dialing code.
			countryMap.put("id", areaCode);
			countryMap.put("jp", country.getString("simplespell")); // 加载简拼
			countryMap.put("qp", country.getString("description")); // 加载全拼
			countryMap.put("code2", country.getString("twocountrycode")); // 加载国家代码2
			countryMap.put("number", country.getString("number"));
			// 挂在国家的校验规则
			Map<String, Object> map = rules.get(country.getString("id"));
			if (map != null && map.size() > 0) {
				countryMap.put("digit", map.get("digit"));
				countryMap.put("segment", map.get("segment"));
				countryMap.put("isCheck", map.get("isCheck"));
			}
			// 获取首字母
			OrmLocaleValue localeValue = (OrmLocaleValue) country.get("name");
			String localName;
			// For any session language other than these four, the initial comes from the
			// Simplified Chinese name rather than the localized one.
			if (!(Lang.zh_CN.equals(lang) || Lang.zh_TW.equals(lang) || Lang.en_US.equals(lang)
					|| Lang.ES.equals(lang))) {
				localName = localeValue.getLocaleValue_zh_CN();
			} else {
				localName = localeValue.getLocaleValue();
			}

			if (!StringUtils.isEmpty(localName)) {
				try {
					// The result is handled as comma-separated readings, and only the first
					// character of the upper-cased result picks the group.
					String firstSpell = PinYinBaseUtil.converterToFirstSpell(localName);
					// 中文环境下名称以“阿”开头时，只保留以a开头的读音
					if ((Lang.zh_CN.equals(lang) || Lang.zh_TW.equals(lang)) && localName.startsWith("阿")
							&& StringUtils.isNotBlank(firstSpell)) {
						// Keeping only readings that start with 'a' puts a name beginning with "阿"
						// in group "A", whatever other readings come back.
						firstSpell = getFirstSpell(firstSpell);
					}
					// The key is the upper-cased first character; a character that is not a letter
					// gets its own key, sorted by the TreeMap.
					char firstLetter = firstSpell.toUpperCase().charAt(0);
					countryAreaCode.computeIfAbsent(String.valueOf(firstLetter), k -> new ArrayList<>())
							.add(countryMap);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					// If conversion fails, the error is logged, that country is left out and the
					// loop goes on.
					logger.error(localName + "转换拼音首字母异常", e);
				}
			}
		}
		return countryAreaCode;
	}
	
	/**
	 * Keeps only the comma-separated readings that start with a lowercase 'a', joined by commas;
	 * for example "e,a" becomes "a".
	 */
	private static String getFirstSpell(String firstSpell) {
		StringBuilder builder = new StringBuilder();
		String[] res = firstSpell.trim().split(",");
		for (int i = 0; i < res.length; i++) {
			if (res[i].charAt(0) != 'a') {
				continue;
			}
			builder.append(res[i]);
			if (i != res.length - 1) {
				builder.append(",");
			}
		}
		// 返回拼音。
		return builder.toString();
	}

	/**
	 * 根据实体、字段，查询全部实体Id，并获取其动态对象 如果某些Id无效，则忽略其数据
	 * 
	 * @param entityName        实体名
	 * @param selectProperties  字段值
	 * @param filters           查询条件
	 * @return Id无效，则忽略其数据
	 */
	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
		// The type holds only the selected properties, so BusinessDataReader fills only those.
		DynamicObjectType type = getSubEntityType(entityName, selectProperties);
		// Ids are queried first as a DataSet, and duplicates are dropped in first-seen order
		// before the full read.
		IDSet idSet = new IDSet();
		// The try-with-resources block closes the DataSet once the ids have been collected.
		try (DataSet ds = ORM.create().queryDataSet("BusinessDataServiceHelper.load", entityName, "id", filters)) {
			ds.forEach(row -> idSet.add(row.get(0)));
		}
		return BusinessDataReader.load(idSet.toArray(), type, true);

	}

	private static DynamicObjectType getSubEntityType(String entityName, String selectProperties) {
		// Each property is trimmed, so a list with spaces such as "id, number" still resolves.
		String[] properties = selectProperties.split(",");
		Set<String> select = new HashSet<>(properties.length);
		for (String prop : properties) {
			select.add(prop.trim());
		}
		DynamicObjectType type = EntityMetadataCache.getSubDataEntityType(entityName, select);
		return type;
	}
	@SuppressWarnings("unused")
	private static class IDSet{
		private final Set<Object> sameSet = new HashSet<>();
		private final List<Object> idList = new ArrayList<>();
		
		void add(Object obj) {
			if(sameSet.add(obj)) {
				idList.add(obj);
			}
		}
		Object[] toArray() {
			return idList.toArray();
		}
	}

	/**
	 * 根据国家获取行政区划level
	 * 
	 * @param countryId 国家id
	 * @return [{id：,name:}]列表
	 */
	public static List<Map<String, String>> getAdmindivisionLevelsByCountryId(String countryId) {
		ORM orm = ORM.create();
		// countryId must be numeric text, because Long.parseLong throws NumberFormatException
		// otherwise.
		QFilter filter = new QFilter(COUNTRY, "=", Long.parseLong(countryId));
		QFilter[] filters = { filter };
		List<DynamicObject> dynamicObjects = orm.query("bd_admindivisionlevel", ID_NAME, filters, ID_ASC);
		List<Map<String, String>> admindivisionLevels = new ArrayList<>();

		for (DynamicObject dynamicObject : dynamicObjects) {
			Map<String, String> map = new HashMap<>();
			map.put("id", dynamicObject.get("id").toString());
			map.put("name", dynamicObject.get("name").toString());
			admindivisionLevels.add(map);
		}

		return admindivisionLevels;
	}

	/**
	 * 区/县下拉列表对应数据数据
	 * 根据国家获取一级行政区
	 * 
	 * @param countryId 国家id
	 * @return [{groupTitle:,items:}]列表
	 */
	public static List<Map<String, Object>> getProvincesByCountryId(String countryId) {
		ORM orm = ORM.create();
		QFilter filter = new QFilter(COUNTRY, "=", Long.parseLong(countryId));
		QFilter filter1 = new QFilter("level", "=", 1);
		QFilter[] filters = { filter, filter1 };
		// Only the divisions of this country with level 1 are read, together with their short
		// spelling for grouping.
		DynamicObjectCollection dynamicObjects = orm.query(BD_ADMINDIVISION, "id,name,simplespell", filters, ID_ASC);
		// With no rows, the method returns an empty list rather than four empty groups.
		if (dynamicObjects.size() == 0) {
			return Collections.EMPTY_LIST;
		}
		List<Map<String, String>> provinces1 = new ArrayList<>();
		List<Map<String, String>> provinces2 = new ArrayList<>();
		List<Map<String, String>> provinces3 = new ArrayList<>();
		List<Map<String, String>> provinces4 = new ArrayList<>();
		for (DynamicObject dynamicObject : dynamicObjects) {
			Map<String, String> map = new HashMap<>();
			map.put("id", dynamicObject.get("id").toString());
			map.put("name", dynamicObject.get("name").toString());
			String simplespell = dynamicObject.get("simplespell").toString();
			if (!StringUtils.isEmpty(simplespell)) {
				// Uses the character code of the upper-cased first letter: 65-71 is A-G, 72-75 is
				// H-K, 76-83 is L-S and 84-90 is T-Z. For example "hb" gives 'H' (72) and lands in
				// the second group; an empty spelling or a first character outside A-Z lands in no
				// group.
				int i = simplespell.toUpperCase().charAt(0);
				if (i >= 65 && i <= 71)
					provinces1.add(map);
				if (i >= 72 && i <= 75)
					provinces2.add(map);
				if (i >= 76 && i <= 83)
					provinces3.add(map);
				if (i >= 84 && i <= 90)
					provinces4.add(map);
			}
		}

		// There are always four groups in this fixed order, even when a group has no items.
		List<Map<String, Object>> provinces = new ArrayList<>();
		Map<String, Object> map1 = new HashMap<>();
		map1.put(GROUP_TITLE, "A-G");
		map1.put(ITEMS, provinces1);
		provinces.add(map1);
		Map<String, Object> map2 = new HashMap<>();
		map2.put(GROUP_TITLE, "H-K");
		map2.put(ITEMS, provinces2);
		provinces.add(map2);
		Map<String, Object> map3 = new HashMap<>();
		map3.put(GROUP_TITLE, "L-S");
		map3.put(ITEMS, provinces3);
		provinces.add(map3);
		Map<String, Object> map4 = new HashMap<>();
		map4.put(GROUP_TITLE, "T-Z");
		map4.put(ITEMS, provinces4);
		provinces.add(map4);

		return provinces;
	}

	/**
	 * 区/县下拉列表对应数据数据
	 * 根据国家获取一级行政区
	 * 
	 * @param countryId 国家id
	 * @return[{id:,name:}]列表
	 */
	public static List<Map<String, String>> getProvincesByCountryIdForMobile(String countryId) {
		List<Map<String, String>> provinces = new ArrayList<>();
		ORM orm = ORM.create();
		QFilter filter = new QFilter(COUNTRY, "=", Long.parseLong(countryId));
		QFilter filter1 = new QFilter("level", "=", 1);
		QFilter[] filters = { filter, filter1 };
		// Runs the same query as getProvincesByCountryId without simplespell and returns a flat
		// list with no grouping.
		DynamicObjectCollection dynamicObjects = orm.query(BD_ADMINDIVISION, ID_NAME, filters, ID_ASC);
		if (dynamicObjects.size() == 0) {
			return Collections.EMPTY_LIST;
		}
		for (DynamicObject dynamicObject : dynamicObjects) {
			Map<String, String> map = new HashMap<>();
			map.put("id", dynamicObject.get("id").toString());
			map.put("name", dynamicObject.get("name").toString());
			provinces.add(map);
		}
		return provinces;
	}

	/**
	 * 区/县下拉列表对应数据数据 根据行政区划id获取下级行政区划
	 * @param parentId 上级行政区划id
	 */
	public static List<Map<String, String>> getAdminDivisionsByParentId(String parentId) {
		ORM orm = ORM.create();
		// Returns only the direct children of the given division.
		QFilter filter = new QFilter("parent", "=", Long.parseLong(parentId));
		QFilter[] filters = { filter };
		List<DynamicObject> dynamicObjects = orm.query(BD_ADMINDIVISION, ID_NAME, filters, ID_ASC);
		List<Map<String, String>> provinces = new ArrayList<>();

		for (DynamicObject dynamicObject : dynamicObjects) {
			Map<String, String> map = new HashMap<>();
			map.put("id", dynamicObject.get("id").toString());
			map.put("name", dynamicObject.get("name").toString());
			provinces.add(map);
		}

		return provinces;
	}
	/**
	 * 根据行政区id查询国别及各级行政区名称
	 * @param adminId 行政区id
	 */
	public static Map<String, Object> getAdminDivisionInfo(String adminId) {
		Map<String, Object> adminDivisionInfo = new HashMap<>();
		ORM orm = ORM.create();
		QFilter filter = new QFilter("id", "=", Long.parseLong(adminId));
		QFilter[] filters = { filter };
		List<DynamicObject> dynamicObjects = orm.query(BD_ADMINDIVISION, "id,name,fullname,country.id,country.name", filters, ID_ASC);
		if (dynamicObjects.size() > 0) {
			// Country id and name come through the country reference; if no division matches, the
			// map stays empty.
			adminDivisionInfo.put("countryId", dynamicObjects.get(0).getLong("country.id"));
			adminDivisionInfo.put("countryName", dynamicObjects.get(0).getString("country.name"));
			String fullname = dynamicObjects.get(0).getString("fullname");
			String[] fullNameArr = new String[] {};
			if (!StringUtils.isEmpty(fullname)) {
				// fullname holds the level names joined by "_", so "A_B_C" gives ["A","B","C"]; a
				// blank fullname gives an empty array.
				fullNameArr = fullname.split("_");
			}
			adminDivisionInfo.put("adminvisionAry", fullNameArr);
		}
		return adminDivisionInfo;
	}
	
	/**
	 * 通过单据类型值获取表单号
	 * 
	 * @param billTypeId 单据类型值
	 * @return String 表单号
	 */
	public static String getFormIdByBillTypeId(long billTypeId) {
		// Calls the two-argument method with isMob false and returns only formId, dropping
		// isMobFormId.
		Map<String, String> resultMap = getFormIdByBillTypeId(billTypeId, false);
		return resultMap.get("formId");
		
	}
	
	/**
	 * 通过单据类型值获取表单号
	 * @param billTypeId 单据类型值
	 * @param isMob 是否查询移动端表单号
	 * @return Map
	 */
	public static Map<String, String> getFormIdByBillTypeId(long billTypeId, boolean isMob) {
		// The span closes when the method ends, and tags are added only while span.isRealtime() is
		// true.
		try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_NAME, "getFormIdByBillTypeId")) {
			boolean isMobFormId = false;
			String formId = "";
			// 加载单据类型获取表单
			DynamicObjectType dt_billType = EntityMetadataCache.getSubDataEntityType("bos_billtype",
					Arrays.asList("id", "number", "billformid", "layoutsolution", "mob_layoutsolution"));
			// Reads the bill type from the cache, limited to the listed fields, and takes the
			// entry keyed by the same id.
			Map<Object, DynamicObject> billTypeObjs = BusinessDataReader
					.loadFromCache(new Object[] { billTypeId }, dt_billType, false);
			DynamicObject billTypeObj = billTypeObjs.get(billTypeId);
			String layoutId = billTypeObj.getString("layoutsolution");
			String mobLayoutId = billTypeObj.getString("mob_layoutsolution");
			// 查询移动端且单据类型配置了移动端布局方案时，使用移动端布局
			if (isMob && StringUtils.isNotBlank(mobLayoutId) && !"0".equals(mobLayoutId)) {
				layoutId = mobLayoutId;
				isMobFormId = true;
			}
			if (span.isRealtime()) {
				span.addLocaleTag("billTypeId", billTypeId);
				span.addLocaleTag("isMob", isMob);
				span.addTag("layoutId", layoutId);
				span.addTag("mobLayoutId", mobLayoutId);
			}
			// When there is no layout (blank or the text "null"), the form number is the id of the
			// billformid reference.
			if (StringUtils.isBlank(layoutId) || "null".equals(layoutId)) {
				formId = billTypeObj.getString("billformid_id");
			} else {
				DynamicObjectType dt_formmeta = EntityMetadataCache.getSubDataEntityType("bos_formmeta",
						Arrays.asList("id", "number", "modeltype", "parentid","basedatafield"));
				Map<Object, DynamicObject> formmetaObjs = BusinessDataReader
						.loadFromCache(new Object[] { layoutId }, dt_formmeta, false);
				// A layout id with no form metadata is treated as a deleted layout and raises
				// KDBizException.
				if (formmetaObjs == null || formmetaObjs.size() <= 0) {
					throw new KDBizException(ResManager.loadKDString("该单据类型的布局已被删除，请检查相关配置。", "ORMUtil_0",
							BOS_FORM_METADATA));
				}
				DynamicObject formmetaObj = formmetaObjs.get(layoutId);
				formId = formmetaObj.getString("number");
				String modeltype = formmetaObj.getString("modeltype");
				// 布局不是移动端单据模型时，按规则补全_mob
				if (isMob && StringUtils.isNotBlank(modeltype) && !"MobileBillFormModel".equals(modeltype)) {
					String id = formmetaObj.getString("id");
					String formEntityId = formmetaObj.getString("basedatafield_id");
					String formParentId = formmetaObj.getString("parentid_id");
					if (span.isRealtime()) {
						span.addTag("formEntityId", formEntityId);
						span.addTag("formParentId", formParentId);
						span.addTag("id", id);
						span.addTag("modeltype", modeltype);
					}
					// 布局既不是实体本身、也没有父布局时，不返回表单号
					if (id.equals(formEntityId) || !"".equals(formParentId)) {
						formId += "_mob";
					} else {
						formId = "";
					}
				}
			}
			// The result has two entries: formId, which may be empty, and isMobFormId as "true" or
			// "false".
			Map<String, String> resultMap = new HashMap<>(2);
			resultMap.put("formId", formId);
			resultMap.put("isMobFormId", String.valueOf(isMobFormId));
			if (span.isRealtime()) {
				span.addLocaleTag("resultMap", resultMap);
			}
			return resultMap;
		}
	}

}
