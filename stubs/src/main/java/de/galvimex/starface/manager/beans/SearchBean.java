// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.manager.beans;

/** What an address book search looks for. */
public class SearchBean {
    private int accountId;
    private int pageSize;
    private String searchBase;

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getSearchBase() {
        return searchBase;
    }

    public void setSearchBase(String searchBase) {
        this.searchBase = searchBase;
    }
}
