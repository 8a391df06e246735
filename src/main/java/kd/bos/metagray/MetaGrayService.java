package kd.bos.metagray;

import java.sql.Types;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.entity.gray.MetaGrayInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Reads the gray-upgrade records of forms (table t_meta_graymeta): during a gray upgrade a
 * form's metadata may be missing, and the record names the app it belongs to.
 */
public class MetaGrayService {

	private static final Log log = LogFactory.getLog(MetaGrayService.class);

	/**
	 * The gray record of the form, or null when it has none or the records cannot be read.
	 */
	public MetaGrayInfo getMetaGrayInfo(String formId) {
		String sql = "select fformid, fmainappid from t_meta_graymeta where fformid = ?";
		SqlParameter[] params = new SqlParameter[] { new SqlParameter(":fformid", Types.VARCHAR, formId) };
		try {
			return DB.query(DBRoute.meta, sql, params, rs -> {
				if (rs.next()) {
					MetaGrayInfo info = new MetaGrayInfo();
					info.setFormId(rs.getString("fformid"));
					info.setMainAppId(rs.getString("fmainappid"));
					return info;
				}
				return null;
			});
		} catch (RuntimeException e) {
			log.error("MetaGrayService.getMetaGrayInfo failed for " + formId, e);
			return null;
		}
	}
}
