/*
 * Runs the favorites, search-history and place-message managers on the Robolectric application
 * context and checks the results the screens read. It covers favorites ordered newest first and
 * updated in place when saved again, search history kept once per category, and the inbox and sent
 * counters with read flags and recorded deletion ids. Each test builds its own manager on the
 * shared context. The place helper gives every Place a location and a client modification time,
 * and that time drives the favorite ordering.
 */
package com.jalnetec.app.atlasbook.core.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalnetec.ab.share.PlaceMessage;
import com.jalnetec.ab.share.ShareInformation;
import com.jalnetec.ab.share.ShareMessage;
import com.jalnetec.ab.share.ShareMessageRecipient;
import com.jalnetec.ab.share.ShareMessageSender;
import com.jalnetec.ab.sync.SyncPlaceMessageInfo;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.util.ArrayList;

/** The queries the favorites, search and message screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class PersistenceMgrTest {
    /**
     * Robolectric gives each test method a fresh application, so every test here starts from its
     * own stores.
     */
    private Context context = RuntimeEnvironment.getApplication();

    private static Place place(String name, double lat, double lon, long modTime) {
        Location l = new Location();
        l.setLatLon(lat, lon);
        Place p = new Place(name, l);
        // clientModTime is the column fetchAllByOrder sorts on in the first test.
        p.setClientModTime(modTime);
        return p;
    }

    @Test
    public void favoritesComeNewestFirstAndSavingAgainUpdates() throws Exception {
        FavoritePlaceMgr mgr = new FavoritePlaceMgr(context);
        mgr.insert(new FavoritePlace(place("A", 1, 1, 1000)));
        mgr.insert(new FavoritePlace(place("B", 2, 2, 3000)));
        mgr.insert(new FavoritePlace(place("C", 3, 3, 2000)));
        // This has the same name and coordinates as A but a later time, so saveFavor replaces A
        // instead of adding a fourth row. The list stays at 3, and A at 4000 now sorts ahead of B
        // at 3000 and C at 2000.
        FavoritePlace again = new FavoritePlace(place("A", 1, 1, 4000));
        again.setPhoneNum("5550100");
        mgr.saveFavor(again);

        // Passing false asks for descending clientModTime, which puts the newest first.
        ArrayList<FavoritePlace> list = mgr.fetchAllByOrder("clientModTime", false);
        assertEquals(3, list.size());
        assertEquals("A", list.get(0).getName());
        assertEquals("5550100", list.get(0).getPhoneNumber());
        assertEquals(1.0, list.get(0).getLocation().getLatitude(), 0);
        assertEquals("B", list.get(1).getName());
        assertEquals("C", list.get(2).getName());
        // favoriteAlreadyInDB matches on name and location and returns the stored id. With the
        // right name but the location 9,9 it returns -1.
        assertEquals(list.get(1).getStoreID(), mgr.favoriteAlreadyInDB("B", list.get(1).getLocation()));
        assertEquals(-1, mgr.favoriteAlreadyInDB("B", place("", 9, 9, 0).getLocation()));
    }

    @Test
    public void searchHistoryIsKeptOncePerCategoryInOrder() throws Exception {
        SearchHistoryMgr mgr = new SearchHistoryMgr(context);
        mgr.insert(new SearchHistoryQueryModel(0, 0, "pizza"));
        mgr.insert(new SearchHistoryQueryModel(0, 0, "coffee"));
        mgr.insert(new SearchHistoryQueryModel(0, 3, "main st"));

        // A repeat of a query already stored under category 0 is refused with -1 instead of adding
        // a second row.
        assertEquals(-1, mgr.insert(new SearchHistoryQueryModel(0, 0, "pizza")));
        // Only category 0's own entries come back, each once, with coffee ahead of pizza.
        assertArrayEquals(new String[] { "coffee", "pizza" }, mgr.fetchByCategory(0));
        assertArrayEquals(new String[] { "main st" }, mgr.fetchByCategory(3));
        // A category with no entries yields an empty array, not null.
        assertEquals(0, mgr.fetchByCategory(1).length);
    }

    private static SyncPlaceMessageInfo inboxMessage(String from, long sendTime) {
        // Every inbox message carries the same place at 1,2 with the text hi. Only the sender and
        // send time differ.
        SyncPlaceMessageInfo info = new SyncPlaceMessageInfo(new PlaceMessage(place("P", 1, 2, 0), "hi"));
        info.setSender(new ShareMessageSender(from, from));
        info.setRecipient(new ShareMessageRecipient("me"));
        info.setSendTime(sendTime);
        return info;
    }

    @Test
    public void inboxCountsReadFlagsAndDeletionsForSync() throws Exception {
        PlaceMessageMgr mgr = new PlaceMessageMgr(context);
        mgr.insertInboxPlaceMsg("11", inboxMessage("111", 100));
        mgr.insertInboxPlaceMsg("12", inboxMessage("222", 200));
        // The sent message reuses an inbox-built PlaceMessage. The anonymous ShareInformation
        // reports success and names 333 as the recipient, which getSentMessages hands back.
        final PlaceMessage sent = inboxMessage("me", 0).getPlaceMessage();
        mgr.insertSendPlaceMsg(new ShareMessageSender("me", "me"), new ShareInformation() {
            public boolean isSuccessfull() { return true; }
            public String getErrorCode() { return null; }
            public String getErrorMessage() { return null; }
            public ShareMessageRecipient getRecipient() { return new ShareMessageRecipient("333"); }
            public ShareMessage getMessage() { return sent; }
        });
        // The sent message is kept apart from received ones, so it counts toward neither the total
        // nor the unread count.
        assertEquals(2, mgr.getTotalReceivePlaceMsg());
        assertEquals(2, mgr.getUnReadPlaceMsg());
        assertEquals(1, mgr.getSentMessageCount());
        assertEquals("333", mgr.getSentMessages().get(0).getRecipient().getRecipient());

        ArrayList<PlaceMessageDAOItem> inbox = mgr.getInboxMessages();
        // The inbox lists the newest send time first. Index 0 is the message from 222 at 200, and
        // index 1 is the one from 111 at 100, stored under id 11.
        assertEquals("222", inbox.get(0).getSender().getSenderNumber());
        mgr.setPlaceMessageRead(inbox.get(0));
        assertEquals(1, mgr.getUnReadPlaceMsg());
        assertFalse(mgr.getIsUnreadPlaceMsg(inbox.get(0)));
        assertTrue(mgr.getIsUnreadPlaceMsg(inbox.get(1)));

        // Deleting a received message records its id, 11, in PreferenceEngine's list of deleted
        // place message ids for the sync.
        mgr.deleteInboxPlaceMsg(inbox.get(1));
        assertEquals(1, mgr.getTotalReceivePlaceMsg());
        assertArrayEquals(new String[] { "11" },
                PreferenceEngine.getInstance(context).getDeletePlaceMessageIds());
    }
}
