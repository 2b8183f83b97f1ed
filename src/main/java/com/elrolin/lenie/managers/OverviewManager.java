package com.elrolin.lenie.managers;

import android.content.Context;
import android.util.Log;

import com.elrolin.lenie.db.MembersDAO;
import com.elrolin.lenie.service.OverviewService;
import com.elrolin.lenie.service.RestService;
import com.elrolin.lenie.service.dto.Item;
import com.elrolin.lenie.service.dto.LoanedItem;
import com.elrolin.lenie.service.dto.ReservedItem;
import com.elrolin.lenie.service.io.MemberOverviewItem;
import com.elrolin.lenie.service.io.MemberOverzichtResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * In-memory cache of the overview response. It is held in static fields shared by every caller of
 * the singleton.
 */
public class OverviewManager extends BaseManager {

    private final static String LOG_TAG = OverviewManager.class.getSimpleName();

    /**
     * Null until a load delivers data. Until then the lookups below find nothing and a new
     * reservation is left to the next load.
     */
    private static MemberOverzichtResponse overviewData = null;
    /**
     * When true, the next loadOverviewData skips the in-memory copy and asks the service without
     * its own cache.
     */
    private static boolean dirty = false;

    private static OverviewManager singletonInstance = null;

    private OverviewService overviewService;
    private MembersDAO membersDAO;

    /**
     * Starts the first load at once. The listener is told when that load finishes, whether it
     * succeeded or failed.
     */
    private OverviewManager(Context context, ManagerInitListener listener) {

        // Do we need to make sure someone is informed when we inited ourselves?
        managerInitListener = listener;    // Store a ref. We need this for later when we got response and data from service.

        overviewService = new OverviewService(context);
        membersDAO = new MembersDAO(context);

        Log.d(LOG_TAG, "Initing a OverviewManager singleton.");
        retrieveOverviewDataFromService();      // Gather first (cached) load directly.
    }


    /**
     * If the singleton already exists, the listener is called right away without checking whether
     * the first load has finished.
     */
    public static OverviewManager getInstance(Context context, ManagerInitListener listener) {

        if(singletonInstance != null) {
            Log.v(LOG_TAG, "OverviewManager singleton already initiated. Returning it now.");
            if(listener != null) {
                // It is already inited. We provide service then directly if the user needed to be informed when we are done initiating ourselves.
                listener.managerInited();
            }
            return singletonInstance;
        }

        singletonInstance = new OverviewManager(context, listener);

        return singletonInstance;
    }

    public static OverviewManager getInstance(Context context) {
        return getInstance(context, null);
    }


    /**
     * Marks the service data currently loaded onto this memory cache as dirty.
     */
    public void markDataDirty() {
        Log.d(LOG_TAG, "In memory data is marked as dirty");
        dirty = true;
    }

    /**
     * Load the user data retrieved from the service or even better: our official cache.
     * When we have user overview data already on memory, return it as (callback).success.
     * It is force refreshed when we assume the data to be dirty.
     */
    public void loadOverviewData(final Callback callback) {

        // cached is !dirty. An empty but clean memory cache may be filled from the service's
        // cache, while dirty data forces a fresh fetch.
        if(overviewData == null || dirty) {

            // Now how do we get this data. Hmm. Well, let's use the service interface cached data if any available.
            boolean cached = ! dirty;
            overviewService.startGetOverviewData(
                    membersDAO.getAllMembers(),
                    cached,
                    new RestService.ServiceCallback<MemberOverzichtResponse>() {

                        @Override
                        public void dataFromService(MemberOverzichtResponse response) {
                            overviewData = response;
                            dirty = false;
                            callback.done(overviewData);
                            callback.success(overviewData);
                        }

                        // Without a cached response the previous overviewData is kept, which may
                        // be null. Setting dirty makes the next load skip both caches and retry
                        // the service.
                        @Override
                        public void connectionError(MemberOverzichtResponse cachedResponse) {
                            Log.w(LOG_TAG, "Failed to load overview data. Using Cashed data.");
                            if(cachedResponse != null) {
                                // We manually have state dirty machine here. We dirty the overviewData until won't retrieve any from service either from server or cache for the service...
                                overviewData = cachedResponse;
                            }
                            dirty = true;
                            callback.done(overviewData);
                            callback.failed("Failed to load overview data. Using Cashed data.", overviewData);
                        }

                    }
            );
        } else {
            Log.d(LOG_TAG, "Returning data from memory");
            callback.done(overviewData);
            callback.success(overviewData);
        }
    }

    public Date getOverviewDataCachedDate() {
        return overviewService.getOverviewDataCachedDate(membersDAO.getAllMembers());
    }

    /**
     * Whether a catalogue item is currently reserved for a user.
     * @return True if the catalogue item is reserved for the specified member of the specified library. False otherwise.
     */
    public boolean isReserved(String catalogueItemId, String memberNumber, Long memberLibraryId) {
        return getItemById(catalogueItemId, memberNumber, memberLibraryId, ItemType.RESERVED) != null;
    }

    /**
     * Whether a reserved item can be cancelled.
     * @return True if the reserved item can be cancelled. False otherwise, also when the given item is not reserved at all.
     */
    public boolean isCancelable(String itemId, String memberNumber, Long memberLibraryId) {
        Item item = getItemById(itemId, memberNumber, memberLibraryId, ItemType.RESERVED);
        boolean cancellable = false;
        if(item != null) {
            ReservedItem ri = (ReservedItem) item;
            cancellable = ri.isCancellable();
        }
        return cancellable;
    }

