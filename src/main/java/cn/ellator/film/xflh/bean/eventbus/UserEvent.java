/*
 * Event whose num carries one of three type codes (0, 1 or 2); value is an extra string that the
 * constructor leaves null.
 */
package cn.ellator.film.xflh.bean.eventbus;

/**
 * 城市切换，用户登录的时候。发送 通知个fragment去更新
 * 
 * 
 */
public class UserEvent {

    /**
     * 事件类型：0-登录， 2-城市切换
     */
    public static final int LOGIN_CHANGE = 0;
    public static final int SIGN_POINT = 1; // 签到状态改变
    public static final int CHANGE_CITY = 2;

    public String value;
    public int num;

    public UserEvent(int num) {
	this.num = num;
    }
}
