/*
 * Robolectric tests of Mailer's mail path, where sendNotification and email build an ACTION_SEND
 * intent with a content-URI attachment, wrap it in a chooser and start it through the application.
 * Name order runs the launch test first. That test checks that sendNotification starts nothing
 * before any Mailer activity is built, and that the app's launch intent resolves to Mailer and
 * shows a window. The second test then sends a real file and inspects the chooser, its inner mail
 * intent, the shared file's size and email's status strings.
 */
package com.torteren.neuronavigator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.nio.file.Files;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Mailer's instance is static and outlives a test: the start is tested first.
@RunWith( RobolectricTestRunner.class )
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class MailerTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartsFromItsLaunchIntent() throws Exception
    {
        // No Mailer activity has been built yet, so this call must start nothing; the file "f" is
        // never created.
        Mailer.sendNotification( "to@example.org", "subject", "body", new File( app.getFilesDir(), "f" ).getPath() );
        assertNull( shadowOf( app ).getNextStartedActivity() );

        Intent launch = app.getPackageManager().getLaunchIntentForPackage( app.getPackageName() );
        assertEquals( Mailer.class.getName(), launch.getComponent().getClassName() );
        // Loading the launcher by the intent's class name checks that the name resolves to an
        // Activity subclass that can be set up and shown.
        Class<? extends Activity> launcher = Class.forName( launch.getComponent().getClassName() ).asSubclass( Activity.class );
        assertTrue( Robolectric.buildActivity( launcher, launch ).setup().get().getWindow().getDecorView().isShown() );
    }

    @Test
    public void mailsAFileAndTellsHowItWent() throws Exception
    {
        // Built first so that Mailer's static instance exists when sendNotification runs below.
        Robolectric.buildActivity( Mailer.class ).setup();
        File report = new File( app.getFilesDir(), "report.txt" );
        // Writes five bytes, the size the provider must report in the SIZE column below.
        Files.write( report.toPath(), "trace".getBytes() );

        Mailer.sendNotification( "to@example.org", "Report", "See attached", report.getPath() );

        Intent chooser = shadowOf( app ).getNextStartedActivity();
        assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
        // The mask keeps only these two bits, so any other flags on the chooser don't affect the
        // check.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        assertEquals( flags, chooser.getFlags() & flags );
        Intent mail = chooser.getParcelableExtra( Intent.EXTRA_INTENT, Intent.class );
        assertEquals( Intent.ACTION_SEND, mail.getAction() );
        assertEquals( "message/rfc822", mail.getType() );
        assertArrayEquals( new String[] { "to@example.org" }, mail.getStringArrayExtra( Intent.EXTRA_EMAIL ) );
        assertEquals( "Report", mail.getStringExtra( Intent.EXTRA_SUBJECT ) );
        assertEquals( "See attached", mail.getStringExtra( Intent.EXTRA_TEXT ) );
        Uri uri = mail.getParcelableExtra( Intent.EXTRA_STREAM, Uri.class );
        // A file under getFilesDir is served through this authority under the files path segment.
        assertEquals( "content://com.torteren.neuronavigator.fileprovider/files/report.txt", uri.toString() );
        try ( Cursor shared = app.getContentResolver().query( uri, null, null, null, null ) )
        {
            assertTrue( shared.moveToFirst() );
            assertEquals( 5, shared.getLong( shared.getColumnIndex( OpenableColumns.SIZE ) ) );
        }

        // email reports its outcome as a string: "email Ok" here, with a chooser started just
        // after.
        assertEquals( "email Ok", Mailer.email( app, "to@example.org", "", "Report", "See attached", report.getPath() ) );
        assertEquals( Intent.ACTION_CHOOSER, shadowOf( app ).getNextStartedActivity().getAction() );
        File outside = new File( app.getCacheDir(), "report.txt" );
        // A file in the cache dir lies outside the shared files path, so email returns "failed"
        // and starts no activity.
        assertEquals( "failed", Mailer.email( app, "to@example.org", "", "Report", "See attached", outside.getPath() ) );
        assertNull( shadowOf( app ).getNextStartedActivity() );
    }
}
