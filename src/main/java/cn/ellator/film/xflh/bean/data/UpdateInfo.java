/*
 * Serializable holder for update details with the same five fields as CheckUpdateData's
 * UpdateData; the fields are public and also have getters and setters, so they can be changed
 * either way without any check.
 */
package cn.ellator.film.xflh.bean.data;

import java.io.Serializable;

/**
 * 
 * 版本检查更新实体类
 * 
 *
 */
public class UpdateInfo implements Serializable {

	/**
	 * Explicit version id; changing it makes UpdateInfo objects serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -6112574654712052530L;

	public int newVerCode;
	public String verName;
	public String sofewareUrl;
	public boolean forceUpdate;
	public String desc;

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
