/*
 * Holds one row of five strings: a date, three totals and a colour value, each stored unchanged by
 * its setter. RecyclerSA1230ARAdapter shows the date and the three totals. It chooses the row
 * background from the row's position, not from item_Color.
 */
package com.briveza.chainpop.itemlist;

public class RecyclerSA1230AR {
    private String order_date;
    private String tot_amt;
    private String tot_i_amt;
    private String tot_jan;
    private String item_Color;


    public String getOrder_date() {
        return order_date;
    }
    public void setOrder_date(String order_date){
        this.order_date = order_date;
    }

    public String getTot_amt() {
        return tot_amt;
    }
    public void setTot_amt(String tot_amt){
        this.tot_amt = tot_amt;
    }

    public String getTot_i_amt() {
        return tot_i_amt;
    }
    public void setTot_i_amt(String tot_i_amt){
        this.tot_i_amt = tot_i_amt;
    }

    public String getTot_jan() {
        return tot_jan;
    }
    public void setTot_jan(String tot_jan){
        this.tot_jan = tot_jan;
    }

    public String getItem_Color() {
        return item_Color;
    }
    public void setItem_Color(String item_Color){
        this.item_Color = item_Color;
    }
}
