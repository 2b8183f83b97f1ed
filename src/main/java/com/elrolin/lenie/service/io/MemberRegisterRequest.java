/*
 * Pairs a device with a new member and that member's notifications, each stored as a bean property
 * with a getter and setter.
 */
package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.Device;
import com.elrolin.lenie.service.dto.Member;
import com.elrolin.lenie.service.dto.Notification;

import java.util.ArrayList;

public class MemberRegisterRequest {

    private Device device;
    private Member newMember;
    /**
     * A concrete ArrayList rather than List; the getter returns this same instance.
     */
    private ArrayList<Notification> notifications;

    /**
     * @return the device
     */
    public Device getDevice() {
        return device;
    }

    /**
     * @param device the device to set
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * @return the newMember
     */
    public Member getNewMember() {
        return newMember;
    }

    /**
     * @param newMember the newMember to set
     */
    public void setNewMember(Member newMember) {
        this.newMember = newMember;
    }

    /**
     * ArrayList of notifications
     */
    public ArrayList<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }

    @Override
    public String toString() {
        // Reads the new member's library and member ids and the device's token and type, so both
        // newMember and device must be set before this is called; the notifications are not shown.
        return "Library [" + newMember.getLibraryId() + "], Member [" + newMember.getMemberId() + "], " +
                "Device [" + device.getToken() + "/" + device.getDeviceType() + "]";
    }

}
