/*
 * Holds one listed product's five display values as plain strings, with no parsing or checks; a
 * getter returns what its setter last stored, or null before any set. The list fragment in this
 * package keeps the same five values in maps keyed by these field names.
 */
package com.dl.lefinancial.ui.stockpro;

public class InnovateItemInfo {
    private String stockname;
    private String hitrate;
    private String prodays;
    private String startamount;
    private String endtime;

    public String getStockname() {
        return stockname;
    }

    public void setStockname(String stockname) {
        this.stockname = stockname;
    }

    public String getHitrate() {
        return hitrate;
    }

    public void setHitrate(String hitrate) {
        this.hitrate = hitrate;
    }

    public String getProdays() {
        return prodays;
    }

    public void setProdays(String prodays) {
        this.prodays = prodays;
    }

    public String getStartamount() {
        return startamount;
    }

    public void setStartamount(String startamount) {
        this.startamount = startamount;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }


}
