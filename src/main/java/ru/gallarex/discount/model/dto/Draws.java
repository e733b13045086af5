/*
 * Gson model for a list of draws: a Draws wrapper holds Draw entries, and each entry maps the
 * server's snake_case keys onto draw-prefixed fields through SerializedName. Begin and end stay
 * the raw strings sent, with no date parsing here. Every other member is a plain getter or setter,
 * so code that needs a time or a count check has to do it itself.
 */
package ru.gallarex.discount.model.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Draws {

    /**
     * The empty ArrayList is only a starting value. The one constructor stores whatever list it is
     * given, null included. Gson finds no no-arg constructor here, so it builds instances without
     * running this initializer, and a reply that lacks "draws" yields null.
     */
    private List<Draw> draws = new ArrayList<>();

    public Draws(List<Draw> draws) {
        this.draws = draws;
    }

    public List<Draw> getDraws() {
        return draws;
    }

    /**
     * Stores the reference as given, without a copy, so later changes the caller makes to the list
     * show through getDraws.
     */
    public void setDraws(List<Draw> draws) {
        this.draws = draws;
    }

    /**
     * Static nested class, so a Draw can be created without a Draws instance.
     */
    public static class Draw {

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
         * Sum, ticket limits, status, flag and ticket count are ints, and each reads 0 when its
         * key is missing from the reply.
         */
        @SerializedName("summ")
        private int drawSumm;
        @SerializedName("terms")
        private String drawTerms;
        /**
         * The per-user limit and the total limit are separate fields; nothing here checks one
         * against the other or against tickets_count.
         */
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
         * Thirteen positional arguments in the same order as the fields. Several neighbouring
         * arguments share the int or String type, so swapping two of them compiles without error.
         */
        public Draw(int drawId, String drawTitle, String drawDescription, String drawImageUrl,
                    String drawBegin, String drawEnd, int drawSumm, String drawTerms,
                    int drawMaxTicketPerUser, int drawMaxTickets, int drawStatus, int drawFlag,
                    int drawTicketsCount) {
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

        /**
         * Returns begin exactly as received; no date handling happens in this class.
         */
        public String getDrawBegin() {
            return drawBegin;
        }

        public String getDrawDescription() {
            return drawDescription;
        }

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
