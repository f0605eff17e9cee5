/*
 * Checks the Utils helpers that validate input and read text: email and password rules, date
 * parsing and time formatting, name and null-text handling, and reading a server reply into a
 * ResponseInfo. The tests share no state, except that one test changes the default locale and
 * restores it in a finally block.
 */
package com.jalsatec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalsatec.app.commons.Utils;
import com.jalsatec.app.pojos.ResponseInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * The message used whenever a reply gives none or cannot be read.
     */
    private static final String GENERIC = "Some error at server side.";

    @Test
    public void emailAndPasswordRules() {
        assertTrue(Utils.isValidEmail("demo@jalsatec.example"));
        assertTrue(Utils.isValidEmail("first_last+tag@sub-domain.co.uk"));
        // Rejected in turn: no dot in the domain, no @, a space, a one-letter ending and an empty
        // local part.
        for (String bad : new String[] {"demo@jalsatec", "demo.jalsatec.example", "de mo@x.com", "demo@x.c", "@x.com"}) {
            assertFalse(bad, Utils.isValidEmail(bad));
        }
        assertTrue(Utils.isValidPassword("abC123"));
        assertTrue(Utils.isValidPassword("Abcdefghijklm12"));
        // Passwords need 6 to 15 characters with a lower case letter, an upper case letter and a
        // digit. Each reject lacks one of these, is 5 long, or is 16 long.
        for (String bad : new String[] {"abcdef1", "ABCDEF1", "abcDEFg", "aB1cd", "Abcdefghijklm123"}) {
            assertFalse(bad, Utils.isValidPassword(bad));
        }
    }

    @Test
    public void dateAndTimeRules() {
        // isDateValid is an instance method, so an instance is needed.
        Utils utils = new Utils();
        SimpleDateFormat ddMMyyyy = new SimpleDateFormat("ddMMyyyy", Locale.US);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 2);
        // In ddMMyyyy, 07031990 is 7 March 1990. Today passes, while two days ahead, 31 February,
        // another pattern and null all fail.
        assertTrue(utils.isDateValid("07031990"));
        assertTrue(utils.isDateValid(ddMMyyyy.format(new Date())));
        assertFalse(utils.isDateValid(ddMMyyyy.format(later.getTime())));
        assertFalse(utils.isDateValid("31022020"));
        assertFalse(utils.isDateValid("1990-03-07"));
        assertFalse(utils.isDateValid(null));

        Calendar dob = Calendar.getInstance();
        dob.setTime(Utils.getDateFromString("1990-03-07", "yyyy-MM-dd"));
        assertEquals(1990, dob.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, dob.get(Calendar.MONTH));
        assertEquals(7, dob.get(Calendar.DATE));
        // Blank, null and unreadable text give null rather than throwing.
        assertNull(Utils.getDateFromString(" ", "yyyy-MM-dd"));
        assertNull(Utils.getDateFromString(null, "yyyy-MM-dd"));
        assertNull("an unreadable date is no date", Utils.getDateFromString("-0-Day", "yyyy-MM-dd"));

        Locale before = Locale.getDefault();
        // The US locale pins the AM/PM markers.
        Locale.setDefault(Locale.US);
        try {
            assertEquals("09:30 PM", Utils.changeTimeFormat("21:30:00", "kk:mm:ss", "hh:mm a"));
            // kk counts hours from 1 to 24, so 24:00 is midnight, 12:00 AM.
            assertEquals("12:00 AM", Utils.changeTimeFormat("24:00:00", "kk:mm:ss", "hh:mm a"));
            // An unreadable or null time gives an empty string.
            assertEquals("", Utils.changeTimeFormat("late", "kk:mm:ss", "hh:mm a"));
            assertEquals("", Utils.changeTimeFormat(null, "kk:mm:ss", "hh:mm a"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void textRules() {
        // The first name is capitalized and the last name cut to its initial and a dot. A blank
        // last name leaves the first name alone; a blank first name gives null.
        assertEquals("Anna S.", Utils.getFormattedFirstLastName("anna", "smith"));
        assertEquals("Anna", Utils.getFormattedFirstLastName("anna", " "));
        assertNull(Utils.getFormattedFirstLastName(" ", "smith"));
        assertNull(Utils.getFormattedFirstLastName(null, "smith"));

        // Text reading null in any case counts as null; 0 does not.
        for (String blank : new String[] {null, "", "  ", "null", "NULL"}) assertTrue(Utils.isStringNull(blank));
        assertFalse(Utils.isStringNull("0"));

        assertTrue(Utils.convertToBoolean("1"));
        // Only exactly 1 is true; true, a padded 1 and 0 are all false.
        for (String no : new String[] {null, "", "0", "true", " 1"}) assertFalse(String.valueOf(no), Utils.convertToBoolean(no));
    }

    @Test
    public void getResponseReadsTheReply() {
        assertNull(Utils.getResponse(null));
        assertNull(Utils.getResponse("  "));

        // A reply that is not JSON gives status 1 with the generic message.
        ResponseInfo bad = Utils.getResponse("<html>502</html>");
        assertEquals("1", bad.getStatus());
        assertEquals(GENERIC, bad.getMessage());

        // The message is trimmed, and data is handed back as JSON text.
        ResponseInfo good = Utils.getResponse("{\"status\":\"0\",\"message\":\" Done \",\"data\":{\"User\":{\"id\":\"1\"}}}");
        assertEquals("0", good.getStatus());
        assertEquals("Done", good.getMessage());
        assertEquals("{\"User\":{\"id\":\"1\"}}", good.getData());

        // A blank or missing message is replaced by the generic one.
        assertEquals(GENERIC, Utils.getResponse("{\"status\":\"1\",\"message\":\" \"}").getMessage());
        assertEquals(GENERIC, Utils.getResponse("{\"status\":\"1\"}").getMessage());
    }
}
