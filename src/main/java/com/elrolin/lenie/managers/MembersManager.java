/*
 * Keeps the app's library members in step between a local store and a backend: each add, update or
 * delete is first sent to the server through MemberService, and the local MembersDAO copy is
 * written or removed only once the server's reply allows it. Every request carries this device as
 * an Android Device holding the GCM registration token. The constructor gets that token through
 * GCMRegistrationHelper and keeps it in a shared field, and when it changes, DeviceService is sent
 * the old and new values. Reads come straight from the DAO. Results reach callers through a
 * Callback: in every branch here, done is called first, then exactly one of success or failed.
 */
package com.elrolin.lenie.managers;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.elrolin.lenie.R;
import com.elrolin.lenie.db.MembersDAO;
import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.gcm.GCMRegistrationHelper;
import com.elrolin.lenie.service.DeviceService;
import com.elrolin.lenie.service.MemberService;
import com.elrolin.lenie.service.RestService;
import com.elrolin.lenie.service.dto.Device;
import com.elrolin.lenie.service.dto.Notification;
import com.elrolin.lenie.service.io.DeviceUpdateRequest;
import com.elrolin.lenie.service.io.GeneralResponse;
import com.elrolin.lenie.service.io.MemberDeregisterRequest;
import com.elrolin.lenie.service.io.MemberRegisterRequest;
import com.elrolin.lenie.service.io.MemberUpdateRequest;

import java.util.ArrayList;
import java.util.List;

public class MembersManager extends BaseManager {

    private final static String LOG_TAG = MembersManager.class.getSimpleName();

    /**
     * One instance per process, made lazily by getInstance and never replaced afterwards.
     */
    private static MembersManager singletonInstance = null;
    /**
     * The context of the first getInstance call; it is reused later to show the connection-error
     * toast in updateMember.
     */
    private Context context;

    private MemberService membersService;
    private DeviceService deviceService;
    private MembersDAO membersDAO;

    /**
     * Stays null until one of the GCM callbacks sets it. Until then, every Device built for a
     * request carries a null token, which gcmTokenAvailable lets callers check beforehand.
     */
    private String deviceToken;


    /**
     * Private, so that getInstance is the only way in; creating the instance also starts GCM
     * registration.
     */
    private MembersManager(Context context) {

        this.context = context;

        membersService = new MemberService(context);
        deviceService = new DeviceService(context);

        membersDAO = new MembersDAO(context);

        // Register ourselves with GCM for Notification services
        GCMRegistrationHelper gcmHelper = new GCMRegistrationHelper(context);
        // Each of the three callbacks overwrites deviceToken, so requests built later use
        // whichever registration id arrived last.
        gcmHelper.initAndRegisterGCM(new GCMRegistrationHelper.Callback() {
            @Override
            public void newRegistrationId(String registrationId) {
                Log.d(LOG_TAG, "newRegistrationId called: " + registrationId);
                deviceToken = registrationId;
            }

            @Override
            public void storedRegistrationId(String registrationId) {
                Log.d(LOG_TAG, "storedRegistrationId called: " + registrationId);
                deviceToken = registrationId;
            }

            @Override
            public void updatedRegistrationId(String oldRegistrationId, String newRegistrationId) {
                Log.d(LOG_TAG, "updatedRegistrationId called: old: " + oldRegistrationId + ", new: " + newRegistrationId);
                // The field is switched to the new id before updateDevice runs, so member requests
                // sent afterwards already use the new token, whatever the backend answers.
                deviceToken = newRegistrationId;

                // We have a new GCM registration id for this client. We need to inform the backend of this.
                updateDevice(oldRegistrationId, deviceToken);
            }
        });
    }

    /**
     * Later calls return the existing instance and ignore their context argument, so the first
     * caller's context stays in use.
     */
    public static MembersManager getInstance(Context context) {

        if(singletonInstance != null)
            return singletonInstance;

        singletonInstance = new MembersManager(context);

        return singletonInstance;
    }


    /**
     * Reads only the local DAO, with no server round trip, so it shows what earlier successful
     * calls have cached.
     */
    public List<Member> getAllMembers() {
        return membersDAO.getAllMembers();
    }

    public Member getMember(String memberNumber, Long libraryId) {
        return membersDAO.getMember(memberNumber, libraryId);
    }

