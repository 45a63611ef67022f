/*
 * A bean for one entry of a list note, filled through the setters or through the five-argument
 * constructor. amount and cost are held as text, not numbers, and strike is a flag, so no
 * arithmetic or parsing happens here.
 */
package com.dalrofen.note_ify.object;

/**
 * One entry of a list note (the note's List subcollection). The setters are for Firestore's
 * toObject.
 */
public class Item {
    private String id;
    private String amount;
    private String name;
    /**
     * A boolean, so an entry with no stored value reads as false.
     */
    private boolean strike;
    private String cost;

    public Item() {}

    public Item(String id, String amount, String name, boolean strike, String cost) {
        this.id = id;
        this.amount = amount;
        this.name = name;
        this.strike = strike;
        this.cost = cost;
    }

    public String getId() {
        return id;
    }
    public String getAmount() {
        return amount;
    }
    public String getName() {
        return name;
    }
    /**
     * Named with "get" instead of "is"; under bean naming it still maps to the property "strike".
     */
    public boolean getStrike() {
        return strike;
    }
    public String getCost() {
        return cost;
    }

    public void setId(String id) {
        this.id = id;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setStrike(boolean strike) {
        this.strike = strike;
    }
    public void setCost(String cost) {
        this.cost = cost;
    }
}