    /**
     * Whether a catalogue item is currently loaned for a user.
     * @return True if the catalogue item is loaned for the specified member of the specified library. False otherwise.
     */
    public boolean isLoaned(String loanedItemId, String memberNumber, Long memberLibraryId) {
        return getItemById(loanedItemId, memberNumber, memberLibraryId, ItemType.LOANED) != null;
    }


    public ReservedItem getReservedItemById(String catalogueItemId, String memberNumber, Long memberLibraryId) {
        return (ReservedItem) getItemById(catalogueItemId, memberNumber, memberLibraryId, ItemType.RESERVED);
    }

    /**
     * Doesn't sync the client data with a service request. Next data retrieval will.
     * @param catalogueItemId item id with the catalogue.
     * @param memberId member number
     */
    public void addReservationAndMarkDirty(String catalogueItemId, String memberId) {
        // Only the id is set. That is enough for isReserved and getItemById to match it until the
        // next reload replaces the list. getReservedItemById returns this placeholder with its
        // other fields unset.
        ReservedItem dummy = new ReservedItem();
        dummy.setId(catalogueItemId);

        // Dirty...
        if(overviewData == null) {
            return;
        }
        // Find the memberId.
        ArrayList<MemberOverviewItem> memberOverviewItems = overviewData.getMemberOverviewItems();
        // Only the first entry with this member id gets the placeholder, and the library id is not
        // compared. Data is marked dirty only when a match is found.
        for(MemberOverviewItem mid : memberOverviewItems) {
            if(mid.getMemberId().equals(memberId)) {

                // GOTCHA!
                if(mid.getReservedItems() == null) {
                    mid.setReservedItems(new ArrayList<ReservedItem>());
                }
                mid.getReservedItems().add(dummy);

                markDataDirty();
                break;
            }
        }
    }

    /**
     * Doesn't sync the client data with a service request. Next data retrieval will.
     */
    public void deleteReservationAndMarkDirty(String catalogueItemId, String memberId) {

        // Bit of somewhat framework code you want to avoid duplication with.
        // Find the memberId.
        List<MemberOverviewItem> memberOverviewItems = overviewData.getMemberOverviewItems();
        for(MemberOverviewItem mid : memberOverviewItems) {
            if(mid.getMemberId().equals(memberId)) {

                // Got the memberId. Now for the items (books).
                List<ReservedItem> reservedItems = mid.getReservedItems();

                // Entries without reservations are skipped, so a later entry with the same member
                // id can still be searched.
                if(reservedItems == null) {
                    continue;      // try the next member entry
                }

                // Find the items (book), match with the book ID.
                Iterator<ReservedItem> iter = reservedItems.iterator();
                while(iter.hasNext()) {

                    ReservedItem item = iter.next();
                    if(item.getId().equals(catalogueItemId)) {

                        // We found our reservation here. Woohoo.
                        iter.remove();

                        markDataDirty();
                        // Only the first reservation with this id is removed.
                        return;
                    }
                }
            }
        }
    }


    /**
     * Retrieve and cache overview data from service.
     */
    private void retrieveOverviewDataFromService() {

        loadOverviewData(
                new OverviewManager.Callback() {

                    @Override
                    public void done(MemberOverzichtResponse data) {
                        // Nothing to do.
                    }

                    @Override
                    public void success(MemberOverzichtResponse data) {
                        if(managerInitListener != null) {
                            managerInitListener.managerInited();
                        }
                    }

                    @Override
                    public void failed(String errorMessage, MemberOverzichtResponse data) {
                        if(managerInitListener != null) {
                            managerInitListener.managerInited();
                        }
                    }
                }
        );
    }

    /**
     * Matches member number and library id together. Finds nothing while no overview is loaded.
     */
    private Item getItemById(String itemId, String memberNumber, Long memberLibraryId, ItemType type) {

        // Bit of somewhat framework code you want to avoid duplication with. Damnit.
        if(overviewData == null) {
            return null;
        }
        // Find the memberId.
        ArrayList<MemberOverviewItem> memberOverviewItems = overviewData.getMemberOverviewItems();
        for(MemberOverviewItem mid : memberOverviewItems) {
            if(mid.getMemberId().equals(memberNumber) && mid.getLibraryId().equals(memberLibraryId)) {

                if(type == ItemType.RESERVED) {

                    // Got the memberId. Now for the items (books).
                    List<ReservedItem> reservedItems = mid.getReservedItems();
                    if(reservedItems == null) {
                        return null;
                    }

                    // Find the items (book), match with the book ID.
                    for(ReservedItem item : reservedItems) {
                        if(item.getId().equals(itemId)) {
                            // We found our reservation here. Woohoo.
                            return item;
                        }
                    }

                } else if(type == ItemType.LOANED) {

                    // Got the memberId. Now for the items (books).
                    List<LoanedItem> loanedItems = mid.getLoanedItems();

                    // Find the items (book), match with the book ID.
                    for(LoanedItem item : loanedItems) {
                        if(item.getId().equals(itemId)) {
                            // We found our loan register here. Woohoo.
                            return item;
                        }
                    }
                }

                // Only the first matching member is searched.
                return null;
            }
        }

        // Not here! Nope.
        return null;
    }


    /**
     * In loadOverviewData, done is always called before success or failed, and both receive the
     * same data object.
     */
    public static interface Callback {

        public void done(MemberOverzichtResponse data);
        public void success(MemberOverzichtResponse data);
        public void failed(String errorMessage, MemberOverzichtResponse data);
    }



    private enum ItemType {
        LOANED,
        RESERVED;
    }
}
