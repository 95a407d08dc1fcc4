/*
 * Response model for a version check: the body carries a new version code, a version name, a
 * download address, a force-update flag and a description. The body is a non-static inner class
 * with getters and setters, but the outer body field has no setter. UpdateInfo holds the same five
 * fields as a Serializable class.
 */
package cn.ellator.film.xflh.bean.data;

/**
 * 
 * 版本检查更新
 * 
 * 
 */
public class CheckUpdateData extends HeadInfo {

	private UpdateData body;

	public UpdateData getBody() {
		return body;
	}

	public class UpdateData {
		private int newVerCode;
		private String verName;
		private String sofewareUrl;
		private boolean forceUpdate;
		private String desc;

		public int getNewVerCode() {
			return newVerCode;
		}

		public void setNewVerCode(int newVerCode) {
			this.newVerCode = newVerCode;
		}

		public String getVerName() {
			return verName;
		}

		public void setVerName(String verName) {
			this.verName = verName;
		}

		public String getSofewareUrl() {
			return sofewareUrl;
		}

		public void setSofewareUrl(String sofewareUrl) {
			this.sofewareUrl = sofewareUrl;
		}

		public boolean isForceUpdate() {
			return forceUpdate;
		}

		public void setForceUpdate(boolean forceUpdate) {
			this.forceUpdate = forceUpdate;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

	}

}
