/*
 * Plain mutable record for one price row: a numeric id, a name, the price kept as text so leading
 * zeros survive, an input length limit and a changed flag. The adapters read and write the public
 * fields directly as well as through the accessors.
 */
package com.garvalio.mastercoder.myapplication.main;

public class Price {
    public int idprice;
    public String nameprice;
    public String price;
    public int numberLength;
    /**
     * Starts false; the list adapter sets it when a row's name or price is edited.
     */
    public boolean isupdated=false;

    public Price() {
    }

    public void setPrice(String price) {
        this.price = price;
    }


    /**
     * Leaves numberLength at 0.
     */
    public Price(int idprice, String nameprice, String price) {
        this.idprice = idprice;
        this.nameprice = nameprice;
        this.price = price;

    }

    public Price(int idprice, String nameprice, String price, int numberLength) {
        this.idprice = idprice;
        this.nameprice = nameprice;
        this.price = price;
        this.numberLength = numberLength;
    }

    public int getIdprice() {
        return idprice;
    }

    public void setIdprice(int idprice) {
        this.idprice = idprice;
    }

    public String getNameprice() {
        return nameprice;
    }

    public void setNameprice(String nameprice) {
        this.nameprice = nameprice;
    }

    public String getPrice() {
        return price;
    }

    public int getNumberLength() {
        return numberLength;
    }

    public void setNumberLength(int numberLength) {
        this.numberLength = numberLength;
    }

    public boolean isIsupdated() {
        return isupdated;
    }

    public void setIsupdated(boolean isupdated) {
        this.isupdated = isupdated;
    }

    @Override
    public String toString() {
        // Gives id, name and price only, e.g. "3 , Tea , 00042"; the length and the flag are left
        // out.
        return idprice+" , "+nameprice+" , "+price;
    }
}
