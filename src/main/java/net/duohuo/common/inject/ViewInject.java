package net.duohuo.common.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用此注释标出要注入的 View 字段
 */
@Target(ElementType.FIELD )
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {

	/**
	 * View 的资源 id
	 * @return
	 */
	int id();
}
