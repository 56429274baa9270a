/*
 * Checks that a status set with setOfferTransactionStatus comes back, as its display text, when
 * the server's offer list is fetched again, and that getOffersSortedByDate orders day.month.year
 * dates by calendar date; only the first test needs the login.
 */
package com.talvivan.mobile.SalesManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalvibex.core.Models.ReturnValue;
import com.talvivan.mobile.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OfferTest extends AppTest {

    /** The status the server's offer list gives the offer, as the list screen reads it. */
    private static String listedStatus(String _offerCode) {
        ReturnValue rv = Offer.getOffersData();
        assertTrue(rv.value, rv.isSucceed);
        for (Offer o : Offer.getOffersList(rv.value))
            if (o.offerCode.equals(_offerCode))
                return o.offerStatus;
        return null;
    }

    @Test
    public void newStatusShowsInTheOfferList() throws Exception {
        assertNotNull("login failed: " + alertMessage(), login("manager", "1234"));
        assertEquals("Waiting for approval", listedStatus("OF-1001"));

        // The lower-case key is sent but "Undecided" is expected, so the check covers the mapping
        // from key to display text.
        ReturnValue rv = Offer.setOfferTransactionStatus("OF-1001", "undecided");

        assertTrue(rv.value, rv.isSucceed);
        assertEquals("Undecided", listedStatus("OF-1001"));
    }

    @Test
    public void offersSortedByDateComeOutInDateOrder() {
        List<Offer> offers = new ArrayList<>();
        // Given newest first; as plain strings these are already in ascending order, so only a
        // comparison by date yields 28.01, 12.02, 05.03.
        for (String date : List.of("05.03.2025", "12.02.2025", "28.01.2025")) {
            Offer offer = new Offer();
            offer.offerDate = date;
            offers.add(offer);
        }
        List<String> sorted = new ArrayList<>();
        for (Offer offer : new Offer().getOffersSortedByDate(offers)) sorted.add(offer.offerDate);
        assertEquals(List.of("28.01.2025", "12.02.2025", "05.03.2025"), sorted);
    }
}
