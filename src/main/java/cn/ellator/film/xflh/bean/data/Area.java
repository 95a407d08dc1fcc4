/*
 * Serializable area record with a number, name, parent number, level, ticket-sale flag, timestamps
 * and pinyin. Equality and hashing use only the number, name, parent number, level and pinyin, so
 * two areas that differ just in the sale flag or the timestamps compare equal and hash the same.
 * createTime and modifyTime have getters but no setters and are never assigned in this class, so
 * they stay null.
 */
package cn.ellator.film.xflh.bean.data;

import java.io.Serializable;

/**
 * 区域
 * 
 * 
 */
public class Area implements Serializable {
	/**
	 * Explicit version id; changing it makes Area instances serialized earlier fail to deserialize
	 * with an InvalidClassException.
	 */
	private static final long serialVersionUID = 8899142886624575402L;

	private String areaNo = null; // 区域编号
	private String areaName = null; // 区域名称
	/**
	 * Parent area number; both field constructors set it together with areaLevel.
	 */
	private String pAreaNo = null; // 上级区域编号
	/**
	 * Stays 1 when the no-argument constructor is used.
	 */
	private int areaLevel = 1; // 区域级别
	/**
	 * Defaults to true, and the four-argument constructor also forces it to true.
	 */
	private boolean isSellTicket = true; // 是否允许售票
	private String createTime = null; // 创建时间
	private String modifyTime = null; // 修改时间

	private String pingYing = null; // 拼音

	public Area() {
		super();
	}

	/**
	 * Leaves pingYing null, so this area equals another with the same four values only if the
	 * other's pingYing is also null.
	 */
	public Area(String areaNo, String areaName, String pAreaNo, int areaLevel) {
		super();
		this.areaNo = areaNo;
		this.areaName = areaName;
		this.pAreaNo = pAreaNo;
		this.areaLevel = areaLevel;
		isSellTicket = true;
	}

	/**
	 * Only constructor that takes isSellTicket and pingYing as arguments.
	 */
	public Area(String areaNo, String areaName, boolean isSellTicket, String pAreaNo, int areaLevel, String pingYing) {
		super();
		this.areaNo = areaNo;
		this.areaName = areaName;
		this.pAreaNo = pAreaNo;
		this.isSellTicket = isSellTicket;
		this.areaLevel = areaLevel;
		this.pingYing = pingYing;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Mixes the same five fields that equals compares, in a fixed order with 31 as the
		// multiplier, and a null field adds 0; keep this list in step with equals so equal areas
		// always hash equal.
		final int prime = 31;
		int result = 1;
		result = prime * result + areaLevel;
		result = prime * result + ((areaName == null) ? 0 : areaName.hashCode());
		result = prime * result + ((areaNo == null) ? 0 : areaNo.hashCode());
		result = prime * result + ((pAreaNo == null) ? 0 : pAreaNo.hashCode());
		result = prime * result + ((pingYing == null) ? 0 : pingYing.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals an Area even when
		// every field matches.
		if (getClass() != obj.getClass())
			return false;
		Area other = (Area) obj;
		if (areaLevel != other.areaLevel)
			return false;
		if (areaName == null) {
			if (other.areaName != null)
				return false;
		} else if (!areaName.equals(other.areaName))
			return false;
		if (areaNo == null) {
			if (other.areaNo != null)
				return false;
		} else if (!areaNo.equals(other.areaNo))
			return false;
		if (pAreaNo == null) {
			if (other.pAreaNo != null)
				return false;
		} else if (!pAreaNo.equals(other.pAreaNo))
			return false;
		if (pingYing == null) {
			if (other.pingYing != null)
				return false;
		} else if (!pingYing.equals(other.pingYing))
			return false;
		return true;
	}

	public boolean getIsSellTicket() {
		return isSellTicket;
	}

	public void setIsSellTicket(boolean isSellTicket) {
		this.isSellTicket = isSellTicket;
	}

	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getpAreaNo() {
		return pAreaNo;
	}

	public void setpAreaNo(String pAreaNo) {
		this.pAreaNo = pAreaNo;
	}

	public int getAreaLevel() {
		return areaLevel;
	}

	public void setAreaLevel(int areaLevel) {
		this.areaLevel = areaLevel;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Pieces are joined with no separator, so areaNo 01 and areaName A give
		// "[areaNo=01areaName=A..."; pingYing is not included.
		String areaNoStr = "areaNo=" + areaNo;
		String areaNameStr = "areaName=" + areaName;
		String pAreaNoStr = "pAreaNo=" + pAreaNo;
		String isSellTicketStr = "isSellTicket=" + isSellTicket;
		String areaLevelStr = "areaLevel=" + areaLevel;
		String createTimeStr = "createTime=" + createTime;
		String modifyTimeStr = "modifyTime=" + modifyTime;

		return "[" + areaNoStr + areaNameStr + pAreaNoStr + isSellTicketStr + areaLevelStr + createTimeStr + modifyTimeStr
				+ "]";
	}

	public String getPingYing() {
		return pingYing;
	}

	public void setPingYing(String pingYing) {
		this.pingYing = pingYing;
	}

}
