/*
 * Response model for a film list: the head comes from HeadInfo and the body wraps a list of
 * FilmsInfo records. FilmsInfo is also the element type of each cinema's films in CinemaMsg, so
 * fields added or renamed here affect both responses. All nested classes are static and every
 * field has a getter and setter, and nothing is validated or defaulted beyond Java's zero, false
 * and null.
 */
package cn.ellator.film.xflh.bean.data;

import java.util.List;

/**
 * 电影热点信息
 */
public class HotFilmMsg extends HeadInfo {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        /**
         * No default, so getFilms returns null rather than an empty list until a list is set.
         */
        private List<FilmsInfo> films;

        public List<FilmsInfo> getFilms() {
            return films;
        }

        public void setFilms(List<FilmsInfo> films) {
            this.films = films;
        }

        /**
         * Most values are Strings, including dates, ratings and prices, so callers parse them
         * before comparing; only numOfShows and isBest are ints and isSale is a boolean.
         */
        public static class FilmsInfo {
            private String filmNo;
            /**
             * The cName accessors are getCName/setCName with a capital C, so bean introspection
             * derives the property name CName rather than cName.
             */
            private String cName;
            private String filmType;
            /**
             * Defaults to 0 when never set, which cannot be told apart from an explicit zero.
             */
            private int numOfShows;
            private String remark;
            private String showType;
            private String thumbnail;
            /**
             * averageDegree and starSelection are Strings; turning them into numbers for display
             * or sorting is left to the caller.
             */
            private String averageDegree;
            private String starSelection;
            /**
             * firstDate is text, so sorting it as a String matches date order only when every
             * value shares one fixed-width format.
             */
            private String firstDate;
            private String newsId;
            private String newsTitle;
            private String mainActors;
            /**
             * An int flag that reads 0 when it is never set.
             */
            private int isBest;
            private String newsTitleImgSrc;
            /**
             * The hobbyPrecent spelling is shared by the field and both accessors; renaming any of
             * them changes what a name-based mapper matches.
             */
            private String hobbyPrecent;
            private String discountFlag;//显示打折标志
            private String discountMoney;//打折后的票价
            /**
             * The boolean isSale gets isSale/setSale, so bean tools see a property named sale
             * while the field is named isSale; an unset value is false.
             */
            private boolean isSale;
            /**
             * These mirror the activity fields on CinemaMsg's Cinemas, held separately on each
             * film.
             */
            private String activityId;//活动ID
            private String activityName;//活动名称
            private String activityPrice;//活动影票价格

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

            public boolean isSale() {
                return isSale;
            }

            public void setSale(boolean sale) {
                isSale = sale;
            }

            public String getFilmNo() {
                return filmNo;
            }

            public void setFilmNo(String filmNo) {
                this.filmNo = filmNo;
            }

            public String getCName() {
                return cName;
            }

            public void setCName(String cName) {
                this.cName = cName;
            }

            public String getFilmType() {
                return filmType;
            }

            public void setFilmType(String filmType) {
                this.filmType = filmType;
            }

            public int getNumOfShows() {
                return numOfShows;
            }

            public void setNumOfShows(int numOfShows) {
                this.numOfShows = numOfShows;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getShowType() {
                return showType;
            }

            public void setShowType(String showType) {
                this.showType = showType;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public void setThumbnail(String thumbnail) {
                this.thumbnail = thumbnail;
            }

            public String getAverageDegree() {
                return averageDegree;
            }

            public void setAverageDegree(String averageDegree) {
                this.averageDegree = averageDegree;
            }

            public String getStarSelection() {
                return starSelection;
            }

            public void setStarSelection(String starSelection) {
                this.starSelection = starSelection;
            }

            public String getFirstDate() {
                return firstDate;
            }

            public void setFirstDate(String firstDate) {
                this.firstDate = firstDate;
            }

            public String getNewsId() {
                return newsId;
            }

            public void setNewsId(String newsId) {
                this.newsId = newsId;
            }

            public String getNewsTitle() {
                return newsTitle;
            }

            public void setNewsTitle(String newsTitle) {
                this.newsTitle = newsTitle;
            }

            public String getMainActors() {
                return mainActors;
            }

            public void setMainActors(String mainActors) {
                this.mainActors = mainActors;
            }

            public int getIsBest() {
                return isBest;
            }

            public void setIsBest(int isBest) {
                this.isBest = isBest;
            }

            public String getNewsTitleImgSrc() {
                return newsTitleImgSrc;
            }

            public void setNewsTitleImgSrc(String newsTitleImgSrc) {
                this.newsTitleImgSrc = newsTitleImgSrc;
            }

            public String getHobbyPrecent() {
                return hobbyPrecent;
            }

            public void setHobbyPrecent(String hobbyPrecent) {
                this.hobbyPrecent = hobbyPrecent;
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
