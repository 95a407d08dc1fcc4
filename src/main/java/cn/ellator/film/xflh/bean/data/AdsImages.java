/*
 * Serializable bean for one launch-ad entry: the image address and the address opened on tap. The
 * serialVersionUID is fixed at 1.
 */
package cn.ellator.film.xflh.bean.data;

import java.io.Serializable;

/**
 * 启动广告图片：image 图片地址，url 点击后打开的地址
 */
public class AdsImages implements Serializable {
    private static final long serialVersionUID = 1L;

    private String image;
    private String url;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
