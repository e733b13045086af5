/*
 * Models a single ticket as JSON for Gson, with its fields nested under a "ticket" key so the
 * payload reads {"ticket": {"id", "draw_id", "mob_user_id", "cost"}}. The outer Ticket only holds
 * and exposes the InnerTicket, and all of the ticket data lives in the inner class.
 */
package ru.gallarex.discount.model.dto;

import com.google.gson.annotations.SerializedName;

public class Ticket {

    @SerializedName("ticket")
    private InnerTicket ticket;


    public Ticket(InnerTicket ticket) {
        this.ticket = ticket;
    }

    public InnerTicket getTicket() {
        return ticket;
    }

    public void setTicket(InnerTicket ticket) {
        this.ticket = ticket;
    }


    /**
     * Static nested class, so it can be created and deserialized without an outer Ticket instance.
     */
    public static class InnerTicket {
        @SerializedName("id")
        private int ticketId;
        @SerializedName("draw_id")
        private int drawId;
        @SerializedName("mob_user_id")
        private int userId;
        @SerializedName("cost")
        private int ticketCost;

        /**
         * Takes its arguments in the order id, draw, user, cost; the other constructor differs
         * only by dropping the id.
         */
        public InnerTicket(int ticketId, int drawId, int userId,int ticketCost) {
            this.ticketId = ticketId;
            this.drawId = drawId;
            this.userId = userId;
            this.ticketCost = ticketCost;
        }

        /**
         * Leaves ticketId at the int default 0 until setTicketId is called.
         */
        public InnerTicket(int drawId, int userId, int ticketCost) {
            this.drawId = drawId;
            this.userId = userId;
            this.ticketCost = ticketCost;
        }

        public int getDrawId() {
            return drawId;
        }

        public int getTicketCost() {
            return ticketCost;
        }

        public int getTicketId() {
            return ticketId;
        }

        public int getUserId() {
            return userId;
        }

        public void setDrawId(int drawId) {
            this.drawId = drawId;
        }

        public void setTicketCost(int ticketCost) {
            this.ticketCost = ticketCost;
        }

        public void setTicketId(int ticketId) {
            this.ticketId = ticketId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }
    }


}
