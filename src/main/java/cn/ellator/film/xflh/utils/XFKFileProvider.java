package cn.ellator.film.xflh.utils;

import androidx.core.content.FileProvider;

/**
 *  继承自系统自带的FileProvider类
 */

public class XFKFileProvider extends FileProvider {

}
