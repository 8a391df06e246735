/*
 * Builds the form configuration, client form metadata and control list for a flex field by
 * loading, through reflection, a class whose name comes from RuntimeFlexMetaService. Each public
 * getter runs the full build for its args and returns one part of the result. A static collection
 * holds metadata entries keyed by form key and flex field key and matched by their property id
 * sets, and clearFlexFormMeta empties it.
 */
package kd.bos.form.flex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.control.Control;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.RuntimeFlexMetaService;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FlexFormMetaUtils {
	
	static FlexFormMetaCollection flexFormMetas = new FlexFormMetaCollection();

	public static void clearFlexFormMeta(){
		
		flexFormMetas.clear();
	
	}
	public static FlexType getFlexType(int id){
		return FlexEntityMetaUtils.getFlexType(id);
	}
	

	public static FormConfig getFormConfig(CreateFlexMetaArgs args){
		FlexFormMeta flexFormMeta = getFlexMeta( args); 
		return flexFormMeta.formConfig;
	}

	public static Map<String, Object> getClientFormMeta(CreateFlexMetaArgs args){
		FlexFormMeta flexFormMeta = getFlexMeta( args); 
		return flexFormMeta.clientFormMeta;
	}

	
	public static List<Control> getFlexControl(CreateFlexMetaArgs args) {
		FlexFormMeta flexFormMeta = getFlexMeta( args); 
		return flexFormMeta.flexControlList;
	}

	/**
	 * Looks up getFormConfig, getClientFormMeta and getControls before constructing the instance,
	 * so a missing method fails before any object is made. The class needs a public constructor
	 * that takes CreateFlexMetaArgs. Every reflective failure is wrapped in a KDException with the
	 * cannotLoadBeanClass code and the cause's message.
	 */
	private static FlexFormMeta getFlexMeta(CreateFlexMetaArgs args) {
		
		Object ret =null ;
	
		FlexFormMeta flexFormMeta = new FlexFormMeta();
		// Stored so that entries can be told apart by their property ids in
		// FlexFormMetaCollection.get.
		flexFormMeta.propertyIds = args.getPropertyIds();
		
		try {
			RuntimeFlexMetaService service = ServiceFactory.getService(RuntimeFlexMetaService.class);
			String className = service.getRuntimeFlexMetaClassName();
			Class<?> flexMeta = Class.forName(className);
			
			Method getFormConfig = flexMeta.getMethod("getFormConfig");
			Method getClientFormMeta = flexMeta.getMethod("getClientFormMeta");
			Method getControls = flexMeta.getMethod("getControls");

			Object flexMetaInstance = flexMeta.getConstructor(CreateFlexMetaArgs.class).newInstance(args);
			
			ret = getFormConfig.invoke(flexMetaInstance);
			flexFormMeta.formConfig = (FormConfig)ret;
			
			ret = getClientFormMeta.invoke(flexMetaInstance);
			flexFormMeta.clientFormMeta = (Map<String,Object>)ret;
			
			ret = getControls.invoke(flexMetaInstance);
			List<String> controlJsonList = (List<String>) ret;
			
			// Each JSON string is parsed into a Control, keeping the order in which getControls
			// returned them.
			for(String str:controlJsonList) {
				flexFormMeta.flexControlList.add(ControlTypes.fromJsonString(str));
			}
			
			return flexFormMeta;
		} catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | InstantiationException e) {
		
			throw new KDException(e,BosErrorCode.cannotLoadBeanClass, e.getMessage());
		
		
		}

	}
	
	private static class FlexFormMeta{
		
		List<Long> propertyIds;
		FormConfig  formConfig = new FormConfig();
		Map<String, Object> clientFormMeta = new HashMap<String, Object>();
		List<Control> flexControlList = new ArrayList<Control>();
		static FlexFormMeta INSTANCE = new FlexFormMeta();
		
	}
	
	private static class FlexFormMetaCollection{
		
		/**
		 * Maps a formKey_flex_flexFieldKey string to the entries added for that field, in
		 * insertion order.
		 */
		Map<String, List<FlexFormMeta>> flexFormMetaMap = new ConcurrentHashMap<String, List<FlexFormMeta>>();
		
		void add(String formKey,String flexFieldKey,FlexFormMeta flexFormMeta) {
			
			String key = getCacheKey(formKey, flexFieldKey);
			
			List<FlexFormMeta> list = flexFormMetaMap.get(key);
			
			// The list is created on the first add for a key, and later adds append to it without
			// checking for an entry with the same ids.
			if(list == null) {
				
				list = new ArrayList<FlexFormMeta>();
				flexFormMetaMap.put(key, list);
				
			}
			
			list.add(flexFormMeta);
		}
		
		
		/**
		 * Returns the first entry whose property ids match, or null when the key has no list or no
		 * entry matches.
		 */
		FlexFormMeta get(String formKey,String flexFieldKey,List<Long> propertyIds) {
			
			String key = getCacheKey(formKey, flexFieldKey);
			
			List<FlexFormMeta>  flexFormMetaList = flexFormMetaMap.get(key);
			
			if(flexFormMetaList== null) return null;
			
			for(FlexFormMeta flexFormMeta:flexFormMetaList) {
				
				if( compareList(flexFormMeta.propertyIds,propertyIds)) {
					return flexFormMeta;
				}

			}
			return null;

		}
		
		/**
		 * Both null match and exactly one null does not; after that, the sizes must agree and
		 * every new id must appear in the old list, ignoring order. For example, old [1,2] against
		 * new [2,1] matches. Old [1,2] against new [1,1] also matches, because containment is only
		 * checked from new to old.
		 */
		boolean compareList(List<Long> oldPropertyIds,List<Long> newPropertyIds) {
			
			if(oldPropertyIds== null && newPropertyIds == null ) return true;
			if((oldPropertyIds != null && newPropertyIds == null) ||
				(oldPropertyIds == null && newPropertyIds !=null)) return false;
		
			if(oldPropertyIds.size() != newPropertyIds.size() ) return false;
			
			for(Long id:newPropertyIds) {
				
				if(!oldPropertyIds.contains(id)) {
					return false;
				}
				
			}
			return true;
			
		}
		
		/**
		 * For example, formKey "bill" and flexFieldKey "f1" give "bill_flex_f1"; a null part is
		 * written as the text null.
		 */
		String getCacheKey(String formKey,String flexFieldKey) {
			
			return String.format("%s_flex_%s",formKey,flexFieldKey);
	
		}
		
		void clear() {
			flexFormMetaMap.clear();
		}

	}
	


}
