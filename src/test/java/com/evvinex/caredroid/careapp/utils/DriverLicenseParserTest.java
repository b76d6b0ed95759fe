package com.evvinex.caredroid.careapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.ParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DriverLicenseParserTest {

    private static DriverLicenseParser parse(String data) throws ParseException {
        DriverLicenseParser parser = new DriverLicenseParser(data);
        parser.parse();
        return parser;
    }

    @Test
    public void birthdateFollowsTheHeaderVersion() throws ParseException {
        String nl = System.getProperty("line.separator");
        DriverLicenseParser v8 = parse("ANSI 636014080002DL" + nl + "DCSDOE" + nl + "DBB07041985" + nl + "DCGUSA");
        assertEquals("08", v8.mHeader.mAamvaVersion);
        assertEquals("1985-07-04", v8.getBirthdate("yyyy-MM-dd"));

        DriverLicenseParser v1 = parse("ANSI 636014010002DL" + nl + "DBB19850704" + nl + "DCGUSA");
        assertEquals("1985-07-04", v1.getBirthdate("yyyy-MM-dd"));
        assertNull(parse("DCSDOE").getBirthdate("yyyy-MM-dd"));
    }

    @Test(expected = ParseException.class)
    public void emptyDataIsRefused() throws ParseException {
        parse("");
    }
}
