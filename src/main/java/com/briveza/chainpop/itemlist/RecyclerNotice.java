/*
 * Holds one string, which RecyclerNoticeAdapter shows as the only text of a notice_list row.
 */
package com.briveza.chainpop.itemlist;

public class RecyclerNotice {
    private String ret_notice;

    public String getRet_notice(){
        return ret_notice;
    }
    public void setRet_notice(String ret_notice){
        this.ret_notice = ret_notice;
    }

}
