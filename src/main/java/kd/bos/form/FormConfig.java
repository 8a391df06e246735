/*
 * Serializable form model whose annotated getters and setters expose layout, display and list
 * settings as metadata properties. It also turns its plugin list into live plugin instances.
 * createPlugin and createCardPlugin walk the plugins in order and dispatch on each plugin's type.
 * Java classes are instantiated by name, script plugins run in a script executor, and KingScript
 * plugins are wrapped in mixture proxies. Script plugins read their number, type and content from
 * t_meta_pluginscript and share one lazily created ScriptExecutor per FormConfig. Script plugin
 * creation is synchronized, and destory ends that executor.
 */
package kd.bos.form;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.card.ICardPlugin;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.plugin.DynamicScriptPlugin;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.container.FormRoot;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.license.api.ICoreLicenseService;
import kd.bos.script.ProjectInitializerManager;
import kd.bos.script.ScriptContext;
import kd.bos.script.ScriptExecutor;
import kd.bos.script.ScriptInfo;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.script.util.SimpleScriptInfo;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.kingscript.mixture.MixtureFactory;
import kd.sdk.kingscript.mixture.PluginMixtureProxy;

/**
 * <p>
 * 窗体模型
 * </p>
 */
@KSObject
@SdkPublic
public class FormConfig implements Serializable{

	private static final long serialVersionUID = 1L;

	private LocaleString caption;

	/**
	 * Starts empty, but setPlugins can replace it with null, which both create methods check for.
	 */
	private List<Plugin> plugins = new ArrayList <>();

	private String version; 
	
	private String bosver;

	private String entityTypeId;

	private LocaleString width;

	private LocaleString height;

	private String modelType;

	private boolean showTitle = true;

	private boolean customForm; //模板表单标志

	private boolean hasBinderMap; // 启用功能自绑定标志

	private int hdFieldCount; // 隐藏控件总数

	private int ruleCount; // 规则总数

	private boolean tabLayout; // 标签页布局

	private boolean is_ShowWidget; // 启用面板

	/**
	 * viewShowType starts from the same ShowType.forValue(7) default.
	 */
	private ShowType showType = ShowType.forValue(7); // 显示方式

	private String appId;

	private String bizAppNumber;

	private boolean is_QingView;

	private String userGuide; // 新手指引

	private boolean allowDoubleClick;

	private Map<String, Object> menu;

	/**
	 * Classpath resource that getjs loads; its content runs ahead of every non-"6" script plugin
	 * under this name.
	 */
	private static final String ENV_SCRIPT = "/FormPlugin.js";

	/**
	 * Reloaded from the resource on every script plugin creation, not cached across calls.
	 */
	private String envScript;

	/**
	 * Created on the first script plugin request and reused for all later ones from this config;
	 * destory ends it.
	 */
	private ScriptExecutor scriptExecutor;

	private static final String SCRIPTNUMBER = "scriptnumber";

	private static final String SCRIPTTYPE = "scripttype";

	private FormRoot formRoot;

	private String fieldHashCode; // 字段索引哈希码

	@KSMethod
	@SimplePropertyAttribute
	public String getKdEncoding() {
		return kdEncoding;
	}

	public void setKdEncoding(String kdEncoding) {
		this.kdEncoding = kdEncoding;
	}

	/**
	 * Declared after its accessors; defaults to "base64".
	 */
	private String kdEncoding = "base64";

	@KSMethod
	@SimplePropertyAttribute
	public String getBOSVer() {
		return bosver;
	}

	public void setBOSVer(String bosver) {
		this.bosver = bosver;
	}

