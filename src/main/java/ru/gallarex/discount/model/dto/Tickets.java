/*
 * Holds a list of ticket entries under the JSON key "tickets", each with id, draw, user, cost,
 * title and image URL. The nested Ticket is a separate class from the top-level Ticket DTO in the
 * same package, so imports must pick the right one. Every JSON-mapped field is marked @Expose, so
 * it is still included when Gson is set to handle only exposed fields.
 */
package ru.gallarex.discount.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Tickets {

    /**
     * The field initializer runs before this body even though the field is declared below it, so
     * the passed list replaces the empty ArrayList; passing null leaves tickets null.
     */
    public Tickets(List<Ticket> tickets) {
        this.tickets = tickets;
    }

    public static class Ticket {
        @Expose
        @SerializedName("id")
        private int ticketId;
        @Expose
        @SerializedName("draw_id")
        private int drawId;
        @Expose
        @SerializedName("mob_user_id")
        private int userId;
        @Expose
        @SerializedName("cost")
        private int ticketCost;
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("image_url")
        private String imageUrl;

        int ticketsCount = 1;

        public Ticket(int ticketId, int drawId, int userId, int ticketCost, String title, String imageUrl) {
            this.ticketId = ticketId;
            this.drawId = drawId;
            this.userId = userId;
            this.title = title;
            this.ticketCost = ticketCost;
            this.imageUrl = imageUrl;
        }

        public int getDrawId() {
            return drawId;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getTicketCost() {
            return ticketCost;
        }

        public int getTicketId() {
            return ticketId;
        }

        public int getTicketsCount() {
            return ticketsCount;
        }

        public String getTitle() {
            return title;
        }

        public int getUserId() {
            return userId;
        }

        public void setDrawId(int drawId) {
            this.drawId = drawId;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setTicketCost(int ticketCost) {
            this.ticketCost = ticketCost;
        }

        public void setTicketId(int ticketId) {
            this.ticketId = ticketId;
        }

        public void setTicketsCount(int ticketsCount) {
            this.ticketsCount = ticketsCount;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }
    }

    @Expose
    @SerializedName("tickets")
    private List<Ticket> tickets = new ArrayList<>();

    public List<Ticket> getTickets() {
        return tickets;
    }

    public void setTickets(List<Ticket> tickets) {
        this.tickets = tickets;
    }


}
