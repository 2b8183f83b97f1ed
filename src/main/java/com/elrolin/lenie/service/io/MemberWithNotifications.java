package com.elrolin.lenie.service.io;

/**
 * Element type of DeviceRegisterRequest's member list. No code builds or reads one, so it holds
 * nothing yet.
 */
public class MemberWithNotifications {

}