    /**
     * Registers the member with the backend for this device, and caches the member locally only
     * when the server accepts or reports it as already registered.
     */
    public void addMember(final Member member, final Callback callback) {

        Device device = new Device();
        device.setToken(deviceToken);
        device.setDeviceType(Device.DeviceType.ANDROID);

        MemberRegisterRequest request = new MemberRegisterRequest();
        request.setDevice(device);
        request.setNewMember(member.toServiceDto());
        // The request always holds a single notification setting, the three-day expiry reminder,
        // switched on or off by the member's own flag.
        ArrayList<Notification> notifications = new ArrayList<Notification>();
        Notification notification = new Notification();
        notification.setType(Notification.Type.THREE_DAYS_BEFORE_EXPIRATION);
        notification.setEnabled(member.isNotificationThreeDays());
        notifications.add(notification);
        request.setNotifications(notifications);

        // Only the reply callback writes to the DAO, so a connection failure leaves the local
        // cache unchanged.
        membersService.startRegisterMember(
                request,
                new RestService.ServiceCallback<GeneralResponse>() {
                    @Override
                    public void dataFromService(GeneralResponse response) {

                        // A non-OK reply is decided by its fail type, and the user-facing message
                        // depends on which type it is.
                        if(response.getResponseCode() == GeneralResponse.ResponseCode.OK) {

                            // All well. Woho!

                            // Let's cache it as well.
                            membersDAO.insertMember(member);

                            callback.done();
                            callback.success();

                        } else {

                            Log.d(LOG_TAG, response.getMessage());

                            // Is it a relevant failure? Attention for the details.
                            switch (response.getFailType()) {
                                case MEMBER_LOGIN_WRONG:
                                    // Nope it's not. Tell the user please.
                                    callback.done();
                                    callback.failed("Je login gegevens zijn onjuist. Controleer en probeer opnieuw.");
                                    break;

                                // Treated the same as OK, because the server already holds this
                                // member for this device.
                                case MEMBER_ALREADY_REGISTERED_FOR_DEVICE:
                                    // It's all well. We got this already. We'll just cache it.
                                    membersDAO.insertMember(member);
                                    callback.done();
                                    callback.success();
                                    break;

                                // Any other fail type is logged with its value and reported with a
                                // general failure message.
                                default:
                                    Log.e(LOG_TAG, "Mislukt om lid toe te voegen: " + response.getFailType());
                                    callback.done();
                                    callback.failed("Mislukt om lid toe te voegen.");
                                    break;
                            }
                        }
                    }

                    @Override
                    public void connectionError(GeneralResponse cachedResponse) {
                        callback.done();
                        callback.failed("Mislukt om lid toe te voegen. Geen connectie met server mogelijk.");
                    }

                }
        );
    }

    /**
     * Goes to the server only when a field the backend knows about has changed; any other edit is
     * written straight to the local cache.
     */
    public void updateMember(final Member editedMember, final Member originalMember, final Callback callback) {

        // Library id and pincode are compared with equals, not ==. For example, if the pincode
        // changes from "1234" to "5678", the check fails and the else branch sends a
        // MemberUpdateRequest; if only fields outside these four differ, no request is made.
        if(editedMember.getLibraryId().equals(originalMember.getLibraryId())
                && editedMember.getNumber().equals(originalMember.getNumber())
                && editedMember.getPincode().equals(originalMember.getPincode())
                && editedMember.isNotificationThreeDays() == originalMember.isNotificationThreeDays()) {

            // Current edits do not need the server. Let's write to cache only then!
            membersDAO.updateMember(editedMember);

            callback.done();
            callback.success();

        } else {

            Device device = new Device();
            device.setToken(deviceToken);
            device.setDeviceType(Device.DeviceType.ANDROID);

            MemberUpdateRequest request = new MemberUpdateRequest();
            request.setDevice(device);
            request.setNewMember(editedMember.toServiceDto());
            // The old member is sent together with the new one, so the server can find the
            // existing registration to change.
            request.setOldMember(originalMember.toServiceDto());
            ArrayList<Notification> notifications = new ArrayList<Notification>();
            Notification notification = new Notification();
            notification.setType(Notification.Type.THREE_DAYS_BEFORE_EXPIRATION);
            notification.setEnabled(editedMember.isNotificationThreeDays());
            notifications.add(notification);
            request.setNotifications(notifications);

            membersService.startUpdateMember(
                    request,
                    new RestService.ServiceCallback<GeneralResponse>() {
                        @Override
                        public void dataFromService(GeneralResponse response) {

                            // For example, with original number "123" and edited number "456", an
                            // OK reply still stores the edited member locally under "123".
                            if (response.getResponseCode() == GeneralResponse.ResponseCode.OK) {

                                // All well. Woho!

                                // The cached member keeps its original number.
                                editedMember.setNumber(originalMember.getNumber());

                                // Let's cache it as well.
                                membersDAO.updateMember(editedMember);

                                callback.done();
                                callback.success();

                            } else {

                                Log.d(LOG_TAG, response.getMessage());

                                // Is it a relevant failure? Attention for the details.
                                switch (response.getFailType()) {
                                    case MEMBER_LOGIN_WRONG:
                                        // Nope it's not. Tell the user please.
                                        callback.done();
                                        callback.failed("Login gegevens zijn onjuist. Controleer en probeer opnieuw.");
                                        break;

                                    // A registration the server cannot find gets the same message
                                    // as the default case, but without the error log.
                                    case MEMBER_REGISTRATION_NOT_FOUND:
                                        callback.done();
                                        callback.failed("Mislukt om gegevens van dit lid te vernieuwen.");
                                        break;

                                    default:
                                        Log.e(LOG_TAG, "Mislukt om gegevens van dit lid te vernieuwen: " + response.getFailType());
                                        callback.done();
                                        callback.failed("Mislukt om gegevens van dit lid te vernieuwen.");
                                        break;
                                }
                            }
                        }

                        // A toast is shown here, and failed gets null, so the caller has no
                        // message of its own to show.
                        @Override
                        public void connectionError(GeneralResponse cachedResponse) {

                            // For the sake of notice...
                            Toast.makeText(
                                    context,
                                    context.getString(R.string.toast_failed_to_add_member),
                                    Toast.LENGTH_LONG
                            ).show();

                            callback.done();
                            callback.failed(null);
                        }

                    }
            );
        }
    }

