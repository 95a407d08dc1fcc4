/*
 * Holds the table names, column names and create and drop statements for the province and city
 * tables that DatabaseHelper rebuilds. The column constants also serve as column keys in queries
 * such as those in AreaVisitor.
 */
package cn.ellator.film.xflh.content;

/**
 * 省市表定义
 */
public final class Tables {

	/**
	 * Provinces, keyed by pAreaNo. Every column has a default, so a bare insert still yields a
	 * valid row.
	 */
	public final static class TB_Areas //    省级
	{
		public final static String NAME = "TB_Areas";// 数据库表名
		public final static String pAreaNo = "pAreaNo";// 地区编号
		public final static String pAreaName = "pAreaName";// 地区名称 省级名字
		public final static String areaLevel = "areaLevel";// 地区级别
		public final static String createTime = "createTime";// 创建时间
		public final static String modifyTime = "modifyTime";// 修改时间

		/**
		 * With "if exists", the drop also succeeds on a new, empty database.
		 */
		public final static String dropSQL = "drop table if exists " + NAME + ";";//删除表
		/**
		 * areaLevel is limited to 1 to 3 and defaults to 2. The province lookup in AreaVisitor only
		 * matches level 2 rows.
		 */
		public final static String createSQL = "create table " + NAME + " (" // 创建表
				+ pAreaNo + "              TEXT                    not null default '440000',"
				+ pAreaName + "            TEXT                    not null default '广东省',"
				+ areaLevel + "            INTEGER                 not null default 2 check ("
				+ areaLevel + " between 1 and 3),"
				+ createTime + "           TEXT                    not null default(datetime('now','localtime')),"
				+ modifyTime + "           TEXT                    not null default(datetime('now','localtime')),"
				+ "primary key (" + pAreaNo + ")" + ");";
	}

	/**
	 * Cities, keyed by areaNo, with pAreaNo holding the parent province code.
	 */
	public final static class TB_AreasCitys //市级
	{
		public final static String NAME = "TB_AreasCity";// 数据库表名
		public final static String areaNo = "areaNo";// 地区编号
		public final static String areaName = "areaName";// 地区名称
		public final static String pAreaNo = "pAreaNo";// 父级省份表地区编号
		public final static String areaLevel = "areaLevel";// 地区级别
		public final static String isSellTicket = "isSellTicket";// 是否售票
		public final static String createTime = "createTime";// 创建时间
		public final static String modifyTime = "modifyTime";// 修改时间
		public final static String pingYing = "pingYing";// 拼音

		public final static String dropSQL = "drop table if exists " + NAME + ";";
		/**
		 * areaNo, areaName and pingYing are not null and have no defaults, so every insert must
		 * supply them. areaLevel defaults to 1 (checked between 1 and 3) and isSellTicket defaults
		 * to 1 (checked 0 or 1). The primary key rejects a duplicate areaNo.
		 */
		public final static String createSQL = "create table " + NAME + " (" 
				+ areaNo + "               TEXT                    not null,"
				+ areaName + "             TEXT                    not null,"
				+ pAreaNo + "              TEXT                    not null default '0',"
				+ areaLevel + "            INTEGER                 not null default 1 check ("
				+ areaLevel + " between 1 and 3),"
				+ isSellTicket + "         INTEGER                 not null default 1 check ("
				+ isSellTicket + " between 0 and 1),"
				+ createTime + "           TEXT                    not null default(datetime('now','localtime')),"
				+ modifyTime + "           TEXT                    not null default(datetime('now','localtime')),"
				+ pingYing + "\t\t\t  " + "TEXT                    not null," 
				+ "primary key (" + areaNo + ")" + ");";
	}
}
