/*
 * Static helpers for record mutex handling. requireIntent gets the view's mutex service and
 * returns the key of the intent lock it acquires. When the view has no service, one is built by
 * reflection from the platform implementation. isOpenIntentLocks reads the public intentlocks
 * system parameter and treats any lookup failure as off.
 */
package kd.bos.form.operate;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import kd.bos.dataentity.TypesContainer;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CoreMutexHelper {
    private static final Log log = LogFactory.getLog(CoreMutexHelper.class);
    public final static String ENTITY_KEY = "MUTEX_ENTITY_KEY";
    public final static String OPERATION_KEY = "MUTEX_OPER_KEY";
    public final static String OBJ_PKID = "MUTEX_OBJ_ID";
    public final static String HENTITY_ID = "HMUTEX_ENTITY_ID";
    public final static String HOBJ_PKID = "HMUTEX_OBJ_ID";
    public final static String HYPERLINK = "HYPERLINK";
    private static final String MUTEX_REQUIRE_ERROR = "MUTEX_REQUIRE_ERROR";
    private static final String BOS_FORM_METADATA="bos-form-metadata";
    public static final String INTENT_KEY = "INTENTKEY_";
    /**
     * Read once, when the class loads, from the mutex.locktimeout.mob system property, with "30"
     * as the default.
     */
    private static String mobLockTimeOutMinute = System.getProperty("mutex.locktimeout.mob", "30");
    public static final String MUTEX_CALL_SOURCE = "default";

    private CoreMutexHelper() {
    }

    public static String requireIntent(IFormView view, String entityId, Object pkId, StringBuilder errMsg) {
        return getServiceBySafeModel(view).requireIntent(entityId, pkId).getIntentKey();
    }

    private static IFormMutexService getServiceBySafeModel(IFormView view) {
        // A service registered on the view comes first; a new one is created for this view only
        // when none is found.
        IFormMutexService service = view.getService(IFormMutexService.class);
        if (service == null) {
            Class classType;
            try {
                classType = TypesContainer.getOrRegister("kd.bos.mvc.form.FormMutexService");
                // The implementation needs a public constructor that takes an IFormView; any
                // reflective failure is reported as an unregistered service.
                Constructor constructor = classType.getConstructor(IFormView.class);
                service = (IFormMutexService) constructor.newInstance(view);
            } catch (NoSuchMethodException | InstantiationException | IllegalAccessException
                    | InvocationTargetException e) {
                throw new KDException("IFormMutexService not register");
            }
        }
        return service;
    }

    public static boolean isOpenIntentLocks() {
        boolean intentlocks = false;
        try {
            SystemParamService paramService = ServiceFactory.getService(SystemParamService.class);
            // Boolean.TRUE.equals makes a null or non-boolean parameter value count as off.
            intentlocks = Boolean.TRUE.equals(paramService.loadPublicParameterFromCache("intentlocks"));
        } catch (Exception e) {
            // Errors are logged and swallowed, so callers get false instead of an exception.
            log.error("invoke isOpenIntentLocks error: %s", e.getMessage());
        }
        return intentlocks;
    }
}
