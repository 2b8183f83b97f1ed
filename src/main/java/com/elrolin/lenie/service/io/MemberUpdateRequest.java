/*
 * Describes a change from an old member to a new member on one device, with the notifications that
 * go with it; each part is a bean property.
 */
package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.Device;
import com.elrolin.lenie.service.dto.Member;
import com.elrolin.lenie.service.dto.Notification;

import java.util.ArrayList;

public class MemberUpdateRequest {

    private Device device;
    private Member newMember;
    /**
     * Only its setter and getter use this; the text form below leaves it out.
     */
    private Member oldMember;
    /**
     * The getter returns this same ArrayList instance, so changes a caller makes reach the
     * request.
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
     * @return the oldMember
     */
    public Member getOldMember() {
        return oldMember;
    }

    /**
     * @param oldMember the oldMember to set
     */
    public void setOldMember(Member oldMember) {
        this.oldMember = oldMember;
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
        // Built from the new member and the device alone, so both must be set; an unset one makes
        // this throw when it is dereferenced.
        return "Library [" + newMember.getLibraryId() + "], Member [" + newMember.getMemberId() + "], " +
                "Device [" + device.getToken() + "/" + device.getDeviceType() + "]";
    }

}
