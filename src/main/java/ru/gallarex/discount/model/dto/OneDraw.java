/*
 * Gson model for a reply carrying a single draw under the "draw" key. OneDraw only holds that
 * object. Its inner Draw repeats the fields and key mapping of Draws.Draw but is a separate type,
 * so a value of one can't be passed where the other is expected. A key changed in one class is not
 * changed in the other.
 */
package ru.gallarex.discount.model.dto;

import com.google.gson.annotations.SerializedName;

public class OneDraw {

    /**
     * There is no no-arg constructor, so Gson leaves oneDraw null when the reply lacks "draw".
     */
    @SerializedName("draw")
    private Draw oneDraw;

    public OneDraw(Draw oneDraw) {
        this.oneDraw = oneDraw;
    }

    public Draw getOneDraw() {
        return oneDraw;
    }

    public void setOneDraw(Draw oneDraw) {
        this.oneDraw = oneDraw;
    }

    /**
     * Inner class, not static: outside code needs an OneDraw instance to construct one, as in
     * oneDraw.new Draw(...), unlike the static Draws.Draw.
     */
    public class Draw{

        @SerializedName("id")
        private int drawId;
        @SerializedName("title")
        private String drawTitle;
        @SerializedName("description")
        private String drawDescription;
        @SerializedName("image_url")
        private String drawImageUrl;
        @SerializedName("begin")
        private String drawBegin;
        @SerializedName("end")
        private String drawEnd;

        /**
         * Sum, ticket limits, status, flag and ticket count are ints that read 0 when their keys
         * are missing.
         */
        @SerializedName("summ")
        private int drawSumm;
        @SerializedName("terms")
        private String drawTerms;
        @SerializedName("max_ticket_per_user")
        private int drawMaxTicketPerUser;
        @SerializedName("max_tickets")
        private int drawMaxTickets;

        @SerializedName("status")
        private int drawStatus;

        @SerializedName("flag")
        private int drawFlag;
        @SerializedName("tickets_count")
        private int drawTicketsCount;

        /**
         * Thirteen positional arguments in field order. Neighbouring ints and neighbouring strings
         * can be swapped without a compile error.
         */
        public Draw(int drawId, String drawTitle, String drawDescription, String drawImageUrl, String drawBegin, String drawEnd,
                    int drawSumm, String drawTerms, int drawMaxTicketPerUser, int drawMaxTickets,
                    int drawStatus, int drawFlag, int drawTicketsCount) {
            this.drawId = drawId;
            this.drawTitle = drawTitle;
            this.drawDescription = drawDescription;
            this.drawImageUrl = drawImageUrl;
            this.drawBegin = drawBegin;
            this.drawEnd = drawEnd;
            this.drawSumm = drawSumm;
            this.drawTerms = drawTerms;
            this.drawMaxTicketPerUser = drawMaxTicketPerUser;
            this.drawMaxTickets = drawMaxTickets;
            this.drawStatus = drawStatus;
            this.drawFlag = drawFlag;
            this.drawTicketsCount = drawTicketsCount;
        }

        public String getDrawBegin() {
            return drawBegin;
        }

        public String getDrawDescription() {
            return drawDescription;
        }

        /**
         * Returns end as the raw string; the day-and-month formatting in Discount.getDates is not
         * applied to draws.
         */
        public String getDrawEnd() {
            return drawEnd;
        }

        public int getDrawFlag() {
            return drawFlag;
        }

        public int getDrawId() {
            return drawId;
        }

        public String getDrawImageUrl() {
            return drawImageUrl;
        }

        public int getDrawMaxTicketPerUser() {
            return drawMaxTicketPerUser;
        }

        public int getDrawMaxTickets() {
            return drawMaxTickets;
        }

        public int getDrawStatus() {
            return drawStatus;
        }

        public int getDrawSumm() {
            return drawSumm;
        }

        public String getDrawTerms() {
            return drawTerms;
        }

        public int getDrawTicketsCount() {
            return drawTicketsCount;
        }

        public String getDrawTitle() {
            return drawTitle;
        }

        public void setDrawBegin(String drawBegin) {
            this.drawBegin = drawBegin;
        }

        public void setDrawDescription(String drawDescription) {
            this.drawDescription = drawDescription;
        }

        public void setDrawEnd(String drawEnd) {
            this.drawEnd = drawEnd;
        }

        public void setDrawFlag(int drawFlag) {
            this.drawFlag = drawFlag;
        }

        public void setDrawId(int drawId) {
            this.drawId = drawId;
        }

        public void setDrawImageUrl(String drawImageUrl) {
            this.drawImageUrl = drawImageUrl;
        }

        public void setDrawMaxTicketPerUser(int drawMaxTicketPerUser) {
            this.drawMaxTicketPerUser = drawMaxTicketPerUser;
        }

        public void setDrawMaxTickets(int drawMaxTickets) {
            this.drawMaxTickets = drawMaxTickets;
        }

        public void setDrawStatus(int drawStatus) {
            this.drawStatus = drawStatus;
        }

        public void setDrawSumm(int drawSumm) {
            this.drawSumm = drawSumm;
        }

        public void setDrawTerms(String drawTerms) {
            this.drawTerms = drawTerms;
        }

        public void setDrawTicketsCount(int drawTicketsCount) {
            this.drawTicketsCount = drawTicketsCount;
        }

        public void setDrawTitle(String drawTitle) {
            this.drawTitle = drawTitle;
        }
    }
}
