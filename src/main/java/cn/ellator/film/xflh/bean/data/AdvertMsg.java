/*
 * Response model whose body holds a sync time and a list of image entries; the head's error code
 * and message come from HeadInfo, and the body has a getter but no setter.
 */
package cn.ellator.film.xflh.bean.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 广告请求
 * 
 *
 */
public class AdvertMsg extends HeadInfo {
	private AdsDataBody body;

	public AdsDataBody getBody() {
		return body;
	}

	public class AdsDataBody {
		private String syncTime;
		/**
		 * Starts as an empty list, so getImages returns a list rather than null unless setImages
		 * is given null.
		 */
		private List<AdsImages> images = new ArrayList<AdsImages>();

		public String getSyncTime() {
			return syncTime;
		}

		public void setSyncTime(String syncTime) {
			this.syncTime = syncTime;
		}

		public List<AdsImages> getImages() {
			return images;
		}

		public void setImages(List<AdsImages> images) {
			this.images = images;
		}

	}

}
