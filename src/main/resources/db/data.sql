-- Seed rows, run by kd.bos.db.DB after schema.sql.

-- System parameter forms: "fi" by its plain subsystem, "cloud/fi" through the typed lookup; "gl" is disabled.
INSERT INTO T_BAS_SYSPARACONSOLE (FID, FSUBSYSTEM, FENABLED, FFORMID) VALUES (1, 'fi', '1', 'demo_param');
INSERT INTO T_BAS_SYSPARACONSOLE (FID, FSUBSYSTEM, FENABLED, FFORMID) VALUES (2, 'cloud/fi', '1', 'demo_param');
INSERT INTO T_BAS_SYSPARACONSOLE (FID, FSUBSYSTEM, FENABLED, FFORMID) VALUES (3, 'gl', '0', 'demo_param');

-- A form whose metadata is missing during a gray upgrade still answers the app it belongs to.
INSERT INTO t_meta_graymeta (fformid, fmainappid) VALUES ('demo_upgrading', 'demo_app');

-- Phone number rules of the countries in data/bd_country.json: China checked, France's rule switched off.
INSERT INTO t_cts_telephoneformat (fid, fcountryid, fdigit, fsegment, fischeck) VALUES (1, 1, '11', '130,133-135', '1');
INSERT INTO t_cts_telephoneformat (fid, fcountryid, fdigit, fsegment, fischeck) VALUES (2, 2, '9', '6,7', '0');

-- Script plugin (type 1) of the sample form demo_plg_js, run with /FormPlugin.js before it.
INSERT INTO t_meta_pluginscript (fid, fclassname, fscriptnumber, fscriptcontext_tag, fscripttype) VALUES ('demo_js_hello',
	'demo.js.HelloPlugin', 'demo_js_hello',
	'var plugin = new FormPlugin({ afterCreateNewData: function (e) { plugin.getModel().setValue("textfield", "hello " + plugin.getView().getPageId()); } });',
	'1');

-- KingScript (engine type 1) plugin of module @cosmic/dev, bound to demo_plg_form in metadata/dynplugins.json;
-- on the mobile form, bound for all events, it also answers a changed field and the device location.
INSERT INTO t_meta_pluginscript (fid, fclassname, fscriptnumber, fscriptcontext_tag, fmodifydate, fisv, fscriptmodule, fenginetype) VALUES ('demo_ks_hello',
	'demo.ks.HelloPlugin', 'demo_ks_hello',
	'function afterCreateNewData(e) { e.getSource().setValue("textfield", "ks"); }
function afterBindData(e) { e.getSource().showMessage("ks " + e.getSource().getPageId()); }
var view;
function setView(v) { view = v; }
function propertyChanged(e) { if (e.getProperty().getName() == "textfield") view.showMessage("ks " + e.getProperty().getName() + " = " + e.getChangeSet()[0].getNewValue()); }
function locate(e) { e.getSource().showMessage("ks at " + e.getLocation().get("city")); }',
	TIMESTAMP '2024-01-02 03:04:05.678', 'demo', '@cosmic/dev', '1');
