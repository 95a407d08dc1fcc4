/*
 * Response model for a cinema list: the head comes from HeadInfo and the body wraps a list of
 * Cinemas records. Each record holds the cinema's identity, location, contact, service flags,
 * discount and activity data, plus its own list of films typed as HotFilmMsg's FilmsInfo, so the
 * same film records serve both responses, and one adapter instance for those films. All nested
 * classes are static, so records can be created and filled through setters without an outer
 * object.
 */
package cn.ellator.film.xflh.bean.data;

import cn.ellator.film.xflh.adapter.CinemaFilmsAdapter;

import java.util.List;

/**
 * 影院信息
 */
public class CinemaMsg extends HeadInfo {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * Static holder; cinemas has no default, so getCinemas returns null until it is set.
     */
    public static class BodyBean {
        private List<Cinemas> cinemas;

        public List<Cinemas> getCinemas() {
            return cinemas;
        }

        public void setCinemas(List<Cinemas> cinemas) {
            this.cinemas = cinemas;
        }

        /**
         * Mutable record with a getter and setter for each field; nothing validates values, so
         * nulls and empty strings pass through unchanged.
         */
        public static class Cinemas {
            private String cinemaNo;
            private String cinemaName;
            private String providerNo;
            private String areaAllName;
            /**
             * Area, city and province numbers are separate Strings; nothing here ties areaNo to an
             * Area record or checks that the three agree.
             */
            private String areaNo;
            private String cityNo;
            private String provinceNo;
            private String address;
            private String cinemaPhone;
            private String route;
            private String cinemaImg;
            /**
             * Position is one String, not two numbers, and its format is not checked here.
             */
            private String latlng;
            /**
             * The yes/no style attributes from here to isSnacksBack are ints rather than booleans,
             * so callers compare them with specific numbers, and a value that is never set reads
             * as 0.
             */
            private int isCustom;
            private int isYKT;
            private int isNFC;
            private int oftenGoTo;
            private int isBack;	//是否可退电影票
            private int isChange;
            private int isSnacks;	//是否可售卖小食
            private int isSnacksBack;
            /**
             * Discount flag and price are Strings, so a price such as "29.9" must be parsed before
             * arithmetic, and an unset value is null rather than 0.
             */
            private String discountFlag;//显示打折标志
            private String discountMoney;//打折后的票价

            /**
             * HotFilmMsg's FilmsInfo has the same three activity fields; both sets are plain
             * Strings and nothing here links them.
             */
            private String activityId;//活动ID
            private String activityName;//活动名称
            private String activityPrice;//活动影票价格
            /**
             * The booleans isGetFilms and isVisible get the accessors isGetFilms/setGetFilms and
             * isVisible/setVisible, so the "is" prefix is dropped from the setter names.
             */
            private boolean isGetFilms;
            private boolean isVisible;//是否需要显示
            /**
             * Stays 0.0 until setDistance is called; this class fixes no unit for it.
             */
            private double distance;//距离
            /**
             * Each cinema can hold its own CinemaFilmsAdapter next to its films list.
             */
            private CinemaFilmsAdapter filmAdapter;

            public double getDistance() {
                return distance;
            }

            public void setDistance(double distance) {
                this.distance = distance;
            }

            public String getActivityId() {
                return activityId;
            }

            public void setActivityId(String activityId) {
                this.activityId = activityId;
            }

            public String getActivityName() {
                return activityName;
            }

            public void setActivityName(String activityName) {
                this.activityName = activityName;
            }

            public String getActivityPrice() {
                return activityPrice;
            }

            public void setActivityPrice(String activityPrice) {
                this.activityPrice = activityPrice;
            }

            public boolean isGetFilms() {
                return isGetFilms;
            }

            public void setGetFilms(boolean getFilms) {
                isGetFilms = getFilms;
            }

            public boolean isVisible() {
                return isVisible;
            }

            public void setVisible(boolean visible) {
                isVisible = visible;
            }

            /**
             * Declared among the accessors rather than with the other fields, but it is an
             * ordinary field read and written through getMemo and setMemo.
             */
            private String memo;

