package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;

/**
 * The built-in compare operators of filters. Each has an id, a display name, the operator text,
 * its input kind and the compare groups it belongs to. A filter field offers the operators of
 * its groups (see {@link FilterField#getCompareGroupID()}).
 *
 * Groups: 0 text, 1 number, 2 date, 3 combo, 4 base data, 5 boolean, 6 organization, 7 time,
 * 9 field-to-field.
 */
public enum CompareTypeEnum {
	EQUAL("67", "等于", "=", CompareType.INPUT_SINGLE, "0,1,2,3,4,5,7"),
	NOTEQUAL("83", "不等于", "<>", CompareType.INPUT_SINGLE, "0,1,2,3,4,5,7"),
	LIKE("59", "包含", "like", CompareType.INPUT_SINGLE, "0"),
	NOTLIKE("58", "不包含", "not like", CompareType.INPUT_SINGLE, "0"),
	STARTWITH("60", "开始于", "like", CompareType.INPUT_SINGLE, "0"),
	ENDWITH("211", "结束于", "like", CompareType.INPUT_SINGLE, "0"),
	ISNULL("37", "为空", "is null", CompareType.INPUT_NONE, "0,1,2,3,4,7"),
	ISNOTNULL("9", "不为空", "is not null", CompareType.INPUT_NONE, "0,1,2,3,4,7"),
	EQUALANY("110", "等于任意一个", "in", CompareType.INPUT_MULTI, "0"),
	NOTEQUALANY("114", "不等于任意一个", "not in", CompareType.INPUT_MULTI, "0"),
	IN("17", "属于", "in", CompareType.INPUT_MULTI, "3,4"),
	NOTIN("18", "不属于", "not in", CompareType.INPUT_MULTI, "3,4"),
	ORGIN("19", "属于组织", "in", CompareType.INPUT_MULTI, "6"),
	GREATER("10", "大于", ">", CompareType.INPUT_SINGLE, "1,2"),
	GREATEROREQUAL("13", "大于或等于", ">=", CompareType.INPUT_SINGLE, "1,2"),
	SMALLER("92", "小于", "<", CompareType.INPUT_SINGLE, "1,2"),
	SMALLEROREQUAL("63", "小于或等于", "<=", CompareType.INPUT_SINGLE, "1,2"),
	TODAY("51", "今天", "today", CompareType.INPUT_NONE, "2"),
	THISWEEK("24", "本周", "thisweek", CompareType.INPUT_NONE, "2"),
	THISMONTH("1", "本月", "thismonth", CompareType.INPUT_NONE, "2"),
	FIELDEQUAL("901", "等于字段", "=", CompareType.INPUT_FIELD, "9"),
	FIELDNOTEQUAL("902", "不等于字段", "<>", CompareType.INPUT_FIELD, "9"),
	FIELDGREATER("903", "大于字段", ">", CompareType.INPUT_FIELD, "9"),
	FIELDGREATEROREQUAL("904", "大于或等于字段", ">=", CompareType.INPUT_FIELD, "9"),
	FIELDSMALLER("905", "小于字段", "<", CompareType.INPUT_FIELD, "9"),
	FIELDSMALLEROREQUAL("906", "小于或等于字段", "<=", CompareType.INPUT_FIELD, "9");

	private static final String PROJECT = "bos-entity-core";

	private final String id;
	private final String name;
	private final String operator;
	private final int inputCtlType;
	private final Set<String> groups;

	CompareTypeEnum(String id, String name, String operator, int inputCtlType, String groups) {
		this.id = id;
		this.name = name;
		this.operator = operator;
		this.inputCtlType = inputCtlType;
		this.groups = new HashSet<>(Arrays.asList(groups.split(",")));
	}

	public String getId() {
		return id;
	}

	/** The localized display name. */
	public String getName() {
		return ResManager.loadKDString(name, "CompareTypeEnum_" + id, PROJECT);
	}

	/** The operator text. */
	public String getOperator() {
		return operator;
	}

	public int getInputCtlType() {
		return inputCtlType;
	}

	/** Whether the operator belongs to the compare group. */
	public boolean inGroup(String groupId) {
		return groupId != null && groups.contains(groupId.trim());
	}

	/** A new CompareType describing this operator. */
	public CompareType toCompareType() {
		return new CompareType(id, getName(), operator, inputCtlType, inputCtlType != CompareType.INPUT_NONE);
	}

	/**
	 * The operator with this id; null when the id is unknown.
	 */
	public static CompareTypeEnum createCompareTypeEnum(String id) {
		if (id == null) {
			return null;
		}
		String key = id.trim();
		for (CompareTypeEnum item : values()) {
			if (item.id.equals(key)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The operators of the given groups (a comma-separated list of group ids), in declaration
	 * order and each once.
	 */
	public static List<CompareType> getCompareTypesByGroups(String groupIds) {
		List<CompareType> result = new ArrayList<>();
		if (groupIds == null || groupIds.trim().isEmpty()) {
			return result;
		}
		String[] ids = groupIds.split(",");
		for (CompareTypeEnum item : values()) {
			for (String groupId : ids) {
				if (item.inGroup(groupId)) {
					result.add(item.toCompareType());
					break;
				}
			}
		}
		return result;
	}

	/** True for the field-to-field operators. */
	public boolean isFieldCompare() {
		return inputCtlType == CompareType.INPUT_FIELD;
	}
}
