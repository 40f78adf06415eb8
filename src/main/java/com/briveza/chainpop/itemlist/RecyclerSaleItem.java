/*
 * Holds one row of two strings, code and name, which RecyclerSaleAdapter shows in a sale_list row.
 */
package com.briveza.chainpop.itemlist;

public class RecyclerSaleItem {
    private String ret_code;
    private String ret_name;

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

}
