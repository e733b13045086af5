/*
 * Also reads a faq array, into this package's Faq type; the list starts empty, so an absent key
 * gives an empty list.
 */
package ru.gallarex.discount.model.dto.feedback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Question {

    @SerializedName("faq")
    @Expose
    private List<Faq> faq = new ArrayList<>();

    public List<Faq> getFaq() {
        return faq;
    }

}
