// Environment of a form's script plugins, run before each plugin script. The plugin script sets
// the global "plugin" to the plugin it builds, for example:
//   var plugin = new FormPlugin({ afterBindData: function (e) { plugin.getView().showMessage("hi"); } });
// Events the script does not give keep the behaviour of AbstractFormPlugin.
var FormPlugin = Java.extend(Java.type("kd.bos.form.plugin.AbstractFormPlugin"));
var plugin = null;