            /**
             * Reuses HotFilmMsg.BodyBean.FilmsInfo, so any change to that class changes the film
             * data carried here too; the list stays null until setFilms is called.
             */
            private List<HotFilmMsg.BodyBean.FilmsInfo> films;
            public List<HotFilmMsg.BodyBean.FilmsInfo> getFilms() {
                return films;
            }

            public void setFilms(List<HotFilmMsg.BodyBean.FilmsInfo> films) {
                this.films = films;
            }

            public CinemaFilmsAdapter getFilmAdapter() {
                return filmAdapter;
            }

            /**
             * Replaces any adapter already held, since each record keeps only one adapter at a
             * time.
             */
            public void setFilmAdapter(CinemaFilmsAdapter filmAdapter) {
                this.filmAdapter = filmAdapter;
            }

            public String getCinemaNo() {
                return cinemaNo;
            }

            public void setCinemaNo(String cinemaNo) {
                this.cinemaNo = cinemaNo;
            }

            public String getCinemaName() {
                return cinemaName;
            }

            public void setCinemaName(String cinemaName) {
                this.cinemaName = cinemaName;
            }

            public String getProviderNo() {
                return providerNo;
            }

            public void setProviderNo(String providerNo) {
                this.providerNo = providerNo;
            }

            public String getAreaAllName() {
                return areaAllName;
            }

            public void setAreaAllName(String areaAllName) {
                this.areaAllName = areaAllName;
            }

            public String getAreaNo() {
                return areaNo;
            }

            public void setAreaNo(String areaNo) {
                this.areaNo = areaNo;
            }

            public String getCityNo() {
                return cityNo;
            }

            public void setCityNo(String cityNo) {
                this.cityNo = cityNo;
            }

            public String getProvinceNo() {
                return provinceNo;
            }

            public void setProvinceNo(String provinceNo) {
                this.provinceNo = provinceNo;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public String getCinemaPhone() {
                return cinemaPhone;
            }

            public void setCinemaPhone(String cinemaPhone) {
                this.cinemaPhone = cinemaPhone;
            }

            public String getRoute() {
                return route;
            }

            public void setRoute(String route) {
                this.route = route;
            }

            public String getCinemaImg() {
                return cinemaImg;
            }

            public void setCinemaImg(String cinemaImg) {
                this.cinemaImg = cinemaImg;
            }

            public String getLatlng() {
                return latlng;
            }

            public void setLatlng(String latlng) {
                this.latlng = latlng;
            }

            public int getIsCustom() {
                return isCustom;
            }

            public void setIsCustom(int isCustom) {
                this.isCustom = isCustom;
            }

            public String getMemo() {
                return memo;
            }

            public void setMemo(String memo) {
                this.memo = memo;
            }

            public int getIsYKT() {
                return isYKT;
            }

            public void setIsYKT(int isYKT) {
                this.isYKT = isYKT;
            }

            public int getIsNFC() {
                return isNFC;
            }

            public void setIsNFC(int isNFC) {
                this.isNFC = isNFC;
            }

            public int getIsBack() {
                return isBack;
            }

            public void setIsBack(int isBack) {
                this.isBack = isBack;
            }

            public int getIsChange() {
                return isChange;
            }

            public void setIsChange(int isChange) {
                this.isChange = isChange;
            }

            public int getIsSnacks() {
                return isSnacks;
            }

            public void setIsSnacks(int isSnacks) {
                this.isSnacks = isSnacks;
            }

            public int getIsSnacksBack() {
                return isSnacksBack;
            }

            public void setIsSnacksBack(int isSnacksBack) {
                this.isSnacksBack = isSnacksBack;
            }

            public int getOftenGoTo() {
                return oftenGoTo;
            }

            public void setOftenGoTo(int oftenGoTo) {
                this.oftenGoTo = oftenGoTo;
            }

            public String getDiscountFlag() {
                return discountFlag;
            }

            public void setDiscountFlag(String discountFlag) {
                this.discountFlag = discountFlag;
            }

            public String getDiscountMoney() {
                return discountMoney;
            }

            public void setDiscountMoney(String discountMoney) {
                this.discountMoney = discountMoney;
            }

        }
    }
}
