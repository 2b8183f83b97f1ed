/*
 * Holds the list of member overview items as one bean property; the getter returns the stored list
 * itself, not a copy.
 */
package com.elrolin.lenie.service.io;

import java.util.ArrayList;

public class MemberOverzichtResponse {

    private ArrayList<MemberOverviewItem> memberOverviewItems;

    public ArrayList<MemberOverviewItem> getMemberOverviewItems() {
        return memberOverviewItems;
    }

    public void setMemberOverviewItems(ArrayList<MemberOverviewItem> memberOverviewItems) {
        this.memberOverviewItems = memberOverviewItems;
    }
}
