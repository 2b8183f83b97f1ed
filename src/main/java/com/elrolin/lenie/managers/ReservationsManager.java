/*
 * Sends a member's reservation requests to the reservation web service and reports the outcome.
 * Each request looks up the stored member by number and library id, converts it to its service
 * form, and starts the matching add or remove call. Results come back through the nested Callback:
 * done is called first on every reply, then failed or success when the server answered, while a
 * connection error yields only done.
 */
package com.elrolin.lenie.managers;

import android.content.Context;

import com.elrolin.lenie.db.MembersDAO;
import com.elrolin.lenie.db.dto.Member;
import com.elrolin.lenie.service.ReservationService;
import com.elrolin.lenie.service.RestService;
import com.elrolin.lenie.service.io.GeneralResponse;

public class ReservationsManager extends BaseManager {

    private static final String LOG_TAG = ReservationsManager.class.getSimpleName();
    private MembersDAO membersDAO;
    private ReservationService service;

    public ReservationsManager(Context context) {
        super();
        membersDAO = new MembersDAO(context);
        service = new ReservationService(context);
    }

    /**
     * The member must already be stored locally, because the looked-up record is converted without
     * a null check.
     */
    public void doReservationForMember(String memberNumber, Long memberLibraryId, String itemId,
        final Callback callback) {
        Member dbMember = membersDAO.getMember(memberNumber, memberLibraryId);
        service.startReservation(dbMember.toServiceDto(), itemId,
            new RestService.ServiceCallback<GeneralResponse>() {

                @Override
                public void dataFromService(GeneralResponse response) {
                    // done comes before the outcome call, so callers can clear busy state before
                    // handling the result; a response code of ERROR goes to failed with the full
                    // response, and any other code goes to success.
                    callback.done();
                    if (response.getResponseCode().equals(GeneralResponse.ResponseCode.ERROR)) {
                        callback.failed(response);
                    } else {
                        callback.success();
                    }
                }

                @Override
                public void connectionError(GeneralResponse cachedResponse) {
                    callback.done();
                }
            });
    }

    /**
     * Mirrors doReservationForMember with the removal endpoint; the callback order is the same.
     */
    public void removeReservationForMember(String memberNumber, Long memberLibraryId,
        String itemId, final Callback callback) {
        Member dbMember = membersDAO.getMember(memberNumber, memberLibraryId);
        service.startReservationRemoval(dbMember.toServiceDto(), itemId,
            new RestService.ServiceCallback<GeneralResponse>() {

                @Override
                public void dataFromService(GeneralResponse response) {
                    callback.done();
                    if (response.getResponseCode().equals(GeneralResponse.ResponseCode.ERROR)) {
                        callback.failed(response);
                    } else {
                        callback.success();
                    }
                }

                @Override
                public void connectionError(GeneralResponse cachedResponse) {
                    callback.done();
                }
            });
    }

    /**
     * done marks the end of a request; at most one of success or failed follows it.
     */
    public interface Callback {

        public void done();

        public void success();

        public void failed(GeneralResponse response);

    }

}
