package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterScheme;

/**
 * The model behind a list's filter panel: the filterable fields of a form's entity and the
 * user's saved filter schemes (own, F7 and shared ones). Writes report their failure reason in
 * the given StringBuilder and answer false.
 */
public interface IFilterModel {

	/**
	 * Sets the form whose schemes are read and written.
	 */
	void setFormId(String formId);

	/**
	 * The entity type the filters apply to.
	 */
	MainEntityType getDataType();

	/**
	 * The filterable fields and their compare types.
	 */
	FilterObject getFilterObject();

	/**
	 * The current user's schemes of the list.
	 */
	List<FilterScheme> getSchemeList();

	/**
	 * The current user's schemes of the F7 list.
	 */
	List<FilterScheme> getF7SchemeList();

	/**
	 * The schemes shared with the current user.
	 */
	List<FilterScheme> getSharedSchemeList();

	/**
	 * The F7 schemes shared with the current user.
	 */
	List<FilterScheme> getF7SharedSchemeList();

	/**
	 * For each of the scheme ids that is shared with the user: 1 when it is the user's default.
	 */
	Map<String, Integer> getShareSchemeMap(long userId, List<String> schemeIds);

	/**
	 * The id of the share record of a scheme, or null when it is not shared.
	 */
	Long getSharedSchemeId(String schemeId);

	/**
	 * Marks or unmarks a shared scheme as the user's default.
	 */
	void setDefaultScheme(boolean isDefault, String schemeId);

	/**
	 * Marks or unmarks a list scheme as the default.
	 */
	boolean updateScheme(String schemeId, boolean isDefault, StringBuilder errorMessage);

	/**
	 * Marks or unmarks an F7 scheme as the default.
	 */
	boolean updateF7Scheme(String schemeId, boolean isDefault, StringBuilder errorMessage);

	/**
	 * Saves a scheme.
	 */
	boolean saveScheme(FilterScheme filterScheme, StringBuilder errorMessage);

	/**
	 * Deletes a scheme.
	 */
	boolean deleteScheme(String schemeId, StringBuilder errorMessage);

	/**
	 * Removes the current user from the users a scheme is shared with.
	 */
	boolean deleteShareUser(String schemeId, StringBuilder errorMessage);
}
