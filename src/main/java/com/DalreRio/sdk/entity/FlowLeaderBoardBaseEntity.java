/*
 * Paging state for leaderboard requests: a page size, first-request and init flags, first, last
 * and current offset strings, an option and a type. It holds values only; callers decide how they
 * change between requests.
 */
package com.DalreRio.sdk.entity;

public class FlowLeaderBoardBaseEntity {
    /**
     * Page size defaults to 10. setSize accepts any int without checking it.
     */
    private int size =10;
    /**
     * A new instance counts as first and not yet initialised.
     */
    private boolean isFirst=true;
    private boolean isInit=false;
    /**
     * All the string fields default to "", so the getters return non-null values until a setter
     * stores null.
     */
    private String firstOffset="";
    private String lastOffset="";
    private String option="";
    private String offset="";
    private String type="";
    public String getFirstOffset() {
        return firstOffset;
    }

    public String getLastOffset() {
        return lastOffset;
    }

    public String getOffset() {
        return offset;
    }

    public String getOption() {
        return option;
    }

    public int getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public void setFirstOffset(String firstOffset) {
        this.firstOffset = firstOffset;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public void setLastOffset(String lastOffset) {
        this.lastOffset = lastOffset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

}
