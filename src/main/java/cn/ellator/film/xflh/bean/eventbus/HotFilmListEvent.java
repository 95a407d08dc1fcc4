/*
 * Event object that carries a list of hot film entries; the constructor stores the given list as
 * is.
 */
package cn.ellator.film.xflh.bean.eventbus;

import cn.ellator.film.xflh.bean.data.HotFilmMsg;

import java.util.List;

public class HotFilmListEvent {

	public List<HotFilmMsg.BodyBean.FilmsInfo> hotFilmList;
	
	public HotFilmListEvent(List<HotFilmMsg.BodyBean.FilmsInfo> hotFilmList) {
	     this.hotFilmList = hotFilmList;
	    }
}
