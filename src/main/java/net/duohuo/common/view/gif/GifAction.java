/*
 * Callback reporting GIF parse status along with a frame index.
 */
package net.duohuo.common.view.gif;

/**
 * GIF解析监听接口
 */
public interface GifAction{
    void parseOk(boolean parseStatus, int frameIndex);
}
