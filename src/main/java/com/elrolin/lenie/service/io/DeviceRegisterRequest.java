/*
 * Bundles a device to register with a list of members and their notification settings; both are
 * plain bean properties, and the text form describes only the device.
 */
package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.Device;

import java.util.List;

public class DeviceRegisterRequest {

    private Device newDevice;
    /**
     * The getter hands back this same list, so changes a caller makes to it show up in the
     * request.
     */
    private List<MemberWithNotifications> membersWithNotifications;

    /**
     * @return the newDevice
     */
    public Device getNewDevice() {
        return newDevice;
    }

    /**
     * @param newDevice the newDevice to set
     */
    public void setNewDevice(Device newDevice) {
        this.newDevice = newDevice;
    }

    /**
     * @return the membersWithNotifications
     */
    public List<MemberWithNotifications> getMembersWithNotifications() {
        return membersWithNotifications;
    }

    /**
     * @param membersWithNotifications the membersWithNotifications to set
     */
    public void setMembersWithNotifications(List<MemberWithNotifications> membersWithNotifications) {
        this.membersWithNotifications = membersWithNotifications;
    }

    @Override
    public String toString() {
        // Requires newDevice to be set; the member list is left out of this text.
        return "New device [" + newDevice.getToken() + "/" + newDevice.getDeviceType() + "]";
    }

}
