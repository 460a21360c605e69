package net.duohuo.common.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于注释在inject的view上，用于选中和未选中样式
 */
@Target(ElementType.FIELD )
@Retention(RetentionPolicy.RUNTIME)
public @interface Select {

	/**
	 * 资源名称
	 */
	String selected();
	
	/**
	 * 默认资源名称
	 * @return
	 */
	String noSelected() default "";
}
