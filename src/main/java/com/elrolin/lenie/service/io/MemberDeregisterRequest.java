package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.Device;
import com.elrolin.lenie.service.dto.Member;

/**
 * De-activate the notifications for the old member
 */
public class MemberDeregisterRequest {

    private Device device;
    /**
     * The member whose notifications are switched off on the given device.
     */
    private Member oldMember;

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

    @Override
    public String toString() {
        // Both oldMember and device must be set, or this throws NullPointerException.
        return "Library [" + oldMember.getLibraryId() + "], Member [" + oldMember.getMemberId() + "], " +
                "Device [" + device.getToken() + "/" + device.getDeviceType() + "]";
    }

}
