package net.duohuo.common.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用此注释可以注入到Extra对象
 */
@Target(ElementType.FIELD )
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectExtra {

	/**
	 * extra字段名称
	 * @return
	 */
	String name();
	
	/**
	 * 默认值
	 * @return
	 */
	String def() default "";
}
