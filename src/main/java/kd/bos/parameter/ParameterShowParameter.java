/*
 * Builds form show parameters for parameter pages that run in the parameter view class. Each
 * static factory looks up a form id, either from entity metadata or from the enabled rows of the
 * system parameter console table. It returns a modal parameter that carries the ids the page needs
 * as custom parameters, or null when no form id is found. The nested enum supplies the prefix that
 * one overload puts in front of the subsystem.
 */
package kd.bos.parameter;

import java.sql.Types;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.dataentity.SingleORM;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class ParameterShowParameter extends FormShowParameter {

    @Override
    protected String getViewClass() {
        return "kd.bos.mvc.parameter.ParameterView";
    }

    public static ParameterShowParameter createUserOptionShowParameter(String entityId, String extend) {
        ParameterShowParameter showParameter = null;
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
        // A blank user option makes the method return null, so callers must check for null before
        // showing the form.
        String option = entityType.getUserOption();
        if (StringUtils.isNotBlank(option)) {
            showParameter = new ParameterShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setFormId(option);
            showParameter.setCustomParam("bindformid", entityId);
            showParameter.setCustomParam("extend", extend);
        }

        return showParameter;
    }

    public static ParameterShowParameter createBillParameterShowParameter(String entityId) {
        ParameterShowParameter showParameter = null;
        // The cast assumes the entity is a bill type; any other entity type throws
        // ClassCastException here.
        BillEntityType entityType = (BillEntityType) EntityMetadataCache.getDataEntityType(entityId);
        String billParameter = entityType.getBillParameter();
        if (StringUtils.isNotBlank(billParameter)) {
            showParameter = new ParameterShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setFormId(billParameter);
            showParameter.setCustomParam("bindformid", entityId);
        }

        return showParameter;
    }


    public static ParameterShowParameter createSystemParameterShowParameter(SystemParameterType parameterType, String subsystem, long orgId, long acctbookId){
        ParameterShowParameter showParameter = null;
        
       // The subsystem is prefixed with the type's lower-case text, so APPLICATION and "abc" give
       // "application/abc", and that prefixed value is both queried and passed to the page.
       subsystem = parameterType.toString() + "/" + subsystem;

        StringBuilder sql = new StringBuilder(" SELECT FFORMID FROM T_BAS_SYSPARACONSOLE")
        .append(" WHERE FSUBSYSTEM = ? AND FENABLED = '1' AND FFORMID IS NOT NULL ");

        // The subsystem is bound as a VARCHAR parameter rather than joined into the SQL, and only
        // enabled rows that have a form id come back.
        DynamicObjectCollection query = SingleORM.query(null, sql.toString(), new SqlParameter[]{ new SqlParameter(Types.VARCHAR, subsystem) });

        if (query != null && !query.isEmpty()) {
            showParameter = new ParameterShowParameter();
            // If several rows match, only the first row's form id is used.
            showParameter.setFormId(((DynamicObject) query.get(0)).getString(0));
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("orgid", orgId);
            showParameter.setCustomParam("acctbookid", acctbookId);
            showParameter.setCustomParam("subsystem", subsystem);
        }

        return showParameter;
    }

     public static ParameterShowParameter createSystemParameterShowParameter(String subsystem, long orgId, long acctbookId){
        ParameterShowParameter showParameter = null;
        StringBuilder sql = new StringBuilder(" SELECT FFORMID FROM T_BAS_SYSPARACONSOLE")
        .append(" WHERE FSUBSYSTEM = ? AND FENABLED = '1' AND FFORMID IS NOT NULL ");

        // Same lookup as the overload above, but the subsystem is used exactly as given, with no
        // type prefix.
        DynamicObjectCollection query = SingleORM.query(null, sql.toString(), new SqlParameter[]{ new SqlParameter(Types.VARCHAR, subsystem) });

        if (query != null && !query.isEmpty()) {
            showParameter = new ParameterShowParameter();
            showParameter.setFormId(((DynamicObject) query.get(0)).getString(0));
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("orgid", orgId);
            showParameter.setCustomParam("acctbookid", acctbookId);
            showParameter.setCustomParam("subsystem", subsystem);
        }

        return showParameter;
    }

    public static enum SystemParameterType {
        PUBLIC("public"),//公共中心
        CLOUD("cloud"),//云之家
        APPLICATION("application");//应用

        private final String type;

        private SystemParameterType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        @Override
        public String toString() {
            return this.type;
        }
    }
}