	/**
	 * A read failure surfaces as an unchecked RuntimeException wrapping the IOException.
	 */
	private void getjs() {
		try (InputStream in = FormConfig.class.getResourceAsStream(ENV_SCRIPT)) {
			envScript = getContent(in);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Decodes as UTF-8 line by line and ends every line with "\n", including the last. For
	 * example, "a\r\nb" becomes "a\nb\n". The method closes the stream it is given.
	 */
	public static String getContent(InputStream in) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line = null;
		StringBuilder sb = new StringBuilder();
		while ((line = br.readLine()) != null) {
			sb.append(line);
			sb.append("\n");
		}

		in.close();
		return sb.toString();
	}

	/**
	 * The list form ids default to the same values declared in their DefaultValueAttribute
	 * annotations.
	 */
	private String listFormId = "bos_list";

	private String f7ListFormId = "bos_listf7";

	private String listUserOption;

	@KSMethod
	@SimplePropertyAttribute
	public final ShowType getShowType() {
		return showType;
	}

	public final void setShowType(ShowType value) {
		showType = value;
	}

	private ShowType viewShowType = ShowType.forValue(7);

	private String listOpenLayoutBill; // 单据列表打开布局单据标识

	@KSMethod
	@SimplePropertyAttribute
	public final ShowType getViewShowType() {
		return viewShowType;
	}

	public final void setViewShowType(ShowType viewShowType) {
		this.viewShowType = viewShowType;
	}

	@KSMethod
	@SimplePropertyAttribute
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Plugin.class)
	public List <Plugin> getPlugins() {
		return plugins;
	}

	public void setPlugins(List <Plugin> plugins) {
		this.plugins = plugins;
	}

