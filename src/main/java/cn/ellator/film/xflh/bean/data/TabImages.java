/*
 * Nested bean for the bottom-navigation skin, from data through android down to two lists of image
 * addresses, one list per tab state. There are no setters, so the fields are filled only by
 * reflection, such as a JSON parser, and any level can be null when the JSON lacks it.
 */
package cn.ellator.film.xflh.bean.data;

import java.util.List;

/**
 * 底部导航皮肤：
 * {"data":{"android":{"unseletetedImages":[{"url":...}],"selectedImages":[{"url":...}]}}}
 * 列表下标即导航项下标。
 */
public class TabImages {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private AndroidBean android;

        public AndroidBean getAndroid() {
            return android;
        }

        public static class AndroidBean {

            /**
             * Index i of this list and index i of selectedImages belong to the same tab; nothing
             * here checks that the two lists have the same length.
             */
            private List<UnseletetedImagesBeanX> unseletetedImages;
            private List<SelectedImagesBeanX> selectedImages;

            public List<UnseletetedImagesBeanX> getUnseletetedImages() {
                return unseletetedImages;
            }

            public List<SelectedImagesBeanX> getSelectedImages() {
                return selectedImages;
            }

            /**
             * 未选中状态图片
             */
            public static class UnseletetedImagesBeanX {
                private String url;

                public String getUrl() {
                    return url;
                }
            }

            /**
             * 选中状态图片
             */
            public static class SelectedImagesBeanX {
                private String url;

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
