// Stand-in replacement for the library backend (not the real service): the in-memory state read
// from backend-data.json and the answer of each REST call, computed from that state and the request.
package stubs.backend;

import com.elrolin.lenie.service.dto.*;
import com.elrolin.lenie.service.io.*;
import com.elrolin.lenie.service.io.GeneralResponse.FailType;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class BackendData {

    private static final int PAGE_SIZE = 200;
    /** A prolonged loan is due this many days from today. */
    private static final int PROLONG_DAYS = 21;
    private static final String LOGIN_WRONG = "Member number or pincode is wrong";

    private final List<Library> libraries;
    /** Library id to its catalogue, item id to item, in data order. */
    private final Map<Long, Map<String, SearchItemDetails>> catalogue = new HashMap<>();
    /** Keyed by libraryId/memberId: the pincode, and the account as the overview answers it. */
    private final Map<String, String> pincodes = new HashMap<>();
    private final Map<String, MemberOverviewItem> accounts = new HashMap<>();
    /** Device token to the registered members (libraryId/memberId) and their notifications. */
    private final Map<String, Map<String, List<Notification>>> registrations = new HashMap<>();
    /** Search session id to the session's library, term and results. */
    private final Map<String, Search> searches = new HashMap<>();

    private static class Search {
        Long libraryId;
        String term;
        List<SearchItem> results = new ArrayList<>();
    }

    BackendData(ObjectMapper mapper) throws IOException {
        JsonNode root;
        try (InputStream in = BackendData.class.getResourceAsStream("/backend-data.json")) {
            root = mapper.readTree(in);
        }
        libraries = mapper.convertValue(root.get("libraries"), new TypeReference<List<Library>>() {});
        for (Library library : libraries) {
            catalogue.put(library.getId(), new LinkedHashMap<String, SearchItemDetails>());
        }
        // Each seed row becomes 'volumes' items: "<title>, deel <n>" with id "<library>-<seed>-<n>".
        Iterator<Map.Entry<String, JsonNode>> libraryRows = root.get("catalogue").fields();
        while (libraryRows.hasNext()) {
            Map.Entry<String, JsonNode> row = libraryRows.next();
            Map<String, SearchItemDetails> items = catalogue.get(Long.valueOf(row.getKey()));
            for (int seed = 0; seed < row.getValue().size(); seed++) {
                JsonNode s = row.getValue().get(seed);
                int volumes = s.get("volumes").asInt();
                for (int n = 1; n <= volumes; n++) {
                    String suffix = volumes > 1 ? String.format("%03d", n) : "";
                    SearchItemDetails item = new SearchItemDetails();
                    item.setId(row.getKey() + "-" + seed + "-" + n);
                    item.setTitle(s.get("title").asText() + (volumes > 1 ? ", deel " + n : ""));
                    item.setAuthor(s.path("author").asText(null));
                    item.setCoverIsbn(s.has("isbn") ? s.get("isbn").asText() + suffix : null);
                    item.setCoverLid(s.has("lid") ? s.get("lid").asText() + suffix : null);
                    item.setCoverPpn(s.has("ppn") ? s.get("ppn").asText() + suffix : null);
                    item.setSummary(s.path("summary").asText(null));
                    List<ItemNameValue> details = new ArrayList<>();
                    if (s.has("details")) {
                        details.addAll(mapper.convertValue(s.get("details"),
                                new TypeReference<List<ItemNameValue>>() {}));
                    }
                    if (volumes > 1) {
                        ItemNameValue volume = new ItemNameValue();
                        volume.setName("Deel");
                        volume.setValue(String.valueOf(n));
                        details.add(volume);
                    }
                    item.setDetails(details);
                    items.put(item.getId(), item);
                }
            }
        }
        for (JsonNode m : root.get("members")) {
            MemberOverviewItem account = ok(new MemberOverviewItem());
            account.setLibraryId(m.get("libraryId").asLong());
            account.setMemberId(m.get("memberId").asText());
            account.setLoanedItems(new ArrayList<LoanedItem>());
            account.setReservedItems(new ArrayList<ReservedItem>());
            for (JsonNode l : m.get("loans")) {
                LoanedItem loan = copy(findItem(account.getLibraryId(), l.get("itemId").asText()),
                        new LoanedItem());
                loan.setReturnDate(daysFromToday(l.get("returnInDays").asInt()));
                loan.setProlongId(l.path("prolongId").asText(null));
                account.getLoanedItems().add(loan);
            }
            for (JsonNode r : m.get("reservations")) {
                ReservedItem reservation = copy(findItem(account.getLibraryId(), r.get("itemId").asText()),
                        new ReservedItem());
                reservation.setCancellable(r.get("cancellable").asBoolean());
                account.getReservedItems().add(reservation);
            }
            accounts.put(key(account.getLibraryId(), account.getMemberId()), account);
            pincodes.put(key(account.getLibraryId(), account.getMemberId()), m.get("pincode").asText());
        }
    }

    LibrariesResponse libraries() {
        LibrariesResponse response = new LibrariesResponse();
        response.setLibraries(libraries);
        return response;
    }

    GeneralResponse register(MemberRegisterRequest request) {
        Map<String, List<Notification>> device = registrationsOf(request.getDevice());
        if (login(request.getNewMember()) == null) {
            return fail(new GeneralResponse(), FailType.MEMBER_LOGIN_WRONG, LOGIN_WRONG);
        }
        if (device.containsKey(key(request.getNewMember()))) {
            return fail(new GeneralResponse(), FailType.MEMBER_ALREADY_REGISTERED_FOR_DEVICE,
                    "Member is already registered for this device");
        }
        device.put(key(request.getNewMember()), request.getNotifications());
        return ok(new GeneralResponse());
    }

    /**
     * Moves the old member's registration on this device to the new member.
     */
    GeneralResponse update(MemberUpdateRequest request) {
        Map<String, List<Notification>> device = registrationsOf(request.getDevice());
        if (!device.containsKey(key(request.getOldMember()))) {
            return fail(new GeneralResponse(), FailType.MEMBER_REGISTRATION_NOT_FOUND,
                    "Member is not registered for this device");
        }
        if (login(request.getNewMember()) == null) {
            return fail(new GeneralResponse(), FailType.MEMBER_LOGIN_WRONG, LOGIN_WRONG);
        }
        device.remove(key(request.getOldMember()));
        device.put(key(request.getNewMember()), request.getNotifications());
        return ok(new GeneralResponse());
    }

    GeneralResponse deregister(MemberDeregisterRequest request) {
        Map<String, List<Notification>> device = registrationsOf(request.getDevice());
        if (!device.containsKey(key(request.getOldMember()))) {
            return fail(new GeneralResponse(), FailType.MEMBER_REGISTRATION_NOT_FOUND,
                    "Member is not registered for this device");
        }
        if (login(request.getOldMember()) == null) {
            return fail(new GeneralResponse(), FailType.MEMBER_LOGIN_WRONG, LOGIN_WRONG);
        }
        device.remove(key(request.getOldMember()));
        return ok(new GeneralResponse());
    }

    /**
     * Moves every registration of the old token to the new one.
     */
    GeneralResponse updateDevice(DeviceUpdateRequest request) {
        Map<String, List<Notification>> moved = registrations.remove(request.getOldDevice().getToken());
        if (moved != null) {
            registrationsOf(request.getNewDevice()).putAll(moved);
        }
        GeneralResponse response = ok(new GeneralResponse());
        response.setMessage((moved == null ? 0 : moved.size()) + " registration(s) moved");
        return response;
    }

    /**
     * One item per member sent: the account's loans and reservations, or ERROR for a wrong login.
     */
    MemberOverzichtResponse overview(MemberOverzichtRequest request) {
        MemberOverzichtResponse response = new MemberOverzichtResponse();
        response.setMemberOverviewItems(new ArrayList<MemberOverviewItem>());
        for (Member member : request.getMembers()) {
            MemberOverviewItem account = login(member);
            if (account == null) {
                account = fail(new MemberOverviewItem(), FailType.MEMBER_LOGIN_WRONG, LOGIN_WRONG);
                account.setMemberId(member.getMemberId());
                account.setLibraryId(member.getLibraryId());
            }
            response.getMemberOverviewItems().add(account);
        }
        return response;
    }

    /**
     * Moves each chosen loan's return date to today plus PROLONG_DAYS. A loan without that
     * prolong id, or already due that day or later, is not prolonged and fails its member's item.
     */
    ProlongResponse prolong(ProlongRequest request) {
        ProlongResponse response = new ProlongResponse();
        response.setProlongResponseItems(new ArrayList<ProlongResponseItem>());
        Date newReturnDate = daysFromToday(PROLONG_DAYS);
        for (ProlongRequestItem item : request.getProlongRequestItems()) {
            ProlongResponseItem answer = new ProlongResponseItem();
            answer.setMember(item.getMember());
            MemberOverviewItem account = login(item.getMember());
            List<String> ids = item.getProlongIds() == null ? new ArrayList<String>() : item.getProlongIds();
            int prolonged = 0;
            if (account == null) {
                // ProlongActivity only reports this fail type and COULD_NOT_PROLONG_ITEMS_OF_MEMBER.
                fail(answer, FailType.BACKEND_DATA_RETRIEVAL_ERROR, LOGIN_WRONG);
            } else {
                for (LoanedItem loan : account.getLoanedItems()) {
                    if (loan.getProlongId() != null && ids.contains(loan.getProlongId())
                            && loan.getReturnDate().before(newReturnDate)) {
                        loan.setReturnDate(newReturnDate);
                        prolonged++;
                    }
                }
                if (prolonged < ids.size()) {
                    fail(answer, FailType.COULD_NOT_PROLONG_ITEMS_OF_MEMBER,
                            (ids.size() - prolonged) + " of " + ids.size() + " items could not be prolonged");
                } else {
                    ok(answer);
                }
            }
            response.getProlongResponseItems().add(answer);
        }
        return response;
    }

    GeneralResponse addReservation(ReservationRequest request) {
        MemberOverviewItem account = login(request.getMember());
        if (account == null) {
            return fail(new GeneralResponse(), FailType.MEMBER_LOGIN_WRONG, LOGIN_WRONG);
        }
        SearchItemDetails item = findItem(account.getLibraryId(), request.getItemId());
        if (item == null) {
            return fail(new GeneralResponse(), FailType.BACKEND_DATA_RETRIEVAL_ERROR,
                    "Item is not in the catalogue of the member's library");
        }
        if (findById(account.getReservedItems(), item.getId()) != null) {
            return fail(new GeneralResponse(), FailType.RESERVATION_ITEM_ALREADY_RESERVED,
                    "Item is already reserved by this member");
        }
        ReservedItem reservation = copy(item, new ReservedItem());
        reservation.setCancellable(true);
        account.getReservedItems().add(reservation);
        return ok(new GeneralResponse());
    }

    GeneralResponse removeReservation(ReservationRemovalRequest request) {
        MemberOverviewItem account = login(request.getMember());
        if (account == null) {
            return fail(new GeneralResponse(), FailType.MEMBER_LOGIN_WRONG, LOGIN_WRONG);
        }
        ReservedItem reservation = findById(account.getReservedItems(), request.getItemId());
        if (reservation == null) {
            return fail(new GeneralResponse(), FailType.RESERVATION_NOT_FOUND,
                    "Member has no reservation for this item");
        }
        if (!reservation.isCancellable()) {
            return fail(new GeneralResponse(), FailType.RESERVATION_UNABLE_TO_DELETE,
                    "This reservation can no longer be cancelled");
        }
        account.getReservedItems().remove(reservation);
        return ok(new GeneralResponse());
    }

    /**
     * Items of the library whose title or author hold every word of the term, PAGE_SIZE a page
     * from page 0. A known session id for the same library and term pages through that session's
     * results; otherwise a new session is opened.
     */
    SearchResponse search(Long libraryId, String term, int page, String sessionId) {
        SearchResponse response = new SearchResponse();
        Map<String, SearchItemDetails> items = catalogue.get(libraryId);
        if (items == null) {
            return fail(response, FailType.BACKEND_DATA_RETRIEVAL_ERROR, "Unknown library " + libraryId);
        }
        Search search = sessionId == null ? null : searches.get(sessionId);
        if (search == null || !search.libraryId.equals(libraryId) || !search.term.equals(term)) {
            search = new Search();
            search.libraryId = libraryId;
            search.term = term;
            String[] words = term.toLowerCase(Locale.ROOT).trim().split("\\s+");
            for (SearchItemDetails item : items.values()) {
                String text = (item.getTitle() + " " + item.getAuthor()).toLowerCase(Locale.ROOT);
                boolean match = true;
                for (String word : words) {
                    match &= text.contains(word);
                }
                if (match) {
                    search.results.add(copy(item, new SearchItem()));
                }
            }
            sessionId = "S" + Long.toString(System.currentTimeMillis(), 36) + "-" + (searches.size() + 1);
            searches.put(sessionId, search);
        }
        int from = Math.min(page * PAGE_SIZE, search.results.size());
        response.setResults(new ArrayList<SearchItem>(
                search.results.subList(from, Math.min(from + PAGE_SIZE, search.results.size()))));
        response.setSearchSessionId(sessionId);
        return ok(response);
    }

    SearchItemDetailsResponse searchDetails(Long libraryId, String itemId) {
        SearchItemDetailsResponse response = new SearchItemDetailsResponse();
        SearchItemDetails item = findItem(libraryId, itemId);
        if (item == null) {
            return fail(response, FailType.BACKEND_DATA_RETRIEVAL_ERROR, "Unknown item " + itemId);
        }
        response.setSearchItemDetails(item);
        return ok(response);
    }

    /**
     * Details of one of the member's own loans; ERROR for a wrong login or another item.
     */
    LoanedItemDetailsResponse loanedItemDetails(ItemDetailsRequest request) {
        LoanedItemDetailsResponse response = new LoanedItemDetailsResponse();
        MemberOverviewItem account = login(request.getMember());
        if (account == null) {
            return fail(response, FailType.MEMBER_LOGIN_WRONG, LOGIN_WRONG);
        }
        LoanedItem loan = findById(account.getLoanedItems(), request.getItemId());
        if (loan == null) {
            return fail(response, FailType.BACKEND_DATA_RETRIEVAL_ERROR, "Item is not loaned by this member");
        }
        SearchItemDetails item = findItem(account.getLibraryId(), loan.getId());
        LoanedItemDetails details = copy(loan, new LoanedItemDetails());
        details.setReturnDate(loan.getReturnDate());
        details.setProlongId(loan.getProlongId());
        details.setDetailsAvailable(loan.getDetailsAvailable());
        details.setSummary(item.getSummary());
        details.setDetails(item.getDetails());
        response.setLoanedItemDetails(details);
        return ok(response);
    }

    /**
     * Details of one of the member's own reservations; ERROR for a wrong login or another item.
     */
    ReservedItemDetailsResponse reservedItemDetails(ItemDetailsRequest request) {
        ReservedItemDetailsResponse response = new ReservedItemDetailsResponse();
        MemberOverviewItem account = login(request.getMember());
        if (account == null) {
            return fail(response, FailType.MEMBER_LOGIN_WRONG, LOGIN_WRONG);
        }
        ReservedItem reservation = findById(account.getReservedItems(), request.getItemId());
        if (reservation == null) {
            return fail(response, FailType.BACKEND_DATA_RETRIEVAL_ERROR, "Item is not reserved by this member");
        }
        SearchItemDetails item = findItem(account.getLibraryId(), reservation.getId());
        ReservedItemDetails details = copy(reservation, new ReservedItemDetails());
        details.setCancellable(reservation.isCancellable());
        details.setSummary(item.getSummary());
        details.setDetails(item.getDetails());
        response.setReservedItemDetails(details);
        return ok(response);
    }

    /**
     * The member's account when number and pincode match the data, else null.
     */
    private MemberOverviewItem login(Member member) {
        String pincode = pincodes.get(key(member));
        return pincode != null && pincode.equals(member.getMemberPincode()) ? accounts.get(key(member)) : null;
    }

    private Map<String, List<Notification>> registrationsOf(Device device) {
        return registrations.computeIfAbsent(device.getToken(), token -> new HashMap<>());
    }

    private SearchItemDetails findItem(Long libraryId, String itemId) {
        Map<String, SearchItemDetails> items = catalogue.get(libraryId);
        return items == null ? null : items.get(itemId);
    }

    private static <T extends Item> T findById(List<T> items, String id) {
        for (T item : items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static <T extends Item> T copy(Item from, T to) {
        to.setId(from.getId());
        to.setTitle(from.getTitle());
        to.setAuthor(from.getAuthor());
        to.setCoverIsbn(from.getCoverIsbn());
        to.setCoverLid(from.getCoverLid());
        to.setCoverPpn(from.getCoverPpn());
        return to;
    }

    private static String key(Member member) {
        return key(member.getLibraryId(), member.getMemberId());
    }

    private static String key(Long libraryId, String memberId) {
        return libraryId + "/" + memberId;
    }

    private static Date daysFromToday(int days) {
        return Date.from(LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static <T extends GeneralResponse> T ok(T response) {
        response.setResponseCode(GeneralResponse.ResponseCode.OK);
        return response;
    }

    private static <T extends GeneralResponse> T fail(T response, FailType failType, String message) {
        response.setResponseCode(GeneralResponse.ResponseCode.ERROR);
        response.setFailType(failType);
        response.setMessage(message);
        return response;
    }
}
