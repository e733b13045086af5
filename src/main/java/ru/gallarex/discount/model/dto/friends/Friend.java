/*
 * Local contact entry with a name and a phone. Each new instance gets a random UUID at
 * construction, and there is no setter for it, so two friends with equal name and phone still
 * differ by id.
 */
package ru.gallarex.discount.model.dto.friends;

import java.util.UUID;

public class Friend {

    private UUID id;
    private String name;
    private String phone;

    public Friend() {
        id = UUID.randomUUID();
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
