package kd.bos.form.plugin.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 基础动态表单插件注解，用于告示JS是指定的函数，可以调用基础表单插件
 * 
 */
@Inherited
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MobFormPluginMethod {

    /**
     * 支持单据校验事件后提交
     */
    boolean isSupportConditionValid() default false;
}
