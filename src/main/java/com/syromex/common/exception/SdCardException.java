/*
 * Checked exception whose getMessage returns the message passed to the constructor instead of any
 * superclass message.
 */
package com.syromex.common.exception;

public class SdCardException extends Exception {
    /**
     * 错误信息
     */
    private String msg = null;

    /**
     * 构造一个SdCardException对象
     *
     */
    public SdCardException(String msg) {
       	this.msg=msg	;
    }

    /**
     * 返回异常信息
     *
     * @return 异常信息
     */
    public String getMessage() {
        return msg;
    }
}
