/*
 * Holds one row of six string values, each stored and returned unchanged by its getter and setter.
 * RecyclerChulgoListAdapter reads all six in onBindViewHolder and puts each into the matching
 * TextView of the chulgo_list row. Every field is null until its setter runs, and no value is
 * parsed or checked here.
 */
package com.briveza.chainpop.itemlist;

public class RecyclerChulgoList {
    private String ret_code;
    private String ret_name;
    private String ret_jpno;
    private String ret_jpno1;
    private String ret_amt;
    private String ret_send;

    public String getRet_code(){
        return ret_code;
    }
    public void setRet_code(String ret_code){
        this.ret_code = ret_code;
    }

    public String getRet_name(){
        return ret_name;
    }
    public void setRet_name(String ret_name){
        this.ret_name = ret_name;
    }

    public String getRet_jpno(){
        return ret_jpno;
    }
    public void setRet_jpno(String ret_jpno){
        this.ret_jpno = ret_jpno;
    }

    public String getRet_jpno1(){
        return ret_jpno1;
    }
    public void setRet_jpno1(String ret_jpno1){
        this.ret_jpno1 = ret_jpno1;
    }

    public String getRet_amt(){
        return ret_amt;
    }
    public void setRet_amt(String ret_amt){
        this.ret_amt = ret_amt;
    }

    public String getRet_send(){
        return ret_send;
    }
    public void setRet_send(String ret_send){
        this.ret_send = ret_send;
    }
}
