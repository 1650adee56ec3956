/*
 * Unlike the other models, keeps three private String values behind getters and setters. Each
 * value is null until its setter runs, and the setters accept null or any text unchecked.
 */
package com.fentevo.worldex.Models;

public class RoutesModel {
    private String srno;
    private String routeName;
    private String clientName;

    public String getSrno() {
        return srno;
    }

    public void setSrno(String srno) {
        this.srno = srno;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }
}
