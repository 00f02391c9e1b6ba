package com.prirara.finger.gp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Names for new files and works: the time to the second and three random digits, e.g.
 * "20160314092653123".
 */
public final class IdGenerator {

    private static final String STAMP = "yyyyMMddHHmmss";
    private static final Random RANDOM = new Random();

    private IdGenerator() {
    }

    public static String generateId() {
        return new SimpleDateFormat(STAMP, Locale.US).format(new Date())
                + String.format(Locale.US, "%03d", RANDOM.nextInt(1000));
    }

    /**
     * Shows a generated name as its date and time, e.g. "20160314092653123" as
     * "2016-03-14 09:26"; any other name comes back as it is.
     */
    public static String formatName(String name) {
        if (name == null || name.length() < STAMP.length()) {
            return name;
        }
        try {
            SimpleDateFormat parser = new SimpleDateFormat(STAMP, Locale.US);
            parser.setLenient(false);
            Date date = parser.parse(name.substring(0, STAMP.length()));
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
        } catch (ParseException e) {
            return name;
        }
    }
}
