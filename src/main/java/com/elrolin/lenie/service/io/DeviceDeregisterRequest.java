/*
 * Holds the single device to be deregistered and describes it as text.
 */
package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.Device;

public class DeviceDeregisterRequest {

    private Device oldDevice;

    /**
     * @return the oldDevice
     */
    public Device getOldDevice() {
        return oldDevice;
    }

    /**
     * @param oldDevice the oldDevice to set
     */
    public void setOldDevice(Device oldDevice) {
        this.oldDevice = oldDevice;
    }

    @Override
    public String toString() {
        // Needs oldDevice to be set first, since its token and type are read here.
        return "Old device [" + oldDevice.getToken() + "/" + oldDevice.getDeviceType() + "]";
    }

}
