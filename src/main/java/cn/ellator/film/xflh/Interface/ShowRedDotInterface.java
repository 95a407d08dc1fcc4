/*
 * Decides per position whether a red dot shows, optionally forcing a refresh.
 */
package cn.ellator.film.xflh.Interface;

public interface ShowRedDotInterface
{
    /**
     * 返回true,表示显示红点
     */
    boolean showRed(int position, boolean forceUpdate);
}
