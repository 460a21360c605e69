/*
 * Checked exception whose getMessage returns the string given to the constructor; the int flag is
 * ignored.
 */
package com.syromex.common.exception;

/**
 * 下载图片时若没有找到会抛出此异常
 *
 */
public class ImageNotFoundException extends Exception {
    private String msg = null;

    /**
     * 构造方法
     *
     * @param msg 错误信息
     */
    public ImageNotFoundException(String msg, int flag) {
        this.msg=msg	;
    }

    public String getMessage() {
        return msg;
    }
}
