/*
 * Response model for a list of ad entries: the head comes from HeadInfo and the body wraps one
 * list of AdListBean items. Unlike AdvertMsg, the nested classes are static and every level has a
 * setter, so instances can be built and filled without an outer object.
 */
package cn.ellator.film.xflh.bean.data;

import java.util.List;

/**
 * 
 * 广告请求
 * 
 * 
 */
public class BannerMsg extends HeadInfo {
	private BannerBean body;

	public BannerBean getBody() {
		return body;
	}

	public void setBody(BannerBean body) {
		this.body = body;
	}

	public static class BannerBean {

		/**
		 * No default value, so getAdList returns null until a list is set.
		 */
		private List<AdListBean> adList;

		public List<AdListBean> getAdList() {
			return adList;
		}

		public void setAdList(List<AdListBean> adList) {
			this.adList = adList;
		}

		/**
		 * Every field is a String, including the flags and the sort key, so sorting on Sort with
		 * String comparison puts "10" before "9" unless the caller parses it first.
		 */
		public static class AdListBean {

			private String adId;
			private String adType;
			private String adImgUrl;
			private String advPicUrl;
			/**
			 * IsLogin, AdExtend and Sort start with a capital letter, so a mapper that matches by
			 * field name needs keys spelled exactly this way, while the accessors still read
			 * getIsLogin, getAdExtend and getSort.
			 */
			private String IsLogin;
			private String AdExtend;
			private String Sort;
			private String newADImgUrl;
			private String adImgUrlv2;
			private String title;
			private String isWhiteList;//是否白名单限制
			private String floatAD;
			private String floatADImg;

			public String getAdId() {
				return adId;
			}

			public void setAdId(String adId) {
				this.adId = adId;
			}

			public String getAdType() {
				return adType;
			}

			public void setAdType(String adType) {
				this.adType = adType;
			}

			public String getAdImgUrl() {
				return adImgUrl;
			}

			public void setAdImgUrl(String adImgUrl) {
				this.adImgUrl = adImgUrl;
			}

			public String getAdvPicUrl() {
				return advPicUrl;
			}

			public void setAdvPicUrl(String advPicUrl) {
				this.advPicUrl = advPicUrl;
			}

			public String getIsLogin() {
				return IsLogin;
			}

			public void setIsLogin(String IsLogin) {
				this.IsLogin = IsLogin;
			}

			public String getAdExtend() {
				return AdExtend;
			}

			public void setAdExtend(String AdExtend) {
				this.AdExtend = AdExtend;
			}

			public String getSort() {
				return Sort;
			}

			public void setSort(String Sort) {
				this.Sort = Sort;
			}

			public String getNewADImgUrl() {
				return newADImgUrl;
			}

			public void setNewADImgUrl(String newADImgUrl) {
				this.newADImgUrl = newADImgUrl;
			}

			public String getAdImgUrlv2() {
				return adImgUrlv2;
			}

			public void setAdImgUrlv2(String adImgUrlv2) {
				this.adImgUrlv2 = adImgUrlv2;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getIsWhiteList() {
				return isWhiteList;
			}

			public void setIsWhiteList(String isWhiteList) {
				this.isWhiteList = isWhiteList;
			}

			public String getFloatAD() {
				return floatAD;
			}

			public void setFloatAD(String floatAD) {
				this.floatAD = floatAD;
			}

			public String getFloatADImg() {
				return floatADImg;
			}

			public void setFloatADImg(String floatADImg) {
				this.floatADImg = floatADImg;
			}
		}
	}
}
