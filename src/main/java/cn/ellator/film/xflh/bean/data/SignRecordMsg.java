/*
 * Response model for a saved sign-in record: the head comes from HeadInfo and the static body
 * holds the user id, points, packet ids and point times. Every body field is a String, so points
 * must be parsed before arithmetic, and packetIds arrives as one string rather than a list.
 */
package cn.ellator.film.xflh.bean.data;

/**
 * 签到记录保存
 *
 */
public class SignRecordMsg extends HeadInfo {
    private SaveRecord body;

    public SaveRecord getBody() {
        return body;
    }

    public void setBody(SaveRecord body) {
        this.body = body;
    }

    public static class SaveRecord {

        private String userId;
        private String thePoints;
        private String packetIds;
        private String thePointTimes;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getThePoints() {
            return thePoints;
        }

        public void setThePoints(String thePoints) {
            this.thePoints = thePoints;
        }

        public String getPacketIds() {
            return packetIds;
        }

        public void setPacketIds(String packetIds) {
            this.packetIds = packetIds;
        }

        public String getThePointTimes() {
            return thePointTimes;
        }

        public void setThePointTimes(String thePointTimes) {
            this.thePointTimes = thePointTimes;
        }
    }
}
