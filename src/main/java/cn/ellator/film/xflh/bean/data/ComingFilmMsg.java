/*
 * Response bean for the coming-films list: the head fields come from HeadInfo, and the body holds
 * the list of rows. Each ComingFilm is a film, a date header built with only firstDate, or a
 * footer with nothing set, so readers must handle null fields. Only hobbyPrecent, isLike and sale
 * have setters, so these are the only values code can change on a row after it is built.
 */
package cn.ellator.film.xflh.bean.data;

import java.util.List;

/**
 * 即将上映电影信息
 */
public class ComingFilmMsg extends HeadInfo {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        /**
         * Null when the body carries no list; getFilms returns it as is.
         */
        private List<ComingFilm> films;

        public List<ComingFilm> getFilms() {
            return films;
        }

        /**
         * A row of the coming list: a film, or a date header (only firstDate set), or the footer
         * (nothing set).
         */
        public static class ComingFilm {
            private String filmNo;
            /**
             * The getter for this field is named getCName.
             */
            private String cName;
            private String showType;
            private String remark;
            private String mainActors;
            private String thumbnail;
            private String firstDate;
            /**
             * An int, so it reads 0 when never set.
             */
            private int hobbyPrecent;
            private String activityId;
            private String activityPrice;
            private String newsId;
            private String newsTitle;
            private String newsTitleImgSrc;
            /**
             * The getter is isLike and the setter is setLike, so the field and its accessors do
             * not share one name pattern.
             */
            private boolean isLike;
            private boolean sale;

            /**
             * Builds the footer row, with every field left null, false or 0.
             */
            public ComingFilm() {
            }

            public ComingFilm(String firstDate) {
                // A date-header row: only firstDate is set, so filmNo and cName stay null.
                this.firstDate = firstDate;
            }

            public String getFilmNo() {
                return filmNo;
            }

            public String getCName() {
                return cName;
            }

            public String getShowType() {
                return showType;
            }

            public String getRemark() {
                return remark;
            }

            public String getMainActors() {
                return mainActors;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public String getFirstDate() {
                return firstDate;
            }

            public int getHobbyPrecent() {
                return hobbyPrecent;
            }

            public void setHobbyPrecent(int hobbyPrecent) {
                this.hobbyPrecent = hobbyPrecent;
            }

            public String getActivityId() {
                return activityId;
            }

            public String getActivityPrice() {
                return activityPrice;
            }

            public String getNewsId() {
                return newsId;
            }

            public String getNewsTitle() {
                return newsTitle;
            }

            public String getNewsTitleImgSrc() {
                return newsTitleImgSrc;
            }

            public boolean isLike() {
                return isLike;
            }

            public void setLike(boolean like) {
                isLike = like;
            }

            public boolean isSale() {
                return sale;
            }

            public void setSale(boolean sale) {
                this.sale = sale;
            }
        }
    }
}
