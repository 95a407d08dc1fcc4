package cn.ellator.film.xflh;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * The Application that Tinker loads; it hands every lifecycle call to XfkApplicationLike.
 */
public class XfkApplication extends TinkerApplication {

    public XfkApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "cn.ellator.film.xflh.XfkApplicationLike");
    }
}
