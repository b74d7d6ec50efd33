/*
 * Clicks each row of Contact_us under Robolectric and reads the intent it started. The two phone
 * rows dial their numbers, and the email row opens a chooser around a mailto intent. Both back
 * buttons and the system back open after_splash.
 */
package com.quadara.quadara;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {
    private final Contact_us activity = Robolectric.buildActivity(Contact_us.class).setup().get();

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the one from
     * its own click, or null if that click started nothing.
     */
    private Intent clickAndGetStarted(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsOpenDialerAndEmailChooser() {
        Intent dial1 = clickAndGetStarted(R.id.ll_phone1);
        assertEquals(Intent.ACTION_DIAL, dial1.getAction());
        assertEquals(Uri.parse("tel:5550100001"), dial1.getData());
        assertEquals(Uri.parse("tel:00-000-5550102"), clickAndGetStarted(R.id.ll_phone2).getData());

        Intent chooser = clickAndGetStarted(R.id.ll_email);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the email intent itself in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.parse("mailto:contact@mail.example"), email.getData());
    }

    @Test
    public void everyBackPathOpensMenu() {
        assertEquals(after_splash.class.getName(), clickAndGetStarted(R.id.ll_back_btn).getComponent().getClassName());
        assertEquals(after_splash.class.getName(), clickAndGetStarted(R.id.backbtn).getComponent().getClassName());
        activity.onBackPressed();
        assertEquals(after_splash.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
