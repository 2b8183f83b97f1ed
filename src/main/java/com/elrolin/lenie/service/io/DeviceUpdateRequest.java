package com.elrolin.lenie.service.io;

import com.elrolin.lenie.service.dto.Device;

/**
 * Request body carrying both the replaced and the replacing device.
 */
public class DeviceUpdateRequest {
  
  private Device oldDevice;
  private Device newDevice;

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

  @Override
  public String toString() {
    // Both devices must be set, or this throws NullPointerException.
    return "Old device [" + oldDevice.getToken() + "/" + oldDevice.getDeviceType() + 
        "], New device [" + newDevice.getToken() + "/" + newDevice.getDeviceType() + "]";
  }

}