	/**
	 * Appends only when the list has no equal plugin, so adding the same plugin twice keeps one
	 * entry.
	 */
	public void setPlugin(Plugin plugin) {
		if (!plugins.contains(plugin)) {
			plugins.add(plugin);
		}
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	/**
	 * Returns plugins in list order, preceded by ProductControlPlugin when that feature is enabled
	 * and the license mode qualifies. Plugins of a type other than 0, 1 or 4 are skipped. Type 4
	 * is also skipped when KingScript is disabled. Type 0 and type 4 failures are rethrown as
	 * KDException with code "bos.createPluginError"; type 1 failures are rethrown as they are.
	 */
	public List <IFormPlugin> createPlugin(Class <?> scriptPluginClass, String formId) {
		try (EntityTraceSpan span = EntityTracer.create("plugin", "createPlugin");) {
			List <IFormPlugin> formPlugins = new ArrayList <>();
			// 如果卓越模式则增加卓越模式控制插件
			int modeType = getProductModeType();
			// Defaults to "true"; any value Boolean.parseBoolean does not read as true turns the
			// product control plugin off.
			String proEnable = System.getProperty("sys.productmodelsetting.enable", "true");
			if (span.isRealtime()) {
				span.addLocaleTag("modeType", "" + modeType);
				span.addLocaleTag("sys.productmodelsetting.enable", proEnable);
			}
			if (Boolean.parseBoolean(proEnable) && isUltimateMode()) {
				formPlugins.add((IFormPlugin) TypesContainer
						.createInstance("kd.bos.form.product.ProductControlPlugin"));
				// Tag keys follow the result size, so the first plugin added is tagged "plugin1",
				// the second "plugin2".
				span.addLocaleTag("plugin" + formPlugins.size(), "kd.bos.form.product.ProductControlPlugin");
			}

			if (plugins != null) {
				for (Plugin ins : plugins) {
					if (0 == ins.getType()) {
						try {
							formPlugins.add((IFormPlugin) TypesContainer.createInstance(ins.getClassName()));
							span.addLocaleTag("plugin" + formPlugins.size(), ins.getClassName());
						}
						catch (Exception e) {
							Map <String, Object> tags = new HashMap <>(1);
							tags.put("formConfig", this);
							// The tracer receives the exception with this config under the
							// "formConfig" tag, and the KDException carries the original message
							// as its error text.
							EntityTracer.throwException("FormConfig", "createPlugin", null, e, tags);
							ErrorCode errorCode = new ErrorCode("bos.createPluginError", e.getMessage());
							throw new KDException(errorCode, e.getMessage(), e);
						}
					}
					else if (1 == ins.getType()) {
						try {
							IFormPlugin splugin = null;
							// A DynamicScriptPlugin supplies its own script content, so the
							// database row only provides the number and type; other plugins take
							// their content from that row.
							if (ins instanceof DynamicScriptPlugin) {
								DynamicScriptPlugin scriptIns = (DynamicScriptPlugin) ins;
								splugin = createScriptPlugin(formId, scriptIns.getScriptNumber(), scriptIns.getScript());
							} else {
								splugin = createScriptPlugin(formId, ins.getClassName());
							}
							// Null when the class name is blank, no script row exists, or the
							// script type is "6"; such plugins are left out of the result.
							if (splugin != null) {
								splugin.setPluginName(ins.getClassName());
								formPlugins.add(splugin);
								span.addLocaleTag("plugin" + formPlugins.size(), ins.getClassName());
							}
						}
						catch (Exception e) {
							Map <String, Object> tags = new HashMap <>(1);
							tags.put("formConfig", this);
							EntityTracer.throwException("FormConfig", "createPlugin", null, e, tags);
							throw e;
						}
					}
					else if (4 == ins.getType()) {
						if (Plugin.enableRunKingScript()) {
							try {
								IFormPlugin splugin = (IFormPlugin) MixtureFactory
										.createMixtureProxy(
												new PluginMixtureProxy(ins.getClassName(),
														p -> ProjectInitializerManager.getEngineAutoDebug(p)));
								if (splugin != null) {
									formPlugins.add(splugin);
								}
								span.addLocaleTag("plugin" + formPlugins.size(), ins.getClassName());
							}
							catch (Exception e) {
								Map <String, Object> tags = new HashMap <>(1);
								tags.put("formConfig", this);
								EntityTracer.throwException("FormConfig", "createPlugin", null, e, tags);
								ErrorCode errorCode = new ErrorCode("bos.createPluginError", e.getMessage());
								throw new KDException(errorCode, e.getMessage(), e);
							}
						}
					}
				}
			}
			return formPlugins;
		}
	}

	private boolean isUltimateMode() {
		int modeType = getProductModeType();
		return modeType == 2 || modeType == 4;
	}

	/**
	 * Looks up the license service on every call; there is no caching.
	 */
	private int getProductModeType() {
		ICoreLicenseService licService = ServiceFactory.getService(ICoreLicenseService.class);
		return licService.getModeType();
	}

	/**
	 * Works like createPlugin but casts to ICardPlugin, adds no product control plugin, records no
	 * trace tags and ignores type 4. Type 0 exceptions propagate as they are. Type 1 exceptions,
	 * including a ClassCastException from a script plugin that is not an ICardPlugin, are wrapped
	 * in RuntimeException.
	 */
	public List <ICardPlugin> createCardPlugin(String formId) {
		List <ICardPlugin> formPlugins = new ArrayList <>();
		if (plugins != null) {
			for (Plugin ins : plugins) {
				if (0 == ins.getType()) {
					formPlugins.add((ICardPlugin) TypesContainer.createInstance(ins.getClassName()));
				}
				else if (1 == ins.getType()) {
					try {
						ICardPlugin splugin = null;
						if (ins instanceof DynamicScriptPlugin) {
							DynamicScriptPlugin scriptIns = (DynamicScriptPlugin) ins;
							splugin = (ICardPlugin) createScriptPlugin(formId, scriptIns.getScriptNumber(),
									scriptIns.getScript());
						}
						else {
							splugin = (ICardPlugin) createScriptPlugin(formId, ins.getClassName());
						}
						if (splugin != null) {
							formPlugins.add(splugin);
						}
					}
					catch (Exception e) {
						throw new RuntimeException(e);
					}

				}
			}
		}
		return formPlugins;
	}

	/**
	 * Synchronized on this config because all script plugins share the lazily created
	 * scriptExecutor.
	 */
	public synchronized IFormPlugin createScriptPlugin(String formId, String classname) {
		return (IFormPlugin) innerCreateScriptPlugin(classname);
	}

	/**
	 * 同步创建脚本插件，保证同一个脚本执行器同时只被一个线程使用
	 */
	public synchronized IFormPlugin createScriptPlugin(String formId, String classname, String scriptContent) {
		return (IFormPlugin) innerCreateScriptPlugin(classname, scriptContent);
	}

	/**
	 * Looks up the script row by class name and reloads the environment script. It then creates
	 * the executor if needed, loading "/ScriptModule.conf" before begin. Type "6" content is only
	 * executed. Otherwise the environment script runs, then the plugin script, and whatever the
	 * context holds as "plugin" is returned.
	 */
	private Object innerCreateScriptPlugin(String classname) {
		if (StringUtils.isBlank(classname)) {
			return null;
		}
		Map <String, String> scritpInfo = getScriptInfo(classname);
		if (scritpInfo == null) {
			return null;
		}
		String scriptContent = scritpInfo.get("scriptcontext");
		String scriptNumber = scritpInfo.get("scriptnumber");
		String scriptType = scritpInfo.get("scripttype");
		getjs();

		if (scriptExecutor == null) {
			scriptExecutor = ScriptExecutor.getOrCreate();
			scriptExecutor.init(ctx -> {
				ctx.require("/ScriptModule.conf");
			});
			scriptExecutor.begin();
		}
		if ("6".equals(scriptType)) {
			// 类型为 6 的脚本只执行，返回 null
			scriptExecutor.exec(scriptContent);
			return null;
		} else {
			// 其余类型返回脚本上下文中的 plugin 对象
			scriptExecutor.exec(new ScriptInfo[] { new SimpleScriptInfo(ENV_SCRIPT, envScript, false),
					new SimpleScriptInfo(scriptNumber, scriptContent, true) });
			ScriptContext context = scriptExecutor.getContext();
			return context.get("plugin");
		}
	}

	/**
	 * Same flow as the one-argument version, except the script content comes from the caller. A
	 * row for the class name is still required: without one, the result is null even when content
	 * is given.
	 */
	private Object innerCreateScriptPlugin(String classname, String scriptContent) {
		if (StringUtils.isBlank(classname)) {
			return null;
		}
		Map <String, String> scritpInfo = getScriptInfo(classname);
		if (scritpInfo == null) {
			return null;
		}
		String scriptNumber = scritpInfo.get("scriptnumber");
		String scriptType = scritpInfo.get("scripttype");
		getjs();

		if (scriptExecutor == null) {
			scriptExecutor = ScriptExecutor.getOrCreate();
			scriptExecutor.init(ctx -> {
				ctx.require("/ScriptModule.conf");
			});
			scriptExecutor.begin();
		}
		if ("6".equals(scriptType)) {
			// 类型为 6 的脚本只执行，返回 null
			scriptExecutor.exec(scriptContent);
			return null;
		} else {
			// 其余类型返回脚本上下文中的 plugin 对象
			scriptExecutor.exec(new ScriptInfo[] { new SimpleScriptInfo(ENV_SCRIPT, envScript, false),
					new SimpleScriptInfo(scriptNumber, scriptContent, true) });
			ScriptContext context = scriptExecutor.getContext();
			return context.get("plugin");
		}
	}

	/**
	 * Reads only the first matching row and returns null when there is none. The returned map has
	 * the keys "scriptnumber", "scripttype" and "scriptcontext". The class name is passed as a
	 * bound parameter.
	 */
	private Map<String, String> getScriptInfo(String classname) {
		Map<String, String> map = new HashMap <String, String>();
		String sql = "select fscriptnumber,fscriptcontext_tag,fscripttype from t_meta_pluginscript where fclassname = ?";
		Object[] params = { classname };
		try (DataSet ds = DB.queryDataSet("FormConfig.t_meta_pluginscript.getScriptInfo",
				DBRoute.meta, // 插件脚本属于动态元数据
				sql,
				params
		);) {
			Iterator <Row> iter = ds.iterator();
			if (iter.hasNext()) {
				Row row =  iter.next();
				map.put(SCRIPTNUMBER, row.getString("fscriptnumber"));
				map.put(SCRIPTTYPE, row.getString("fscripttype"));
				map.put("scriptcontext", row.getString("fscriptcontext_tag"));
				return map;
			}
			return null;
		}
	}
	
	/**
	 * Ends the shared script executor if a script plugin created one, and does nothing otherwise.
	 */
	public void destory(){
		if(scriptExecutor != null){
			scriptExecutor.end();
		}
	}

	@KSMethod
	@SimplePropertyAttribute
	public LocaleString getWidth() {
		return width;
	}

	public void setWidth(LocaleString width) {
		this.width = width;
	}

	@KSMethod
	@SimplePropertyAttribute
	public LocaleString getHeight() {
		return height;
	}

	public void setHeight(LocaleString height) {
		this.height = height;
	}

	@KSMethod
	@SimplePropertyAttribute
	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	/**
	 * The declared default "true" matches the field's initial value.
	 */
	@KSMethod
	@SimplePropertyAttribute(name = "ShowTitle")
	@DefaultValueAttribute("true")
	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	@SimplePropertyAttribute(name = "AllowDoubleClick")
	public boolean isAllowDoubleClick() {
		return allowDoubleClick;
	}

	public void setAllowDoubleClick(boolean allowDoubleClick) {
		this.allowDoubleClick = allowDoubleClick;
	}

	public Map <String, Object> getMenu() {
		return menu;
	}

	public void setMenu(Map <String, Object> menu) {
		this.menu = menu;
	}

	@SimplePropertyAttribute
	public String getListOpenLayoutBill() {
		return listOpenLayoutBill;
	}

	public void setListOpenLayoutBill(String listOpenLayoutBill) {
		this.listOpenLayoutBill = listOpenLayoutBill;
	}

	@SimplePropertyAttribute(name = "CustomForm")
	public boolean isCustomForm() {
		return customForm;
	}

	public void setCustomForm(boolean customForm) {
		this.customForm = customForm;
	}

	@KSMethod
	@SimplePropertyAttribute(name = "ShowWidget")
	public boolean isShowWidget() {
		return is_ShowWidget;
	}

	public void setShowWidget(boolean isShowWidget) {
		is_ShowWidget = isShowWidget;
	}

	@SimplePropertyAttribute(name = "HasBinderMap")
	public boolean isHasBinderMap() {
		return hasBinderMap;
	}

	public void setHasBinderMap(boolean hasBinderMap) {
		this.hasBinderMap = hasBinderMap;
	}

	@SimplePropertyAttribute(name = "RuleCount")
	public int getRuleCount() {
		return ruleCount;
	}

	public void setRuleCount(int value) {
		this.ruleCount = value;
	}

	@SimplePropertyAttribute(name = "TabLayout")
	public boolean isTabLayout() {
		return tabLayout;
	}

	public void setTabLayout(boolean tabLayout) {
		this.tabLayout = tabLayout;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("bos_list")
	public String getListFormId() {
		return listFormId;
	}

	public void setListFormId(String listFormId) {
		this.listFormId = listFormId;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("bos_listf7")
	public String getF7ListFormId() {
		return f7ListFormId;
	}

	public void setF7ListFormId(String f7listFormId) {
		f7ListFormId = f7listFormId;
	}

	@SimplePropertyAttribute(name = "QingView")
	public boolean isQingView() {
		return is_QingView;
	}

	public void setQingView(boolean isQingView) {
		is_QingView = isQingView;
	}

	@SimplePropertyAttribute
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@SimplePropertyAttribute
	public String getBizAppNumber() {
		return bizAppNumber;
	}

	public void setBizAppNumber(String bizAppNumber) {
		this.bizAppNumber = bizAppNumber;
	}

	@SimplePropertyAttribute
	public String getListUserOption() {
		return listUserOption;
	}

	public void setListUserOption(String listUserOption) {
		this.listUserOption = listUserOption;
	}

	@SimplePropertyAttribute
	public String getUserGuide() {
		return userGuide;
	}

	public void setUserGuide(String userGuide) {
		this.userGuide = userGuide;
	}

	@ComplexPropertyAttribute
	public FormRoot getFormRoot() {
		return formRoot;
	}

	public void setFormRoot(FormRoot formRoot) {
		this.formRoot = formRoot;
	}

	@SimplePropertyAttribute
	public int getHDFieldCount() {
		return hdFieldCount;
	}

	public void setHDFieldCount(int hdFieldCount) {
		this.hdFieldCount = hdFieldCount;
	}

	@SimplePropertyAttribute
	public String getFieldHashCode() {
		return fieldHashCode;
	}

	public void setFieldHashCode(String fieldHashCode) {
		this.fieldHashCode = fieldHashCode;
	}
}
