/*
 * Pairs a generation label with the list of referred users that belong to it.
 */
package com.prirobex.amanott.Model;

import java.util.List;

public class Generation {
    public String generationName;
    public List<ReferredUser> users;

    public Generation(String generationName, List<ReferredUser> users) {
        this.generationName = generationName;
        this.users = users;
    }
}