    /**
     * Deregisters the member for this device's token, then deletes the member from the local cache
     * if the server confirms or no longer has the registration.
     */
    public void deleteMember(final Member member, final Callback callback) {

        Device device = new Device();
        device.setToken(deviceToken);
        device.setDeviceType(Device.DeviceType.ANDROID);

        MemberDeregisterRequest request = new MemberDeregisterRequest();
        request.setDevice(device);
        request.setOldMember(member.toServiceDto());

        membersService.startRemoveMember(
                request,
                new RestService.ServiceCallback<GeneralResponse>() {
                    // Deleting is treated as successful when either the reply is OK, or it is
                    // ERROR with fail type MEMBER_REGISTRATION_NOT_FOUND; in both cases the cached
                    // member is removed.
                    @Override
                    public void dataFromService(GeneralResponse response) {

                        // All is welll
                        if(response.getResponseCode() == GeneralResponse.ResponseCode.OK

                            // OR It was not there to begin with, that's well to so.
                            || (response.getResponseCode() == GeneralResponse.ResponseCode.ERROR
                                && response.getFailType() == GeneralResponse.FailType.MEMBER_REGISTRATION_NOT_FOUND) ) {

                            // Get rid of member from cache and tell the callback user we're done well.
                            membersDAO.deleteMember(member);
                            callback.done();
                            callback.success();
                        } else {
                            // Any other reply passes the server's own message to failed, and the
                            // cached member stays in place.
                            callback.done();
                            callback.failed(response.getMessage());
                        }
                    }

                    // Connection failures keep the cached member and report failed with null.
                    @Override
                    public void connectionError(GeneralResponse cachedResponse) {
                        callback.done();
                        callback.failed(null);
                    }

                }
        );
    }

    /**
     * True once any GCM callback has stored a registration id.
     */
    public boolean gcmTokenAvailable() {
        return deviceToken != null;
    }


    /**
     * Tells the backend that this device's token moved from the old registration id to the new
     * one, so the device can still be reached under the new id.
     */
    private void updateDevice(final String oldDeviceToken, final String newDeviceToken) {

        DeviceUpdateRequest request = new DeviceUpdateRequest();
        Device oldDevice = new Device();
        oldDevice.setToken(oldDeviceToken);
        oldDevice.setDeviceType(Device.DeviceType.ANDROID);
        request.setOldDevice(oldDevice);
        Device newDevice = new Device();
        newDevice.setToken(newDeviceToken);
        newDevice.setDeviceType(Device.DeviceType.ANDROID);
        request.setNewDevice(newDevice);

        // Neither the reply nor a connection error changes any state or tells the caller anything.
        deviceService.startUpdateDevice(request, new RestService.ServiceCallback<GeneralResponse>() {

            @Override
            public void dataFromService(GeneralResponse response) {

                // Even an OK reply leads to no further action.
                if(response.getResponseCode() == GeneralResponse.ResponseCode.OK) {
                    // Cool. Done! Nothing to do anymore...
                }
            }

            @Override
            public void connectionError(GeneralResponse cachedResponse) {
            }
        });
    }
}
