/*
 * Holds one row of three strings (code, name and basho), each kept unchanged by its getter and
 * setter. RecyclerCustAdapter shows all three in a cust_result row.
 */
package com.briveza.chainpop.itemlist;

public class RecyclerCustItem {
    private String ret_code;
    private String ret_name;
    private String ret_basho;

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

    public String getRet_basho(){
        return ret_basho;
    }
    public void setRet_basho(String ret_basho){
        this.ret_basho = ret_basho;
    }
}
